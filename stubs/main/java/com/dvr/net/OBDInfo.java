// Stand-in for the DVR SDK's OBDInfo (com.dvr.net): a data class the listener callbacks carry; the app reads no field of it.
package com.dvr.net;

public class OBDInfo {
}
