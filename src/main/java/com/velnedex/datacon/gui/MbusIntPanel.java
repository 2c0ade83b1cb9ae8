/*
 * Edits the internal I/O bus and global RTU settings held in the static fields of MbusInt: set()
 * copies them into the widgets, get() copies them back, and hiding the panel runs get() and then
 * Config.validate(). The global checkbox and button also write into the ModbusIp, SerialMux,
 * MbusSerSlave and MbusIpSlave tables for enabled entries, then refresh those panels. Eight bus
 * rows each hold a position, a module ID and a type. Choosing A8D4 in rows 1..4 expands into five
 * locked rows, recorded in MbusInt.multiPos. cmbxDisable keeps updateMulti idle while set() loads
 * values.
 */
package com.velnedex.datacon.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class MbusIntPanel extends JPanel {

	private static final long serialVersionUID = 6388202610240717639L;
	
	public final String panelName = "Modbus RTU";
	
	private JPanel topPanel = new JPanel();
	
	private JButton gblRtuEnable;
	private JSpinner gblRtuId;
	private JCheckBox gblSlave;
	private JPanel rightPanel;
	
	private JLabel lblPos;
	private JLabel lblType;
	
	private JTextField pos_1;
	private JTextField pos_2;
	private JTextField pos_3;
	private JTextField pos_4;
	private JTextField pos_5;
	private JTextField pos_6;
	private JComboBox<String> type_1;
	private JComboBox<String> type_2;
	private JComboBox<String> type_3;
	private JComboBox<String> type_4;
	private JComboBox<String> type_5;
	private JComboBox<String> type_6;
	private JTextField pos_7;
	private JComboBox<String> type_7;
	private JTextField pos_8;
	private JComboBox<String> type_8;
	
	private JSpinner modId_1;
	private JSpinner modId_2;
	private JSpinner modId_3;
	private JSpinner modId_4;
	private JSpinner modId_5;
	private JSpinner modId_6;
	private JSpinner modId_7;
	private JSpinner modId_8;
	private JSpinner[] modId = new JSpinner[8];
	private JComboBox<?>[] type = new JComboBox[8];
	private JLabel lblMod;
	/**
	 * True only inside set(), so that combo box selections made while loading stored values return
	 * from updateMulti at once.
	 */
	private boolean cmbxDisable;
	private JCheckBox ioAlarmEnable;
	
	public MbusIntPanel() {
		// Capture the widget values into MbusInt before Config.validate(), so validation sees what
		// was last edited rather than the previous state.
		addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent arg0) {
				get();
				Config.validate();
			}
		});
		
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				DataconUI.hb.enableHelpOnButton(DataconUI.btnHelp, "modbus-internal", null);
			}
		});
		
		setBorder(null);
		setLayout(new MigLayout());
		
		topPanel.setBorder(new TitledBorder(null, "Global", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		topPanel.setLayout(new MigLayout());
		add(topPanel, "flowy,cell 0 0,growx,aligny top");
		
		gblSlave = new JCheckBox("Enable RTU");
		gblSlave.setToolTipText("<html>\r\nThe checkbox must be clicked to take effect.<br>\r\nIf clicked on the modbus connections will<br>\r\nhave RTU mode enabled.  If clicked off the<br>\r\nmodbus connections will have RTU mode disabled.<br>\r\nThe RTU enable checkboxes on the modbus  forms<br>\r\nshow this and can be used to override this individually.\r\n</html>");
		// Copies the checkbox state into enableRtu only for entries whose enable flag is set:
		// eight ModbusIp entries and three SerialMux entries. It then stores and reloads this
		// panel's global fields and calls set() on those two panels so they show the change.
		gblSlave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean enable = gblSlave.isSelected();
				for (int i = 0; i < 8; i++) {
					if (ModbusIp.enable[i])
						ModbusIp.enableRtu[i] = enable;	
				}
				
				for (int i = 0; i < 3; i++) {
					if (SerialMux.enable[i])
						SerialMux.enableRtu[i] = enable;
				}
				
				getSlave();
				setSlave();
				
				DataconUI.panelConfig.modbusIp.set();
				DataconUI.panelConfig.serialMux.set();
			}
		});
		topPanel.add(gblSlave, "cell 0 0 2 1");
		
		gblRtuEnable = new JButton("Set RTU ID");
		gblRtuEnable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Commit typed but uncommitted spinner text so getValue returns it; on a
				// ParseException the last valid value is used.
				try {
					gblRtuId.commitEdit();
				} catch (ParseException e) {}
				// The SpinnerNumberModel from below holds an Integer in 1..255, so the cast
				// unboxes it directly.
				int rtuId = (int) gblRtuId.getValue();
				for (int i = 0; i < 8; i++) {
					if (ModbusIp.enable[i])
						ModbusIp.rtuId[i] = rtuId;	
				}
				
				for (int i = 0; i < 3; i++) {
					if (SerialMux.enable[i])
						SerialMux.rtuId[i] = rtuId;
				}
				
				// MbusSerSlave and MbusIpSlave also get the ID, unlike the checkbox handler, which
				// touches only ModbusIp and SerialMux.
				for (int i = 0; i < 3; i++) {
					if (MbusSerSlave.enable[i])
						MbusSerSlave.rtuId[i] = rtuId;
				}
				
				for (int i = 0; i < 3; i++) {
					if (MbusIpSlave.enable[i])
						MbusIpSlave.rtuId[i] = rtuId;
				}

				getSlave();
				setSlave();
				
				DataconUI.panelConfig.modbusIp.set();
				DataconUI.panelConfig.serialMux.set();
				DataconUI.panelConfig.mbusIpSlave.set();
				DataconUI.panelConfig.mbusSerSlave.set();
			}
		});
		gblRtuEnable.setToolTipText("<html>\r\nWhen this button is clicked  the RTU ID in the<br> \r\nmodbus forms will be set to the spinner value. <br>\r\nThis must be in the range 1..255.\r\n</html>");
		topPanel.add(gblRtuEnable, "cell 0 1");
		
		gblRtuId = new JSpinner();
		gblRtuId.setModel(new SpinnerNumberModel(1, 1, 255, 1));
		topPanel.add(gblRtuId, "cell 1 1");
		
		rightPanel = new JPanel();
		rightPanel.setBorder(new TitledBorder(null, "I/O Bus", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(rightPanel, "cell 1 0,growx,aligny top");
		// Three columns for Pos, Mod and Type; ten rows for the alarm checkbox, the header and the
		// eight module rows.
		rightPanel.setLayout(new MigLayout("", "[25.00][17.00][70.00]", "[][][][][][][][][][]"));
		
		ioAlarmEnable = new JCheckBox("Enable I/O Bus Alarm");
		ioAlarmEnable.setToolTipText("<html>\r\nIf checked the alarm LED will be asserted<br>\r\nif the actual modules on the bus are different <br>\r\nthan in the list.\r\n</html>");
		rightPanel.add(ioAlarmEnable, "cell 0 0 3 1");
		
		lblPos = new JLabel("Pos");
		lblPos.setToolTipText("<html>\r\nPhysical position of the module on the i/o bus.\r\n</html>");
		rightPanel.add(lblPos, "cell 0 1,alignx center");
		
		lblMod = new JLabel("Mod");
		lblMod.setToolTipText("<html>\r\nModule number in the range 1..8.\r\n</html>");
		rightPanel.add(lblMod, "cell 1 1,alignx center");
		
		lblType = new JLabel("Type");
		lblType.setToolTipText("<html>\r\nModule type. Must be one of DI8, DO8, AI4, AO4, PI4, or None.<br>\r\n If A8D4 is selected from the list then it is replaced with five consecutive<br>\r\n modules: AI4, AI4, DI8, DO8, and PI4 and the module numbers are set<br>\r\n to be in the range 1..5.\r\n</html>");
		rightPanel.add(lblType, "cell 2 1,alignx center");

		pos_1 = new JTextField("1");
		pos_1.setHorizontalAlignment(SwingConstants.RIGHT);
		pos_1.setEditable(false);
		rightPanel.add(pos_1, "flowx,cell 0 2,growx");

		type_1 = new JComboBox<>();
		// Only rows 1..4 call updateMulti and offer A8D4, because the group needs five consecutive
		// rows: starting at row 4 it fills rows 4..8.
		type_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateMulti(1);
			}
		});
		// List order matters: get() stores the selected index in MbusInt.modType and set()
		// restores by index, so 0 is None and 6 is A8D4.
		type_1.setModel(new DefaultComboBoxModel<>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4", "A8D4", }));
		rightPanel.add(type_1, "cell 2 2,growx");

		pos_2 = new JTextField("2");
		pos_2.setHorizontalAlignment(SwingConstants.RIGHT);
		pos_2.setEditable(false);
		rightPanel.add(pos_2, "flowx,cell 0 3,growx");
		
		type_2 = new JComboBox<>();
		type_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateMulti(2);
			}
		});
		type_2.setModel(new DefaultComboBoxModel<>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4", "A8D4"}));
		rightPanel.add(type_2, "cell 2 3,growx");
		
		
		pos_3 = new JTextField("3");
		pos_3.setHorizontalAlignment(SwingConstants.RIGHT);
		pos_3.setEditable(false);
		rightPanel.add(pos_3, "flowx,cell 0 4,growx");

		type_3 = new JComboBox<>();
		type_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateMulti(3);
			}
		});
		type_3.setModel(new DefaultComboBoxModel<>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4", "A8D4"}));
		rightPanel.add(type_3, "cell 2 4,growx");
		
		pos_4 = new JTextField("4");
		pos_4.setHorizontalAlignment(SwingConstants.RIGHT);
		pos_4.setEditable(false);
		rightPanel.add(pos_4, "flowx,cell 0 5,growx");

		type_4 = new JComboBox<>();
		type_4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateMulti(4);
			}
		});
		type_4.setModel(new DefaultComboBoxModel<>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4", "A8D4"}));
		rightPanel.add(type_4, "cell 2 5,growx");
			
		pos_5 = new JTextField("5");
		pos_5.setHorizontalAlignment(SwingConstants.RIGHT);
		pos_5.setEditable(false);
		rightPanel.add(pos_5, "cell 0 6,growx");
		
		modId_5 = new JSpinner();
		modId_5.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_5, "cell 1 6");

		type_5 = new JComboBox<>();
		// Rows 5..8 offer indices 0..5 only, with no A8D4 entry and no listener.
		type_5.setModel(new DefaultComboBoxModel<>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4"}));
		rightPanel.add(type_5, "cell 2 6,growx");
		
		pos_6 = new JTextField("6");
		pos_6.setHorizontalAlignment(SwingConstants.RIGHT);
		pos_6.setEditable(false);
		rightPanel.add(pos_6, "cell 0 7,growx");
		
		modId_6 = new JSpinner();
		modId_6.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_6, "cell 1 7");

		type_6 = new JComboBox<>();
		type_6.setModel(new DefaultComboBoxModel<>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4"}));
		rightPanel.add(type_6, "cell 2 7,growx");
		
		pos_7 = new JTextField("7");
		pos_7.setHorizontalAlignment(SwingConstants.RIGHT);
		pos_7.setEditable(false);
		rightPanel.add(pos_7, "cell 0 8,growx");
		
		modId_7 = new JSpinner();
		modId_7.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_7, "cell 1 8");

		type_7 = new JComboBox<>();
		type_7.setModel(new DefaultComboBoxModel<>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4"}));
		rightPanel.add(type_7, "cell 2 8,growx");		

		pos_8 = new JTextField("8");
		pos_8.setHorizontalAlignment(SwingConstants.RIGHT);
		pos_8.setEditable(false);
		rightPanel.add(pos_8, "cell 0 9,growx");
		
		modId_8 = new JSpinner();
		modId_8.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_8, "cell 1 9");
		
		type_8 = new JComboBox<>();
		type_8.setModel(new DefaultComboBoxModel<>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4"}));
		rightPanel.add(type_8, "cell 2 9,growx");

		modId_1 = new JSpinner();
		modId_1.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_1, "cell 1 2");

		modId_2 = new JSpinner();
		modId_2.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_2, "cell 1 3");
		
		modId_3 = new JSpinner();
		modId_3.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_3, "cell 1 4");
		
		modId_4 = new JSpinner();
		modId_4.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_4, "cell 1 5");
		
		// Arrays let loops reach row n at index n-1, the same index used in MbusInt.modId and
		// MbusInt.modType.
		modId[0] = modId_1;
		modId[1] = modId_2;
		modId[2] = modId_3;
		modId[3] = modId_4;
		modId[4] = modId_5;
		modId[5] = modId_6;
		modId[6] = modId_7;
		modId[7] = modId_8;
		
		type[0] = type_1;
		type[1] = type_2;
		type[2] = type_3;
		type[3] = type_4;
		type[4] = type_5;
		type[5] = type_6;
		type[6] = type_7;
		type[7] = type_8;
	}

	private void setSlave() {
		// The ID spinner is disabled whenever MbusInt.gblRtuEnable is set.
		if (MbusInt.gblRtuEnable)
			gblRtuId.setEnabled(false);
		else
			gblRtuId.setEnabled(true);
		gblSlave.setSelected(MbusInt.gblSlave);
		gblRtuEnable.setSelected(MbusInt.gblRtuEnable);
		gblRtuId.setValue(MbusInt.gblRtuId);
		
		ioAlarmEnable.setSelected(MbusInt.ioAlarmEnable);
	}
	
	/**
	 * Loads the IDs and types and re-enables every row, then rebuilds the A8D4 group from
	 * multiPos. All of this runs while cmbxDisable is true, so the selections do not feed back
	 * into updateMulti.
	 */
	public void set() {
		setSlave();
		
		for (int i = 0; i < 8; i++) {
			modId[i].setValue(MbusInt.modId[i]);
			modId[i].setEnabled(true);
		}
		cmbxDisable = true;
		for (int i = 0; i < 8; i++) {
			type[i].setSelectedIndex(MbusInt.modType[i]);
			type[i].setEnabled(true);
		}

		// addMulti rewrites the group rows and locks them, overriding the per-row values just
		// loaded.
		if (MbusInt.multiPos != 0) {
			addMulti();
		}
		cmbxDisable = false;
	}
	
	/**
	 * commitEdit pushes typed text into each spinner's value before it is read here or in get().
	 */
	private void getSlave() {
		try {
			modId_1.commitEdit();
			modId_2.commitEdit();
			modId_3.commitEdit();
			modId_4.commitEdit();
			modId_5.commitEdit();
			modId_6.commitEdit();
			modId_7.commitEdit();
			modId_8.commitEdit();
			gblRtuId.commitEdit();
		} catch (ParseException e) {}

		MbusInt.gblSlave = gblSlave.isSelected();
		MbusInt.gblRtuEnable = gblRtuEnable.isSelected();
		MbusInt.gblRtuId = (int) gblRtuId.getValue();
		MbusInt.ioAlarmEnable = ioAlarmEnable.isSelected();
	}
	
	public void get() {
		getSlave();
		
		MbusInt.modId[0] = (int) modId_1.getValue();
		MbusInt.modId[1] = (int) modId_2.getValue();
		MbusInt.modId[2] = (int) modId_3.getValue();
		MbusInt.modId[3] = (int) modId_4.getValue();
		MbusInt.modId[4] = (int) modId_5.getValue();
		MbusInt.modId[5] = (int) modId_6.getValue();
		MbusInt.modId[6] = (int) modId_7.getValue();
		MbusInt.modId[7] = (int) modId_8.getValue();

		// For an A8D4 group the rows hold their expanded types, such as AI4 at index 3, so the
		// group itself is known only through MbusInt.multiPos.
		MbusInt.modType[0] = type_1.getSelectedIndex();
		MbusInt.modType[1] = type_2.getSelectedIndex();
		MbusInt.modType[2] = type_3.getSelectedIndex();
		MbusInt.modType[3] = type_4.getSelectedIndex();
		MbusInt.modType[4] = type_5.getSelectedIndex();
		MbusInt.modType[5] = type_6.getSelectedIndex();
		MbusInt.modType[6] = type_7.getSelectedIndex();
		MbusInt.modType[7] = type_8.getSelectedIndex();
	}

	/**
	 * Example: multiPos 3 gives ix 2, so rows 3..7 become AI4, AI4, DI8, DO8, PI4 with module IDs
	 * 1..5. The range check keeps ix+4 within 7.
	 */
	private void addMulti() {
		/* If there is not enough room for the multiplexed card return */
		if ((MbusInt.multiPos < 1) || (MbusInt.multiPos > 4))
			return;
		
		int ix = MbusInt.multiPos - 1;

		/* Disable the array combo boxes so we don't begin a recursive horror */		
		for (int i = 0; i < 5; i++)
			type[ix + i].setEnabled(false);
		
		/* Set the type combo boxes */
		type[ix].setSelectedItem("AI4");
		type[ix + 1].setSelectedItem("AI4");
		type[ix + 2].setSelectedItem("DI8");
		type[ix + 3].setSelectedItem("DO8");
		type[ix + 4].setSelectedItem("PI4");
			
		/* Set the modbus module IDs */
		for (int i = 0; i < 5; i++) {
			// IDs run 1..5 within the group whatever row it starts on.
			modId[ix + i].setValue(i + 1);
			modId[ix + i].setEnabled(false);
		}
		
		// Only the group's first combo box is left usable, so the group is changed or removed from
		// its first row; the other four combo boxes and all five spinners stay locked.
		type[ix].setEnabled(true);
	}
	
	/**
	 * Returns the five rows at multiPos to ID 1, type None, and enabled. Callers clear or replace
	 * multiPos themselves.
	 */
	private void removeMulti() {
		/* If there is not enough room for the multiplexed card return */
		if (MbusInt.multiPos < 1 || MbusInt.multiPos > 4)
			return;
		
		int ix = MbusInt.multiPos - 1;
		
		/* Reset all 5 positions */
		for (int i = 0; i < 5; i++) {
			modId[ix + i].setValue(1);
			modId[ix + i].setEnabled(true);
			type[ix + i].setSelectedIndex(0);	/* None */
			type[ix + i].setEnabled(true);
		}
	}
	
	private void updateMulti(int pos) {
		if (cmbxDisable)
			return;
		
		if ((pos < 1) || (pos > 4))
			return;
		
		// The group's first row was switched away from A8D4. removeMulti resets that row to None,
		// so the chosen index is saved first and reapplied after the group is cleared.
		if (!(type[pos - 1].getSelectedIndex() == 6) && (MbusInt.multiPos == pos)) {
			int i = type[pos - 1].getSelectedIndex();
			removeMulti();
			MbusInt.multiPos = 0;
			type[pos - 1].setSelectedIndex(i);
			return;
		}
		// A8D4 chosen with no group present: record the position and expand from it.
		if ((type[pos - 1].getSelectedIndex() == 6) && (MbusInt.multiPos == 0)) {
			MbusInt.multiPos = pos;
			addMulti();
			return;
		}
		// A8D4 chosen again on the row that already starts the group: show AI4 there instead,
		// leaving the group in place.
		if ((type[pos - 1].getSelectedIndex() == 6) && (MbusInt.multiPos == pos)) {
			type[pos - 1].setSelectedItem("AI4");
			return;
		}
		// A8D4 chosen on another row. For example, with a group at 4 (rows 4..8), choosing A8D4 in
		// row 2 resets rows 4..8, then fills rows 2..6.
		if ((type[pos - 1].getSelectedIndex() == 6) && (MbusInt.multiPos != pos)) {
			removeMulti();
			MbusInt.multiPos = pos;
			addMulti();
			return;
		}		
	}
}
