/*
 * A modal dialog gathers an IP address, port, password and a read-config choice, prefilled from
 * DataconUI.props and DataconUI.password. Pressing OK disables the button and runs Connect on a
 * new thread. Connect saves the entries back to the properties and installs an EthInterface as
 * DataconUI.device. It then connects, polls the device until it answers, logs on and enables the
 * device menus before disposing the dialog. The static finish flag, set by Cancel or by closing
 * the window, is read by the worker between steps to abandon the attempt.
 */
package com.velnedex.datacon.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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

/**
 * Creates a dialog box that will connect an Ethernet device
 * 
 */
public class EthConnect extends JDialog {
	private static final Logger logger = LogManager.getLogger();
	private static final long serialVersionUID = -1603862340390976059L;
	/**
	 * Static, so each new EthConnect replaces the fields the listeners and Connect read.
	 */
	private static JPasswordField txtPassword;
	private static JTextField txtIpAddr;
	/**
	 * Written on the event thread by Cancel and window closing, read by the Connect thread in its
	 * poll loop and after logon.
	 */
	private static boolean finish;
	/**
	 * Stays null until OK is pressed; Cancel uses this to choose between disposing at once and
	 * leaving disposal to the worker.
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
	public EthConnect() {
		setModal(true);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		setTitle("Ethernet Connect");
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		setBounds(100, 100, 200, 167);
		// One column, five rows: address, port, password, buttons, checkbox; "flowx" with a shared
		// "cell 0 n" puts each label and its field on one row.
		getContentPane().setLayout(new MigLayout("", "[384px]", "[][][][][]"));
		{
			JLabel lblIpAddress = new JLabel("IP Address");
			lblIpAddress.setMinimumSize(new Dimension(60, 14));
			getContentPane().add(lblIpAddress, "flowx,cell 0 0");
			lblIpAddress.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		}
		{
			txtIpAddr = new JTextField();
			txtIpAddr.setText(DataconUI.props.getString("eth.ipaddress", "192.168.1.110"));
			getContentPane().add(txtIpAddr, "cell 0 0");
			// An address that makes IpAddress throw only posts a status message, on Enter here and
			// on focus loss below; the text is kept and OK still works.
			txtIpAddr.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						new IpAddress(txtIpAddr.getText());
					} catch (Exception ex) {
						StatusBar.set(1, "Invalid IP address");
					}					
				}
			});
			txtIpAddr.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					try {
						new IpAddress(txtIpAddr.getText());
					} catch (Exception ex) {
						StatusBar.set(1, "Invalid IP address");
					}
				}
			});
			txtIpAddr.setMaximumSize(new Dimension(116, 20));
			txtIpAddr.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			txtIpAddr.setColumns(10);
		}
		{
			lblIpPort = new JLabel("IP Port");
			lblIpPort.setMinimumSize(new Dimension(60, 14));
			lblIpPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			getContentPane().add(lblIpPort, "flowx,cell 0 1");
		}
		{
			JLabel lblPassword = new JLabel("Password");
			lblPassword.setMinimumSize(new Dimension(60, 14));
			getContentPane().add(lblPassword, "flowx,cell 0 2");
			lblPassword.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		}
		{
			txtPassword = new JPasswordField();
			txtPassword.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// With eleven or more characters Enter only warns; with ten or fewer it
					// presses OK, so Enter submits the dialog.
					if (txtPassword.getPassword().length > 10) {
						StatusBar.set(1,
								"Password must not have more than ten characters");
						return;
					}
					btnOk.doClick();
				}
			});
			txtPassword.setEchoChar('*');
			// Prefilled with the password stored by the previous Connect run.
			if (DataconUI.password != null) {
				txtPassword.setText(new String(DataconUI.password));
			}
			txtPassword.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					if (txtPassword.getPassword().length > 10) {
						StatusBar.set(1,
								"Password must not have more than ten characters");
					}
				}
			});
			txtPassword.setMinimumSize(new Dimension(116, 20));
			getContentPane().add(txtPassword, "cell 0 2");
			txtPassword.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
			txtPassword.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		}
		{
			btnOk = new JButton("OK");
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// One attempt at a time: OK stays disabled and the dialog closes when it ends.
					btnOk.setEnabled(false);
					thread = new Thread(connect);
					thread.start();
				}
			});
			getContentPane().add(btnOk, "flowx,cell 0 3,alignx right");
			btnOk.setMaximumSize(new Dimension(60, 22));
			btnOk.setMinimumSize(new Dimension(60, 22));
			btnOk.setPreferredSize(new Dimension(49, 22));
			btnOk.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		}
		{
			JButton btnCancel = new JButton("Cancel");
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// If a worker is running, setting finish lets it stop at its next check and
					// dispose the dialog itself.
					finish = true;
					if (thread == null) {
						dispose();
					}
				}
			});
			getContentPane().add(btnCancel, "cell 0 3");
			btnCancel.setPreferredSize(new Dimension(69, 22));
			btnCancel.setMaximumSize(new Dimension(80, 22));
			btnCancel.setMinimumSize(new Dimension(80, 22));
			btnCancel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		}
		{
			txtIpPort = new JTextField();
			txtIpPort.setMinimumSize(new Dimension(116, 20));
			txtIpPort.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
			txtIpPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			// The port is shown as text; Connect parses it with Integer.valueOf.
			txtIpPort.setText(String.valueOf(DataconUI.props.getInt("eth.port", 49771)));
			getContentPane().add(txtIpPort, "cell 0 1");
		}
		{
			readConfig = new JCheckBox("Read Config");
			readConfig.setToolTipText("If checked the config will be read from the<br>\r\ndevice when a connection is made.");
			readConfig.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			getContentPane().add(readConfig, "cell 0 4,alignx right");
			readConfig.setSelected(DataconUI.props.getBoolean("eth.readconfig", true));
		}
		// Closing from the title bar stops a connection attempt as Cancel does.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				finish = true;
			}
		});
		// finish is static, so a cancel from an earlier dialog would otherwise end this dialog's
		// poll loop at once.
		finish = false;
		connect = new Connect();
	}

	public class Connect implements Runnable {
		/**
		 * Connects to the Ethernet device, logs on with the entered password
		 * and enables the device menu items.
		 */
		@Override
		public void run() {
			// Saved before connecting, so the entries are prefilled next time even if the attempt
			// fails.
			DataconUI.props.setProperty("eth.ipaddress", txtIpAddr.getText());
			DataconUI.props.setProperty("eth.port", txtIpPort.getText());
			DataconUI.props.setProperty("eth.readconfig", readConfig.isSelected());
			DataconUI.device = new EthInterface();
			EthInterface device = (EthInterface) DataconUI.device;
			// Setup errors are only traced: for port "abc", Integer.valueOf throws, the address is
			// never set, and connect() is still attempted.
			try {
				device.setTimeout(DataconUI.props.getInt("eth.timeout", 30000));
				device.setKeepAlive(DataconUI.props.getInt("eth.health", 0));
				device.setIpPort(Integer.valueOf(txtIpPort.getText()));
				new IpAddress(txtIpAddr.getText());
				device.setIpAddress(InetAddress.getByName(txtIpAddr.getText()));
			} catch (UnknownHostException uhe) {
				logger.trace("Unknown IP address", uhe);
			} catch (Exception e) {
				logger.trace("Can't connect to IP port", e);
			}
			DataconUI.password = txtPassword.getPassword();
			StatusBar.set(0, "Connecting ...");
			try {
				// A failed connect shows the exception message and closes the dialog.
				device.connect();
			} catch (Exception e) {
				StatusBar.set(1, e.getMessage());
				dispose();
				return;
			}
			device.flush();
			// Poll the device until it answers or the attempt is cancelled
			while (true) {
				if (finish) {
					break;
				}
				device.write(" \r");
				if (!device.wait(1000)) {
					continue;
				}
				String response = device.read();
				if (response.indexOf("invalid command") != -1) {
					break;
				}
				if (response.indexOf("not logged on") != -1) {
					break;
				}
			}
			device.flush();
			// Waits for the echoed ">logon" and then up to one more second for the result line.
			device.write("logon " + new String(txtPassword.getPassword()) + "\r");
			device.wait(">logon", 1000);
			if (device.wait(1000)) {
				String response = device.read();
				if (response.indexOf("invalid password") != -1) {
					device.disconnect();
					StatusBar.set(1,
							"Invalid password for device with MAC address " + response.substring(24));
					DataconUI.device = null;
					dispose();
					return;
				}
			}
			// A cancel during polling breaks the loop and the logon is still sent; this check then
			// disconnects and clears DataconUI.device.
			if (finish) {
				device.disconnect();
				StatusBar.set(0, "Connection attempt cancelled");
				DataconUI.device = null;
				dispose();
				return;
			}
			DataconUI.connectStatus.setText("Connected");
			StatusBar.clear();
			device.flush();
			// Both commands are sent before waiting up to one second for the ">off" echo.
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
			// Connect is disabled while a device is connected, so no second connection can start.
			DataconUI.mnConnect.setEnabled(false);
			if (readConfig.isSelected()) {
				// The backup is written only when the config read returns true.
				if (ConfigReader.read()) {
					BackupWriter.write();
				}
			}
			dispose();
		}
	}
}
