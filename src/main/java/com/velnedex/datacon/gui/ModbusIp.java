package com.velnedex.datacon.gui;

import java.util.Arrays;

/**
 * Slave IP information.
 * <p>
 * There can be up to eight slave connections.  The index values 0..7 are used
 * for reference.
 */
public class ModbusIp {
	/// All slave connections.  All array classes have dimension 8.
	//@{
	public static boolean[] enable;         ///< Enable connection.
	public static int[] protocol;           ///< Selected protocol.
	public static int[] count;              ///< Number of connections.
	public static int[] ethPort;            ///< Modbus IP port number.
	public static int[] comPort;            ///< Modbus port number.
	public static boolean[] enableRtu;      ///< Enable RTU.
	public static int[] rtuId;              ///< RTU ID.
	//@}

	static {
		enable = new boolean[8];
		protocol = new int[8];
		count = new int[8];
		ethPort = new int[8];
		comPort = new int[8];
		enableRtu = new boolean[8];
		rtuId = new int[8];
	}

	/**
	 * Set slave ip values to defaults.
	 */
	public static void setToDefault() {
		Arrays.fill(enable, false);
		Arrays.fill(protocol, 0);
		// Count defaults to 1 and RTU ID to 1. All other fields reset to zero or false.
		Arrays.fill(count, 1);
		Arrays.fill(ethPort, 0);
		Arrays.fill(comPort, 0);
		Arrays.fill(enableRtu, false);
		Arrays.fill(rtuId, 1);
	}

	/**
	 * Check if current modbus port (comPort) is a slave port.  The comPort array is
	 * checked for the given port and is enabled.
	 *
	 * @param port
	 *            Modbus port number.
	 * @return <code>true</code> if port has been enabled for modbus slave access.
	 */
	public static boolean isIpSlave(int port) {
		// Scans all eight entries and returns on the first match. Entries that are not enabled
		// never match, even when their comPort equals port.
		for (int i = 0; i < 8; i++) {
			if (ModbusIp.enable[i] && ModbusIp.comPort[i] == port)
				return true;
		}
		return false;
	}
}
