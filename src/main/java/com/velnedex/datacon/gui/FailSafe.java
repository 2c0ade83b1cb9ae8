/*
 * Holds the fail-safe settings as static state: a timeout and message type plus eight entries
 * stored as parallel arrays indexed 0 to 7, with setToDefault restoring the defaults.
 */
package com.velnedex.datacon.gui;

import java.util.Arrays;

public class FailSafe {
    public static int timeout;
    public static int msgType;
    public static boolean[] enable = new boolean[8];
    public static int[] regType = new int[8];
    public static int[] module = new int[8];
    public static int[] startReg = new int[8];
    public static int[] numReg = new int[8];
    public static int[] value = new int[8];

    public static void setToDefault() {
        timeout = 1;
        msgType = 0;
        Arrays.fill(enable, false);
        Arrays.fill(regType, 0);
        Arrays.fill(module, 1);
        Arrays.fill(startReg, 1);
        Arrays.fill(numReg, 1);
        Arrays.fill(value, 0);
    }

    /**
     * True as soon as any one of the eight entries is enabled; false only when all are off.
     */
    public static boolean isEnabled() {
        for (int i = 0; i < 8; ++i) {
            if (enable[i]) return true;
        }
        return false;
    }
}
