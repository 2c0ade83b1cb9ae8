package com.velnedex.datacon.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * LZSS in the form the device uses: a 4096-byte ring buffer that starts filled with spaces and is
 * first written at 4096 - 18, matches of 3 to 18 bytes, and a flag byte before each group of 8
 * items, read from its lowest bit (1 = one literal byte, 0 = a two-byte match). A match holds the
 * low 8 bits of the ring position, then the position's high 4 bits in the upper nibble and the
 * length less 3 in the lower nibble.
 */
public class LZSS extends AbstractCompressor
{
    private static final int N = 4096;          // ring buffer size
    private static final int F = 18;            // longest match
    private static final int THRESHOLD = 2;     // a match must be longer than this

    public LZSS(InputStream input)
    {
        super(input);
    }

    /**
     * Reads the whole source stream and returns it compressed.
     */
    public ByteArrayOutputStream compress() throws IOException
    {
        byte[] in = input.readAllBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] group = new byte[1 + 2 * 8];
        int flags = 0;
        int items = 0;
        int n = 1;
        int t = 0;

        while (t < in.length)
        {
            // The decoder copies byte by byte from the ring, so a match may run on into the bytes
            // it is producing. Earlier positions that were never written hold spaces.
            int bestLen = 0;
            int bestDist = 0;
            int max = Math.min(F, in.length - t);
            for (int d = 1; d < N && bestLen < max; d++)
            {
                int len = 0;
                while (len < max && at(in, t - d + len) == in[t + len])
                {
                    len++;
                }
                if (len > bestLen)
                {
                    bestLen = len;
                    bestDist = d;
                }
            }

            if (bestLen > THRESHOLD)
            {
                int pos = (N - F + t - bestDist) & (N - 1);
                group[n++] = (byte) pos;
                group[n++] = (byte) (((pos >> 4) & 0xF0) | (bestLen - (THRESHOLD + 1)));
                t += bestLen;
            }
            else
            {
                flags |= 1 << items;
                group[n++] = in[t++];
            }

            if (++items == 8)
            {
                group[0] = (byte) flags;
                out.write(group, 0, n);
                flags = 0;
                items = 0;
                n = 1;
            }
        }
        if (items > 0)
        {
            group[0] = (byte) flags;
            out.write(group, 0, n);
        }
        return out;
    }

    public ByteArrayOutputStream uncompress() throws IOException
    {
        return uncompress(Integer.MAX_VALUE);
    }

    /**
     * Uncompresses the source stream until it ends or len bytes have been produced.
     */
    public ByteArrayOutputStream uncompress(int len) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ring = new byte[N];
        Arrays.fill(ring, (byte) ' ');
        int r = N - F;
        int flags = 0;

        while (out.size() < len)
        {
            // The high byte counts the items left in this group.
            if (((flags >>= 1) & 0x100) == 0)
            {
                int c = input.read();
                if (c < 0)
                {
                    break;
                }
                flags = c | 0xFF00;
            }
            if ((flags & 1) != 0)
            {
                int c = input.read();
                if (c < 0)
                {
                    break;
                }
                out.write(c);
                ring[r++] = (byte) c;
                r &= N - 1;
            }
            else
            {
                int i = input.read();
                int j = input.read();
                if (i < 0 || j < 0)
                {
                    break;
                }
                i |= (j & 0xF0) << 4;
                j = (j & 0x0F) + THRESHOLD + 1;
                for (int k = 0; k < j && out.size() < len; k++)
                {
                    byte c = ring[(i + k) & (N - 1)];
                    out.write(c);
                    ring[r++] = c;
                    r &= N - 1;
                }
            }
        }
        return out;
    }

    private static byte at(byte[] in, int i)
    {
        return i < 0 ? (byte) ' ' : in[i];
    }
}
