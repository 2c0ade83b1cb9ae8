package com.velnedex.datacon.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/**
 * The XMODEM rules the config and firmware transfers rest on, with a scripted peer at the other
 * end of the link.
 */
class XmodemTest
{
	/**
	 * A link whose far end is the test: bytes the Xmodem side sends land in sent, bytes the test
	 * puts in received are what it reads.
	 */
	static class PipeDevice extends DeviceInterface
	{
		LinkedBlockingQueue<Integer> received = new LinkedBlockingQueue<>();
		LinkedBlockingQueue<Integer> sent = new LinkedBlockingQueue<>();
		int waitMs;

		PipeDevice(int waitMs)
		{
			this.waitMs = waitMs;
		}

		void connect() {}

		void disconnect() {}

		public int inByte()
		{
			try
			{
				Integer b = received.poll(waitMs, TimeUnit.MILLISECONDS);
				return b == null ? -1 : b;
			}
			catch (InterruptedException e)
			{
				return -1;
			}
		}

		public void outByte(int c)
		{
			sent.add(c & 0xFF);
		}

		public void outBuf(byte[] bb, int len)
		{
			for (int i = 0; i < len; i++)
			{
				outByte(bb[i]);
			}
		}

		public void pause(boolean pause) {}

		public void setDiag(JTextArea diag) {}

		void send(int... bytes)
		{
			for (int b : bytes)
			{
				received.add(b & 0xFF);
			}
		}

		void send(byte[] bytes)
		{
			for (byte b : bytes)
			{
				received.add(b & 0xFF);
			}
		}

		byte[] take(int n) throws InterruptedException
		{
			byte[] b = new byte[n];
			for (int i = 0; i < n; i++)
			{
				Integer c = sent.poll(5, TimeUnit.SECONDS);
				b[i] = (byte) (c == null ? -1 : c);
			}
			return b;
		}
	}

	static Xmodem xmodem(DeviceInterface device)
	{
		Xmodem xm = new Xmodem();
		xm.setDevice(device);
		return xm;
	}

	static byte[] block(int n, byte[] data, boolean crc)
	{
		byte[] b = new byte[3 + 128 + (crc ? 2 : 1)];
		b[0] = Xmodem.SOH;
		b[1] = (byte) n;
		b[2] = (byte) ~n;
		System.arraycopy(data, 0, b, 3, data.length);
		if (crc)
		{
			CRC16 c = new CRC16();
			c.update(b, 3, 128);
			b[131] = (byte) (c.getValue() >> 8);
			b[132] = (byte) c.getValue();
		}
		else
		{
			for (int i = 3; i < 131; i++)
			{
				b[131] += b[i];
			}
		}
		return b;
	}

	@Test
	void senderUsesTheCheckTheReceiverAsksFor() throws Exception
	{
		byte[] data = new byte[100];
		Arrays.fill(data, (byte) 'x');
		byte[] padded = Arrays.copyOf(data, 128);
		padded[100] = Xmodem.CTRLZ;
		for (boolean crc : new boolean[] { true, false })
		{
			PipeDevice device = new PipeDevice(5000);
			CompletableFuture<Integer> n = CompletableFuture.supplyAsync(() -> xmodem(device).xmodemTransmit(data, 100));
			device.send(crc ? 'C' : Xmodem.NAK);
			assertArrayEquals(block(1, padded, crc), device.take(crc ? 133 : 132));
			device.send(Xmodem.ACK);
			assertEquals(Xmodem.EOT, device.take(1)[0]);
			device.send(Xmodem.ACK);
			assertEquals(128, n.get(10, TimeUnit.SECONDS));
		}
	}

	@Test
	void receiverFallsBackToChecksumAndTakesARetriedBlockOnce() throws Exception
	{
		PipeDevice device = new PipeDevice(50);
		byte[] dest = new byte[256];
		CompletableFuture<Integer> n = CompletableFuture.supplyAsync(() -> xmodem(device).xmodemReceive(dest, 256));
		// Sixteen unanswered 'C' requests, then NAK asks for the 8-bit sum.
		for (int i = 0; i < 16; i++)
		{
			assertEquals('C', device.take(1)[0]);
		}
		assertEquals(Xmodem.NAK, device.take(1)[0]);
		byte[] one = new byte[128];
		Arrays.fill(one, (byte) '1');
		byte[] two = Arrays.copyOf("two".getBytes(), 128);
		two[3] = Xmodem.CTRLZ;
		device.send(block(1, one, false));
		assertEquals(Xmodem.ACK, device.take(1)[0]);
		// The same block again, as a sender that missed the ACK sends it: acknowledged, not kept.
		device.send(block(1, one, false));
		assertEquals(Xmodem.ACK, device.take(1)[0]);
		byte[] bad = block(2, two, false);
		bad[131]++;
		device.send(bad);
		assertEquals(Xmodem.NAK, device.take(1)[0]);
		device.send(block(2, two, false));
		assertEquals(Xmodem.ACK, device.take(1)[0]);
		device.send(Xmodem.EOT);
		assertEquals(Xmodem.ACK, device.take(1)[0]);
		assertEquals(131, n.get(10, TimeUnit.SECONDS));
		assertArrayEquals(one, Arrays.copyOf(dest, 128));
		assertArrayEquals("two".getBytes(), Arrays.copyOfRange(dest, 128, 131));

		// An EOT before any block: nothing received.
		PipeDevice empty = new PipeDevice(5000);
		CompletableFuture<Integer> none = CompletableFuture.supplyAsync(() -> xmodem(empty).xmodemReceive(new byte[128], 128));
		assertEquals('C', empty.take(1)[0]);
		empty.send(Xmodem.EOT);
		assertEquals(0, none.get(10, TimeUnit.SECONDS));
	}

	@Test
	void cancelledTransfers() throws Exception
	{
		// Cancel on this side: the sender stops at the next block with three CANs.
		PipeDevice device = new PipeDevice(5000);
		Xmodem xm = xmodem(device);
		CompletableFuture<Integer> n = CompletableFuture.supplyAsync(() -> xm.xmodemTransmit(new byte[300], 300));
		device.send('C');
		device.take(133);
		xm.cancel();
		device.send(Xmodem.ACK);
		assertArrayEquals(new byte[] { Xmodem.CAN, Xmodem.CAN, Xmodem.CAN }, device.take(3));
		assertEquals(0, n.get(10, TimeUnit.SECONDS));

		// Cancel by the far end: two CANs make the receiver acknowledge and give up.
		PipeDevice other = new PipeDevice(5000);
		CompletableFuture<Integer> r = CompletableFuture.supplyAsync(() -> xmodem(other).xmodemReceive(new byte[128], 128));
		assertEquals('C', other.take(1)[0]);
		other.send(Xmodem.CAN, Xmodem.CAN);
		assertEquals(Xmodem.ACK, other.take(1)[0]);
		assertEquals(-1, r.get(10, TimeUnit.SECONDS));
	}
}
