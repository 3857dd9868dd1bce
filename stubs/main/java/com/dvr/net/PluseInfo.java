// Stand-in for the DVR SDK's PluseInfo (com.dvr.net): a data class the listener callbacks carry; the app reads no field of it.
package com.dvr.net;

public class PluseInfo {
}
