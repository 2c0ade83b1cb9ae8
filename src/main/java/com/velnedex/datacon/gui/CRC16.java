package com.velnedex.datacon.gui;

/**
 * CRC-16/XMODEM as Xmodem uses it: polynomial 0x1021, initial value 0, bits taken high bit
 * first and no final XOR.
 */
public class CRC16
{
	private int crc = 0;

	public void update(byte[] buf, int off, int len)
	{
		for (int i = off; i < off + len; ++i)
		{
			crc ^= (buf[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; ++bit)
			{
				if ((crc & 0x8000) != 0)
				{
					crc = (crc << 1) ^ 0x1021;
				}
				else
				{
					crc <<= 1;
				}
			}
			crc &= 0xFFFF;
		}
	}

	public int getValue()
	{
		return crc;
	}
}
