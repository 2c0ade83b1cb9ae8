/*
 * Holds three serial slave slots in static arrays; setToDefault disables all, with port 0 and RTU
 * ID 1.
 */
package com.velnedex.datacon.gui;

import java.util.Arrays;

public class MbusSerSlave {
	public static boolean[] enable;
	public static int[] port;
	public static int[] rtuId;

	static {
		enable = new boolean[3];
		port = new int[3];
		rtuId = new int[3];
	}

	public static void setToDefault() {
		Arrays.fill(enable, false);
		Arrays.fill(port, 0);
		Arrays.fill(rtuId, 1);
	}
}
