/*
 * Builds a two-tab Swing editor for the settings of five serial ports, labelled COM0 to COM4, and
 * copies those settings to and from the static arrays of Serial. The Basic tab holds baud rate,
 * parity, data bits, stop bits, data mode and timeout for each port. The Advanced tab holds byte
 * delays, RTS keying, key and dekey delays, one RS-485 mode and byte-removal flags. Callers load
 * the controls from Serial with set() and store edits back with get(). While the Advanced tab is
 * showing, its read-only byte-delay fields follow the baud rates chosen on the Basic tab.
 */
package com.velnedex.datacon.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * The tab panel for editing the various parameters for serial
 * communication.
 */
public class SerialPanel extends JPanel {
	private static final long serialVersionUID = -3619382721317645432L;
	public final String panelName = "Serial";
	private JLabel lblCom;
	private JLabel lblCom_1;
	/**
	 * Controls suffixed _1 to _5 sit in the rows labelled COM0 to COM4 and read and write index 0
	 * to 4 of the matching Serial array, so the Serial index is always the suffix minus one.
	 */
	private JComboBox<String> baudRate_2;
	private JComboBox<String> stop_2;
	private JComboBox<String> parity_2;
	private JComboBox<String> data_2;
	private JComboBox<String> dataMode_2;
	private JSpinner timeout_2;
	private JComboBox<String> baudRate_1;
	private JLabel lblBaudRate;
	private JLabel lblDataMode;
	private JLabel lblParity;
	private JLabel lblData;
	private JLabel lblStop;
	private JLabel lblTimeout;
	private JComboBox<String> parity_1;
	private JComboBox<String> data_1;
	private JComboBox<String> stop_1;
	private JComboBox<String> stop_3;
	private JComboBox<String> stop_4;
	private JComboBox<String> stop_5;
	private JLabel lblCom_2;
	private JLabel lblCom_3;
	private JLabel lblCom_4;
	private JComboBox<String> baudRate_3;
	private JComboBox<String> baudRate_4;
	private JComboBox<String> baudRate_5;
	private JComboBox<String> parity_3;
	private JComboBox<String> parity_4;
	private JComboBox<String> parity_5;
	private JComboBox<String> data_3;
	private JComboBox<String> data_4;
	private JComboBox<String> data_5;
	private JComboBox<String> dataMode_1;
	private JComboBox<String> dataMode_3;
	private JComboBox<String> dataMode_4;
	private JComboBox<String> dataMode_5;
	private JSpinner timeout_1;
	private JSpinner timeout_3;
	private JSpinner timeout_4;
	private JSpinner timeout_5;
	private JTabbedPane tabbedPane;
	private JPanel basicPanel;
	private JPanel advancedPanel;
	private JLabel lblAdvancedCom;
	private JLabel lblAdvancedCom_1;
	private JLabel lblAdvancedCom_2;
	private JLabel lblAdvancedCom_3;
	private JLabel lblAdvancedCom_4;
	private JLabel lblByteDelay;
	private JLabel lblDeltaDelay;
	private JLabel lblRtsKeying;
	private JLabel lblKeyDelay;
	private JLabel lblDekeyDelay;
	/**
	 * RTS keying, key delay and dekey delay controls exist only for suffixes 2 to 5, so set() and
	 * get() never read or write index 0 of Serial.rtsKeying, Serial.keyDelay or Serial.dekeyDelay.
	 */
	private JComboBox<String> rtsKeying_2;
	private JComboBox<String> rtsKeying_3;
	private JComboBox<String> rtsKeying_4;
	private JComboBox<String> rtsKeying_5;
	private JSpinner keyDelay_2;
	private JSpinner keyDelay_3;
	private JSpinner keyDelay_4;
	private JSpinner keyDelay_5;
	private JSpinner dekeyDelay_2;
	private JSpinner dekeyDelay_3;
	private JSpinner dekeyDelay_4;
	private JSpinner dekeyDelay_5;
	/**
	 * These spinners hold only the extra delay in milliseconds; the total in Serial.byteDelay is
	 * the standard delay from dly for the selected baud rate plus this value.
	 */
	private JSpinner delay_1;
	private JSpinner delay_2;
	private JSpinner delay_3;
	private JSpinner delay_4;
	private JSpinner delay_5;
	/**
	 * Read-only fields that show the standard byte delay from dly for each port's selected baud
	 * rate; they are filled in when the Advanced tab is shown and are never read back into Serial.
	 */
	private JTextField byteDelay_1;
	private JTextField byteDelay_2;
	private JTextField byteDelay_3;
	private JTextField byteDelay_4;
	private JTextField byteDelay_5;
	/** Standard modbus byte delays - in milliseconds. */
	private static final int[] dly = {30, 15, 8, 4, 2, 2, 1, 1};
	/**
	 * A single RS-485 selector shared by all ports; its selected index is stored in
	 * Serial.rs485Mode, not in a per-port array.
	 */
	private JComboBox<String> rs485Mode;
	private JLabel lblRs485;
	private JLabel lblBr;
	/**
	 * Byte-removal checkboxes, one per port, copied to and from the boolean array
	 * Serial.byteRemove.
	 */
	private JCheckBox br_1;
	private JCheckBox br_2;
	private JCheckBox br_3;
	private JCheckBox br_4;
	private JCheckBox br_5;

