package com.velnedex.datacon.gui;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Poll contains all information about a polling session.
 */
public class Poll {
	/**
	 * Every field gets a value in the constructor, including src and dst and a one-entry scaling
	 * table.
	 */
	public int id;                      ///< Unique identifier for poll
	public boolean enable;              ///< Enable poll
	public int group;                   ///< Poll group
	public boolean interleave;          ///< Enable interleave scheduling
	public boolean pause;               ///< Enable pause
	public boolean fastScan;            ///< Enable fast scanning
	public String comment;              ///< Descriptive comment
	public boolean alarm;               ///< Enable connectivity alarms
	public int fsPolls;                 ///< Number of fast scan polls
	public boolean fsEnable;            ///< When true the poll is a faster scan poll
	public EndPoint src;                ///< Source of poll request
	public EndPoint dst;                ///< Destination of poll response

	public ArrayList<Scaling> scalingTable;

	/**
     * A polling Master maintains an array of polls.  There are two addresses
     * involved in every poll.
     * <p>
     * The source is the request field and defines the poll destination.
     * <p>
     * The destination is the response field which is where the value that is
     * read is stored.  It can also be the address where a value is written.
     * A source and destination can be modbus RTU or IP, or internal.
     *
     * Ports below 5 are named by Config.port, 5 is modbus IP and 6 is internal.
     */
	public class EndPoint {
		public int port;            ///< modbus port number.
		public int rtuId;           ///< modbus address.
		public InetAddress ipAddress; ///< IP address.
		public int ipPort;          ///< IP port.
		public int protocol;        ///< protocol used with poll.
		public int regType;         ///< register type.
		public int module;          ///< analog and digital modules.
		public int regLen;          ///< register length.
		public int startReg;        ///< starting register.
		public int numReg;          ///< number of registers over which poll is to occur.
	}

	/**
	 * Position in this array is the src regType value. getRow treats 0..3 as plain register tables
	 * and 4..7 as module types, so the order must not change.
	 */
	private static String[] srcRegType = {
			"Discretes",
			"Coils",
			"Inputs",
			"Holdings",
			"DI8",
			"DO8",
			"AI4",
			"AO4"
	};

	/**
	 * Position is the dst regType value. Only 4 (DO8) and 5 (AO4) are module types in getRow and
	 * validate; 6 and 7 format like plain tables.
	 */
	private static String[] dstRegType = {
			"Single Coil",
			"Multiple Coils",
			"Single Holding",
			"Multiple Holdings",
			"DO8",
			"AO4",
			"Coils",
			"Holdings"
	};

	/**
	 * Bit width per data format, indexed by Scaling.src and Scaling.dst and compared with regLen.
	 * Indexes 0..3 give 16, 4..7 give 32 and 8 gives 1. Any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int [] dataFormatBits = {
			16,16,16,16,
			32,32,32,32,
			1
	};

	/**
	 * Returns -1 when no name matches. A null regType throws NullPointerException.
	 */
	public static int getSrcRegType(String regType) {
		for(int i = 0; i < srcRegType.length; i++) {
			if(regType.equals(srcRegType[i]))
				return i;
		}
		return -1;
	}

	/**
	 * There is no range check; a value outside 0..7 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getSrcRegType(int regType) {
		return srcRegType[regType];
	}

	public static int getDstRegType(String regType) {
		for(int i = 0; i < dstRegType.length; i++) {
			if(regType.equals(dstRegType[i]))
				return i;
		}
		return -1;
	}

	public static String getDstRegType(int regType) {
		return dstRegType[regType];
	}

	public Poll() {
		id = 0;
		enable = true;
		group = 1;
		comment = "";
		fsPolls = 1;
		fsEnable = false;

		src = new EndPoint();
		src.port = 2;
		src.rtuId = 1;
		try {
			// A non-null address is set here so that getRow and equals can dereference ipAddress.
			src.ipAddress = InetAddress.getByName("0.0.0.0");
		} catch (UnknownHostException e) {
			// a literal address needs no lookup, so this does not throw
		}
		src.ipPort = 0;
		src.protocol = 0;
		src.regType = 0;
		src.module = 1;
		src.regLen = 1;
		src.startReg = 1;
		src.numReg = 1;

		dst = new EndPoint();
		dst.port = 2;
		dst.rtuId = 1;
		try {
			dst.ipAddress = InetAddress.getByName("0.0.0.0");
		} catch (UnknownHostException e) {
			// a literal address needs no lookup, so this does not throw
		}
		dst.ipPort = 0;
		dst.protocol = 0;
		dst.regType = 0;
		dst.module = 1;
		dst.regLen = 1;
		dst.startReg = 1;
		dst.numReg = 1;

		alarm = false;
		interleave = false;
		fastScan = false;
		pause = false;

		scalingTable = new ArrayList<Scaling>();
		// Must run after src and dst are filled in, because it reads their numReg and regLen.
		setScaling();
	}

	/**
	 * A single entry in the table indicates that all data will be scaled from the source
	 * to the destination.
	 *
	 * @return <code>true</code> if all data will be scaled from the source to the
	 * 			destination.
	 */
	public boolean isScalingAll() {
		// An empty table also returns false.
		if(scalingTable.size() == 1)
			return true;
		else
			return false;
	}

