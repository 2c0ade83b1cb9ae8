/*
 * Runs a modal dialog that collects an Ethernet address, port, password and a read-config choice,
 * then connects to the device on a background thread. OK disables itself and starts a thread
 * running the Connect instance built at the end of the constructor. Connect saves the entered
 * values to DataconUI.props and builds an EthInterface. It then polls the device until it answers,
 * logs on, and enables the main window's menus. The static finish flag is shared between the
 * Cancel button and that thread, and the dialog disposes itself in every outcome of the attempt.
 */
package com.velnedex.datacon.gui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EthConnectDialog extends JDialog {
    private static final Logger logger = LogManager.getLogger(EthConnectDialog.class);
    private static final long serialVersionUID = -1603862340390976059L;

    private static JPasswordField txtPassword;
    private static JTextField txtIpAddr;
    /**
     * Reset to false by the constructor, set true by Cancel, and read by Connect's poll loop and
     * its final check, so a Cancel during an attempt ends that attempt rather than closing the
     * window directly.
     */
    private static boolean finish;
    /**
     * Stays null until OK is pressed; Cancel uses this to decide between closing at once and
     * letting the running attempt close the dialog.
     */
    private Thread thread;
    private Connect connect;
    private JButton btnOk;
    private JLabel lblIpPort;
    private JTextField txtIpPort;
    private JCheckBox readConfig;

    /**
     * Create the dialog.
     */
    public EthConnectDialog() {
        setModalityType(DEFAULT_MODALITY_TYPE);
        setResizable(false);
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
        setTitle("Ethernet Connect");
        getContentPane().setLayout(new MigLayout());
        {
            JLabel lblIpAddress = new JLabel("IP Address");
            lblIpAddress.setToolTipText("Default: 192.168.0.110");
            getContentPane().add(lblIpAddress, "cell 0 0");
        }
        {
            lblIpPort = new JLabel("IP Port");
            lblIpPort.setToolTipText("Default: 49771");
            getContentPane().add(lblIpPort, "cell 0 1");
        }
        {
            JLabel lblPassword = new JLabel("Password");
            getContentPane().add(lblPassword, "cell 0 2");
        }
        {
            txtIpAddr = new JTextField(15);
            // Initial values come from DataconUI.props with built-in defaults; Connect writes the
            // entered values back under the same keys, so the next dialog shows the last values
            // used.
            txtIpAddr.setText(DataconUI.props.getString("eth.ipaddress", "192.168.0.110"));
            getContentPane().add(txtIpAddr, "cell 0 0");
            // Enter and loss of focus only validate the address through the IpAddress constructor
            // and report a failure on the status bar; the text is neither changed nor blocked.
            txtIpAddr.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    try {
                        new IpAddress(txtIpAddr.getText());
                    } catch (Exception e) {
                        StatusBar.set(1, "Invalid IP address");
                    }
                }
            });
            txtIpAddr.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent arg0) {
                    try {
                        new IpAddress(txtIpAddr.getText());
                    } catch (Exception e) {
                        StatusBar.set(1, "Invalid IP address");
                    }
                }
            });
        }
        txtIpPort = new JTextField(6);
        txtIpPort.setText(String.valueOf(DataconUI.props.getInt("eth.port", 49771)));
        getContentPane().add(txtIpPort, "cell 0 1");

        txtPassword = new JPasswordField(10);
        txtPassword.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Pressing Enter in the password field behaves exactly like clicking OK.
                btnOk.doClick();
            }
        });
        txtPassword.setEchoChar('*');
        // Prefilled from DataconUI.password, which Connect sets on each attempt.
        if (DataconUI.password != null) txtPassword.setText(new String(DataconUI.password));
        getContentPane().add(txtPassword, "cell 0 2");
        {
            readConfig = new JCheckBox("Read Config");
            readConfig.setToolTipText("If checked the config will be read from the<br>\r\ndevice when a connection is made.");
            getContentPane().add(readConfig, "cell 0 3");
            readConfig.setSelected(DataconUI.props.getBoolean("eth.readconfig", true));
        }
        {
            btnOk = new JButton("OK");
            btnOk.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    // One attempt at a time: the dialog closes when it ends.
                    btnOk.setEnabled(false);
                    // Every click starts a new thread over the same Connect instance; disabling
                    // the button first keeps it to one attempt per dialog.
                    thread = new Thread(connect);
                    thread.start();
                }
            });
            getContentPane().add(btnOk, "cell 0 4,alignx right");
        }
        {
            JButton btnCancel = new JButton("Cancel");
            btnCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    finish = true;
                    // With an attempt running, the flag alone stops it and the attempt's finally
                    // block disposes the dialog.
                    if (thread == null) dispose();
                }
            });
            getContentPane().add(btnCancel, "cell 0 4");
        }
        pack();
        // connect is created last, after all fields it reads are in place.
        finish = false;
        connect = new Connect();
    }

    /**
     * Runs on the thread started by OK and touches the Swing fields and DataconUI's menus from
     * that thread; each return path ends in the finally block that disposes the dialog.
     */
    public class Connect implements Runnable {
        @Override
        public void run() {
            // /////////////////////////////// //
            // Attempt to connect to controller //
            // /////////////////////////////// //
            try {
                // Settings are stored before anything is tried, so even a failed attempt keeps
                // what was typed.
                DataconUI.props.setProperty("eth.ipaddress", txtIpAddr.getText());
                DataconUI.props.setProperty("eth.port", txtIpPort.getText());
                DataconUI.props.setProperty("eth.readconfig", readConfig.isSelected());

                DataconUI.device = new EthInterface();
                EthInterface device = (EthInterface) DataconUI.device;
                // Any setup failure is only logged, and the attempt still goes on to
                // device.connect(). Because the steps share one try block, a non-numeric port such
                // as "abc" throws at Integer.valueOf and also skips the address lines after it.
                try {
                    device.setTimeout(DataconUI.props.getInt("eth.timeout", 10000));
                    device.setKeepAlive(DataconUI.props.getInt("eth.keepalive", 10000));
                    device.setIpPort(Integer.valueOf(txtIpPort.getText()));
                    // The IpAddress constructor checks the text before the host lookup; if it
                    // throws, setIpAddress is skipped.
                    new IpAddress(txtIpAddr.getText());
                    device.setIpAddress(InetAddress.getByName(txtIpAddr.getText()));
                } catch (UnknownHostException e1) {
                    logger.trace("Unknown IP address", e1);
                } catch (Exception e1) {
                    logger.trace("Can't connect to IP port", e1);
                }

                DataconUI.password = txtPassword.getPassword();
                StatusBar.set(0, "Connecting ...");
                // A failed socket connection shows its message and returns, and the finally block
                // closes the dialog.
                try {
                    device.connect();
                } catch (Exception e) {
                    StatusBar.set(1, e.getMessage());
                    return;
                }
                //
                // poll the device until it answers a command
                //
                device.flush();
                // Sends a bare return and waits up to 1000 ms for each reply. Only a reply
                // containing "invalid command" or "not logged on" shows that the command parser is
                // answering, and only that or Cancel ends the loop; there is no attempt limit.
                while (!finish) {
                    device.write(" \r");
                    if (device.wait(1000)) {
                        String s = device.read();
                        if ((s.indexOf("invalid command") != -1) || (s.indexOf("not logged on") != -1)) break;
                    }
                }
                device.flush();
                // The logon echo is awaited first; then only an "invalid password" reply counts as
                // failure, so no reply within the wait is treated as success.
                device.write("logon " + new String(txtPassword.getPassword()) + "\r");
                device.wait(">logon", 1000);
                if (device.wait(1000)) {
                    String s = device.read();
                    if (s.indexOf("invalid password") != -1) {
                        StatusBar.set(1, "Invalid password for device with MAC address " + s.substring(24));
                        device.disconnect();
                        DataconUI.device = null;
                        return;
                    }
                }
                // Checked again so that a Cancel arriving during logon still ends in a disconnect
                // instead of a connected state.
                if (!finish) {
                    DataconUI.connectStatus.setText("Connected");
                    StatusBar.clear();
                    device.flush();
                    // These commands are sent and the ">off" echo awaited before the menus are
                    // enabled.
                    device.write("com off\r");
                    device.write("off\r");
                    device.wait(">off", 1000);
                    DataconUI.connectPort.setText(txtIpAddr.getText());
                    DataconUI.mntmDisconnect.setEnabled(true);
                    DataconUI.mntmLoad.setEnabled(true);
                    DataconUI.mntmReset.setEnabled(true);
                    DataconUI.mntmInfo.setEnabled(true);
                    DataconUI.mnConfig.setEnabled(true);
                    DataconUI.mntmDigital.setEnabled(true);
                    DataconUI.mntmIoBus.setEnabled(true);
                    DataconUI.mntmDiag.setEnabled(true);
                    DataconUI.mnConnect.setEnabled(false);
                    if (readConfig.isSelected()) {
                        // A backup is written only when reading the config returns true.
                        if (ConfigReader.read()) {
                            BackupWriter.write();
                        }
                    }
                    return;
                }
                StatusBar.set(0, "Connection attempt cancelled");
                device.disconnect();
                DataconUI.device = null;
            } finally {
                // Runs on success, failure, cancel and any exception, so the dialog never outlives
                // its attempt.
                EthConnectDialog.this.dispose();
            }
        }
    }
}
