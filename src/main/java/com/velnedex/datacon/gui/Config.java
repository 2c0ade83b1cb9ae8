/*
 * Converts the device configuration, held in static section classes and the shared pollTable, to
 * XML and back, and checks it. get() writes every section as one document. set(String) parses such
 * a document with SAX and hands each leaf element, named by its dotted path, to set(String,
 * String), which stores it. Enumerated settings are stored as indexes into the lookup arrays below
 * and travel as their text. Repeated records are matched to slots by static cursors that the first
 * element of each record advances, so element order inside a record matters. validate() reports
 * the first cross-section conflict through StatusBar.
 */
package com.velnedex.datacon.gui;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All state is static, so get(), set(String) and validate() all act on the same sections, cursors
 * and pollTable.
 */
public class Config {

  private static final Logger logger = LogManager.getLogger(Config.class);

  /**
   * Replaced by setToDefault(). set(String) appends parsed polls to whatever table is here. get()
   * and validate() switch its mode while reading and put the earlier mode back afterwards.
   */
  public static PollTable pollTable;

  /**
   * Lookup tables: a setting is stored as an index and written as the string at that index, and
   * set(String, String) maps the uppercased text back with strfind. Reordering or inserting
   * entries changes the meaning of every stored index, and some positions are tested by number in
   * validate().
   */
  private static String parity[] = { "N", "O", "E" };
  private static String baud[] = { "1200", "2400", "4800", "9600", "19200",
  "38400", "57600", "115200" };
  private static String databit[] = { "7", "8" };
  private static String stopbit[] = { "1", "2" };
  private static String datamode[] = { "RTU", "ASCII" };
  private static String rtsEnable[] = { "RTS ON", "RTS OFF" };
  private static String rs485[] = { "NONE", "2 WIRE", "4 WIRE" };
  /**
   * Index 2, LINK FAILURE, is the relay mode that validate() refuses when nothing could report a
   * link state.
   */
  private static String digio[] = { "ON/OFF", "PULSE", "LINK FAILURE" };
  private static String protocol[] = { "TCP", "UDP", "MTCP" };
  private static String modtype[] = { "NONE", "DI8", "DO8", "AI4", "AO4", "PI4",
  "A8D4" };
  private static String srcreg[] = { "DISCRETES", "COILS", "INPUTS", "HOLDINGS",
      "DI8", "DO8", "AI4", "AO4" };
  private static String dstreg[] = { "SINGLE COIL", "MULTIPLE COILS",
      "SINGLE HOLDING", "MULTIPLE HOLDINGS", "DO8", "AO4", "COILS", "HOLDINGS" };
  /**
   * Public and indexed by poll src and dst port. Indexes 0 to 4 are the COM entries that
   * validate() tracks for conflicts, 5 is ETH, and 6 is INTERNAL, which the transfer section does
   * not write and the poll interval check skips.
   */
  public static String port[] = { "COM0", "COM1", "COM2", "COM3", "COM4", "ETH",
      "INTERNAL" };
  private static String scalingType[] = { "SINGLE REGISTER", "MULTILE REGISTERS" };
  /**
   * validate() tests regType 1 (DO8) and 3 (AO4) against the point counts of those modules.
   */
  private static String failSafeReg[] = { "COIL", "DO8", "HOLDING", "AO4" };
  private static String failSafeMsg[] = { "WRITE ONLY", "READ AND WRITE" };

  /**
   * Record cursors for set(String, String). Each holds the slot of the record being filled and
   * starts at -1 after set(String) resets it, so the first record goes to slot 0. i_transfer_port
   * is the exception: it is set from the port id rather than counted.
   */
  private static int i_ser;
  /**
   * Group (0 to 2) of the poll being filled, set from each poll's group element; set(String) also
   * reuses it as the group counter when reassembling.
   */
  private static int i_grp;
  /**
   * Slot within the current group of the poll being filled; set(String) also reuses it as the
   * inner counter when reassembling.
   */
  private static int i_poll;
  private static int i_mbus_ip;
  private static int i_ser_mux;
  private static int i_mod;
  private static int i_mbus_ipslave;
  private static int i_mbus_ser_slave;
  private static int i_poll_interval;
  private static int i_transfer_port;
  /**
   * Index into the current poll's scalingTable. Each poll's group element resets it to -1,
   * together with clearing that poll's table.
   */
  private static int i_scaling;
  private static int i_failsafe;
  /**
   * Highest slot used per group, -1 for none, so n_poll[g] + 1 is the number of polls parsed into
   * group g.
   */
  private static int n_poll[] = new int[3];
  /**
   * Parse buffer of up to 32 polls per group. Polls can arrive in any group order and are still
   * appended to pollTable grouped by number, group 1 first. Entries persist between calls, but
   * only slots up to n_poll are read.
   */
  private static Poll poll[][] = new Poll[3][32];

  /**
   * Resets every section that get() writes to its defaults and replaces pollTable with a new
   * table.
   */
  public static void setToDefault() {
    General.setToDefault();
    Network.setToDefault();
    Serial.setToDefault();
    ModbusIp.setToDefault();
    SerialMux.setToDefault();
    Digital.setToDefault();
    MbusIpSlave.setToDefault();
    MbusSerSlave.setToDefault();
    MbusInt.setToDefault();
    pollTable = new PollTable();
    DataTransfer.setToDefault();
    FailSafe.setToDefault();
  }

  /**
   * Reads the first four bytes as a little-endian int and accepts the array only when that int is
   * 2. Bytes 02 00 00 00 pass; 00 00 00 02 read as 33554432 and fail. Fewer than four bytes makes
   * getInt throw BufferUnderflowException, and bytes after the first four are not examined.
   */
  public static boolean checkBytes(byte[] array) {
    ByteBuffer buffer = ByteBuffer.wrap(array);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    if (buffer.getInt() != 2) return false;

    return true;
  }

  /**
   * Turns a boolean into the YES/NO text used throughout the XML.
   */
  private static String enable(boolean ena_dis) {
    if (ena_dis) return "YES";
    else return "NO";
  }

  /**
   * Only the exact text YES gives true; NO and anything else give false. Callers pass the
   * uppercased, trimmed value, so yes and " Yes " also count as true.
   */
  private static boolean enable(String ena_dis) {
    if (ena_dis.compareTo("YES") == 0) return true;
    if (ena_dis.compareTo("NO") == 0) return false;
    return false;
  }