	/**
	 * Sets the scaling table.
	 * <p>
	 * It initializes the table to be 1 to 1.
	 */
	public void setScaling() {
		scalingTable.clear();
		scalingTable.add(new Scaling(src.numReg, src.regLen, dst.numReg, dst.regLen));
	}

	/**
	 * Compare a polls src and dst endpoints to determine if the scaling table
	 * will change.
	 * <p>
	 * It detects a change if the src or dst register lengths or number of registers
	 * have changed.
	 *
	 * @param poll
	 * 			Poll object to compare with.
	 * @return <code>true</code> if src or dst register lengths or number of
	 * 			registers have changed.
	 */
	public boolean hasScalingChanged(Poll poll) {
		// Only min(src.numReg, dst.numReg) registers are mapped. With dst.numReg 4, changing
		// src.numReg from 10 to 8 leaves the minimum at 4 and is not a change.
		if(Math.min(poll.src.numReg, poll.dst.numReg) != Math.min(src.numReg, dst.numReg))
			return true;
		if(poll.src.regLen != src.regLen)
			return true;
		if(poll.dst.regLen != dst.regLen)
			return true;
		return false;
	}

	/**
	 * Checks if the scaling table is no longer valid.
	 *
	 * @return <code>true</code> if there is something wrong with
	 * 			the scaling table.
	 */
	public boolean hasScalingChanged() {
		// The table is valid only if every entry's src and dst formats match regLen in bits and
		// the entries' nreg total min(src.numReg, dst.numReg). For example, src 10 and dst 6 need
		// entries summing to 6.
		int nreg = 0;
		for(Scaling scaling : scalingTable) {
			nreg += scaling.nreg;
			if(dataFormatBits[scaling.src] != src.regLen)
				return true;
			if(dataFormatBits[scaling.dst] != dst.regLen)
				return true;
		}
		if(nreg != Math.min(src.numReg, dst.numReg))
			return true;
		return false;
	}

	/**
	 * Replaces the scaling table with copies of the given entries.
	 *
	 * @param table
	 *            List containing scaling entries to copy.
	 */
	public void setScaling(ArrayList<Scaling> table) {
		// A new list is built, so later changes to the caller's list do not affect this poll.
		scalingTable = new ArrayList<Scaling>();
		for(Scaling scaling: table) {
			scalingTable.add(new Scaling(scaling));
		}
	}

	/**
	 * Get a copy of the scaling table.
	 *
	 * @return A copy of the scaling table.
	 */
	public ArrayList<Scaling> getScaling() {
		ArrayList<Scaling> result = new ArrayList<Scaling>();
		for(Scaling scaling: scalingTable) {
			result.add(new Scaling(scaling));
		}
		return result;
	}