	/** Default constructor. Sets the layout and creates the GUI
	 *	entry components.
	 */
	public SerialPanel() {
		// Each time this panel becomes visible, the shared help button is pointed at the "serial"
		// help entry through DataconUI.hb, so help always matches the panel on screen.
		this.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				DataconUI.hb.enableHelpOnButton(DataconUI.btnHelp, "serial", null);
			}
		});
		// The outer layout holds only the tabbed pane, which sits in cell 0 0 and grows with the
		// panel.
		setLayout(new MigLayout());
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		add(tabbedPane, "cell 0 0,grow");
		
		basicPanel = new JPanel();
		tabbedPane.addTab("Basic", null, basicPanel, null);
		basicPanel.setLayout(new MigLayout());
		
		advancedPanel = new JPanel();
		// The standard byte delays are refreshed every time the Advanced tab is shown, so a baud
		// rate changed on the Basic tab shows up here without an extra listener on each baud
		// combo.
		advancedPanel.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				// Each baud combo must have a selection from 0 to 7 because that index reads dly
				// directly; for example, 9600 at index 3 shows "4".
				byteDelay_1.setText(String.valueOf(dly[baudRate_1.getSelectedIndex()]));
				byteDelay_2.setText(String.valueOf(dly[baudRate_2.getSelectedIndex()]));
				byteDelay_3.setText(String.valueOf(dly[baudRate_3.getSelectedIndex()]));
				byteDelay_4.setText(String.valueOf(dly[baudRate_4.getSelectedIndex()]));
				byteDelay_5.setText(String.valueOf(dly[baudRate_5.getSelectedIndex()]));
			}
		});
		tabbedPane.addTab("Advanced", null, advancedPanel, null);
		// Eight columns: COM label, byte delay, delta, RTS, key delay, dekey delay, RS-485 and BR.
		// There are six rows, each fixed at 20 pixels: one header row and one row per port.
		advancedPanel.setLayout(new MigLayout("", "[][grow,center][center][center][center][center][71.00,grow,center][center]", "[20:20px][20:20px][20:20px][20:20px][20:20px][20:20px]"));
		
		lblByteDelay = new JLabel("Byte Delay");
		lblByteDelay.setToolTipText("<html>\r\nModbus standard interbyte delay in milliseconds.\r\n</html> ");
		// The header tooltips give the units and ranges that the spinner models below enforce.
		advancedPanel.add(lblByteDelay, "cell 1 0,alignx center");
		
		lblDeltaDelay = new JLabel("Delta Delay");
		lblDeltaDelay.setToolTipText("<html>\r\nExtra delay to add to the standard byte delay.<br>\r\nIn the range 0 to 100,000 milliseconds. \r\n</html> ");
		advancedPanel.add(lblDeltaDelay, "cell 2 0");
		
		lblRtsKeying = new JLabel("RTS Keying");
		lblRtsKeying.setToolTipText("<html>\r\nUsed to enable and disable flow control.\r\n</html>");
		advancedPanel.add(lblRtsKeying, "cell 3 0");
		
		lblKeyDelay = new JLabel("Key Delay");
		lblKeyDelay.setToolTipText("<html>\r\nMilliseconds to wait prior to sending the message.\r\n</html>");
		lblKeyDelay.setHorizontalAlignment(SwingConstants.CENTER);
		advancedPanel.add(lblKeyDelay, "cell 4 0");
		
		lblDekeyDelay = new JLabel("Dekey Delay");
		lblDekeyDelay.setToolTipText("<html>\r\nMilliseconds to wait after sending the message.\r\n</html>");
		advancedPanel.add(lblDekeyDelay, "cell 5 0");
		
		lblRs485 = new JLabel("RS-485");
		lblRs485.setToolTipText("<html>\r\nType of RS-485 connectivity to use.  If 'none' then RS-485 is<br>\r\nnot used.  If 'two wire' then half-duplex is used.  If 'four wire'<br>\r\nthen full-duplex is used.<br>\r\n</html>");
		advancedPanel.add(lblRs485, "cell 6 0");
		
		lblBr = new JLabel("BR");
		lblBr.setToolTipText("<html>\r\nByte removal.  If checked the first byte of every<br>\r\ninput message will be removed from the<br>\r\nmessage if that byte is all ones (i.e. 0xFF).\r\n</html>");
		advancedPanel.add(lblBr, "cell 7 0");
		
		lblAdvancedCom = new JLabel("COM0");
		advancedPanel.add(lblAdvancedCom, "cell 0 1,alignx trailing");
		
		// The field starts at "0" and keeps that text until the Advanced tab is first shown and
		// the listener fills in the real value.
		byteDelay_1 = new JTextField();
		byteDelay_1.setText("0");
		byteDelay_1.setHorizontalAlignment(SwingConstants.RIGHT);
		byteDelay_1.setEditable(false);
		advancedPanel.add(byteDelay_1, "cell 1 1,growx");
		
		delay_1 = new JSpinner();
		// The delta runs from 0 to 100000 ms in steps of 1, which matches the range stated in the
		// Delta Delay tooltip.
		delay_1.setModel(new SpinnerNumberModel(0, 0, 100000, 1));
		advancedPanel.add(delay_1, "cell 2 1");
		
		// The COM0 row has only byte delay, delta and BR, so columns 3 to 6 stay empty in row 1.
		br_1 = new JCheckBox("");
		advancedPanel.add(br_1, "cell 7 1");
		
		lblAdvancedCom_1 = new JLabel("COM1");
		advancedPanel.add(lblAdvancedCom_1, "cell 0 2,alignx trailing");
		
		byteDelay_2 = new JTextField();
		byteDelay_2.setText("0");
		byteDelay_2.setHorizontalAlignment(SwingConstants.RIGHT);
		byteDelay_2.setEditable(false);
		advancedPanel.add(byteDelay_2, "cell 1 2,growx");
		
		delay_2 = new JSpinner();
		delay_2.setModel(new SpinnerNumberModel(0, 0, 100000, 1));
		advancedPanel.add(delay_2, "cell 2 2");
		
		rtsKeying_2 = new JComboBox<String>();
		// The list order fixes the stored value: index 0 means "RTS ON" and index 1 means "RTS
		// OFF", and index 1 is the default.
		rtsKeying_2.setModel(new DefaultComboBoxModel<String>(new String[] {"RTS ON", "RTS OFF"}));
		rtsKeying_2.setSelectedIndex(1);
		advancedPanel.add(rtsKeying_2, "cell 3 2,growx");
		
		keyDelay_2 = new JSpinner();
		// Key and dekey delays start at 10 ms and run from 0 to 200 ms in steps of 10.
		keyDelay_2.setModel(new SpinnerNumberModel(10, 0, 200, 10));
		advancedPanel.add(keyDelay_2, "cell 4 2");
		
		dekeyDelay_2 = new JSpinner();
		dekeyDelay_2.setModel(new SpinnerNumberModel(10, 0, 200, 10));
		advancedPanel.add(dekeyDelay_2, "cell 5 2");
		
		br_2 = new JCheckBox("");
		advancedPanel.add(br_2, "cell 7 2");
		
		lblAdvancedCom_2 = new JLabel("COM2");
		advancedPanel.add(lblAdvancedCom_2, "cell 0 3,alignx trailing");
		
		byteDelay_3 = new JTextField();
		byteDelay_3.setText("0");
		byteDelay_3.setHorizontalAlignment(SwingConstants.RIGHT);
		byteDelay_3.setEditable(false);
		advancedPanel.add(byteDelay_3, "cell 1 3,growx");
		
		delay_3 = new JSpinner();
		delay_3.setModel(new SpinnerNumberModel(0, 0, 100000, 1));
		advancedPanel.add(delay_3, "cell 2 3");
		
		rtsKeying_3 = new JComboBox<String>();
		rtsKeying_3.setModel(new DefaultComboBoxModel<String>(new String[] {"RTS ON", "RTS OFF"}));
		rtsKeying_3.setSelectedIndex(1);
		advancedPanel.add(rtsKeying_3, "cell 3 3,growx");
		
		keyDelay_3 = new JSpinner();
		keyDelay_3.setModel(new SpinnerNumberModel(10, 0, 200, 10));
		advancedPanel.add(keyDelay_3, "cell 4 3");
		
		dekeyDelay_3 = new JSpinner();
		dekeyDelay_3.setModel(new SpinnerNumberModel(10, 0, 200, 10));
		advancedPanel.add(dekeyDelay_3, "cell 5 3");
		
		// The only RS-485 selector sits in the COM2 row (cell 6 3); index 0 is "None", 1 is "2
		// Wire" and 2 is "4 Wire", and the default is 1.
		rs485Mode = new JComboBox<String>();
		rs485Mode.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "2 Wire", "4 Wire"}));
		rs485Mode.setSelectedIndex(1);
		advancedPanel.add(rs485Mode, "cell 6 3,growx");
		
		// As in the other rows, the BR checkbox starts unticked until set() loads it.
		br_3 = new JCheckBox("");
		advancedPanel.add(br_3, "cell 7 3");
		
		lblAdvancedCom_3 = new JLabel("COM3");
		advancedPanel.add(lblAdvancedCom_3, "cell 0 4,alignx trailing");
		
		byteDelay_4 = new JTextField();
		byteDelay_4.setText("0");
		byteDelay_4.setHorizontalAlignment(SwingConstants.RIGHT);
		byteDelay_4.setEditable(false);
		advancedPanel.add(byteDelay_4, "cell 1 4,growx");
		
		delay_4 = new JSpinner();
		delay_4.setModel(new SpinnerNumberModel(0, 0, 100000, 1));
		advancedPanel.add(delay_4, "cell 2 4");
		
		rtsKeying_4 = new JComboBox<String>();
		rtsKeying_4.setModel(new DefaultComboBoxModel<String>(new String[] {"RTS ON", "RTS OFF"}));
		rtsKeying_4.setSelectedIndex(1);
		advancedPanel.add(rtsKeying_4, "cell 3 4,growx");
		
		keyDelay_4 = new JSpinner();
		keyDelay_4.setModel(new SpinnerNumberModel(10, 0, 200, 10));
		advancedPanel.add(keyDelay_4, "cell 4 4");
		
		dekeyDelay_4 = new JSpinner();
		dekeyDelay_4.setModel(new SpinnerNumberModel(10, 0, 200, 10));
		advancedPanel.add(dekeyDelay_4, "cell 5 4");
		
		br_4 = new JCheckBox("");
		advancedPanel.add(br_4, "cell 7 4");
		
		lblAdvancedCom_4 = new JLabel("COM4");
		advancedPanel.add(lblAdvancedCom_4, "cell 0 5,alignx trailing");
		
		byteDelay_5 = new JTextField();
		byteDelay_5.setText("0");
		byteDelay_5.setHorizontalAlignment(SwingConstants.RIGHT);
		byteDelay_5.setEditable(false);
		advancedPanel.add(byteDelay_5, "cell 1 5,growx");
		
		delay_5 = new JSpinner();
		delay_5.setModel(new SpinnerNumberModel(0, 0, 100000, 1));
		advancedPanel.add(delay_5, "cell 2 5");
		
		rtsKeying_5 = new JComboBox<String>();
		rtsKeying_5.setModel(new DefaultComboBoxModel<String>(new String[] {"RTS ON", "RTS OFF"}));
		rtsKeying_5.setSelectedIndex(1);
		advancedPanel.add(rtsKeying_5, "cell 3 5,growx");
		
		keyDelay_5 = new JSpinner();
		keyDelay_5.setModel(new SpinnerNumberModel(10, 0, 200, 10));
		advancedPanel.add(keyDelay_5, "cell 4 5");
		
		dekeyDelay_5 = new JSpinner();
		dekeyDelay_5.setModel(new SpinnerNumberModel(10, 0, 200, 10));
		advancedPanel.add(dekeyDelay_5, "cell 5 5");
		
		br_5 = new JCheckBox("");
		advancedPanel.add(br_5, "cell 7 5");
		
		// Basic tab columns are the COM label followed by baud, parity, data, stop, data mode and
		// timeout, with row 0 for headers and rows 1 to 5 for COM0 to COM4.
		lblBaudRate = new JLabel("Baud Rate");
		lblBaudRate.setToolTipText("<html>\r\nBaud rate in bits per second (bps).<br>\r\nMost common is 9600 bps.\r\n</html>");
		basicPanel.add(lblBaudRate, "cell 1 0");
		
		lblParity = new JLabel("Parity");
		lblParity.setToolTipText("<html>\r\nType of parity.<br>\r\n<b>N</b> = no parity<br>\r\n<b>O</b> = odd parity<br>\r\n<b>E</b> = even parity<br>\r\nMost common is 'N'.\r\n</html>");
		basicPanel.add(lblParity, "cell 2 0");
		
		lblData = new JLabel("Data");
		lblData.setToolTipText("<html>\r\nNumber of data bits.<br>\r\nMost common is 8.\r\n</html>");
		basicPanel.add(lblData, "cell 3 0");
		
		lblStop = new JLabel("Stop");
		lblStop.setToolTipText("<html>\r\nNumber of stop bits.<br>\r\nMost common is 1.\r\n</html>");
		basicPanel.add(lblStop, "cell 4 0");
		
		lblDataMode = new JLabel("Data Mode");
		lblDataMode.setToolTipText("<html>\r\nData mode for modbus messages.<br>\r\n<b>RTU</b> = binary bytes<br>\r\n<b>ASCII</b> = text characters<br>\r\nNot used for non-modbus messages.<br />\r\nMost common is 'RTU'.\r\n</html>");
		basicPanel.add(lblDataMode, "cell 5 0");
		
		lblTimeout = new JLabel("Timeout");
		lblTimeout.setToolTipText("<html>\r\nMilliseconds to wait until the start of message.  If no<br>\r\ndata is received in this amount of time the read<br>\r\noperation is cancelled.<br>\r\n<br>\r\nThis field is not used for polls.  The Data Tranfer form is<br>\r\nused for those timeouts.\r\n</html> ");
		basicPanel.add(lblTimeout, "cell 6 0");
		
		lblCom = new JLabel("COM0");
		basicPanel.add(lblCom, "cell 0 1,alignx left");
		
		baudRate_1 = new JComboBox<String>();
		// Serial.baudRate stores the index into this list, not the rate itself; index 3 is 9600,
		// the default.
		baudRate_1.setModel(new DefaultComboBoxModel<String>(new String[] {"1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"}));
		baudRate_1.setSelectedIndex(3);
		basicPanel.add(baudRate_1, "cell 1 1,growx");
		
		parity_1 = new JComboBox<String>();
		// Parity is stored as an index: 0 = N, 1 = O, 2 = E, and the default is 0.
		parity_1.setModel(new DefaultComboBoxModel<String>(new String[] {"N", "O", "E"}));
		basicPanel.add(parity_1, "cell 2 1,growx");
		
		data_1 = new JComboBox<String>();
		// Data bits are also stored as an index, so Serial.dataBits holds 1 for eight bits and 0
		// for seven bits, not the bit count.
		data_1.setModel(new DefaultComboBoxModel<String>(new String[] {"7", "8"}));
		data_1.setSelectedIndex(1);
		basicPanel.add(data_1, "cell 3 1,growx");
		
		stop_1 = new JComboBox<String>();
		// Stop bits are stored as an index: 0 means one stop bit and 1 means two.
		stop_1.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "2"}));
		basicPanel.add(stop_1, "cell 4 1,growx");
		
		dataMode_1 = new JComboBox<String>();
		// Data mode index 0 is RTU and 1 is ASCII.
		dataMode_1.setModel(new DefaultComboBoxModel<String>(new String[] {"RTU", "ASCII"}));
		basicPanel.add(dataMode_1, "cell 5 1,growx");
		
		timeout_1 = new JSpinner();
		// The timeout starts at 500 ms and runs from 100 to 30000 ms in steps of 10.
		timeout_1.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		basicPanel.add(timeout_1, "cell 6 1");
		
		lblCom_1 = new JLabel("COM1");
		basicPanel.add(lblCom_1, "cell 0 2,alignx left");
		
		baudRate_2 = new JComboBox<String>();
		baudRate_2.setModel(new DefaultComboBoxModel<String>(new String[] {"1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"}));
		baudRate_2.setSelectedIndex(3);
		basicPanel.add(baudRate_2, "cell 1 2,growx");
		
		parity_2 = new JComboBox<String>();
		parity_2.setModel(new DefaultComboBoxModel<String>(new String[] {"N", "O", "E"}));
		// Unlike the other parity combos, this one is added with flowx and without growx, so it
		// keeps its preferred width instead of stretching across column 2.
		basicPanel.add(parity_2, "flowx,cell 2 2");
		
		data_2 = new JComboBox<String>();
		data_2.setModel(new DefaultComboBoxModel<String>(new String[] {"7", "8"}));
		data_2.setSelectedIndex(1);
		basicPanel.add(data_2, "cell 3 2");
		
		stop_2 = new JComboBox<String>();
		stop_2.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "2"}));
		basicPanel.add(stop_2, "cell 4 2,growx");
		
		dataMode_2 = new JComboBox<String>();
		dataMode_2.setModel(new DefaultComboBoxModel<String>(new String[] {"RTU", "ASCII"}));
		basicPanel.add(dataMode_2, "cell 5 2,growx");
		
		timeout_2 = new JSpinner();
		timeout_2.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		basicPanel.add(timeout_2, "cell 6 2");
		
		lblCom_2 = new JLabel("COM2");
		basicPanel.add(lblCom_2, "cell 0 3,alignx left");
		
		baudRate_3 = new JComboBox<String>();
		baudRate_3.setModel(new DefaultComboBoxModel<String>(new String[] {"1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"}));
		baudRate_3.setSelectedIndex(3);
		basicPanel.add(baudRate_3, "cell 1 3,growx");
		
		parity_3 = new JComboBox<String>();
		parity_3.setModel(new DefaultComboBoxModel<String>(new String[] {"N", "O", "E"}));
		basicPanel.add(parity_3, "cell 2 3,growx");
		
		data_3 = new JComboBox<String>();
		data_3.setModel(new DefaultComboBoxModel<String>(new String[] {"7", "8"}));
		data_3.setSelectedIndex(1);
		basicPanel.add(data_3, "cell 3 3,growx");
		
		stop_3 = new JComboBox<String>();
		stop_3.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "2"}));
		basicPanel.add(stop_3, "cell 4 3,growx");
		
		dataMode_3 = new JComboBox<String>();
		dataMode_3.setModel(new DefaultComboBoxModel<String>(new String[] {"RTU", "ASCII"}));
		basicPanel.add(dataMode_3, "cell 5 3,growx");
		
		timeout_3 = new JSpinner();
		timeout_3.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		basicPanel.add(timeout_3, "cell 6 3");
		
		lblCom_3 = new JLabel("COM3");
		basicPanel.add(lblCom_3, "cell 0 4,alignx left");
		
		baudRate_4 = new JComboBox<String>();
		baudRate_4.setModel(new DefaultComboBoxModel<String>(new String[] {"1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"}));
		baudRate_4.setSelectedIndex(3);
		basicPanel.add(baudRate_4, "cell 1 4,growx");
		
		parity_4 = new JComboBox<String>();
		parity_4.setModel(new DefaultComboBoxModel<String>(new String[] {"N", "O", "E"}));
		basicPanel.add(parity_4, "cell 2 4,growx");
		
		data_4 = new JComboBox<String>();
		data_4.setModel(new DefaultComboBoxModel<String>(new String[] {"7", "8"}));
		data_4.setSelectedIndex(1);
		basicPanel.add(data_4, "cell 3 4,growx");
		
		stop_4 = new JComboBox<String>();
		stop_4.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "2"}));
		basicPanel.add(stop_4, "cell 4 4,growx");
		
		dataMode_4 = new JComboBox<String>();
		dataMode_4.setModel(new DefaultComboBoxModel<String>(new String[] {"RTU", "ASCII"}));
		basicPanel.add(dataMode_4, "cell 5 4,growx");
		
		timeout_4 = new JSpinner();
		timeout_4.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		basicPanel.add(timeout_4, "cell 6 4");
		
		lblCom_4 = new JLabel("COM4");
		basicPanel.add(lblCom_4, "cell 0 5,alignx left");
		
		baudRate_5 = new JComboBox<String>();
		baudRate_5.setModel(new DefaultComboBoxModel<String>(new String[] {"1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"}));
		baudRate_5.setSelectedIndex(3);
		basicPanel.add(baudRate_5, "cell 1 5,growx");
		
		parity_5 = new JComboBox<String>();
		parity_5.setModel(new DefaultComboBoxModel<String>(new String[] {"N", "O", "E"}));
		basicPanel.add(parity_5, "cell 2 5,growx");
		
		data_5 = new JComboBox<String>();
		data_5.setModel(new DefaultComboBoxModel<String>(new String[] {"7", "8"}));
		data_5.setSelectedIndex(1);
		basicPanel.add(data_5, "cell 3 5,growx");
		
		stop_5 = new JComboBox<String>();
		stop_5.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "2"}));
		basicPanel.add(stop_5, "cell 4 5,growx");
		
		dataMode_5 = new JComboBox<String>();
		dataMode_5.setModel(new DefaultComboBoxModel<String>(new String[] {"RTU", "ASCII"}));
		basicPanel.add(dataMode_5, "cell 5 5,growx");
		
		timeout_5 = new JSpinner();
		timeout_5.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		basicPanel.add(timeout_5, "cell 6 5");
	}
	
	/**
	 * Sets the displayed parameters from the current serial settings.
	 */
	public void set() {
		// Every value copied from Serial is treated as a list index, so each must lie within its
		// combo's size; an index outside that range makes JComboBox.setSelectedIndex throw
		// IllegalArgumentException.
		baudRate_1.setSelectedIndex(Serial.baudRate[0]);
		baudRate_2.setSelectedIndex(Serial.baudRate[1]);
		baudRate_3.setSelectedIndex(Serial.baudRate[2]);
		baudRate_4.setSelectedIndex(Serial.baudRate[3]);
		baudRate_5.setSelectedIndex(Serial.baudRate[4]);

		parity_1.setSelectedIndex(Serial.parity[0]);
		parity_2.setSelectedIndex(Serial.parity[1]);
		parity_3.setSelectedIndex(Serial.parity[2]);
		parity_4.setSelectedIndex(Serial.parity[3]);
		parity_5.setSelectedIndex(Serial.parity[4]);

		data_1.setSelectedIndex(Serial.dataBits[0]);
		data_2.setSelectedIndex(Serial.dataBits[1]);
		data_3.setSelectedIndex(Serial.dataBits[2]);
		data_4.setSelectedIndex(Serial.dataBits[3]);
		data_5.setSelectedIndex(Serial.dataBits[4]);

		stop_1.setSelectedIndex(Serial.stopBits[0]);
		stop_2.setSelectedIndex(Serial.stopBits[1]);
		stop_3.setSelectedIndex(Serial.stopBits[2]);
		stop_4.setSelectedIndex(Serial.stopBits[3]);
		stop_5.setSelectedIndex(Serial.stopBits[4]);

		dataMode_1.setSelectedIndex(Serial.dataMode[0]);
		dataMode_2.setSelectedIndex(Serial.dataMode[1]);
		dataMode_3.setSelectedIndex(Serial.dataMode[2]);
		dataMode_4.setSelectedIndex(Serial.dataMode[3]);
		dataMode_5.setSelectedIndex(Serial.dataMode[4]);

		// Timeouts are loaded as plain millisecond values rather than indices.
		timeout_1.setValue(Serial.timeout[0]);
		timeout_2.setValue(Serial.timeout[1]);
		timeout_3.setValue(Serial.timeout[2]);
		timeout_4.setValue(Serial.timeout[3]);
		timeout_5.setValue(Serial.timeout[4]);

		// Only Serial indices 1 to 4 are loaded, matching the controls that exist for COM1 to
		// COM4.
		rtsKeying_2.setSelectedIndex(Serial.rtsKeying[1]);
		rtsKeying_3.setSelectedIndex(Serial.rtsKeying[2]);
		rtsKeying_4.setSelectedIndex(Serial.rtsKeying[3]);
		rtsKeying_5.setSelectedIndex(Serial.rtsKeying[4]);

		keyDelay_2.setValue(Serial.keyDelay[1]);
		keyDelay_3.setValue(Serial.keyDelay[2]);
		keyDelay_4.setValue(Serial.keyDelay[3]);
		keyDelay_5.setValue(Serial.keyDelay[4]);

		dekeyDelay_2.setValue(Serial.dekeyDelay[1]);
		dekeyDelay_3.setValue(Serial.dekeyDelay[2]);
		dekeyDelay_4.setValue(Serial.dekeyDelay[3]);
		dekeyDelay_5.setValue(Serial.dekeyDelay[4]);

		// Serial keeps the total byte delay, so the delta shown is the total minus the standard
		// delay for the port's baud index. For example, a baud index of 3 gives dly 4, and a
		// stored total of 10 shows a delta of 6.
		delay_1.setValue(Serial.byteDelay[0] - dly[Serial.baudRate[0]]);
		delay_2.setValue(Serial.byteDelay[1] - dly[Serial.baudRate[1]]);
		delay_3.setValue(Serial.byteDelay[2] - dly[Serial.baudRate[2]]);
		delay_4.setValue(Serial.byteDelay[3] - dly[Serial.baudRate[3]]);
		delay_5.setValue(Serial.byteDelay[4] - dly[Serial.baudRate[4]]);

		// The single RS-485 selector takes the one shared Serial.rs485Mode value.
		rs485Mode.setSelectedIndex(Serial.rs485Mode);
		
		// The read-only byte-delay fields are not set here; they show the new baud rates the next
		// time the Advanced tab is shown.
		br_1.setSelected(Serial.byteRemove[0]);
		br_2.setSelected(Serial.byteRemove[1]);
		br_3.setSelected(Serial.byteRemove[2]);
		br_4.setSelected(Serial.byteRemove[3]);
		br_5.setSelected(Serial.byteRemove[4]);
	}

	/**
	 * Reads and saves the configuration settings that are currently
	 * displayed.
	 */
	public void get() {
		// Baud indices are written first because the byte-delay totals computed further down read
		// Serial.baudRate, so those totals use the baud rates selected now.
		Serial.baudRate[0] = baudRate_1.getSelectedIndex();
		Serial.baudRate[1] = baudRate_2.getSelectedIndex();
		Serial.baudRate[2] = baudRate_3.getSelectedIndex();
		Serial.baudRate[3] = baudRate_4.getSelectedIndex();
		Serial.baudRate[4] = baudRate_5.getSelectedIndex();

		Serial.parity[0] = parity_1.getSelectedIndex();
		Serial.parity[1] = parity_2.getSelectedIndex();
		Serial.parity[2] = parity_3.getSelectedIndex();
		Serial.parity[3] = parity_4.getSelectedIndex();
		Serial.parity[4] = parity_5.getSelectedIndex();

		Serial.dataBits[0] = data_1.getSelectedIndex();
		Serial.dataBits[1] = data_2.getSelectedIndex();
		Serial.dataBits[2] = data_3.getSelectedIndex();
		Serial.dataBits[3] = data_4.getSelectedIndex();
		Serial.dataBits[4] = data_5.getSelectedIndex();

		Serial.stopBits[0] = stop_1.getSelectedIndex();
		Serial.stopBits[1] = stop_2.getSelectedIndex();
		Serial.stopBits[2] = stop_3.getSelectedIndex();
		Serial.stopBits[3] = stop_4.getSelectedIndex();
		Serial.stopBits[4] = stop_5.getSelectedIndex();

		Serial.dataMode[0] = dataMode_1.getSelectedIndex();
		Serial.dataMode[1] = dataMode_2.getSelectedIndex();
		Serial.dataMode[2] = dataMode_3.getSelectedIndex();
		Serial.dataMode[3] = dataMode_4.getSelectedIndex();
		Serial.dataMode[4] = dataMode_5.getSelectedIndex();

		// commitEdit moves text typed into a spinner's editor, but not yet committed, into its
		// model so getValue returns it. If one entry fails to parse, the rest of this block is
		// skipped, and those spinners keep their last committed values.
		try {
			timeout_1.commitEdit();
			timeout_2.commitEdit();
			timeout_3.commitEdit();
			timeout_4.commitEdit();
			timeout_5.commitEdit();
		} catch (ParseException e) {}

		// SpinnerNumberModel built from int arguments holds Integer values, so the cast from
		// Object unboxes directly to int.
		Serial.timeout[0] = (int) timeout_1.getValue();
		Serial.timeout[1] = (int) timeout_2.getValue();
		Serial.timeout[2] = (int) timeout_3.getValue();
		Serial.timeout[3] = (int) timeout_4.getValue();
		Serial.timeout[4] = (int) timeout_5.getValue();

		// Only indices 1 to 4 are stored, and each one records 0 for RTS ON or 1 for RTS OFF.
		Serial.rtsKeying[1] = rtsKeying_2.getSelectedIndex();
		Serial.rtsKeying[2] = rtsKeying_3.getSelectedIndex();
		Serial.rtsKeying[3] = rtsKeying_4.getSelectedIndex();
		Serial.rtsKeying[4] = rtsKeying_5.getSelectedIndex();

		// This block follows the same rule: pending key-delay text is committed first, and after a
		// parse failure the remaining spinners keep their previous values.
		try {
			keyDelay_2.commitEdit();
			keyDelay_3.commitEdit();
			keyDelay_4.commitEdit();
			keyDelay_5.commitEdit();
		} catch (ParseException e) {}

		Serial.keyDelay[1] = (int) keyDelay_2.getValue();
		Serial.keyDelay[2] = (int) keyDelay_3.getValue();
		Serial.keyDelay[3] = (int) keyDelay_4.getValue();
		Serial.keyDelay[4] = (int) keyDelay_5.getValue();

		// Dekey delays go through the same commit-then-read sequence as the key delays.
		try {
			dekeyDelay_2.commitEdit();
			dekeyDelay_3.commitEdit();
			dekeyDelay_4.commitEdit();
			dekeyDelay_5.commitEdit();
		} catch (ParseException e) {}

		Serial.dekeyDelay[1] = (int) dekeyDelay_2.getValue();
		Serial.dekeyDelay[2] = (int) dekeyDelay_3.getValue();
		Serial.dekeyDelay[3] = (int) dekeyDelay_4.getValue();
		Serial.dekeyDelay[4] = (int) dekeyDelay_5.getValue();
		
		// The delta spinners are committed before the totals are built, so a value typed but not
		// yet confirmed still counts.
		try {
			delay_1.commitEdit();
			delay_2.commitEdit();
			delay_3.commitEdit();
			delay_4.commitEdit();
			delay_5.commitEdit();
		} catch (ParseException e) {}

		// The total is the standard delay plus the delta. For example, 19200 baud (index 4) gives
		// dly 2, and a delta of 5 stores a byte delay of 7.
		Serial.byteDelay[0] = dly[Serial.baudRate[0]] + (int) delay_1.getValue();
		Serial.byteDelay[1] = dly[Serial.baudRate[1]] + (int) delay_2.getValue();
		Serial.byteDelay[2] = dly[Serial.baudRate[2]] + (int) delay_3.getValue();
		Serial.byteDelay[3] = dly[Serial.baudRate[3]] + (int) delay_4.getValue();
		Serial.byteDelay[4] = dly[Serial.baudRate[4]] + (int) delay_5.getValue();

		// One index is stored for all ports: 0 for none, 1 for two wire or 2 for four wire.
		Serial.rs485Mode = rs485Mode.getSelectedIndex();
		
		// The checkbox states are stored directly as booleans, one per port.
		Serial.byteRemove[0] = br_1.isSelected();
		Serial.byteRemove[1] = br_2.isSelected();
		Serial.byteRemove[2] = br_3.isSelected();
		Serial.byteRemove[3] = br_4.isSelected();
		Serial.byteRemove[4] = br_5.isSelected();
	}
}
