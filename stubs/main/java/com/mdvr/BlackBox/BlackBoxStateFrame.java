// Stand-in for the DVR SDK's BlackBoxStateFrame (com.mdvr.BlackBox): a data class the listener callbacks carry; the app reads no field of it.
package com.mdvr.BlackBox;

public class BlackBoxStateFrame {
}
