/*
 * Shows a modal dialog for picking a serial port. On OK it runs a Connect task on its own thread.
 * The task opens the port and sends escape characters until the device answers. It then switches
 * the main window's menus to the connected state and may read the device config. The static finish
 * flag links Cancel and window-close to the task's wait loop. The task disposes the dialog in a
 * finally block on every outcome, and Cancel disposes it directly only while no task has started.
 */
package com.velnedex.datacon.gui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SerialConnect extends JDialog {
    private static final Logger logger = LogManager.getLogger(SerialConnect.class);
    private static final long serialVersionUID = -1603862340390976059L;

    /**
     * Static, so each new dialog replaces them; the Connect task reads the selections when it
     * runs, not when the dialog is built.
     */
    private static JComboBox<String> cmbxPort;
    private static JComboBox<String> cmbxParity;
    private static JComboBox<String> cmbxData;
    private static JComboBox<String> cmbxStop;
    private static JComboBox<String> cmbxBaud;
    /**
     * Set by Cancel and window-close and polled by the wait loop; because it is static, the
     * constructor resets it to false after any earlier dialog.
     */
    private static boolean finish;

    /**
     * Stays null until OK is pressed, which tells Cancel whether it must dispose the dialog
     * itself.
     */
    private Thread thread;
    private Connect connect;

    private JCheckBox readConfig;

    public SerialConnect(String[] portNames) {
        setModal(true);
        setResizable(false);
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
        setTitle("Serial Connect");
        getContentPane().setLayout(new MigLayout());

        // add port
        JLabel lblPort = new JLabel("PC Port");
        getContentPane().add(lblPort, "cell 0 0,alignx left");
        cmbxPort = new JComboBox<String>();
        cmbxPort.setModel(new DefaultComboBoxModel<String>(new String[] {}));
        getContentPane().add(cmbxPort, "flowx,cell 1 0,growx");

        // add parity
        JLabel lblParity = new JLabel("Parity");
        getContentPane().add(lblParity, "cell 0 1,alignx left");
        cmbxParity = new JComboBox<String>();
        // Parity, data bits, stop bits and baud rate are built disabled, so their initial
        // selections are what the Connect task sends.
        cmbxParity.setEnabled(false);
        // Only the index reaches the device through setParity, so this order gives N as 0, O as 1
        // and E as 2; N, the first item, starts selected.
        cmbxParity.setModel(new DefaultComboBoxModel<String>(new String[] { "N", "O", "E" }));
        // flowx makes the data and stop labels and boxes added to cell 1 1 flow across the same
        // cell to the right of this box.
        getContentPane().add(cmbxParity, "flowx,cell 1 1,growx");

        // add data bits
        JLabel lblDataBits = new JLabel("Data Bits");
        lblDataBits.setHorizontalTextPosition(SwingConstants.LEFT);
        lblDataBits.setHorizontalAlignment(SwingConstants.RIGHT);
        getContentPane().add(lblDataBits, "cell 1 1,alignx left");
        cmbxData = new JComboBox<String>();
        cmbxData.setEnabled(false);
        cmbxData.setModel(new DefaultComboBoxModel<String>(new String[] { "8" }));
        cmbxData.setSelectedIndex(0);
        getContentPane().add(cmbxData, "cell 1 1,growx");

        // add stop bits
        JLabel lblStopBits = new JLabel("Stop Bits");
        lblStopBits.setHorizontalAlignment(SwingConstants.RIGHT);
        getContentPane().add(lblStopBits, "cell 1 1,alignx left");
        cmbxStop = new JComboBox<String>();
        cmbxStop.setEnabled(false);
        cmbxStop.setModel(new DefaultComboBoxModel<String>(new String[] { "1", "2" }));
        getContentPane().add(cmbxStop, "cell 1 1,growx");

        // add baud rate
        JLabel lblBaudRate = new JLabel("Baud Rate");
        lblBaudRate.setHorizontalAlignment(SwingConstants.RIGHT);
        getContentPane().add(lblBaudRate, "cell 1 0,alignx trailing");
        cmbxBaud = new JComboBox<String>();
        cmbxBaud.setEnabled(false);
        cmbxBaud.setModel(
                new DefaultComboBoxModel<String>(new String[] { "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200" }));
        // Index 3 selects 9600.
        cmbxBaud.setSelectedIndex(3);
        getContentPane().add(cmbxBaud, "cell 1 0,growx");

        // read config at boot checkbox
        readConfig = new JCheckBox("Read Config");
        readConfig.setToolTipText("If checked the config will be read from the<br>\r\ndevice when a connection is made.");
        getContentPane().add(readConfig, "cell 0 2 2 1");
        // Checked when no saved value exists.
        readConfig.setSelected(DataconUI.props.getBoolean("serial.readconfig", true));

        // ok button
        JButton btnOk = new JButton("OK");
        btnOk.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent arg0) {
                        // One attempt at a time: the dialog closes when it ends.
                        btnOk.setEnabled(false);
                        // The attempt runs off the event thread so the modal dialog keeps handling
                        // Cancel and window-close while the wait loop polls finish.
                        thread = new Thread(connect);
                        thread.start();
                    }
                });
        getContentPane().add(btnOk, "flowx,cell 1 2,alignx right");

        // cancel button
        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent arg0) {
                        // Once a task is running the dialog stays open until the task sees finish
                        // and its finally block disposes it.
                        finish = true;
                        if (thread == null)
                            dispose();
                    }
                });
        getContentPane().add(btnCancel, "cell 1 2");

        // set the list of ports found
        for (String s : portNames)
            cmbxPort.addItem(s);

        // set the port to previous selection
        if (DataconUI.props.getString("serial.port", "").length() > 0)
            cmbxPort.setSelectedItem(DataconUI.props.getString("serial.port"));

        // Closing from the title bar stops a connect attempt as Cancel does.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                finish = true;
            }
        });

        pack();
        finish = false;
        // Created last; the OK listener reads this field only when clicked, so it is set by then.
        connect = new Connect();
    }

    /**
     * Runs one connection attempt from the dialog's current settings and always ends by disposing
     * the dialog; DataconUI.device is left null when opening fails or the attempt is cancelled.
     */
    public class Connect implements Runnable {
        @Override
        public void run() {
            try {
                logger.trace("start connect thread");

                // get the device interface for serial port
                DataconUI.device = new SerialInterface();
                SerialInterface device = (SerialInterface) DataconUI.device;
                // Defaults of 1000 and 10000 apply when these properties are missing.
                device.setTimeout(DataconUI.props.getInt("serial.timeout", 1000));
                device.setKeepAlive(DataconUI.props.getInt("serial.keepalive", 10000));
                device.setPortName((String) cmbxPort.getSelectedItem());
                // Both choices are saved before the port opens, so they persist even when the
                // connect fails.
                DataconUI.props.setProperty("serial.port", cmbxPort.getSelectedItem());
                DataconUI.props.setProperty("serial.readconfig", readConfig.isSelected());
                device.setBaudRate(Integer.parseInt((String) cmbxBaud.getSelectedItem()));
                device.setParity(cmbxParity.getSelectedIndex());
                device.setDataBits(Integer.parseInt((String) cmbxData.getSelectedItem()));
                device.setStopBits(Integer.parseInt((String) cmbxStop.getSelectedItem()));
                try {
                    logger.trace("start device connect");
                    // Opens the port and starts the reader and writer threads; on failure no port
                    // is left open and no thread is started.
                    device.connect();
                } catch (Exception e) {
                    // The message names the port; the finally block still disposes the dialog.
                    StatusBar.set(1, e.getMessage());
                    DataconUI.device = null;
                    return;
                }

                // loop sending esc to get prompt
                StatusBar.set(0, "Waiting to connect ...");
                // ESC character. Each pass sends three of them. If no reply comes within the wait,
                // the escapes are sent again. The loop ends only on Cancel or on a reply
                // containing "VelneDex" or "invalid command".
                String esc = Character.toString('\033');
                try {
                    while (true) {
                        if (finish)
                            break;
                        device.write(esc + esc + esc);
                        // When wait(50) returns false the loop starts over, checking finish and
                        // resending the escapes.
                        if (!device.wait(50))
                            continue;
                        String s = device.read();
                        logger.trace("loop: " + s);
                        // The match is case-sensitive: a reply of "Invalid Command" does not end
                        // the loop.
                        if (s.indexOf("VelneDex") != -1 || s.indexOf("invalid command") != -1)
                            break;
                    }
                    // The loop exits only by break, so finish here means Cancel or window-close
                    // won; the port is closed and the device reference cleared.
                    if (finish) {
                        device.disconnect();
                        StatusBar.set(1, "Connection attempt cancelled");
                        DataconUI.device = null;
                        return;
                    }
                    device.flush(); // flush the rubble in the buffer

                    // connection established fix the menu item now
                    StatusBar.clear();
                    DataconUI.connectStatus.setText("Connected");
                    DataconUI.connectPort.setText((String) cmbxPort.getSelectedItem());
                    DataconUI.mntmDisconnect.setEnabled(true);
                    DataconUI.mntmLoad.setEnabled(true);
                    DataconUI.mntmReset.setEnabled(true);
                    DataconUI.mntmInfo.setEnabled(true);
                    DataconUI.mntmDigital.setEnabled(true);
                    DataconUI.mntmIoBus.setEnabled(true);
                    DataconUI.mnConfig.setEnabled(true);
                    DataconUI.mntmDiag.setEnabled(true);
                    // Connect is disabled as the device menus are enabled, so no second connection
                    // can start while this one is open.
                    DataconUI.mnConnect.setEnabled(false);

                    // now pull down the config
                    if (readConfig.isSelected()) {
                        // A backup is written only when ConfigReader.read returns true.
                        if (ConfigReader.read()) {
                            BackupWriter.write();
                        }
                    }
                } catch (Exception e) {
                    logger.trace("exception", e);
                    // Errors during the handshake or config read are shown in status slot 1, and
                    // the dialog is still disposed.
                    StatusBar.set(1, e.getMessage());
                }

            } finally {
                // Runs on every exit path, including the early returns for a failed open and for
                // cancel.
                dispose();
            }
        }

    }
}
