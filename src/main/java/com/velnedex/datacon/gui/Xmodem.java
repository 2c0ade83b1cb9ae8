/*
 * Implements the receiving and sending sides of XMODEM over a DeviceInterface that setDevice must
 * supply before either transfer runs. Receive accepts 128-byte SOH and 1024-byte STX blocks with
 * either a checksum or CRC-16. Transmit sends only 128-byte blocks, padding the last one with
 * CTRLZ and zeros. Both report progress through StatusBar and return a byte count or a negative
 * code, and cancel() sets a flag that transmit checks between blocks.
 */
package com.velnedex.datacon.gui;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Xmodem
{
	private static final Logger logger = LogManager.getLogger(Xmodem.class);

	static final int SOH = 0x01;
	static final int STX = 0x02;
	static final int EOT = 0x04;
	static final int ACK = 0x06;
	static final int NAK = 0x15;
	static final int CAN = 0x18;
	static final int CTRLZ = 0x1A;

	static final int DLY_1S = 1000;
	static final int MAXRETRANS = 25;

	/**
	 * Volatile so that a cancel() made on another thread is seen by a running transmit loop.
	 */
	private volatile boolean finish;
	private DeviceInterface device;

	public void cancel()
	{
		finish = true;
		logger.trace("cancel");
	}

	public void setDevice(DeviceInterface device)
	{
		this.device = device;
	}

	/**
	 * With crc nonzero, computes CRC16 over the sz bytes at ix and compares it to the two
	 * big-endian bytes that follow. Otherwise it compares a byte-wide wrapping sum to the one byte
	 * that follows; for example, 0x80 plus 0x90 keeps only 0x10.
	 */
	private boolean check(int crc, byte[] buf, int ix, int sz)
	{

		byte cks = 0;
		int crc16;

		CRC16 crc16CRC = new CRC16();

		if (crc != 0)
		{
			crc16CRC.update(buf, ix, sz);

			crc16 = crc16CRC.getValue();
			int tcrcA = (buf[ix + sz] & 0xFF);
			int tcrcB = (buf[ix + sz + 1] & 0xFF);
			int tcrc = ((tcrcA << 8) | tcrcB);

			if (crc16 == tcrc)
				return true;
		}
		else
		{
			for (int i = 0; i < sz; ++i)
				cks += buf[i + ix];
			if (cks == buf[sz + ix])
				return true;
		}

		return false;
	}

	/**
	 * Returns the bytes placed in dest, -1 if the sender cancels, -2 if no block starts after both
	 * invitation rounds, or -3 after too many repeated blocks. A negative inByte result counts as
	 * no byte.
	 */
	public int xmodemReceive(byte[] dest, int destsz)
	{
		byte[] xbuff = new byte[1030]; /* 1024 for XModem 1k + 3 head chars + 2 crc + nul */

		int crc = 0;
		byte trychar = 'C';
		int packetno = 1;
		int len = 0;

		int retrans = MAXRETRANS;
		int start_recv = 0;
		int reject = 0;
		int c = 0;
		int bufsz = 128;

		while (true)
		{
			for (int retry = 0; retry < 16; ++retry)
			{
				start_recv = 0;
				if (trychar != 0)
				{
					device.outByte(trychar);
				}
				if ((c = device.inByte()) >= 0)
				{
					switch (c)
					{
					case SOH:
						bufsz = 128;
						start_recv = 1;
						break;
					case STX:
						bufsz = 1024;
						start_recv = 1;
						break;

					case EOT:
						device.outByte(ACK);
						int i;
						/* trim the data from the last CTRLZ found within the final 128 bytes */
						for (i = 1; i <= 128 && i <= len && dest[len - i] != CTRLZ; ++i)
						{
						}
						// Only when a CTRLZ was found is len cut back to it; for example, len 300
						// with CTRLZ at index 290 gives i 10 and len 290.
						if (i <= 128 && i <= len)
						{
							len -= i;
						}

						return len; 	/* normal end */

					case CAN:
						if ((c = device.inByte()) == CAN)
						{
							device.outByte(ACK);
							return -1; /* Abort by sender */
						}
						break;
					}
				}

				if (start_recv == 1)
				{
					break;
				}
			}

			if (start_recv == 0)
			{
				/* no one sent us anything, we are not talking to another xmodem */
				if (trychar == 'C')
				{
					// 'C' asks for CRC mode; if 16 tries get no block, one more round of 16 is
					// tried with NAK, which asks for checksum mode.
					trychar = NAK;
					continue;
				}
				device.outByte(CAN);
				device.outByte(CAN);
				device.outByte(CAN);

				return -2; /* Sync Error */
			}


			// The mode is fixed by whichever invitation drew the first block, and trychar 0 stops
			// any further invitations.
			if (trychar == 'C')
			{
				crc = 1;
			}

			trychar = 0;
			reject = 0;
			int p = 0;
			xbuff[p++] = (byte)c;
			// Reads the rest of the block: the packet number, its complement, bufsz data bytes and
			// one checksum byte, plus one more byte in CRC mode.
			for (int i = 0; i < (bufsz + (crc) + 3); ++i)
			{
				if ((c = device.inByte()) < 0)
				{
					reject = 1;
					break;
				}
				xbuff[p++] = (byte)c;
			}
			// Accepts the expected packet number or the previous one, since a resend follows a
			// lost ACK; a repeated block is acknowledged but not copied.
			if (reject == 0
					&& xbuff[1] == (byte)(~xbuff[2])
					&& (((xbuff[1] & 0xFF) == (packetno & 0xFF)) || (xbuff[1] & 0xFF) == ((packetno - 1) & 0xFF))
					&& check(crc, xbuff, 3, bufsz)
					)
			{
				if ((xbuff[1] & 0xFF) == (packetno & 0xFF))
				{
					// The copy is clamped to the space left in dest, so data beyond destsz is
					// acknowledged but dropped.
					int count = destsz - len;
					if (count > bufsz)
					{
						count = bufsz;
					}
					if (count > 0)
					{
						System.arraycopy(xbuff, 3, dest, len, count);
						len += count;

						double progress = 100.0 * len / destsz;
						StatusBar.set(0, String.format("Read is %3.0f%% complete", progress));

					}
					++packetno;
					// Reset to MAXRETRANS + 1 so the decrement below leaves MAXRETRANS; only
					// repeated blocks drain it, and the 25th consecutive repeat returns -3.
					retrans = MAXRETRANS + 1;
				}
				--retrans;
				if (retrans <= 0)
				{
					device.outByte(CAN);
					device.outByte(CAN);
					device.outByte(CAN);
					return -3; /* too many retry error */
				}
				device.outByte(ACK);
			}
			else
			{
				device.outByte(NAK);
			}
		}
	}

	/**
	 * Returns the bytes sent, 0 on cancel(), -1 if the receiver cancels, -2 with no start byte in
	 * 16 reads, -4 after 25 unacknowledged sends of one block, or -5 if EOT goes unacknowledged in
	 * 10 tries. The receiver's first byte picks the mode: NAK for checksum, 'C' for CRC-16.
	 */
	public int xmodemTransmit(byte[] src, int srcsz)
	{
		byte[] xbuff = new byte[1030]; /* 1024 for XModem 1k + 3 head chars + 2 crc + nul */

		int crc = -1;
		int packetno = 1;
		int len = 0;
		int c;

		finish = false;

		int start_trans = 0;
		int retry;

		for (retry = 0; retry < 16; ++retry)
		{
			if (finish)
			{
				device.outByte(CAN);
				device.outByte(CAN);
				device.outByte(CAN);
				return 0;
			}
			if ((c = device.inByte()) >= 0)
			{
				switch (c)
				{
				case NAK:
					crc = 0;
					start_trans = 1;
					break;

				case 'C':
					crc = 1;
					start_trans = 1;
					break;

				case CAN:
					if ((c = device.inByte()) == CAN)
					{
						device.outByte(ACK);
						return -1; /* Abort by receiver */
					}
					break;
				}
				if (start_trans == 1)
				{
					break;
				}
			}
		}

		if (start_trans == 0)
		{
			device.outByte(CAN);
			device.outByte(CAN);
			device.outByte(CAN);
			return -2; /* no sync */
		}

		while (true)
		{
			if (finish)
			{
				device.outByte(CAN);
				device.outByte(CAN);
				device.outByte(CAN);
				return 0;
			}

			double progress = 100.0 * len / srcsz;
			StatusBar.set(0, String.format("Write is %3.0f%% complete", progress));

			start_trans = 0;
			xbuff[0] = SOH;
			xbuff[1] = (byte)packetno;
			xbuff[2] = (byte)(~packetno);
			int bufsz = 128;
			c = srcsz - len;
			if (c > bufsz)
			{
				c = bufsz;
			}
			// The loop ends only once len passes srcsz, so the count returned is a multiple of
			// 128. For example, srcsz 256 sends two data blocks and then a CTRLZ block, and
			// returns 384.
			if (c < 0)
			{
				break;
			}
			Arrays.fill(xbuff, 3, bufsz + 3, (byte)0);
			if (c == 0)
			{
				xbuff[3] = CTRLZ;
			}
			else
			{
				System.arraycopy(src, len, xbuff, 3, c);
				if (c < bufsz)
				{
					xbuff[3 + c] = CTRLZ;
				}
			}
			if (crc == 1)
			{
				CRC16 crc16 = new CRC16();
				crc16.update(xbuff, 3, bufsz);

				int ccrc = crc16.getValue();
				xbuff[bufsz + 3] = (byte)(ccrc >> 8);
				xbuff[bufsz + 4] = (byte)ccrc;
			}
			else
			{
				int ccks = 0;
				for (int i = 3; i < bufsz + 3; ++i)
				{
					ccks += xbuff[i];
				}
				xbuff[bufsz + 3] = (byte)ccks;
			}

			for (retry = 0; retry < MAXRETRANS; ++retry)
			{
				// Frame length is 3 header bytes, 128 data bytes and one checksum byte, plus one
				// extra byte in CRC mode.
				int n = bufsz + 4 + (crc);
				device.outBuf(xbuff, n);

				if ((c = device.inByte()) >= 0)
				{
					switch (c)
					{
					// Only an ACK advances to the next block; a NAK or a timeout resends the same
					// frame on the next retry.
					case ACK:
						++packetno;
						len += bufsz;
						start_trans = 1;
						break;

					case CAN:
						if ((c = device.inByte()) == CAN)
						{
							device.outByte(ACK);
							return -1; /* Abort by receiver */
						}
						break;
					}
				}
				if (start_trans == 1)
					break;
			}
			if (start_trans == 0)
			{
				device.outByte(CAN);
				device.outByte(CAN);
				device.outByte(CAN);
				return -4; /* Too many retry error */
			}
		}

		/* send EOT */
		for (retry = 0; retry < 10; ++retry)
		{
			device.outByte(EOT);
			if ((c = device.inByte()) == ACK)
			{
				break;
			}
		}

		return (c == ACK) ? len : -5;
	}
}
