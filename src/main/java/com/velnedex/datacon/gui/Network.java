package com.velnedex.datacon.gui;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Network information.
 */
public class Network {
	/**
	 * These fields stay null, and netTimeout stays 0, until setToDefault runs.
	 */
	public static InetAddress ipAddress;        ///< IP address for Ethernet port0.
	public static InetAddress gatewayAddress;   ///< IP address for network gateway.
	public static InetAddress netmask;          ///< Network mask.
	public static int netTimeout;               ///< Network wait time.

	/**
	 * Set network values to defaults.
	 */
	public static void setToDefault() {
		try {
			// Literal addresses are parsed directly, so no name lookup takes place.
			ipAddress = InetAddress.getByName("192.168.0.110");
			gatewayAddress = InetAddress.getByName("192.168.0.1");
			netmask = InetAddress.getByName("255.255.255.0");
		} catch (UnknownHostException e) {
			// literal addresses need no lookup, so this should never happen.
		}

		netTimeout = 1;
	}
}
