package com.velnedex.datacon.gui;

import java.util.Arrays;

/**
 * Holds three port-mux entries in parallel static arrays, where entry i routes srcPort[i] to
 * dstPort[i] while enable[i] is set; lookups scan entries 0 to 2 and the first enabled match wins.
 */
public class SerialMux {
    public static boolean[] enable = new boolean[3];
    public static int[] srcPort = new int[3];
    public static int[] dstPort = new int[3];
    public static boolean[] enableRtu = new boolean[3];
    public static int[] rtuId = new int[3];

    public static void setToDefault() {
        Arrays.fill(enable, false);
        Arrays.fill(srcPort, 0);
        Arrays.fill(dstPort, 0);
        Arrays.fill(enableRtu, false);
        Arrays.fill(rtuId, 1);
    }

    /**
     * Example: with entry 0 not matching, enable[1] true, srcPort[1] 2 and dstPort[1] 3,
     * getMuxTo(2) returns 3; no match gives -1.
     */
    public static int getMuxTo(int port) {
        for (int i = 0; i < 3; i++) {
            if (enable[i] && srcPort[i] == port)
                return dstPort[i];
        }
        return -1;
    }

    public static boolean isMux(int port) {
        for (int i = 0; i < 3; i++) {
            if (enable[i] && srcPort[i] == port)
                return true;
        }
        return false;
    }

    public static boolean isMuxSlave(int port) {
        for (int i = 0; i < 3; i++) {
            if (enable[i] && dstPort[i] == port)
                return true;
        }
        return false;
    }

}
