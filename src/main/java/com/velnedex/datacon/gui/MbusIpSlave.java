/*
 * Stores settings for three slave entries in parallel static arrays indexed 0..2. The RTU ID
 * button on the Modbus RTU panel writes rtuId for enabled entries, and setToDefault restores every
 * entry.
 */
package com.velnedex.datacon.gui;

import java.util.Arrays;

public class MbusIpSlave {
	
	public static boolean enable[] = new boolean[3];
	public static int protocol[] = new int[3];
	public static int count[] = new int[3];
	public static int ethPort[] = new int[3];
	public static int rtuId[] = new int[3];

	
	public static void setToDefault() {
	    Arrays.fill(enable, false);	/* Slave disabled */
	    Arrays.fill(protocol, 0);	/* Protocol 0 */
	    Arrays.fill(count, 1);		/* Count 1 */
	    Arrays.fill(ethPort, 0);	/* Port 0 */
	    Arrays.fill(rtuId, 1);		/* RTU ID 1 */
	}
}
