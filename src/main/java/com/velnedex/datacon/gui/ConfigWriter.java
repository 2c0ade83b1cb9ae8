package com.velnedex.datacon.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Various methods to write the config to the device.
 *
 */
public class ConfigWriter {

  private static final Logger logger = LogManager.getLogger(ConfigWriter.class);

  public static boolean write() {
    // Build new config from GUI components then validate
    StatusBar.clear();
    DataconUI.panelConfig.get();
    if (!Config.validate()) {
      StatusBar.set(1, "Config would not validate and was not written to device");
      return false;
    }

    // Show are you sure dialog
    ConfigWriteAlert configWrite = new ConfigWriteAlert();
    configWrite.setLocation(50 + DataconUI.frame.getLocation().x, 50 + DataconUI.frame.getLocation().y);
    configWrite.setVisible(true);

    if (configWrite == null || !configWrite.isOk()) return false;
    
    // Start the process of putting the device into transmit mode
    StatusBar.set(0, "Writing config to device ...");
    DataconUI.device.flush();
    DataconUI.device.write("set\r");

    // Wait until it's in transmit state
    if (!DataconUI.device.wait("transmit", 5000)) {
      StatusBar.set(1, "Timed out waiting for device transmit request");
      return false;
    }

    // Pause the device and transmit the data
    DataconUI.device.pause(true);
    int n = 0;
    try {
      Xmodem xm = new Xmodem();
      xm.setDevice(DataconUI.device);

      // Get config as byte array
      byte[] b = Config.get().getBytes();

      // Compress byte array
      ByteArrayInputStream bis = new ByteArrayInputStream(b);
      LZSS compressor = new LZSS(bis);
      ByteArrayOutputStream cpr = compressor.compress();
      byte[] bc = cpr.toByteArray();

      // Transmit the data
      n = xm.xmodemTransmit(bc, bc.length);
    } catch (IOException e) {
      logger.trace("Can't write config", e);
    }
    DataconUI.device.pause(false);

    if (n > 0) {
      StatusBar.set(0, "Config written to device  -- auto reboot in progress, you must wait and reconnect");
    } else {
      StatusBar.set(0, "Config couldn't be written to device - error code " + n);
      return false;
    }

    // Delay a while to let terminal to restart - then clean up
    try { Thread.sleep(15000); } catch (InterruptedException e) {}
    if (DataconUI.monitor != null) DataconUI.monitor.exit();
    DataconUI.monitor = null;
    DataconUI.device.disconnect();
    DataconUI.device = null;

    // Update menu items and status bar appropriately
    DataconUI.connectStatus.setText("Not connected");
    DataconUI.connectPort.setText(null);
    DataconUI.mntmDisconnect.setEnabled(false);
    DataconUI.mntmLoad.setEnabled(false);
    DataconUI.mntmReset.setEnabled(false);
    DataconUI.mntmInfo.setEnabled(false);
    DataconUI.mnConfig.setEnabled(false);
    DataconUI.mntmDigital.setEnabled(false);
    DataconUI.mntmIoBus.setEnabled(false);
    DataconUI.mntmDiag.setEnabled(false);
    DataconUI.mnConnect.setEnabled(true);
    return true;
  }
}
