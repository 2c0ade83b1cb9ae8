/*
 * Builds a fixed-size dialog of support contact details laid out as label pairs in a two-column
 * grid, with captions in column 0 and values in column 1. The hours and time zone rows have no
 * caption, so they read as part of the telephone entry. pack() then sizes the dialog to fit its
 * labels.
 */
package com.velnedex.datacon.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class Support extends JDialog
{
	private static final long serialVersionUID = -4755179821100484557L;

	private final JPanel contentPanel = new JPanel();

	public Support()
	{
		setTitle("Support");
		// The icon image is looked up as logo.gif on the classpath through the class loader.
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				getClass().getClassLoader().getResource("logo.gif")));
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new MigLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Placed at WEST so the grid keeps its preferred width against the left edge instead of
		// stretching across the dialog.
		getContentPane().add(contentPanel, BorderLayout.WEST);

		{
			// Each label sits in its own block, which keeps its variable local to that block.
			JLabel lblCompany = new JLabel("Company:");
			contentPanel.add(lblCompany, "cell 0 0");
		}
		{
			JLabel lblCompanyName = new JLabel("Example Company Inc.");
			contentPanel.add(lblCompanyName, "cell 1 0");
		}
		{
			JLabel lblEmail = new JLabel("Email:");
			contentPanel.add(lblEmail, "cell 0 1");
		}
		{
			JLabel lblSupportEmail = new JLabel("support@vendor.example");
			contentPanel.add(lblSupportEmail, "cell 1 1");
		}
		{
			JLabel lblTelephone = new JLabel("Telephone:");
			contentPanel.add(lblTelephone, "cell 0 2");
		}
		{
			JLabel lblTelephoneNumber = new JLabel("1-555-010-0100");
			contentPanel.add(lblTelephoneNumber, "cell 1 2");
		}
		{
			// Column 1 only, with nothing in column 0, so these two lines appear under the
			// telephone number.
			JLabel lblHours = new JLabel("8:00 AM to 5:00 PM");
			contentPanel.add(lblHours, "cell 1 3");
		}
		{
			JLabel lblTimeZone = new JLabel("UTC-7 (Mountain)");
			contentPanel.add(lblTimeZone, "cell 1 4");
		}
		{
			JLabel lblWebsite = new JLabel("Website:");
			contentPanel.add(lblWebsite, "cell 0 5");
		}
		{
			JLabel lblWebsiteAddress = new JLabel("www.vendor.example");
			contentPanel.add(lblWebsiteAddress, "cell 1 5");
		}
		// Sizes the dialog to its labels; since it is not resizable, this size is final.
		pack();
	}
}
