/*
 * Contract for compressing or decompressing a source into an in-memory byte buffer, with a shared
 * buffer size constant.
 */
package com.velnedex.datacon.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public interface Compressor
{
    public static final int BUF_SIZE = 2048;	// size of buffer depends on compressor
    public ByteArrayOutputStream compress() throws IOException;
    public ByteArrayOutputStream uncompress() throws IOException;
    public ByteArrayOutputStream uncompress(int len) throws IOException;
}
