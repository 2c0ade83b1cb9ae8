/*
 * Edits three Modbus serial slave slots, one per grid row, each with an enable box, serial port
 * and RTU ID. set() copies slots 0..2 of the static MbusSerSlave arrays into the widgets on every
 * show, and get() writes them back when the owner calls it. When MbusInt.gblRtuEnable is on, one
 * shared RTU ID replaces the per-slot IDs.
 */
package com.velnedex.datacon.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class MbusSerSlavePanel extends JPanel {
	private static final long serialVersionUID = -1781255078930871474L;
	public final String panelName = "Modbus Serial Slave";
	private JCheckBox enable_1;
	private JSpinner port_1;
	private JCheckBox enable_2;
	private JSpinner port_2;
	private JCheckBox enable_3;
	private JSpinner port_3;
	private JLabel lblPort;
	private JSpinner rtuId_1;
	private JSpinner rtuId_2;
	private JSpinner rtuId_3;
	private JLabel lblRtuId;

	/**
	 * Create the panel.
	 */
	public MbusSerSlavePanel() {
		// Reloading on every show replaces any edits not yet saved with the current MbusSerSlave
		// values.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				set();
			}
		});
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				DataconUI.hb.enableHelpOnButton(DataconUI.btnHelp, "modbus-ser-slave", null);
			}
		});
		setBorder(null);
		setLayout(new MigLayout());

		lblPort = new JLabel("Port");
		lblPort.setToolTipText("<html>\r\nSerial port number in the range 0 to 4.\r\n</html>");

		add(lblPort, "cell 1 0");

		lblRtuId = new JLabel("RTU ID");
		lblRtuId.setToolTipText("<html>\r\nModbus address in the range 1..255.\r\n</html>");
		add(lblRtuId, "cell 2 0");

		enable_1 = new JCheckBox("");

		add(enable_1, "cell 0 1");

		port_1 = new JSpinner();
		// The range 0..4 matches the serial port range given in the tooltip.
		port_1.setModel(new SpinnerNumberModel(0, 0, 4, 1));

		add(port_1, "cell 1 1");

		rtuId_1 = new JSpinner();
		rtuId_1.setModel(new SpinnerNumberModel(1, 1, 255, 1));
		add(rtuId_1, "cell 2 1");

		enable_2 = new JCheckBox("");

		add(enable_2, "cell 0 2");

		port_2 = new JSpinner();
		port_2.setModel(new SpinnerNumberModel(0, 0, 4, 1));

		add(port_2, "cell 1 2");

		rtuId_2 = new JSpinner();
		rtuId_2.setModel(new SpinnerNumberModel(1, 1, 255, 1));
		add(rtuId_2, "cell 2 2");

		enable_3 = new JCheckBox("");

		add(enable_3, "cell 0 3");

		port_3 = new JSpinner();
		port_3.setModel(new SpinnerNumberModel(0, 0, 4, 1));

		add(port_3, "cell 1 3");

		rtuId_3 = new JSpinner();
		rtuId_3.setModel(new SpinnerNumberModel(1, 1, 255, 1));
		add(rtuId_3, "cell 2 3");

	}

	/**
	 * Copies slot i of each MbusSerSlave array into row i+1.
	 */
	public void set() {
		enable_1.setSelected(MbusSerSlave.enable[0]);
		enable_2.setSelected(MbusSerSlave.enable[1]);
		enable_3.setSelected(MbusSerSlave.enable[2]);
		port_1.setValue(MbusSerSlave.port[0]);
		port_2.setValue(MbusSerSlave.port[1]);
		port_3.setValue(MbusSerSlave.port[2]);

		// With the global RTU ID on, every spinner shows MbusInt.gblRtuId and is locked, while
		// MbusSerSlave.rtuId keeps its stored values.
		if (MbusInt.gblRtuEnable) {
			rtuId_1.setValue(MbusInt.gblRtuId);
			rtuId_2.setValue(MbusInt.gblRtuId);
			rtuId_3.setValue(MbusInt.gblRtuId);
			rtuId_1.setEnabled(false);
			rtuId_2.setEnabled(false);
			rtuId_3.setEnabled(false);
		} else {
			rtuId_1.setValue(MbusSerSlave.rtuId[0]);
			rtuId_2.setValue(MbusSerSlave.rtuId[1]);
			rtuId_3.setValue(MbusSerSlave.rtuId[2]);
			rtuId_1.setEnabled(true);
			rtuId_2.setEnabled(true);
			rtuId_3.setEnabled(true);
		}
	}

	public void get() {
		MbusSerSlave.enable[0] = enable_1.isSelected();
		MbusSerSlave.enable[1] = enable_2.isSelected();
		MbusSerSlave.enable[2] = enable_3.isSelected();
		// commitEdit saves text typed without pressing Enter. A ParseException skips the remaining
		// commits, so those spinners keep their last accepted value.
		try {
			port_1.commitEdit();
			port_2.commitEdit();
			port_3.commitEdit();
			rtuId_1.commitEdit();
			rtuId_2.commitEdit();
			rtuId_3.commitEdit();
		} catch (ParseException e) {
		}
		MbusSerSlave.port[0] = (Integer) port_1.getValue();
		MbusSerSlave.port[1] = (Integer) port_2.getValue();
		MbusSerSlave.port[2] = (Integer) port_3.getValue();
		// Per-slot IDs are written back only when the global RTU ID is off, since otherwise the
		// spinners hold the shared value.
		if (!MbusInt.gblRtuEnable) {
			MbusSerSlave.rtuId[0] = (Integer) rtuId_1.getValue();
			MbusSerSlave.rtuId[1] = (Integer) rtuId_2.getValue();
			MbusSerSlave.rtuId[2] = (Integer) rtuId_3.getValue();
		}
	}
}
