package com.velnedex.datacon.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * The LZSS form of the device's config and the CRC of its XMODEM blocks.
 */
class CodecTest
{
	static byte[] compress(byte[] b) throws Exception
	{
		return new LZSS(new ByteArrayInputStream(b)).compress().toByteArray();
	}

	static byte[] uncompress(byte[] b) throws Exception
	{
		return new LZSS(new ByteArrayInputStream(b)).uncompress().toByteArray();
	}

	@Test
	void configAndBinaryDataSurviveARoundTrip() throws Exception
	{
		Config.setToDefault();
		byte[] xml = Config.get().getBytes(StandardCharsets.UTF_8);
		byte[] packed = compress(xml);
		assertEquals(true, packed.length < xml.length / 2);
		assertArrayEquals(xml, uncompress(packed));

		// More than one ring buffer of data that hardly repeats.
		byte[] noise = new byte[10000];
		new Random(7).nextBytes(noise);
		assertArrayEquals(noise, uncompress(compress(noise)));
	}

	@Test
	void handMadeStreamDecodes() throws Exception
	{
		// Flag 0x07: three literals, then a match. Ring position 4078 (0xFEE, where writing
		// starts) for 6 bytes: low byte 0xEE, then high nibble 0xF and length 6 - 3.
		byte[] stream = { 0x07, 'a', 'b', 'c', (byte) 0xEE, (byte) 0xF3 };
		assertArrayEquals("abcabcabc".getBytes(), uncompress(stream));
		assertArrayEquals(stream, compress("abcabcabc".getBytes()));

		// A match into the ring's initial spaces: position 0, 4 bytes, then a literal.
		byte[] spaces = { 0x02, 0x00, 0x01, 'x' };
		assertArrayEquals("    x".getBytes(), uncompress(spaces));
		// uncompress(len) stops after len bytes.
		assertArrayEquals("abcab".getBytes(), new LZSS(new ByteArrayInputStream(stream)).uncompress(5).toByteArray());
	}

	@Test
	void crc16OfTheCheckString() throws Exception
	{
		CRC16 crc = new CRC16();
		byte[] b = "--123456789--".getBytes();
		crc.update(b, 2, 9);
		assertEquals(0x31C3, crc.getValue());
	}
}
