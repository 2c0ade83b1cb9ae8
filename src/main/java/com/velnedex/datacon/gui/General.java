/*
 * Holds general device settings as static fields, with setToDefault clearing the strings to empty
 * and enabling telnet, RS485, I/O bus and Ethernet.
 */
package com.velnedex.datacon.gui;

public class General {
    public static String siteInfo;
    public static String password;
    public static boolean disableTelnet;
    public static boolean disableRs485;
    public static boolean disableIoBus;
    public static boolean disableEth;

    public static void setToDefault() {
        siteInfo = "";
        password = "";
        disableTelnet = false;
        disableRs485 = false;
        disableIoBus = false;
        disableEth = false;
    }

}
