package com.velnedex.datacon.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigReader
{
    private final static Logger logger = LogManager.getLogger(ConfigReader.class);

    /**
     * Returns true only when a config was received, uncompressed and applied. Otherwise the status
     * bar holds the reason.
     */
    public static boolean read()
    {
        StatusBar.set(0, "Reading config from device ...");
        String config = Config.get(); // kept so it can be restored if the read fails

        // Drops stale input so that the first read below is the echo of this command.
        DataconUI.device.flush();
        DataconUI.device.write("get\r");

        // ignore "get\r" character echo
        if (! DataconUI.device.wait(5000))
        {
            StatusBar.set(1, "Timed out waiting for device receive request");
            return false;
        }
        String s = DataconUI.device.read();

        // get response to 'get'
        if (! DataconUI.device.wait(5000))
        {
            StatusBar.set(1, "Timed out waiting for device receive request");
            return false;
        }
        s = DataconUI.device.read();

        // either device asking us to 'xmodem receive'
        // or, device responding with "no data"
        if (s.contains("no data"))
        {
            // The device has no stored config: the panels are reset to defaults, yet false is
            // returned.
            Config.setToDefault();
            DataconUI.panelConfig.set();
            StatusBar.set(1, "Device flash has previously been set to default - you should write a new config");
            return false;
        }
        if (! s.contains("xmodem receive"))
        {
            StatusBar.set(1, "Didn't receive request from device to start sending - " + s);
            return false;
        }

        // the device is asking us to 'xmodem receive' the config
        int len = 0;
        try
        {
            // The length is read from character 25 of the reply and rounded up to whole 128-byte
            // XMODEM blocks, so 300 becomes 384.
            len = Integer.valueOf(s.substring(25).trim());
            if (len % 128 != 0) len = ((len / 128) + 1) * 128;
        }
        catch (NumberFormatException | IndexOutOfBoundsException e1)
        {
            len = 0;
        }
        // no usable length announced - fall back to the full buffer size
        if (len <= 10) len = 100000;
        logger.trace("xmodem receive len " + len);
        // The device is paused only for the transfer and resumed before the result is checked.
        DataconUI.device.pause(true);
        Xmodem xm = new Xmodem();
        xm.setDevice(DataconUI.device);
        // Sized to match the 100000 fallback length.
        byte[] b = new byte[100000];
        int n = xm.xmodemReceive(b, len);
        DataconUI.device.pause(false);

        // decompress the received config and apply it
        try
        {
            // A result of zero or less is an error code from the receiver.
            if (n <= 0) throw new Exception("Config couldn't be read from device - error code " + n);
            Config.setToDefault();
            ByteArrayInputStream bis = new ByteArrayInputStream(b, 0, n);
            LZSS compressor = new LZSS(bis);
            ByteArrayOutputStream xml = compressor.uncompress();
            Config.set(xml.toString());
            DataconUI.panelConfig.set();
            if (Config.validate()) StatusBar.set(0, "Config has been read from device");
            return true;

        }
        catch (Exception e1)
        {
            // Puts back the config captured at the start. The panels are not refreshed here.
            Config.setToDefault();
            Config.set(config);
            StatusBar.set(1, e1.getMessage());
            logger.trace("Can't read config", e1);
        }
        return false;
    }
}
