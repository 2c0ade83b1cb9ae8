/*
 * Holds the data transfer settings in static arrays that DataTransferPanel fills and reads. The
 * polling arrays have three entries, one per group. Tries and timeouts have six, COM0 to COM4 then
 * Ethernet. setToDefault resets every entry to the panel's initial spinner value.
 */
package com.velnedex.datacon.gui;

import java.util.Arrays;

/**
 * Class to hold I/O settings.
 *
 */
public class DataTransfer {

  public static boolean[] continuous = new boolean[3];
  public static int[] pollInterval = new int[3];
  public static int[] pauseCount = new int[3];
  public static int[] fastScan = new int[3];
  public static int[] retries = new int[6];
  public static int[] timeout = new int[6];
  public static int[] interpoll = new int[3];

  /**
   * Set the I/O settings to the default values.
   *
   */
  public static void setToDefault() {
    Arrays.fill(continuous, true);
    Arrays.fill(pollInterval, 2000);
    Arrays.fill(pauseCount, 60);
    Arrays.fill(fastScan, 500);
    Arrays.fill(retries, 3);
    Arrays.fill(timeout, 500);
    Arrays.fill(interpoll, 10);
  }
}
