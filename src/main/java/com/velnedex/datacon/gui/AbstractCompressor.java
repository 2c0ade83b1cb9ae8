/*
 * Base for compressors: it keeps the stream to read from for subclasses.
 */
package com.velnedex.datacon.gui;

import java.io.InputStream;

public abstract class AbstractCompressor implements Compressor
{
    protected InputStream input;
    
    public AbstractCompressor(InputStream input)
    {
        this.input = input;
    }
}
