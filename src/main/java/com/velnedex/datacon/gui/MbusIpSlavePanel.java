/*
 * Edits three Modbus IP slave slots, one per grid row, each with an enable box, protocol,
 * connection count, IP port and RTU ID. set() copies slots 0..2 of the static MbusIpSlave arrays
 * into the widgets and runs each time the panel is shown, so edits not yet saved are replaced on
 * reshow. get() writes the widgets back and must be called by the owner to keep changes.
 * MbusInt.gblRtuEnable decides whether RTU IDs are per slot or one shared value.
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
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class MbusIpSlavePanel extends JPanel {
	private static final long serialVersionUID = 5246982339059669069L;
	public final String panelName = "Modbus IP Slave";
	private JCheckBox enable_1;
	private JComboBox<String> protocol_1;
	private JSpinner ethPort_1;
	private JLabel lblProtocol;
	private JLabel lblEthPort;
	private JCheckBox enable_2;
	private JCheckBox enable_3;
	private JComboBox<String> protocol_2;
	private JComboBox<String> protocol_3;
	private JSpinner ethPort_2;
	private JSpinner ethPort_3;
	private JSpinner count_1;
	private JSpinner count_2;
	private JSpinner count_3;
	private JLabel lblCount;
	private JSpinner rtuId_1;
	private JSpinner rtuId_2;
	private JSpinner rtuId_3;
	private JLabel lblRtuId;

	/**
	 * Create the panel.
	 */
	public MbusIpSlavePanel() {
		// Reloading on every show makes the widgets reflect the static arrays as they stand then,
		// not as they were at construction.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				set();
			}
		});
		// A separate listener points DataconUI.btnHelp at the modbus-ip-slave topic whenever this
		// panel becomes visible.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				DataconUI.hb.enableHelpOnButton(DataconUI.btnHelp, "modbus-ip-slave", null);
			}
		});
		setBorder(null);
		// MigLayout cells are "cell column row": column 0 holds the enable boxes, 1 protocol, 2
		// count, 3 IP port and 4 RTU ID; row 0 holds headers and rows 1 to 3 hold slots 0 to 2.
		setLayout(new MigLayout());

		lblProtocol = new JLabel("Protocol");
		lblProtocol.setToolTipText("<html>\r\nType of modbus and transport method to use.\r\n</html>");

		add(lblProtocol, "cell 1 0");

		lblCount = new JLabel("Count");
		lblCount.setToolTipText("<html>\r\nNumber of simultaneous connections.\r\n</html>");

		add(lblCount, "cell 2 0");

		lblEthPort = new JLabel("IP Port");
		lblEthPort.setToolTipText(
				"<html>\r\nIP port number.  It is best to use 1024 and above<br>\r\nsince lower numbers are well-known ports.\r\n</html>");

		add(lblEthPort, "cell 3 0");

		lblRtuId = new JLabel("RTU ID");
		lblRtuId.setToolTipText("<html>\r\nModbus address in the range 1..255.\r\n</html>");
		add(lblRtuId, "cell 4 0");

		enable_1 = new JCheckBox("");

		add(enable_1, "cell 0 1");

		protocol_1 = new JComboBox<String>();
		// The combo index, not the text, is stored in MbusIpSlave.protocol, so this order fixes
		// the mapping 0 TCP, 1 UDP, 2 MTCP; reordering it changes what stored values mean.
		protocol_1.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP", "MTCP" }));

		add(protocol_1, "cell 1 1,growx");

		count_1 = new JSpinner();
		count_1.setModel(new SpinnerNumberModel(1, 1, 3, 1));

		add(count_1, "cell 2 1");

		ethPort_1 = new JSpinner();
		ethPort_1.setModel(new SpinnerNumberModel(0, 0, 65535, 1));

		add(ethPort_1, "cell 3 1");

		rtuId_1 = new JSpinner();
		rtuId_1.setModel(new SpinnerNumberModel(1, 1, 255, 1));
		add(rtuId_1, "cell 4 1");

		enable_2 = new JCheckBox("");

		add(enable_2, "cell 0 2");

		protocol_2 = new JComboBox<String>();
		protocol_2.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP", "MTCP" }));

		add(protocol_2, "cell 1 2,growx");

		count_2 = new JSpinner();
		count_2.setModel(new SpinnerNumberModel(1, 1, 3, 1));

		add(count_2, "cell 2 2");

		ethPort_2 = new JSpinner();
		ethPort_2.setModel(new SpinnerNumberModel(0, 0, 65535, 1));

		add(ethPort_2, "cell 3 2");

		rtuId_2 = new JSpinner();
		rtuId_2.setModel(new SpinnerNumberModel(1, 1, 255, 1));
		add(rtuId_2, "cell 4 2");

		enable_3 = new JCheckBox("");

		add(enable_3, "cell 0 3");

		protocol_3 = new JComboBox<String>();
		protocol_3.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP", "MTCP" }));

		add(protocol_3, "cell 1 3,growx");

		count_3 = new JSpinner();
		count_3.setModel(new SpinnerNumberModel(1, 1, 3, 1));

		add(count_3, "cell 2 3");

		ethPort_3 = new JSpinner();
		ethPort_3.setModel(new SpinnerNumberModel(0, 0, 65535, 1));

		add(ethPort_3, "cell 3 3");

		rtuId_3 = new JSpinner();
		rtuId_3.setModel(new SpinnerNumberModel(1, 1, 255, 1));
		add(rtuId_3, "cell 4 3");
	}

	/**
	 * Copies slot i of each MbusIpSlave array into row i+1; a stored protocol of -1 clears the
	 * selection, and any other value outside 0..2 makes setSelectedIndex throw
	 * IllegalArgumentException.
	 */
	public void set() {
		enable_1.setSelected(MbusIpSlave.enable[0]);
		enable_2.setSelected(MbusIpSlave.enable[1]);
		enable_3.setSelected(MbusIpSlave.enable[2]);
		protocol_1.setSelectedIndex(MbusIpSlave.protocol[0]);
		protocol_2.setSelectedIndex(MbusIpSlave.protocol[1]);
		protocol_3.setSelectedIndex(MbusIpSlave.protocol[2]);
		count_1.setValue(MbusIpSlave.count[0]);
		count_2.setValue(MbusIpSlave.count[1]);
		count_3.setValue(MbusIpSlave.count[2]);
		ethPort_1.setValue(MbusIpSlave.ethPort[0]);
		ethPort_2.setValue(MbusIpSlave.ethPort[1]);
		ethPort_3.setValue(MbusIpSlave.ethPort[2]);

		// With the global RTU ID on, all three spinners show MbusInt.gblRtuId and are disabled,
		// while MbusIpSlave.rtuId is left as it was.
		if (MbusInt.gblRtuEnable) {
			rtuId_1.setValue(MbusInt.gblRtuId);
			rtuId_2.setValue(MbusInt.gblRtuId);
			rtuId_3.setValue(MbusInt.gblRtuId);
			rtuId_1.setEnabled(false);
			rtuId_2.setEnabled(false);
			rtuId_3.setEnabled(false);
		} else {
			rtuId_1.setValue(MbusIpSlave.rtuId[0]);
			rtuId_2.setValue(MbusIpSlave.rtuId[1]);
			rtuId_3.setValue(MbusIpSlave.rtuId[2]);
			rtuId_1.setEnabled(true);
			rtuId_2.setEnabled(true);
			rtuId_3.setEnabled(true);
		}
	}

	public void get() {
		MbusIpSlave.enable[0] = enable_1.isSelected();
		MbusIpSlave.enable[1] = enable_2.isSelected();
		MbusIpSlave.enable[2] = enable_3.isSelected();
		MbusIpSlave.protocol[0] = protocol_1.getSelectedIndex();
		MbusIpSlave.protocol[1] = protocol_2.getSelectedIndex();
		MbusIpSlave.protocol[2] = protocol_3.getSelectedIndex();
		// commitEdit parses text still being typed into each spinner's model, so a value typed
		// without pressing Enter is saved. A ParseException from one spinner skips the rest of
		// this block, and those spinners keep the last value their model accepted.
		try {
			count_1.commitEdit();
			count_2.commitEdit();
			count_3.commitEdit();
			ethPort_1.commitEdit();
			ethPort_2.commitEdit();
			ethPort_3.commitEdit();
			rtuId_1.commitEdit();
			rtuId_2.commitEdit();
			rtuId_3.commitEdit();
		} catch (ParseException e) {
		}
		// These casts hold because every model was built from int arguments and so holds Integer
		// values.
		MbusIpSlave.count[0] = (Integer) count_1.getValue();
		MbusIpSlave.count[1] = (Integer) count_2.getValue();
		MbusIpSlave.count[2] = (Integer) count_3.getValue();
		MbusIpSlave.ethPort[0] = (Integer) ethPort_1.getValue();
		MbusIpSlave.ethPort[1] = (Integer) ethPort_2.getValue();
		MbusIpSlave.ethPort[2] = (Integer) ethPort_3.getValue();
		// Per-slot IDs are saved only when the global RTU ID is off, because otherwise the
		// spinners show gblRtuId rather than the slot's own value.
		if (!MbusInt.gblRtuEnable) {
			MbusIpSlave.rtuId[0] = (Integer) rtuId_1.getValue();
			MbusIpSlave.rtuId[1] = (Integer) rtuId_2.getValue();
			MbusIpSlave.rtuId[2] = (Integer) rtuId_3.getValue();
		}
	}
}
