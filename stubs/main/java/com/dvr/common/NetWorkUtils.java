// Stand-in for the DVR SDK's com.dvr.common.NetWorkUtils: the device's own IPv4 address, read from its network
// interfaces (a site-local one first, then any other that is not loopback, else 127.0.0.1).
package com.dvr.common;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class NetWorkUtils {
	public static String getLocalIpAddress(Context context) {
		String other = null;
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			for (NetworkInterface ni : interfaces == null ? new ArrayList<NetworkInterface>() : Collections.list(interfaces)) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!(address instanceof Inet4Address) || address.isLoopbackAddress()) {
						continue;
					}
					if (address.isSiteLocalAddress()) {
						return address.getHostAddress();
					}
					if (other == null) {
						other = address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return other != null ? other : "127.0.0.1";
	}
}
