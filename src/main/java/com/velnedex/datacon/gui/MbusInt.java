/*
 * Holds module and RTU settings as shared static state that any class can read or change;
 * setToDefault restores them.
 */
package com.velnedex.datacon.gui;

import java.util.Arrays;

public class MbusInt {

	// configurable modules
	public static int[] modId = new int[8];
	public static int[] modType = new int[8];
	public static boolean gblSlave;
	public static boolean gblRtuEnable;
	public static int gblRtuId;
	public static int multiPos;
    public static boolean ioAlarmEnable;

	public static void setToDefault() {
		// Every one of the eight module IDs becomes 1 and every module type 0.
		Arrays.fill(modId,1);
		Arrays.fill(modType,0);
		gblSlave = false;
		gblRtuEnable = false;
		gblRtuId = 1;
		multiPos = 0;
        ioAlarmEnable = false;
	}		
}