	/**
	 * Return the poll setting as an array.  It is used for the
	 * JTable row.
	 *
	 * @return Array of objects.
	 */
	public Object [] getRow() {
		String srcPort;
		// Port coding: below 5 is a Config.port name plus RTU ID, 5 is IP:port:RTU ID, 6 is
		// "Internal" and anything else is blank.
		if(src.port < 5)
			srcPort = Config.port[src.port] + ":" +
				src.rtuId;
		else if(src.port == 6)
			srcPort = "Internal";
		else if(src.port == 5)
			srcPort = src.ipAddress.getHostAddress() + ":" +
					src.ipPort + ":" + src.rtuId;
		else
			srcPort = "";

		String srcRegs = srcRegType[src.regType];
		// Plain tables give type:start:count, for example "Holdings:1:10". Module types add the
		// module number, for example "DI8:1:1:8".
		if(src.regType < 4)
			srcRegs += ":" + src.startReg + ":" + src.numReg;
		else
			srcRegs += ":" + src.module + ":" + src.startReg + ":" + src.numReg;

		String dstPort;
		if(dst.port < 5)
			dstPort = Config.port[dst.port] + ":" +
				dst.rtuId;
		else if(dst.port == 6)
			dstPort = "Internal";
		else if(dst.port == 5)
			dstPort = dst.ipAddress.getHostAddress() + ":" +
					dst.ipPort + ":" + dst.rtuId;
		else
			dstPort = "";

		String dstRegs = dstRegType[dst.regType];
		if(dst.regType >= 4 && dst.regType <= 5)
			dstRegs += ":" + dst.module + ":" + dst.startReg + ":" + dst.numReg;
		else
			dstRegs += ":" + dst.startReg + ":" + dst.numReg;
		
		// The element order must match the JTable column order.
		return new Object[] {
				group,
				id,
				enable,
				srcPort,
				srcRegs,
				dstPort,
				dstRegs,
				interleave,
				fastScan,
				pause,
				fsEnable
		};
	}

	/**
	 * Check for valid values.
	 * <p>
	 * It checks that the number of digital and analog points fits
	 * the module from the starting register.
	 *
	 * @throws Exception
	 * 				Something is wrong with the poll information.
	 */
	public void validate() throws Exception {
		// Digital modules have 8 points and analog modules 4, numbered from 1. For example,
		// startReg 3 on DI8 allows at most 6 points (9 - 3). Only the first failing check is
		// reported.
		if((src.regType == 4 || src.regType == 5) && src.numReg > (9 - src.startReg))
			throw new Exception("Src number of digital points is too large");
		else if((src.regType == 6 || src.regType == 7) && src.numReg > (5 - src.startReg))
			throw new Exception("Src number of analog points is too large");
		else if((dst.regType == 4) && dst.numReg > (9 - dst.startReg))
			throw new Exception("Dst number of digital points is too large");
		else if((dst.regType == 5) && dst.numReg > (5 - dst.startReg))
			throw new Exception("Dst number of analog points is too large");
	}

	/**
	 * Check if polls are the same.
	 *
	 * @param poll
	 * 				Poll object to check.
	 * @return <code>true</code> if they are the same.
	 */
	public boolean equals(Poll poll) {
		// This overloads rather than overrides Object.equals, so collection methods such as
		// ArrayList.contains do not call it. id, enable, interleave, pause, fastScan and fsEnable
		// are not compared.
		if(poll.group != group)
			return false;
		if(!poll.comment.equals(comment))
			return false;
		if(poll.fsPolls != fsPolls)
			return false;
		if(poll.src.port != src.port)
			return false;
		if(poll.src.rtuId != src.rtuId)
			return false;
		// Addresses are compared by their text form. A null ipAddress on either side throws
		// NullPointerException.
		if(!poll.src.ipAddress.toString().equals(src.ipAddress.toString()))
			return false;
		if(poll.src.ipPort != src.ipPort)
			return false;
		if(poll.src.protocol != src.protocol)
			return false;
		if(poll.src.regType != src.regType)
			return false;
		if(poll.src.module != src.module)
			return false;
		if(poll.src.regLen != src.regLen)
			return false;
		if(poll.src.startReg != src.startReg)
			return false;
		if(poll.src.numReg != src.numReg)
			return false;
		if(poll.dst.port != dst.port)
			return false;
		if(poll.dst.rtuId != dst.rtuId)
			return false;
		if(!poll.dst.ipAddress.toString().equals(dst.ipAddress.toString()))
			return false;
		if(poll.dst.ipPort != dst.ipPort)
			return false;
		if(poll.dst.protocol != dst.protocol)
			return false;
		if(poll.dst.regType != dst.regType)
			return false;
		if(poll.dst.module != dst.module)
			return false;
		if(poll.dst.regLen != dst.regLen)
			return false;
		if(poll.dst.startReg != dst.startReg)
			return false;
		if(poll.dst.numReg != dst.numReg)
			return false;
		if(poll.alarm != alarm)
			return false;
		// Scaling tables must match entry by entry, in the same order.
		if(poll.scalingTable.size() != scalingTable.size())
			return false;
		for(int i = 0; i < scalingTable.size(); i++) {
			if(!poll.scalingTable.get(i).equals(scalingTable.get(i)))
				return false;
		}
		
		return true;			
	}
}
