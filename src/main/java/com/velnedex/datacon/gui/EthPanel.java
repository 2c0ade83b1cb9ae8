/*
 * Edits the device's network settings: IP address, subnet mask, default gateway and TCP/IP
 * timeout. set() copies the static Network values into the fields, and get() parses the fields
 * back into Network. Each address field is checked through the IpAddress constructor when it loses
 * focus, and a failure is reported on the status bar without changing the text. Showing the panel
 * points the shared help button at the "network" topic.
 */
package com.velnedex.datacon.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.InetAddress;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class EthPanel extends JPanel {
    private static final long serialVersionUID = 6031758114816815673L;

    public final String panelName = "Network";
    private JLabel lblEth;
    private JLabel lblGatewayAddress;
    private JLabel lblNetmask;
    private JTextField ipAddr;
    private JTextField gwAddr;
    private JTextField netmask;
    private JLabel lblIpTimeout;
    private JSpinner timeout;

    /**
     * Create the panel.
     */
    public EthPanel() {
        // Runs each time the panel becomes visible, so the help button follows whichever panel is
        // shown.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                DataconUI.hb.enableHelpOnButton(DataconUI.btnHelp, "network", null);
            }
        });
        setLayout(new MigLayout());
        {
            lblEth = new JLabel("IP Address");
            lblEth.setToolTipText("<html>\r\nUsed to set the IP address of the device.  Must be x.x.x.x where<br>\r\neach x is in the range 0 to 255.\r\n</html>");
            add(lblEth, "cell 0 0");
        }
        {
            ipAddr = new JTextField(15);
            // The check only reports; an invalid value stays in the field until get() tries to
            // parse it.
            ipAddr.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent arg0) {
                    try {
                        new IpAddress(ipAddr.getText());
                    } catch (Exception e) {
                        StatusBar.set(1, e.getMessage());
                    }
                }
            });
            add(ipAddr, "cell 1 0,growx");
            ipAddr.setText("0.0.0.0");
        }
        {
            lblGatewayAddress = new JLabel("Default Gateway");
            lblGatewayAddress.setToolTipText("<html>\r\nUsed to set the gateway address of the device.  Must be x.x.x.x where<br>\r\neach x is in the range 0 to 255.\r\n</html>");
            add(lblGatewayAddress, "cell 0 2");
        }
        {
            gwAddr = new JTextField(15);
            gwAddr.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent arg0) {
                    try {
                        new IpAddress(gwAddr.getText());
                    } catch (Exception e) {
                        StatusBar.set(1, "Gateway Address - " + e.getMessage());
                    }
                }
            });
            add(gwAddr, "cell 1 2,growx");
            gwAddr.setText("0.0.0.0");
        }
        {
            lblNetmask = new JLabel("Subnet Mask");
            lblNetmask.setToolTipText("<html>\r\nUse to set the netmask of the device.  Must be x.x.x.x where<br>\r\nx is in the range 0 to 255.\r\n</html>");
            // The components are added in a different order from their grid rows: address in row
            // 0, subnet mask in row 1, gateway in row 2 and timeout in row 3.
            add(lblNetmask, "cell 0 1,alignx left");
        }
        {
            netmask = new JTextField(15);
            netmask.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent arg0) {
                    try {
                        new IpAddress(netmask.getText());
                    } catch (Exception e) {
                        StatusBar.set(1, "Netmask - " + e.getMessage());
                    }
                }
            });
            add(netmask, "cell 1 1,growx");
            netmask.setText("255.255.255.255");
        }
        {
            lblIpTimeout = new JLabel("TCP/IP Timeout");
            lblIpTimeout.setToolTipText("<html>\r\nMinutes to wait until the start of message.  If no<br>\r\ndata is received in this amount of time the IP port is closed<br>\r\nand it starts listening for a new connection.<br></html> ");
            add(lblIpTimeout, "cell 0 3");
        }
        {
            timeout = new JSpinner();
            // Starts at 1 and allows 1 to 28800 in steps of 1; the tooltip describes the unit as
            // minutes.
            timeout.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(28800), Integer.valueOf(1)));
            add(timeout, "cell 1 3");
        }
    }

    public void set() {
        ipAddr.setText(Network.ipAddress.getHostAddress());
        gwAddr.setText(Network.gatewayAddress.getHostAddress());
        netmask.setText(Network.netmask.getHostAddress());
        timeout.setValue(Integer.valueOf(Network.netTimeout));
    }

    /**
     * The fields are stored in order, and the first exception stops the rest. For example, an
     * unparsable gateway leaves the new IP address in Network but keeps the old mask and timeout.
     */
    public void get() {
        try {
            Network.ipAddress = InetAddress.getByName(ipAddr.getText());
            Network.gatewayAddress = InetAddress.getByName(gwAddr.getText());
            Network.netmask = InetAddress.getByName(netmask.getText());
            // commitEdit pushes text typed in the spinner into its value, or throws if the text is
            // invalid, so a typed value is not lost.
            timeout.commitEdit();
            Network.netTimeout = ((Integer) timeout.getValue()).intValue();
        } catch (Exception e) {
            StatusBar.set(1, e.getMessage());
        }
    }

}
