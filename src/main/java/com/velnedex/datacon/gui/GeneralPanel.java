/*
 * Builds the "General" settings card: a site-info text field, three power-off check boxes, and a
 * password with a GUI-ethernet switch, laid out by MigLayout in two columns. The widgets keep no
 * state beyond what set() and get() move. set() loads every widget from the static fields of
 * General, and get() writes every widget back to the same-named field, so edits reach General only
 * when get() runs.
 */
package com.velnedex.datacon.gui;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class GeneralPanel extends JPanel {

	private static final long serialVersionUID = -7079716738336473660L;

	/** Card name for JPanels */
	public final String panelName = "General";

	/** "Site Info" string widget */
	private JTextField siteInfo;
	private JLabel lblPassword;
	private JPasswordField password;
	private JCheckBox disableTelnet;
	private JPanel securityPanel;
	private JPanel siteInfoPanel;
	private JPanel powerPanel;
	private JCheckBox disableRs485;
	private JCheckBox disableIoBus;
	private JCheckBox disableEth;

	public GeneralPanel() {
		// Each time this card is shown, the shared help button is given the "general" help id, so
		// the button's id follows this card while it is visible.
		this.addComponentListener( new ComponentAdapter() {
			public void componentShown( ComponentEvent e ) {
				DataconUI.hb.enableHelpOnButton( DataconUI.btnHelp, "general", null) ;
			}
		});
		setLayout( new MigLayout());

		siteInfoPanel = new JPanel();
		siteInfoPanel.setToolTipText( 
				"<html>\r\n" + 
				"Used to describe where the device is installed.<br>\r\n" + 
				"A minimum of 0 characters and a maximum of 40.\r\n" + 
				"</html>");
		siteInfoPanel.setBorder( new TitledBorder(
				null, "Site Info", TitledBorder.LEADING, 
				TitledBorder.TOP, null, null));
		add( siteInfoPanel, "cell 0 0" );
		siteInfoPanel.setLayout( new MigLayout());

		// 40 is the preferred width in columns, matching the 40-character maximum stated in the
		// tooltip.
		siteInfo = new JTextField( 40 );
		siteInfoPanel.add( siteInfo, "cell 0 0" );

		powerPanel = new JPanel();
		powerPanel.setBorder( new TitledBorder( 
				UIManager.getBorder( "TitledBorder.border" ), "Power", 
				TitledBorder.LEADING, TitledBorder.TOP, null, 
				new Color( 0, 0, 0 )));
		// Column 1, spanning one column and two rows, puts the Power box beside both the Site Info
		// and Security boxes; growy stretches it to their combined height.
		add( powerPanel, "cell 1 0 1 2, growy" );
		powerPanel.setLayout( new MigLayout());

		disableRs485 = new JCheckBox( "Disable RS-485" );
		disableRs485.setToolTipText( 
				"<html>If checked the RS-485 interface will be powered off.</html>" );
		// Cell positions here refer to powerPanel's own grid, so the three boxes stack in column
		// 1, rows 0 to 2.
		powerPanel.add( disableRs485, "cell 1 0" );

		disableIoBus = new JCheckBox( "Disable I/O Bus" );
		disableIoBus.setToolTipText( "<html>If checked the I/O bus  interface will be powered off.</html>" );
		powerPanel.add( disableIoBus, "cell 1 1" );

		disableEth = new JCheckBox( "Disable All Ethernet" );
		disableEth.setToolTipText( 
				"<html>\r\n" + 
				"If checked the ethernet interface will be powered off.<br>\r\n" + 
				"<br>\r\n" + 
				"The ethernet interface will be unavailable in the attached<br>\r\n" + 
				"device AFTER the config with this flag set is written<br>\r\n" + 
				"to the device.<br>\r\n" + 
				"<br>\r\n" + 
				"You can therefore set the flag then download the config<br>\r\n" + 
				"with ethernet.  But after that you will need to use the serial<br>\r\n" + 
				"connection to re-enable ethernet access to the device.</html>" );
		powerPanel.add( disableEth, "cell 1 2" );

		securityPanel = new JPanel();
		securityPanel.setBorder( new TitledBorder( null, "Security", TitledBorder.LEADING, TitledBorder.TOP, null, null ));
		add( securityPanel, "cell 0 1, growx" );
		securityPanel.setLayout( new MigLayout());

		lblPassword = new JLabel( "Password" );
		securityPanel.add( lblPassword, "cell 0 0");
		lblPassword.setToolTipText( 
				"<html>\r\n" + 
				"Used when connecting to the device using the ethernet.<br>\r\n" + 
				"If you forget the password, you can connect using serial to reset it.</html>" );

		password = new JPasswordField( 10 );
		// Sharing "cell 0 0" with the label puts the field on the same row to its right, since
		// MigLayout flows components within a cell horizontally by default.
		securityPanel.add( password, "cell 0 0" );
		password.setEchoChar( '*' );
		password.setToolTipText( "" );

		// This box feeds General.disableTelnet even though its label reads "Disable GUI Ethernet";
		// set() and get() tie the two together.
		disableTelnet = new JCheckBox( "Disable GUI Ethernet" );
		disableTelnet.setToolTipText( 
				"<html>If checked the DC100 GUI will not be able to configure<br>\r\n" + 
				"the device using the ethernet.<br>\r\n" +
				"<br>\r\n" +
				"The GUI ethernet interface will be unavailable in the attached<br>\r\n" + 
				"device AFTER the config with this flag set is written<br>\r\n" + 
				"to the device.<br>\r\n" + 
				"<br>\r\n" + 
				"You can therefore set the flag then download the config<br>\r\n" + 
				"with ethernet.  But after that you will need to use the serial<br>\r\n" + 
				"connection to re-enable configuration by ethernet.</html>" );
		securityPanel.add( disableTelnet, "cell 0 1" );
	}

	/**
	 * @brief Copy configuration data to this panel's UI.
	 */
	public void set() {
		// Mirror of get(): each of the six widgets is loaded from the General field with the same
		// name, so a widget added here needs a matching line there.
		this.siteInfo.setText( General.siteInfo );
		this.password.setText( General.password );
		this.disableTelnet.setSelected( General.disableTelnet );
		this.disableRs485.setSelected( General.disableRs485 );
		this.disableIoBus.setSelected( General.disableIoBus );
		this.disableEth.setSelected( General.disableEth );
	}

	/**
	 * @brief Copy this panel's UI to the configuration data.
	 */
	public void get() {
		General.siteInfo = this.siteInfo.getText();
		// getPassword returns a char array, so it is turned into a String to fit General.password.
		General.password = new String( this.password.getPassword());
		General.disableTelnet = this.disableTelnet.isSelected();
		General.disableRs485 = this.disableRs485.isSelected();
		General.disableIoBus = this.disableIoBus.isSelected();
		General.disableEth = this.disableEth.isSelected();
	}
}