  /**
   * Free text as XML element content: the characters that XML reserves are written as entities,
   * which the parser in set(String) turns back into the text.
   */
  private static String text(String s) {
    // The ampersand is replaced first; doing it later would turn the & of an already written &lt;
    // into &amp;lt;. Quotes are left alone because get() only places this text in element content.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Builds the whole document by string concatenation. Within each record, the element that
   * advances a reader cursor comes first: baud-rate, enable, mod, id, poll-interval, group or
   * pointname. Disabled connections are skipped, so the reader numbers only the enabled ones from
   * slot 0. For example, enabled slots 0 and 3 come back as slots 0 and 1.
   */
  public static String get() {
    String s = "<config>\n";
    s += "\t<general>\n";
    s += "\t\t<site-info>" + text(General.siteInfo) + "</site-info>\n";
    s += "\t\t<password>" + text(General.password) + "</password>\n";
    s += "\t\t<disable-telnet>" + enable(General.disableTelnet)
    + "</disable-telnet>\n";
    s += "\t\t<disable-rs485>" + enable(General.disableRs485)
    + "</disable-rs485>\n";
    s += "\t\t<disable-iobus>" + enable(General.disableIoBus)
    + "</disable-iobus>\n";
    s += "\t\t<disable-eth>" + enable(General.disableEth) + "</disable-eth>\n";
    s += "\t</general>\n";
    s += "\t<network>\n";
    // Addresses are written as numeric text by getHostAddress. set(String, String) reads them back
    // with InetAddress.getByName, which parses a numeric literal without a name lookup.
    s += "\t\t<ip-address>" + Network.ipAddress.getHostAddress()
    + "</ip-address>\n";
    s += "\t\t<subnet-mask>" + Network.netmask.getHostAddress()
    + "</subnet-mask>\n";
    s += "\t\t<default-gateway>" + Network.gatewayAddress.getHostAddress()
    + "</default-gateway>\n";
    s += "\t\t<timeout>" + Network.netTimeout + "</timeout>\n";
    s += "\t</network>\n";

    s += "\t<serial>\n";
    // All five serial port records are written, each starting with baud-rate because that element
    // advances i_ser on reading.
    for (int i = 0; i < 5; i++) {
      s += "\t\t<port>\n";
      s += "\t\t\t<baud-rate>" + baud[Serial.baudRate[i]] + "</baud-rate>\n";
      s += "\t\t\t<parity>" + parity[Serial.parity[i]] + "</parity>\n";
      s += "\t\t\t<data>" + databit[Serial.dataBits[i]] + "</data>\n";
      s += "\t\t\t<stop>" + stopbit[Serial.stopBits[i]] + "</stop>\n";
      s += "\t\t\t<data-mode>" + datamode[Serial.dataMode[i]] + "</data-mode>\n";
      s += "\t\t\t<timeout>" + Serial.timeout[i] + "</timeout>\n";
      s += "\t\t\t<byte-delay>" + Serial.byteDelay[i] + "</byte-delay>\n";
      s += "\t\t\t<rts-keying>" + rtsEnable[Serial.rtsKeying[i]]
          + "</rts-keying>\n";
      s += "\t\t\t<key-delay>" + Serial.keyDelay[i] + "</key-delay>\n";
      s += "\t\t\t<dekey-delay>" + Serial.dekeyDelay[i] + "</dekey-delay>\n";
      // The RS-485 mode is a single setting but is nested in the record with index 2. On reading,
      // it is stored whichever port record it appears in.
      if (i == 2) s += "\t\t\t<rs485>" + rs485[Serial.rs485Mode] + "</rs485>\n";
      s += "\t\t\t<byte-remove>" + enable(Serial.byteRemove[i])
      + "</byte-remove>\n";
      s += "\t\t</port>\n";
    }
    s += "\t</serial>\n";

    s += "\t<digital-io>\n";
    s += "\t\t<do>\n";
    // The three outputs have fixed element names mapped to indexes 0 (do), 1 (sw-power) and 2
    // (relay); validate() reads index 2 for the link failure rule.
    s += "\t\t\t<mode>" + digio[Digital.mode[0]] + "</mode>\n";
    s += "\t\t\t<base>" + Digital.base[0] + "</base>\n";
    s += "\t\t\t<duration>" + Digital.duration[0] + "</duration>\n";
    s += "\t\t</do>\n";
    s += "\t\t<sw-power>\n";
    s += "\t\t\t<mode>" + digio[Digital.mode[1]] + "</mode>\n";
    s += "\t\t\t<base>" + Digital.base[1] + "</base>\n";
    s += "\t\t\t<duration>" + Digital.duration[1] + "</duration>\n";
    s += "\t\t</sw-power>\n";
    s += "\t\t<relay>\n";
    s += "\t\t\t<mode>" + digio[Digital.mode[2]] + "</mode>\n";
    s += "\t\t\t<base>" + Digital.base[2] + "</base>\n";
    s += "\t\t\t<duration>" + Digital.duration[2] + "</duration>\n";
    s += "\t\t</relay>\n";
    s += "\t</digital-io>\n";

    s += "\t<failsafe>\n";
    s += "\t\t<timeout>" + FailSafe.timeout + "</timeout>\n";
    s += "\t\t<msgtype>" + failSafeMsg[FailSafe.msgType] + "</msgtype>\n";
    // Only enabled slots of the eight are written, so the enable text written here is always YES.
    // enable leads each record so that the reader advances i_failsafe.
    for (int i = 0; i < 8; i++) {
      if (FailSafe.enable[i]) {
        s += "\t\t<connection>\n";
        s += "\t\t\t<enable>" + enable(FailSafe.enable[i]) + "</enable>\n";
        s += "\t\t\t<regtype>" + failSafeReg[FailSafe.regType[i]]
            + "</regtype>\n";
        s += "\t\t\t<module>" + FailSafe.module[i] + "</module>\n";
        s += "\t\t\t<startreg>" + FailSafe.startReg[i] + "</startreg>\n";
        s += "\t\t\t<numreg>" + FailSafe.numReg[i] + "</numreg>\n";
        s += "\t\t\t<value>" + FailSafe.value[i] + "</value>\n";
        s += "\t\t</connection>\n";
      }
    }
    s += "\t</failsafe>\n";

    s += "\t<modbus-ip>\n";
    // Same pattern as fail safe: eight slots, only the enabled ones written, enable first.
    for (int i = 0; i < 8; i++) {
      if (ModbusIp.enable[i]) {
        s += "\t\t<connection>\n";
        s += "\t\t\t<enable>" + enable(ModbusIp.enable[i]) + "</enable>\n";
        s += "\t\t\t<protocol>" + protocol[ModbusIp.protocol[i]]
            + "</protocol>\n";
        s += "\t\t\t<count>" + ModbusIp.count[i] + "</count>\n";
        s += "\t\t\t<ip-port>" + ModbusIp.ethPort[i] + "</ip-port>\n";
        s += "\t\t\t<com-port>" + ModbusIp.comPort[i] + "</com-port>\n";
        s += "\t\t\t<enable-rtu>" + enable(ModbusIp.enableRtu[i])
        + "</enable-rtu>\n";
        s += "\t\t\t<rtu-id>" + ModbusIp.rtuId[i] + "</rtu-id>\n";
        s += "\t\t</connection>\n";
      }
    }
    s += "\t</modbus-ip>\n";

    s += "\t<serial-mux>\n";
    for (int i = 0; i < 3; i++) {
      if (SerialMux.enable[i]) {
        s += "\t\t<connection>\n";
        s += "\t\t\t<enable>" + enable(SerialMux.enable[i]) + "</enable>\n";
        s += "\t\t\t<src-port>" + SerialMux.srcPort[i] + "</src-port>\n";
        s += "\t\t\t<dst-port>" + SerialMux.dstPort[i] + "</dst-port>\n";
        s += "\t\t\t<enable-rtu>" + enable(SerialMux.enableRtu[i])
        + "</enable-rtu>\n";
        s += "\t\t\t<rtu-id>" + SerialMux.rtuId[i] + "</rtu-id>\n";
        s += "\t\t</connection>\n";
      }
    }
    s += "\t</serial-mux>\n";

    s += "\t<modbus-rtu>\n";
    s += "\t\t<multi-pos>" + MbusInt.multiPos + "</multi-pos>\n";
    s += "\t\t<enable-iobus-alarm>" + enable(MbusInt.ioAlarmEnable)
    + "</enable-iobus-alarm>\n";
    // All eight module slots are written, including those of type NONE. mod comes first because it
    // advances i_mod on reading.
    for (int i = 0; i < 8; i++) {
      s += "\t\t<module>\n";
      s += "\t\t\t<mod>" + MbusInt.modId[i] + "</mod>\n";
      s += "\t\t\t<type>" + modtype[MbusInt.modType[i]] + "</type>\n";
      s += "\t\t</module>\n";
    }
    s += "\t</modbus-rtu>\n";

    s += "\t<modbus-ipslave>\n";
    for (int i = 0; i < 3; i++) {
      if (MbusIpSlave.enable[i]) {
        s += "\t\t<connection>\n";
        s += "\t\t\t<enable>" + enable(MbusIpSlave.enable[i]) + "</enable>\n";
        s += "\t\t\t<protocol>" + protocol[MbusIpSlave.protocol[i]]
            + "</protocol>\n";
        s += "\t\t\t<count>" + MbusIpSlave.count[i] + "</count>\n";
        s += "\t\t\t<ip-port>" + MbusIpSlave.ethPort[i] + "</ip-port>\n";
        s += "\t\t\t<rtu-id>" + MbusIpSlave.rtuId[i] + "</rtu-id>\n";
        s += "\t\t</connection>\n";
      }
    }
    s += "\t</modbus-ipslave>\n";

    s += "\t<modbus-serial-slave>\n";
    for (int i = 0; i < 3; i++) {
      if (MbusSerSlave.enable[i]) {
        s += "\t\t<connection>\n";
        s += "\t\t\t<enable>" + enable(MbusSerSlave.enable[i]) + "</enable>\n";
        s += "\t\t\t<port>" + MbusSerSlave.port[i] + "</port>\n";
        s += "\t\t\t<rtu-id>" + MbusSerSlave.rtuId[i] + "</rtu-id>\n";
        s += "\t\t</connection>\n";
      }
    }
    s += "\t</modbus-serial-slave>\n";

    s += "\t<transfer>\n";
    // Records for port indexes 0 to 5 (COM0 to ETH). Each is identified by its id text, so the
    // reader finds the slot by name rather than by position, and INTERNAL (index 6) has no record.
    for (int i = 0; i < 6; i++) {
      s += "\t\t<port>\n";
      s += "\t\t\t<id>" + port[i] + "</id>\n";
      s += "\t\t\t<retries>" + DataTransfer.retries[i] + "</retries>\n";
      s += "\t\t\t<timeout>" + DataTransfer.timeout[i] + "</timeout>\n";
      s += "\t\t</port>\n";
    }
    s += "\t</transfer>\n";

    s += "\t<polls>\n";
    // The mode is saved because the loop switches it for each group; it is restored after the
    // loop.
    int tMode = Config.pollTable.getMode();
    // These loop variables shadow the static cursors of the same names, so writing leaves the
    // parse state untouched.
    for (int i_grp = 0; i_grp < 3; i_grp++) {
      // Mode i_grp + 1 is set before the group's timing values are written and before the poll
      // loop reads size() and get().
      Config.pollTable.setMode(i_grp + 1);
      // Each group writes its timing values once, ahead of its polls. poll-interval leads them
      // because it advances i_poll_interval on reading, so the three timing records map to slots 0
      // to 2 by position.
      s += "\t\t<poll-interval>" + DataTransfer.pollInterval[i_grp]
          + "</poll-interval>\n";
      s += "\t\t<continuous>" + enable(DataTransfer.continuous[i_grp])
          + "</continuous>\n";
      s += "\t\t<interpoll>" + DataTransfer.interpoll[i_grp] + "</interpoll>\n";
      s += "\t\t<pause-time>" + DataTransfer.pauseCount[i_grp]
          + "</pause-time>\n";
      s += "\t\t<fastscan-time>" + DataTransfer.fastScan[i_grp]
          + "</fastscan-time>\n";
      for (int i_poll = 0; i_poll < Config.pollTable.size(); i_poll++) {
        Poll poll = Config.pollTable.get(i_poll);
        s += "\t\t<poll>\n";
        // group leads each poll record: on reading, it picks the group slot and creates the Poll
        // that the following elements fill.
        s += "\t\t\t<group>" + poll.group + "</group>\n";
        s += "\t\t\t<enable>" + enable(poll.enable) + "</enable>\n";
        // The comment is escaped here and stored back untrimmed on reading, unlike site-info and
        // password, which are trimmed.
        s += "\t\t\t<comment>" + text(poll.comment) + "</comment>\n";
        s += "\t\t\t<fs-polls>" + poll.fsPolls + "</fs-polls>\n";
        s += "\t\t\t<interleave>" + enable(poll.interleave) + "</interleave>\n";
        s += "\t\t\t<fast-scan>" + enable(poll.fastScan) + "</fast-scan>\n";
        s += "\t\t\t<fs-enable>" + enable(poll.fsEnable) + "</fs-enable>\n";
        s += "\t\t\t<src>\n";
        s += "\t\t\t\t<port>" + port[poll.src.port] + "</port>\n";
        s += "\t\t\t\t<rtu-id>" + poll.src.rtuId + "</rtu-id>\n";
        s += "\t\t\t\t<protocol>" + protocol[poll.src.protocol]
            + "</protocol>\n";
        s += "\t\t\t\t<ip-address>" + poll.src.ipAddress.getHostAddress()
            + "</ip-address>\n";
        s += "\t\t\t\t<ip-port>" + poll.src.ipPort + "</ip-port>\n";
        s += "\t\t\t\t<reg>" + srcreg[poll.src.regType] + "</reg>\n";
        s += "\t\t\t\t<mod>" + poll.src.module + "</mod>\n";
        s += "\t\t\t\t<reglen>" + poll.src.regLen + "</reglen>\n";
        s += "\t\t\t\t<regnum>" + poll.src.startReg + "</regnum>\n";
        s += "\t\t\t\t<nreg>" + poll.src.numReg + "</nreg>\n";
        s += "\t\t\t</src>\n";
        s += "\t\t\t<dst>\n";
        s += "\t\t\t\t<port>" + port[poll.dst.port] + "</port>\n";
        s += "\t\t\t\t<rtu-id>" + poll.dst.rtuId + "</rtu-id>\n";
        s += "\t\t\t\t<protocol>" + protocol[poll.dst.protocol]
            + "</protocol>\n";
        s += "\t\t\t\t<ip-address>" + poll.dst.ipAddress.getHostAddress()
            + "</ip-address>\n";
        s += "\t\t\t\t<ip-port>" + poll.dst.ipPort + "</ip-port>\n";
        s += "\t\t\t\t<reg>" + dstreg[poll.dst.regType] + "</reg>\n";
        s += "\t\t\t\t<mod>" + poll.dst.module + "</mod>\n";
        s += "\t\t\t\t<reglen>" + poll.dst.regLen + "</reglen>\n";
        s += "\t\t\t\t<regnum>" + poll.dst.startReg + "</regnum>\n";
        s += "\t\t\t\t<nreg>" + poll.dst.numReg + "</nreg>\n";
        s += "\t\t\t</dst>\n";
        // isScalingAll() picks the text: true gives index 1, MULTILE REGISTERS, and false gives
        // SINGLE REGISTER.
        int i = poll.isScalingAll() ? 1 : 0;
        s += "\t\t\t<scaling-type>" + scalingType[i] + "</scaling-type>\n";
        if (poll.scalingTable.size() > 0) {
          for (int i_scale = 0; i_scale < poll.scalingTable.size(); i_scale++) {
            // A transform of 1 also writes the engineering and integer ranges. Any other transform
            // writes only name, register count, formats and fail value, and the reader then leaves
            // the range fields of the new Scaling as constructed. pointname leads both forms
            // because it creates the entry on reading.
            if (poll.scalingTable.get(i_scale).getTransform() == 1) {
              Scaling scaling = poll.scalingTable.get(i_scale);
              s += "\t\t\t<scaling>\n";
              s += "\t\t\t\t<pointname>" + text(scaling.pointName) + "</pointname>\n";
              s += "\t\t\t\t<nreg>" + scaling.nreg + "</nreg>\n";
              s += "\t\t\t\t<src>" + ScalingDlg.dataFormat[scaling.src]
                  + "</src>\n";
              s += "\t\t\t\t<dst>" + ScalingDlg.dataFormat[scaling.dst]
                  + "</dst>\n";
              s += "\t\t\t\t<lo-eng>" + scaling.x1 + "</lo-eng>\n";
              s += "\t\t\t\t<lo-int>" + scaling.y1 + "</lo-int>\n";
              s += "\t\t\t\t<hi-eng>" + scaling.x2 + "</hi-eng>\n";
              s += "\t\t\t\t<hi-int>" + scaling.y2 + "</hi-int>\n";
              s += "\t\t\t\t<fs-val>" + scaling.failValue + "</fs-val>\n";
              s += "\t\t\t</scaling>\n";
            } else {
              Scaling scaling = poll.scalingTable.get(i_scale);
              s += "\t\t\t<scaling>\n";
              s += "\t\t\t\t<pointname>" + text(scaling.pointName) + "</pointname>\n";
              s += "\t\t\t\t<nreg>" + scaling.nreg + "</nreg>\n";
              s += "\t\t\t\t<src>" + ScalingDlg.dataFormat[scaling.src]
                  + "</src>\n";
              s += "\t\t\t\t<dst>" + ScalingDlg.dataFormat[scaling.dst]
                  + "</dst>\n";
              s += "\t\t\t\t<fs-val>" + scaling.failValue + "</fs-val>\n";
              s += "\t\t\t</scaling>\n";
            }
          }
        }
        s += "\t\t</poll>\n";
      }
    }
    // Puts back the mode saved before the group loop, so the caller sees the table in the mode it
    // had.
    Config.pollTable.setMode(tMode);
    s += "\t</polls>\n";
    s += "</config>";
    return s;
  }

  /**
   * Parses XML in the layout written by get() into the static sections. Every record cursor starts
   * at -1 because the element that opens a record pre-increments it, so the first record lands at
   * index 0. Slots not mentioned in the XML keep their current values. Polls are appended to
   * pollTable without clearing it. XML that fails to parse throws IllegalArgumentException with
   * the parser's message.
   */
  public static void set(String xml) {

    // resetten
    i_ser = -1;
    i_grp = -1;
    // Resetting n_poll empties the per-group buffers logically; the old Poll objects stay in the
    // array but are no longer read.
    n_poll[0] = -1;
    n_poll[1] = -1;
    n_poll[2] = -1;
    i_mbus_ip = -1;
    i_ser_mux = -1;
    i_mod = -1;
    i_mbus_ipslave = -1;
    i_mbus_ser_slave = -1;
    i_poll_interval = -1;
    i_transfer_port = -1;
    i_failsafe = -1;

    // parsen
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // no external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // Both general and parameter external entities are switched off. Predefined entities such as
      // &amp; still resolve, which the escaping in text() relies on.
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser saxParser = factory.newSAXParser();
      InputStream is = new ByteArrayInputStream(xml.getBytes());

      // Keeps the open elements on a stack and collects text. An element counts as a leaf when no
      // child started after it, which is what push records.
      DefaultHandler handler = new DefaultHandler() {
        boolean push;
        String v;
        Stack<String> stack = new Stack<String>();

        public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
          // Each start clears v, so whitespace between a parent's children never reaches a leaf's
          // value.
          stack.push(qName);
          push = true;
          v = "";
        };

        public void endElement(String uri, String localName, String qName)
        throws SAXException {
          // push is still true only if nothing started or ended since this element started, that
          // is, for an element without children. A parent fails this test because its last child's
          // end cleared push.
          if (push) {
            if (stack.peek().compareTo(qName) == 0) {
              String delim;
              String name = "";
              delim = "";
              // Stack iterates bottom to top, so the path reads root first: baud-rate inside port
              // inside serial inside config becomes config.serial.port.baud-rate.
              for (String s : stack) {
                name += delim + s;
                delim = ".";
              }
              // set(name, value) catches its own errors, so a bad value skips one field without
              // stopping the parse.
              Config.set(name, v);
            }
          }
          // Popping on every end, leaf or not, keeps the stack equal to the path of open elements.
          stack.pop();
          push = false;
        }

        public void characters(char[] ch, int start, int length)
        throws SAXException {
          // The parser may hand one element's text over in several pieces, for example around
          // an entity such as &amp;.
          v += new String(ch, start, length);
        };

      };
      // Any exception from here on is logged and thrown on to the caller. If parsing stops part
      // way, fields already assigned stay changed and no polls are appended, because the
      // reassembly below is skipped.
      saxParser.parse(is, handler);
      // re-assembleer interne representatie op groep en poll nummer
      i_grp = 0;
      // Groups are appended in order 1, 2, 3, and within each group in file order. Polls read with
      // group values 2, 1, 2 end up as the group 1 poll followed by the two group 2 polls. A group
      // whose n_poll is still -1 appends nothing.
      while (i_grp < 3) {
        i_poll = 0;
        while (i_poll < n_poll[i_grp] + 1) {
          Config.pollTable.append(poll[i_grp][i_poll]);
          i_poll++;
        }
        i_grp++;
      }
    } catch (Exception e) {
      logger.trace("XML parsing error", e);
      // The parser's message becomes the exception message, and the original exception is kept as
      // its cause.
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  /**
   * Exact match against keys that callers have uppercased and trimmed, so the tables hold
   * uppercase text. Returns the first matching index. No match throws, which set(String, String)
   * catches and logs, leaving the field unchanged.
   */
  private static int strfind(String s[], String key) throws Exception {
    for (int n = 0; n < s.length; n++) {
      if (s[n].compareTo(key) == 0) return n;
    }
    throw new Exception("Can't convert " + key + " to a code");
  }

  /**
   * Stores one leaf value by its dotted path. v, the uppercased and trimmed copy, serves YES/NO
   * and table lookups, while numbers parse from the raw value, so surrounding whitespace makes
   * Integer.parseInt throw. Any exception, including an index past an array's end, is logged at
   * trace level and leaves the field with its old value. Unknown paths fall through every test and
   * change nothing.
   */
  public static void set(String name, String value) {
    String v = value.toUpperCase().trim();
    try {
      if (name.compareTo("config.general.site-info") == 0) {
        General.siteInfo = value.trim();
        return;
      }
      if (name.compareTo("config.general.password") == 0) {
        General.password = value.trim();
        return;
      }
      if (name.compareTo("config.general.disable-telnet") == 0) {
        General.disableTelnet = enable(v);
        return;
      }
      if (name.compareTo("config.general.disable-rs485") == 0) {
        General.disableRs485 = enable(v);
        return;
      }
      if (name.compareTo("config.general.disable-iobus") == 0) {
        General.disableIoBus = enable(v);
        return;
      }
      if (name.compareTo("config.general.disable-eth") == 0) {
        General.disableEth = enable(v);
        return;
      }
      if (name.compareTo("config.network.ip-address") == 0) {
        // The IpAddress object is created and discarded, so only an exception from it matters. Any
        // exception here leaves the stored address unchanged.
        new IpAddress(value);
        Network.ipAddress = InetAddress.getByName(value);
        return;
      }
      if (name.compareTo("config.network.subnet-mask") == 0) {
        new IpAddress(value);
        Network.netmask = InetAddress.getByName(value);
        return;
      }
      if (name.compareTo("config.network.default-gateway") == 0) {
        new IpAddress(value);
        Network.gatewayAddress = InetAddress.getByName(value);
        return;
      }
      if (name.compareTo("config.network.timeout") == 0) {
        Network.netTimeout = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.serial.port.baud-rate") == 0) {
        // baud-rate opens a port record, so it must come first within it; the other port elements
        // write to the slot it chose.
        i_ser++;
        Serial.baudRate[i_ser] = strfind(baud, v);
        return;
      }
      if (name.compareTo("config.serial.port.parity") == 0) {
        Serial.parity[i_ser] = strfind(parity, v);
        return;
      }
      if (name.compareTo("config.serial.port.data") == 0) {
        Serial.dataBits[i_ser] = strfind(databit, v);
        return;
      }
      if (name.compareTo("config.serial.port.stop") == 0) {
        Serial.stopBits[i_ser] = strfind(stopbit, v);
        return;
      }
      if (name.compareTo("config.serial.port.data-mode") == 0) {
        Serial.dataMode[i_ser] = strfind(datamode, v);
        return;
      }
      if (name.compareTo("config.serial.port.timeout") == 0) {
        Serial.timeout[i_ser] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.serial.port.byte-delay") == 0) {
        Serial.byteDelay[i_ser] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.serial.port.rts-keying") == 0) {
        Serial.rtsKeying[i_ser] = strfind(rtsEnable, v);
        return;
      }
      if (name.compareTo("config.serial.port.key-delay") == 0) {
        Serial.keyDelay[i_ser] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.serial.port.dekey-delay") == 0) {
        Serial.dekeyDelay[i_ser] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.serial.port.rs485") == 0) {
        // A single setting, so it is not indexed by i_ser.
        Serial.rs485Mode = strfind(rs485, v);
        return;
      }
      if (name.compareTo("config.serial.port.byte-remove") == 0) {
        Serial.byteRemove[i_ser] = enable(v);
        return;
      }
      if (name.compareTo("config.digital-io.do.mode") == 0) {
        Digital.mode[0] = strfind(digio, v);
        return;
      }
      if (name.compareTo("config.digital-io.do.base") == 0) {
        Digital.base[0] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.digital-io.do.duration") == 0) {
        Digital.duration[0] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.digital-io.sw-power.mode") == 0) {
        Digital.mode[1] = strfind(digio, v);
        return;
      }
      if (name.compareTo("config.digital-io.sw-power.base") == 0) {
        Digital.base[1] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.digital-io.sw-power.duration") == 0) {
        Digital.duration[1] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.digital-io.relay.mode") == 0) {
        Digital.mode[2] = strfind(digio, v);
        return;
      }
      if (name.compareTo("config.digital-io.relay.base") == 0) {
        Digital.base[2] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.digital-io.relay.duration") == 0) {
        Digital.duration[2] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.failsafe.timeout") == 0) {
        FailSafe.timeout = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.failsafe.msgtype") == 0) {
        FailSafe.msgType = strfind(failSafeMsg, v);
        return;
      }
      if (name.compareTo("config.failsafe.connection.enable") == 0) {
        // enable opens a fail safe record and advances i_failsafe, whether the value is YES or NO.
        i_failsafe++;
        FailSafe.enable[i_failsafe] = enable(v);
        return;
      }
      if (name.compareTo("config.failsafe.connection.regtype") == 0) {
        FailSafe.regType[i_failsafe] = strfind(failSafeReg, v);
        return;
      }
      if (name.compareTo("config.failsafe.connection.module") == 0) {
        FailSafe.module[i_failsafe] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.failsafe.connection.startreg") == 0) {
        FailSafe.startReg[i_failsafe] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.failsafe.connection.numreg") == 0) {
        FailSafe.numReg[i_failsafe] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.failsafe.connection.value") == 0) {
        FailSafe.value[i_failsafe] = Integer.parseInt(value);
        return;
      }

      if (name.compareTo("config.modbus-ip.connection.enable") == 0) {
        // Same scheme for Modbus IP: enable must lead each connection record. The same holds for
        // serial mux, IP slave and serial slave records below.
        i_mbus_ip++;
        ModbusIp.enable[i_mbus_ip] = enable(v);
        return;
      }
      if (name.compareTo("config.modbus-ip.connection.protocol") == 0) {
        ModbusIp.protocol[i_mbus_ip] = strfind(protocol, v);
        return;
      }
      if (name.compareTo("config.modbus-ip.connection.count") == 0) {
        ModbusIp.count[i_mbus_ip] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.modbus-ip.connection.ip-port") == 0) {
        ModbusIp.ethPort[i_mbus_ip] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.modbus-ip.connection.com-port") == 0) {
        ModbusIp.comPort[i_mbus_ip] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.modbus-ip.connection.enable-rtu") == 0) {
        ModbusIp.enableRtu[i_mbus_ip] = enable(v);
        return;
      }
      if (name.compareTo("config.modbus-ip.connection.rtu-id") == 0) {
        ModbusIp.rtuId[i_mbus_ip] = Integer.parseInt(value);
        return;
      }

      if (name.compareTo("config.serial-mux.connection.enable") == 0) {
        i_ser_mux++;
        SerialMux.enable[i_ser_mux] = enable(v);
        return;
      }
      if (name.compareTo("config.serial-mux.connection.src-port") == 0) {
        SerialMux.srcPort[i_ser_mux] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.serial-mux.connection.dst-port") == 0) {
        SerialMux.dstPort[i_ser_mux] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.serial-mux.connection.enable-rtu") == 0) {
        SerialMux.enableRtu[i_ser_mux] = enable(v);
        return;
      }
      if (name.compareTo("config.serial-mux.connection.rtu-id") == 0) {
        SerialMux.rtuId[i_ser_mux] = Integer.parseInt(value);
        return;
      }

      if (name.compareTo("config.modbus-rtu.multi-pos") == 0) {
        MbusInt.multiPos = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.modbus-rtu.enable-iobus-alarm") == 0) {
        MbusInt.ioAlarmEnable = enable(v);
        return;
      }
      if (name.compareTo("config.modbus-rtu.module.mod") == 0) {
        // mod opens a module record; type then fills the same slot.
        i_mod++;
        MbusInt.modId[i_mod] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.modbus-rtu.module.type") == 0) {
        MbusInt.modType[i_mod] = strfind(modtype, v);
        return;
      }

      if (name.compareTo("config.modbus-ipslave.connection.enable") == 0) {
        i_mbus_ipslave++;
        MbusIpSlave.enable[i_mbus_ipslave] = enable(v);
        return;
      }
      if (name.compareTo("config.modbus-ipslave.connection.protocol") == 0) {
        MbusIpSlave.protocol[i_mbus_ipslave] = strfind(protocol, v);
        return;
      }
      if (name.compareTo("config.modbus-ipslave.connection.count") == 0) {
        MbusIpSlave.count[i_mbus_ipslave] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.modbus-ipslave.connection.ip-port") == 0) {
        MbusIpSlave.ethPort[i_mbus_ipslave] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.modbus-ipslave.connection.rtu-id") == 0) {
        MbusIpSlave.rtuId[i_mbus_ipslave] = Integer.parseInt(value);
        return;
      }

      if (name.compareTo("config.modbus-serial-slave.connection.enable") == 0) {
        i_mbus_ser_slave++;
        MbusSerSlave.enable[i_mbus_ser_slave] = enable(v);
        return;
      }
      if (name.compareTo("config.modbus-serial-slave.connection.port") == 0) {
        MbusSerSlave.port[i_mbus_ser_slave] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.modbus-serial-slave.connection.rtu-id") == 0) {
        MbusSerSlave.rtuId[i_mbus_ser_slave] = Integer.parseInt(value);
        return;
      }

      if (name.compareTo("config.transfer.port.id") == 0) {
        // The id names the slot directly: COM3 gives index 3 and ETH gives 5, so transfer records
        // may come in any order. An unknown id throws and leaves i_transfer_port unchanged.
        i_transfer_port = strfind(port, v);
        return;
      }
      if (name.compareTo("config.transfer.port.retries") == 0) {
        DataTransfer.retries[i_transfer_port] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.transfer.port.timeout") == 0) {
        DataTransfer.timeout[i_transfer_port] = Integer.parseInt(value);
        return;
      }

      if (name.compareTo("config.polls.poll-interval") == 0) {
        // poll-interval opens a group timing record. The three records fill slots 0 to 2 in
        // document order, independent of the group numbers inside the polls.
        i_poll_interval++;
        DataTransfer.pollInterval[i_poll_interval] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.continuous") == 0) {
        DataTransfer.continuous[i_poll_interval] = enable(v);
        return;
      }
      if (name.compareTo("config.polls.interpoll") == 0) {
        DataTransfer.interpoll[i_poll_interval] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.pause-time") == 0) {
        DataTransfer.pauseCount[i_poll_interval] = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.fastscan-time") == 0) {
        DataTransfer.fastScan[i_poll_interval] = Integer.parseInt(value);
        return;
      }

      if (name.compareTo("config.polls.poll.group") == 0) {
        // Group text 1 to 3 becomes i_grp 0 to 2, and that group's n_poll grows by one to give the
        // new slot. For example, with two group 3 polls already read, n_poll[2] goes from 1 to 2.
        i_grp = Integer.parseInt(value) - 1;
        i_poll = ++n_poll[i_grp];
        poll[i_grp][i_poll] = new Poll();
        // Cleared so that the table holds only the entries read for this poll, whatever the
        // constructor put there.
        poll[i_grp][i_poll].scalingTable.clear();
        // Stored back 1-based, the same form in which get() writes it.
        poll[i_grp][i_poll].group = i_grp + 1;
        i_scaling = -1;
        return;
      }
      if (name.compareTo("config.polls.poll.enable") == 0) {
        poll[i_grp][i_poll].enable = enable(v);
        return;
      }
      if (name.compareTo("config.polls.poll.comment") == 0) {
        // Kept as the raw text, without trim or case change.
        poll[i_grp][i_poll].comment = value;
        return;
      }
      if (name.compareTo("config.polls.poll.fs-polls") == 0) {
        poll[i_grp][i_poll].fsPolls = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.poll.interleave") == 0) {
        poll[i_grp][i_poll].interleave = enable(v);
        return;
      }
      if (name.compareTo("config.polls.poll.fast-scan") == 0) {
        poll[i_grp][i_poll].fastScan = enable(v);
        return;
      }
      if (name.compareTo("config.polls.poll.fs-enable") == 0) {
        poll[i_grp][i_poll].fsEnable = enable(v);
        return;
      }
      if (name.compareTo("config.polls.poll.src.port") == 0) {
        // The port text is looked up in port, so COM0 to INTERNAL give 0 to 6.
        poll[i_grp][i_poll].src.port = strfind(port, v);
        return;
      }
      if (name.compareTo("config.polls.poll.src.rtu-id") == 0) {
        poll[i_grp][i_poll].src.rtuId = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.poll.src.protocol") == 0) {
        poll[i_grp][i_poll].src.protocol = strfind(protocol, v);
        return;
      }
      if (name.compareTo("config.polls.poll.src.ip-address") == 0) {
        new IpAddress(value);
        poll[i_grp][i_poll].src.ipAddress = InetAddress.getByName(value);
        return;
      }
      if (name.compareTo("config.polls.poll.src.ip-port") == 0) {
        poll[i_grp][i_poll].src.ipPort = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.poll.src.reg") == 0) {
        poll[i_grp][i_poll].src.regType = strfind(srcreg, v);
        return;
      }
      if (name.compareTo("config.polls.poll.src.mod") == 0) {
        poll[i_grp][i_poll].src.module = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.poll.src.reglen") == 0) {
        poll[i_grp][i_poll].src.regLen = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.poll.src.regnum") == 0) {
        poll[i_grp][i_poll].src.startReg = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.poll.src.nreg") == 0) {
        poll[i_grp][i_poll].src.numReg = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.poll.dst.port") == 0) {
        poll[i_grp][i_poll].dst.port = strfind(port, v);
        return;
      }
      if (name.compareTo("config.polls.poll.dst.rtu-id") == 0) {
        poll[i_grp][i_poll].dst.rtuId = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.poll.dst.protocol") == 0) {
        poll[i_grp][i_poll].dst.protocol = strfind(protocol, v);
        return;
      }
      if (name.compareTo("config.polls.poll.dst.ip-address") == 0) {
        new IpAddress(value);
        poll[i_grp][i_poll].dst.ipAddress = InetAddress.getByName(value);
        return;
      }
      if (name.compareTo("config.polls.poll.dst.ip-port") == 0) {
        poll[i_grp][i_poll].dst.ipPort = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.poll.dst.reg") == 0) {
        poll[i_grp][i_poll].dst.regType = strfind(dstreg, v);
        return;
      }
      if (name.compareTo("config.polls.poll.dst.mod") == 0) {
        poll[i_grp][i_poll].dst.module = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.poll.dst.reglen") == 0) {
        poll[i_grp][i_poll].dst.regLen = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.poll.dst.regnum") == 0) {
        poll[i_grp][i_poll].dst.startReg = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.poll.dst.nreg") == 0) {
        poll[i_grp][i_poll].dst.numReg = Integer.parseInt(value);
        return;
      }

      // each pointname starts a new scaling entry for the current poll
      if (name.compareTo("config.polls.poll.scaling.pointname") == 0) {
        i_scaling++;
        // Entries are appended and i_scaling tracks the last index. The two stay in step because
        // each group element clears the table and resets i_scaling together.
        poll[i_grp][i_poll].scalingTable.add(new Scaling());
        poll[i_grp][i_poll].scalingTable.get(i_scaling).pointName = value;
        return;
      }
      if (name.compareTo("config.polls.poll.scaling.src") == 0) {
        poll[i_grp][i_poll].scalingTable.get(i_scaling).src = strfind(
            ScalingDlg.dataFormat, v);
        return;
      }
      if (name.compareTo("config.polls.poll.scaling.dst") == 0) {
        poll[i_grp][i_poll].scalingTable.get(i_scaling).dst = strfind(
            ScalingDlg.dataFormat, v);
        return;
      }
      if (name.compareTo("config.polls.poll.scaling.nreg") == 0) {
        poll[i_grp][i_poll].scalingTable.get(i_scaling).nreg = Integer
        .parseInt(value);
        return;
      }
      // lo-eng and hi-eng parse as doubles, while lo-int and hi-int parse as ints. A decimal point
      // in an int field throws and leaves the Scaling's value as constructed.
      if (name.compareTo("config.polls.poll.scaling.lo-eng") == 0) {
        Scaling scaling = poll[i_grp][i_poll].scalingTable.get(i_scaling);
        scaling.x1 = Double.parseDouble(value);
        return;
      }
      if (name.compareTo("config.polls.poll.scaling.lo-int") == 0) {
        Scaling scaling = poll[i_grp][i_poll].scalingTable.get(i_scaling);
        scaling.y1 = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.poll.scaling.hi-eng") == 0) {
        Scaling scaling = poll[i_grp][i_poll].scalingTable.get(i_scaling);
        scaling.x2 = Double.parseDouble(value);
        return;
      }
      if (name.compareTo("config.polls.poll.scaling.hi-int") == 0) {
        Scaling scaling = poll[i_grp][i_poll].scalingTable.get(i_scaling);
        scaling.y2 = Integer.parseInt(value);
        return;
      }
      if (name.compareTo("config.polls.poll.scaling.fs-val") == 0) {
        Scaling scaling = poll[i_grp][i_poll].scalingTable.get(i_scaling);
        // The fail value is kept as raw text, not parsed.
        scaling.failValue = value;
        return;
      }
    } catch (Exception e) {
      // The message, path and raw value are logged together. The method then returns normally, so
      // the SAX handler goes on with the next element.
      logger.trace(e.getMessage() + " " + name + " " + value, e);
      return;
    }
  }

  /**
   * Maps through {1, 0, 2}: 0 becomes 1, 1 becomes 0 and 2 stays 2. Values outside 0 to 2 throw
   * ArrayIndexOutOfBoundsException.
   */
  public static int fromProtocolIndex(int protocol) {
    int type[] = { 1, 0, 2 };
    return type[protocol];
  }

  /**
   * Applying the table twice gives back the input, so the same swap serves the reverse direction.
   */
  public static int toProtocolIndex(int protocol) {
    int type[] = { 1, 0, 2 };
    return type[protocol];
  }

  /**
   * Key for the duplicate check in validate(). Two keys are equal when both the protocol index and
   * the COM port match.
   */
  static public class ProtoCom {
    private int proto;
    private int com;

    public ProtoCom(int proto, int comPort) {
      this.proto = proto;
      this.com = comPort;
    }

    @Override
    public boolean equals(Object o) {
      ProtoCom e = (ProtoCom) o;
      if (this.proto == e.proto && this.com == e.com) return true;
      return false;
    }

    @Override
    public int hashCode() {
      // A constant hash gives equal keys the same bucket, as HashSet needs. Every key shares that
      // one bucket, so each lookup compares against all stored keys, at most eight here.
      return 1;
    }
  }

  /**
   * Runs the checks in a fixed order and stops at the first failure, which writes its message
   * through StatusBar.set(1, ...) and returns false. Only the duplicated module number check
   * reports without failing. Returns true when every check passes.
   */
  public static boolean validate() {
    Set<Integer> muxSet = new HashSet<Integer>();
    // Holds the COM ports claimed so far. It is first filled from Modbus IP com ports, serial mux
    // dst ports and the ports of enabled polls; the mux src and serial slave checks add their
    // ports as each one passes.
    Set<Integer> useSet = new HashSet<Integer>();

    // InetAddress.equals compares the address itself, so the same numeric address given for both
    // the IP and the gateway fails here.
    if (Network.ipAddress.equals(Network.gatewayAddress)) {
      StatusBar.set(1,
          "Network IP address and default gateway must not be the same");
      return false;
    }

    for (int i = 0; i < 8; i++) {
      if (ModbusIp.enable[i]) {
        muxSet.add(ModbusIp.comPort[i]);
        useSet.add(ModbusIp.comPort[i]);
      }
    }

    for (int i = 0; i < 3; i++) {
      if (SerialMux.enable[i]) {
        muxSet.add(SerialMux.dstPort[i]);
        useSet.add(SerialMux.dstPort[i]);
      }
    }

    for (int i = 0; i < Config.pollTable.size(); i++) {
      Poll poll = Config.pollTable.get(i);
      if (poll.enable) {
        // Only indexes 0 to 4, the COM entries of port, are claimed, so ETH and INTERNAL never
        // conflict.
        if (poll.src.port >= 0 && poll.src.port <= 4) {
          muxSet.add(poll.src.port);
          useSet.add(poll.src.port);
        }
        if (poll.dst.port >= 0 && poll.dst.port <= 4) {
          muxSet.add(poll.dst.port);
          useSet.add(poll.dst.port);
        }
      }
    }

    // Relay mode 2 is LINK FAILURE in digio. That mode is refused only when all three hold: the
    // poll table is empty, I/O bus alarms are off and fail safe is not enabled.
    if (Config.pollTable.size() == 0 && !MbusInt.ioAlarmEnable
        && Digital.mode[2] == 2 && !FailSafe.isEnabled()) {
      StatusBar
      .set(1,
          "Digital I/O relay mode is 'Link Failure' but there are no polls or I/O alarm or fail safe");
      return false;
    }

    for (int i = 0; i < 8; i++) {
      if (FailSafe.enable[i]) {
        // regType 1 is DO8 and 3 is AO4 in failSafeReg, and the last point, startReg + numReg - 1,
        // may not pass 8 or 4 respectively. For DO8, start 7 with 3 points ends at 9 and fails;
        // start 5 with 4 points ends at 8 and passes.
        if ((FailSafe.regType[i] == 1)
            && ((FailSafe.startReg[i] + FailSafe.numReg[i] - 1) > 8)) {
          StatusBar.set(1,
              String.format("DO8 points must be within limits for module %d",
                  FailSafe.module[i]));
          return false;
        }
        if ((FailSafe.regType[i] == 3)
            && ((FailSafe.startReg[i] + FailSafe.numReg[i] - 1) > 4)) {
          StatusBar.set(1,
              String.format("AO4 points must be within limits for module %d",
                  FailSafe.module[i]));
          return false;
        }
      }
    }

    for (int i = 0; i < 3; i++) {
      if (SerialMux.enable[i]) {
        // A mux src port may not be any port already claimed. Adding it afterwards also makes two
        // muxes with the same src port conflict, and a serial slave on that port fail the next
        // check.
        if (useSet.contains(SerialMux.srcPort[i])) {
          StatusBar.set(1,
              String.format(
                  "Serial Mux src port COM%d is in use as a dst port",
                  SerialMux.srcPort[i]));
          return false;
        }
        useSet.add(SerialMux.srcPort[i]);
      }
    }

    for (int i = 0; i < 3; i++) {
      if (MbusSerSlave.enable[i]) {
        // A serial slave port conflicts with every claimed port, including the mux src ports and
        // earlier serial slave ports.
        if (useSet.contains(MbusSerSlave.port[i])) {
          StatusBar.set(1,
              String
                  .format("Modbus Serial Slave port COM%d is in use as a dst port",
                      MbusSerSlave.port[i]));
          return false;
        }
        useSet.add(MbusSerSlave.port[i]);
      }
    }

    // Counts scaling entries of enabled polls only; their total across the table may be at most
    // 96.
    int n = 0;
    for (int i = 0; i < Config.pollTable.size(); i++) {
      Poll poll = Config.pollTable.get(i);
      if (poll.enable) n += poll.scalingTable.size();
    }
    if (n > 96) {
      StatusBar
      .set(1, "The number of scaling and fail safe entries must not exceed 96");
      return false;
    }

    // Pending edits in the poll panel fail validation until the user confirms or discards them.
    if (DataconUI.panelConfig.polls.isDirty()) {
      StatusBar.set(1,
          "You have made changes to the poll details - click OK or Cancel");
      return false;
    }

    // One set serves both Modbus IP and IP slave connections, so an IP slave port equal to any
    // enabled Modbus IP port is also a duplicate.
    Set<Integer> set = new HashSet<Integer>();
    for (int i = 0; i < 8; i++) {
      if (ModbusIp.enable[i]) {
        if (set.contains(ModbusIp.ethPort[i])) {
          StatusBar.set(1,
              String.format("Modbus IP port %d is duplicated",
                  ModbusIp.ethPort[i]));
          return false;
        }
        set.add(ModbusIp.ethPort[i]);
      }
    }

    for (int i = 0; i < 3; i++) {
      if (MbusIpSlave.enable[i]) {
        if (set.contains(MbusIpSlave.ethPort[i])) {
          StatusBar.set(1,
              String.format("Modbus IP Slave port %d is duplicated",
                  MbusIpSlave.ethPort[i]));
          return false;
        }
        set.add(MbusIpSlave.ethPort[i]);
      }
    }

    // duplicated module numbers are only reported, not rejected
    set = new HashSet<Integer>();
    for (int i = 0; i < 8; i++) {
      // Type index 0 is NONE, so empty module slots never count as duplicates.
      if (MbusInt.modType[i] != 0) {
        if (set.contains(MbusInt.modId[i])) {
          StatusBar.set(1,
              String.format("I/O bus module number %d is duplicated",
                  MbusInt.modId[i]));
        } else {
          set.add(MbusInt.modId[i]);
        }
      }
    }

    HashSet<ProtoCom> pcSet = new HashSet<ProtoCom>();
    for (int i = 0; i < 8; i++) {
      if (ModbusIp.enable[i]) {
        // Two enabled Modbus IP connections may share a COM port only with different protocols;
        // ProtoCom equality decides.
        Config.ProtoCom e = new Config.ProtoCom(ModbusIp.protocol[i],
            ModbusIp.comPort[i]);
        if (pcSet.contains(e)) {
          StatusBar.set(1,
              String.format("Protocol duplicated for Modbus IP COM%d",
                  ModbusIp.comPort[i]));
          return false;
        }
        pcSet.add(e);
      }
    }

    for (int i = 0; i < 3; i++) {
      if (SerialMux.enable[i]) {
        // srcPort and dstPort index Serial.dataMode directly, so both ends of a mux must use the
        // same RTU or ASCII mode.
        if (Serial.dataMode[SerialMux.srcPort[i]] != Serial.dataMode[SerialMux.dstPort[i]]) {
          StatusBar
              .set(1, String
                  .format(
                      "Data mode must be the same for serial mux ports COM%d and COM%d",
                      SerialMux.srcPort[i], SerialMux.dstPort[i]));
          return false;
        }
      }
    }

    // Each enabled Modbus IP and IP slave connection adds its count, and each mux and serial slave
    // adds one. For example, two Modbus IP entries with count 3, one mux and one serial slave make
    // 8, which passes; one more mux makes 9, which fails.
    n = 0;
    for (int i = 0; i < 8; i++) {
      if (ModbusIp.enable[i]) n += ModbusIp.count[i];
    }
    for (int i = 0; i < 3; i++) {
      if (SerialMux.enable[i]) n++;
    }
    for (int i = 0; i < 3; i++) {
      if (MbusIpSlave.enable[i]) n += MbusIpSlave.count[i];
    }
    for (int i = 0; i < 3; i++) {
      if (MbusSerSlave.enable[i]) n++;
    }

    if (n > 8) {
      StatusBar
          .set(1, String
              .format(
                  "Too many connections - a maximum of 8 is permitted but %d were selected",
                  n));

      return false;
    }

    // The RTU limit counts only the slave side: IP slave counts plus one per serial slave, at most
    // 3 in total.
    n = 0;
    for (int i = 0; i < 3; i++) {
      if (MbusIpSlave.enable[i]) n += MbusIpSlave.count[i];
    }
    for (int i = 0; i < 3; i++) {
      if (MbusSerSlave.enable[i]) n++;
    }

    if (n > 3) {
      StatusBar
          .set(1, String
              .format(
                  "Too many RTU connections - a maximum of 3 is permitted but %d were selected",
                  n));
      return false;
    }

    // Only the first scaling entry of each enabled poll is compared with the poll's src and dst
    // register lengths. A poll without scaling entries has nothing to compare.
    for (int i = 0; i < Config.pollTable.size(); i++) {
      Poll poll = Config.pollTable.get(i);
      if (poll.enable && !poll.scalingTable.isEmpty()) {
        // getRegLen gives 16, 32 or 1 bits for a format index. A first scaling entry with format 4
        // (32 bits) on a poll whose src regLen is 16 fails here.
        if (getRegLen(poll.scalingTable.get(0).src) != poll.src.regLen) {
          StatusBar.set(1, "Scaling src and register length are not consistent");
          return false;
        }
        if (getRegLen(poll.scalingTable.get(0).dst) != poll.dst.regLen) {
          StatusBar.set(1, "Scaling dst and register length are not consistent");
          return false;
        }
      }
    }

    // check that polling interval is sufficient
    int mode = Config.pollTable.getMode();
    // The saved mode is restored both before the failing return and after the loop.
    for (int i = 0; i < 3; i++) {
      Config.pollTable.setMode(i + 1);
      n = Config.pollTable.size();
      if (n == 0) continue;
      // A continuous group has no interval to check, and an empty group has nothing to sum.
      if (DataTransfer.continuous[i]) continue;

      int pollIntervalMin = 0;
      for (int j = 0; j < n; j++) {
        int port = Config.pollTable.get(j).dst.port;
        // Index 6 is INTERNAL, which has no transfer settings, so it adds nothing to the sum.
        if (port == 6) continue;
        // Sums, for each poll, all retries timing out on its dst port. Two polls to COM1 with 3
        // retries and timeout 500 sum to 3000, so an interval of 3000 fails and 3001 passes.
        pollIntervalMin += DataTransfer.retries[port] * DataTransfer.timeout[port];
      }
      if (DataTransfer.pollInterval[i] <= pollIntervalMin) {
        Config.pollTable.setMode(mode);
        StatusBar.set(1, "Polling interval for group " + (i + 1)
            + " must be greater than sum of retries x timeouts");
        return false;
      }
    }
    Config.pollTable.setMode(mode);

    return true;
  }

  /**
   * Bit width per scaling format index: 0 to 3 give 16, 4 to 7 give 32 and 8 gives 1; any other
   * index throws. It shares its indexes with ScalingDlg.dataFormat, since both are read with a
   * Scaling's src or dst.
   */
  private static int getRegLen(int scalingEndPoint) {
    int regLen[] = { 16, 16, 16, 16, 32, 32, 32, 32, 1 };
    return regLen[scalingEndPoint];
  }
}
