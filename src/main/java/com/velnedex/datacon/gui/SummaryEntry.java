/*
 * Holds one row of the connection summary: a source COM port number, a mode label, an optional IP
 * address, a destination port and a count. compareTo orders entries by source port, then mode,
 * then IP text, then destination and count. The getters format the destination and count cells
 * according to the mode string.
 */
package com.velnedex.datacon.gui;

public class SummaryEntry implements Comparable<Object>
{
	private int src;
	private int dst;
	private int count;

	private String mode;

	private IpAddress ip;

	public SummaryEntry(int src, int dst, IpAddress ip, int count, String mode)
	{
		this.src = src;
		this.dst = dst;
		this.count = count;
		this.mode = mode;
		this.ip = ip;
	}

	/**
	 * Entries without an IP sort before those with one. When both have an IP, the IP strings alone
	 * decide, so dst and count are compared only when both IPs are null. The cast expects o to be
	 * a SummaryEntry.
	 */
	public int compareTo(Object o)
	{
		SummaryEntry e = (SummaryEntry)o;
    if (src < e.src)
		{
			return -1;
		}
		if (src > e.src)
		{
			return 1;
		}
		if (mode.compareTo(e.mode) != 0)
		{
			return mode.compareTo(e.mode);
		}
		if ((ip != null) && (e.ip == null))
		{
			return 1;
		}
		if ((ip == null) && (e.ip != null))
		{
			return -1;
		}
		if ((ip != null) && (e.ip != null))
		{
			return ip.toString().compareTo(e.ip.toString());
		}
		if (dst < e.dst)
		{
			return -1;
		}
		if (dst > e.dst)
		{
			return 1;
		}
		if (count < e.count)
		{
			return -1;
		}
		if (count > e.count)
		{
			return 1;
		}

		return 0;
	}

	public String getMode()
	{
		return mode;
	}

	public int getSrcPort()
	{
		return src;
	}

	public String getSrc()
	{
		return String.format("COM%d", src);
	}

	/**
	 * Order matters because the exact serial modes are tested before the startsWith("Modbus")
	 * branch. For example, Serial Mux with dst 2 gives "COM2", other Modbus modes give the bare
	 * number, and any remaining mode needs a non-null ip and gives "ip:port".
	 */
	public String getDst()
	{
    if (mode.equals("Connect") || mode.equals("Serial Mux") || mode.equals("Modbus Broadcast/Serial"))
    {
      return String.format("COM%d", dst);
    }
    else
    if (mode.equals("Modbus Serial Slave"))
		{
			return "";
		}
		else
		if (mode.equals("Polls"))
		{
			return "";
		}
		else
		if (mode.equals("Virtual Serial Server") || mode.startsWith("Modbus"))
		{
			return String.format("%d", dst);
		}

		//	Add IP and Port
		return ip.toString() + String.format(":%d", dst);
	}

	/**
	 * Only Modbus IP rows show a count; every other mode leaves the cell blank.
	 */
	public String getCount()
	{
		if (mode.startsWith("Modbus IP"))
		{
			return String.format("%d", count);
		}

		return "";
	}
}
