/*
 * Swing panel that edits three digital channels, one per row: digital output, switched power and
 * relay. Each row has a mode combo, a base spinner and a duration spinner. set() loads the widgets
 * from the static arrays Digital.mode, Digital.base and Digital.duration, and get() writes them
 * back, with index 0 for DO, 1 for power and 2 for relay. Each combo's listener enables its row's
 * spinners only in pulse mode. Whenever the panel is shown it passes the topic "digital-io" to
 * enableHelpOnButton for DataconUI.btnHelp.
 */
package com.velnedex.datacon.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class DigitalPanel extends JPanel
{
	private static final long	serialVersionUID	= -1603862340390976059L;

	public final String	panelName	= "Digital I/O";
	private JLabel lblMode;
	private JSpinner spinDO;
	private JLabel lblPulseDuration;
	private JSpinner spinPower;
	private JSpinner spinRelay;
	private JLabel lblDO;
	private JLabel lblSwPower;
	private JLabel lblRelay;
	private JComboBox<String> cmbxDO;
	private JComboBox<String> cmbxPower;
	private JComboBox<String> cmbxRelay;
	private JSpinner spinBaseDO;
	private JSpinner spinBasePower;
	private JSpinner spinBaseRelay;
	private JLabel lblBase;

	private ButtonGroup grpDO = new ButtonGroup();
	private ButtonGroup grpPower = new ButtonGroup();
	private ButtonGroup grpRelay = new ButtonGroup();

	public DigitalPanel()
	{
		// Runs on every show, not just the first, so the help topic is applied again each time the
		// panel becomes visible.
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent e)
			{
				DataconUI.hb.enableHelpOnButton(DataconUI.btnHelp, "digital-io", null);
			}
		});
		
		// MigLayout cells are "cell column row". Row 0 holds the headers over columns 1 to 3, and
		// rows 1 to 3 hold the DO, power and relay rows, each with its label in column 0.
		setLayout(new MigLayout());
		
		lblMode = new JLabel("Mode");
		add(lblMode, "cell 1 0,alignx center");
		lblMode.setToolTipText("<html>\r\nSelect on/off or pulse mode.\r\n"
		+ "</html>");
		
		lblBase = new JLabel("Base");
		lblBase.setToolTipText("<html>\r\nValue of signal when not being pulsed.<br>\r\nPulsed value is the complement of this.\r\n"
		+ "</html>");
		add(lblBase, "cell 2 0,alignx center");
		
		lblPulseDuration = new JLabel("Duration");
		add(lblPulseDuration, "cell 3 0,alignx center");
		lblPulseDuration.setToolTipText("<html>\r\nPulse duration in seconds.\r\n"
		+ "</html>");
		
		
		lblDO = new JLabel("DO");
		lblDO.setToolTipText("<html>\r\nControl digital output.\r\n"
		+ "</html>");
		add(lblDO, "flowx,cell 0 1");
		
		cmbxDO = new JComboBox<String>();
		// Sizes every combo to the width of "Link Failure " so the three mode columns line up,
		// even though only the relay list holds that entry.
		cmbxDO.setPrototypeDisplayValue("Link Failure ");
		// Index 0 (On/Off) greys out the base and duration spinners, which apply only to pulses;
		// index 1 (Pulse) enables them.
		cmbxDO.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// Turn on/off
				if (cmbxDO.getSelectedIndex() == 0)
				{
					spinBaseDO.setEnabled(false);
					spinDO.setEnabled(false);
				}
				// Pulse
				else
				{
					grpDO.clearSelection();
					spinBaseDO.setEnabled(true);
					spinDO.setEnabled(true);
				}
			}
		});
		cmbxDO.setModel(new DefaultComboBoxModel<String>(new String[] {"On/Off", "Pulse"}));
		add(cmbxDO, "cell 1 1");
		
		spinBaseDO = new JSpinner();
		// Base is limited to 0 or 1, starting at 0.
		spinBaseDO.setModel(new SpinnerNumberModel(0, 0, 1, 1));
		add(spinBaseDO, "cell 2 1");
		
		spinDO = new JSpinner();
		// Duration starts at 1 with a minimum of 1; the null maximum leaves it unbounded.
		spinDO.setModel(new SpinnerNumberModel(1, 1, null, 1));
		add(spinDO, "cell 3 1");
		
		lblSwPower = new JLabel("SW Power");
		lblSwPower.setToolTipText("<html>\r\nControl switched power.\r\n"
		+ "</html>");
		add(lblSwPower, "flowx,cell 0 2");
		
		cmbxPower = new JComboBox<String>();
		cmbxPower.setPrototypeDisplayValue("Link Failure ");
		cmbxPower.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// Turn On/off
				if (cmbxPower.getSelectedIndex() == 0)
				{
					spinBasePower.setEnabled(false);
					spinPower.setEnabled(false);
				}
				// Pulse
				else
				{
					grpPower.clearSelection();
					spinBasePower.setEnabled(true);
					spinPower.setEnabled(true);
				}
			}
		});
		cmbxPower.setModel(new DefaultComboBoxModel<String>(new String[] {"On/Off", "Pulse"}));
		add(cmbxPower, "cell 1 2");
		
		spinBasePower = new JSpinner();
		spinBasePower.setModel(new SpinnerNumberModel(0, 0, 1, 1));
		add(spinBasePower, "cell 2 2");
		
		spinPower = new JSpinner();
		spinPower.setModel(new SpinnerNumberModel(1, 1, null, 1));
		add(spinPower, "cell 3 2");
		
		lblRelay = new JLabel("Relay");
		lblRelay.setToolTipText("<html>\r\nControl relay.\r\n"
		+ "</html>");
		add(lblRelay, "flowx,cell 0 3");
		
		cmbxRelay = new JComboBox<String>();
		cmbxRelay.setPrototypeDisplayValue("Link Failure ");
		cmbxRelay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// Turn On/off
				if ((cmbxRelay.getSelectedIndex() == 0) || (cmbxRelay.getSelectedIndex() == 2))
				{
					spinBaseRelay.setEnabled(false);
					spinRelay.setEnabled(false);
				}
				// Pulse
				else
				{
					grpRelay.clearSelection();
					spinBaseRelay.setEnabled(true);
					spinRelay.setEnabled(true);
				}
			}
		});
		cmbxRelay.setModel(new DefaultComboBoxModel<String>(new String[] {"On/Off", "Pulse", "Link Failure"}));
		add(cmbxRelay, "cell 1 3");
		
		spinBaseRelay = new JSpinner();
		spinBaseRelay.setModel(new SpinnerNumberModel(0, 0, 1, 1));
		add(spinBaseRelay, "cell 2 3");
		
		spinRelay = new JSpinner();
		spinRelay.setModel(new SpinnerNumberModel(1, 1, null, 1));
		add(spinRelay, "cell 3 3");
				
		// All six spinners start disabled to match the initial On/Off selection at index 0.
		spinBaseDO.setEnabled(false);
		spinDO.setEnabled(false);
		spinBasePower.setEnabled(false);
		spinPower.setEnabled(false);
		spinBaseRelay.setEnabled(false);
		spinRelay.setEnabled(false);
	}

	/**
	 * Copies the shared Digital arrays into the widgets. setSelectedIndex fires each combo's
	 * action listener, so the spinners' enabled state follows the loaded mode. A mode index past
	 * the end of its list makes setSelectedIndex throw IllegalArgumentException.
	 */
	public void set()
	{
		// mode
		cmbxDO.setSelectedIndex(Digital.mode[0]);
		cmbxPower.setSelectedIndex(Digital.mode[1]);
		cmbxRelay.setSelectedIndex(Digital.mode[2]);

		// base
		spinBaseDO.setValue(Digital.base[0]);
		spinBasePower.setValue(Digital.base[1]);
		spinBaseRelay.setValue(Digital.base[2]);

		// duration
		spinDO.setValue(Digital.duration[0]);
		spinPower.setValue(Digital.duration[1]);
		spinRelay.setValue(Digital.duration[2]);
	}

	/**
	 * Reads the widgets back into the Digital arrays, using the same index order as set().
	 */
	public void get()
	{
		// mode
		Digital.mode[0] = cmbxDO.getSelectedIndex();
		Digital.mode[1] = cmbxPower.getSelectedIndex();
		Digital.mode[2] = cmbxRelay.getSelectedIndex();
		
		// commitEdit moves text still being typed in a spinner's editor into its model, so that
		// getValue returns it. If one commit fails to parse, the block ends, and that spinner and
		// any after it keep their last committed values.
		try
		{
			spinBaseDO.commitEdit();
			spinDO.commitEdit();
			
			spinBasePower.commitEdit();
			spinPower.commitEdit();
			
			spinBaseRelay.commitEdit();
			spinRelay.commitEdit();
		}
		catch (ParseException e) {}

		// base
		Digital.base[0] = (int) spinBaseDO.getValue();
		Digital.base[1] = (int) spinBasePower.getValue();
		Digital.base[2] = (int) spinBaseRelay.getValue();

		// duration
		Digital.duration[0] = (int) spinDO.getValue();
		Digital.duration[1] = (int) spinPower.getValue();
		Digital.duration[2] = (int) spinRelay.getValue();
	}

}
