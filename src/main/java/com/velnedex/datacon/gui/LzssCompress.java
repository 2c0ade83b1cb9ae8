/*
 * Standalone entry point: reads one fixed input path through LZSS.compress, logs the compressed
 * byte count at trace level and writes those bytes to a sibling path.
 */
package com.velnedex.datacon.gui;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Compresses a sample file with LZSS and writes the compressed result.
 */

public class LzssCompress {

    private static final Logger logger = LogManager.getLogger();

    public static void main(String[] args) throws Exception {

        FileInputStream fin = new FileInputStream("C:/DCRABBIT_10.60/Samples/zimport/sample.txt");
        FileOutputStream fout = new FileOutputStream("C:/DCRABBIT_10.60/Samples/zimport/sample-c.txt");

        // The compressor takes the open input stream and returns its output in memory, so the
        // whole result is written in one call.
        LZSS compressor = new LZSS(fin);
        ByteArrayOutputStream cpr = compressor.compress();
        byte[] b = cpr.toByteArray();

        logger.trace(b.length);

        fout.write(b);
        fout.close();
    }

}
