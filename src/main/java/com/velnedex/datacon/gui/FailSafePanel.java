/*
 * Builds the slave fail-safe settings panel and copies its values to and from the static fields of
 * FailSafe. The top grid cell holds a timeout spinner and a message-type combo. Below it are eight
 * identical rows, each with an enable box, a register-type combo, and module, start, count and
 * fail-value spinners. Row N maps to index N-1 of every FailSafe array. Each row's combo listener
 * swaps in fresh spinner models whose bounds depend on the chosen register type. set() fills the
 * widgets from FailSafe, and get() commits any pending spinner text and writes the widgets back.
 */
package com.velnedex.datacon.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Each setting has its own widget field rather than an array, so each of the eight rows is wired
 * separately in the constructor, set() and get(). A change to one row's ranges or mapping has to
 * be repeated in all eight places.
 */
public class FailSafePanel extends JPanel {

	private static final long serialVersionUID = 6031758114816815673L;
	public final String panelName = "Slave Fail Safe";
	private JLabel lblRegister;
	private JLabel lblModule;
	private JLabel lblStart;
	private JLabel lblNum;
	/**
	 * Module number, bounded 1 to 8 for every register type; the listeners enable it only for DO8
	 * and AO4.
	 */
	private JSpinner module_1;
	private JCheckBox enable_1;
	private JSpinner start_1;
	private JSpinner num_1;
	/**
	 * Fail value for row 1. Its upper bound is 1 for Coil and DO8 and 32767 for Holding and AO4.
	 */
	private JSpinner fail_1;
	private JLabel lblFailValue;
	private JCheckBox enable_2;
	private JCheckBox enable_3;
	private JCheckBox enable_4;
	private JCheckBox enable_5;
	private JCheckBox enable_6;
	private JCheckBox enable_7;
	private JCheckBox enable_8;
	/**
	 * The listeners branch on the item order Coil, DO8, Holding, AO4, and FailSafe.regType stores
	 * that same index. Reordering the items would change what stored values mean.
	 */
	private JComboBox<String> regType_1;
	private JComboBox<String> regType_2;
	private JComboBox<String> regType_3;
	private JComboBox<String> regType_4;
	private JComboBox<String> regType_5;
	private JComboBox<String> regType_6;
	private JComboBox<String> regType_7;
	private JComboBox<String> regType_8;
	private JSpinner module_2;
	private JSpinner module_3;
	private JSpinner module_4;
	private JSpinner module_5;
	private JSpinner module_6;
	private JSpinner module_7;
	private JSpinner module_8;
	private JSpinner start_2;
	private JSpinner start_3;
	private JSpinner start_4;
	private JSpinner start_5;
	private JSpinner start_6;
	private JSpinner start_7;
	private JSpinner start_8;
	private JSpinner num_2;
	private JSpinner num_3;
	private JSpinner num_4;
	private JSpinner num_5;
	private JSpinner num_6;
	private JSpinner num_7;
	private JSpinner num_8;
	private JSpinner fail_2;
	private JSpinner fail_3;
	private JSpinner fail_4;
	private JSpinner fail_5;
	private JSpinner fail_6;
	private JSpinner fail_7;
	private JSpinner fail_8;
	private JLabel lblFailSafeTimeout;
	/**
	 * Timeout in seconds, limited to 1 through 86400, which is 24 hours.
	 */
	private JSpinner timeout;
	/**
	 * Index 0 is Write Only and 1 is Read and Write; the index itself goes into FailSafe.msgType.
	 */
	private JComboBox<String> msgType;
	private JLabel lblMessageType;

	public FailSafePanel() {
		// Add a component listener so when the panel gets a component shown event
		// it configures the help button.
		addComponentListener(new ComponentAdapter() {
			// Runs every time the panel becomes visible, not just once. The static help button in
			// DataconUI is therefore re-pointed at the failsafe topic whenever this panel is
			// shown.
			public void componentShown(ComponentEvent e) {
				DataconUI.hb.enableHelpOnButton(DataconUI.btnHelp, "failsafe", null);
			}
		});

		// Components are placed by column and row. The four timeout and message-type components
		// all target cell 0 0 spanning six columns, so they sit side by side in one cell across
		// the width of the data columns. Grid row 1 gets no components, and the headers start at
		// row 2.
		setLayout(new MigLayout());
		
		lblFailSafeTimeout = new JLabel("Fail Safe Timeout");
		lblFailSafeTimeout.setToolTipText("<html>\r\nSeconds of inactivity which causes the fail safe<br>\r\ncondition to occur.\r\n</html>");
		add(lblFailSafeTimeout, "cell 0 0 6 1");
		
		timeout = new JSpinner();
		// Starts at 1 second with a step of 1.
		timeout.setModel(new SpinnerNumberModel(1, 1, 86400, 1));
		add(timeout, "cell 0 0 6 1");
		
		lblMessageType = new JLabel("Message Type");
		lblMessageType.setToolTipText("<html>\r\nType of messages being monitored.  If 'write only' then fail safe<br>\r\noccurs only if there are no writes to the specified registers.  If<br>\r\n'read and write' then fail safe occurs only if the specified registers<br>\r\nare not accessed at all.\r\n</html>");
		add(lblMessageType, "cell 0 0 6 1");
		
		msgType = new JComboBox<String>();
		msgType.setModel(new DefaultComboBoxModel<String>(new String[] {"Write Only", "Read and Write"}));
		add(msgType, "cell 0 0 6 1");

		lblRegister = new JLabel("Reg Type");
		lblRegister.setToolTipText("<html>\r\nType of registers and register addressing method to use.  If 'coil',<br>\r\nor 'holding' then modbus addressing is used.  If 'do8' or 'ao4' then<br>\r\n I/O bus addressing is used.\r\n</html>");
		// Header columns 1 to 5 line up with the combo and four spinners of each data row. Column
		// 0 holds the unlabeled enable boxes.
		add(lblRegister, "cell 1 2");

		lblModule = new JLabel("Module");
		lblModule.setToolTipText("I/O bus module number.");
		add(lblModule, "cell 2 2");

		lblStart = new JLabel("Start Reg/Pnt");
		lblStart.setToolTipText("<html>\r\nRegister number.   For I/O bus this is<br>\r\nthe start point within a module.\r\n</html>");
		add(lblStart, "cell 3 2");

		lblNum = new JLabel("Num Reg/Pnt");
		lblNum.setToolTipText("<html>\r\nNumber of registers.   For I/O bus this is<br>\r\nthe number of points.\r\n</html>");
		add(lblNum, "cell 4 2");

		lblFailValue = new JLabel("Fail Value");
		lblFailValue.setToolTipText("<html>\r\nValue that the registers will be set to when<br>\r\nthe fail safe timeout occurs. \r\n</html>");
		add(lblFailValue, "cell 5 2");

		enable_1 = new JCheckBox("");
		// Data row 1 sits on grid row 3; data row N sits on grid row N+2.
		add(enable_1, "cell 0 3");

		regType_1 = new JComboBox<String>();
		// The listener is attached before the combo gets its items. It dereferences module_1,
		// start_1, num_1 and fail_1, which are created further down, so it must not run before
		// those fields are assigned. Each branch installs brand-new models, so whatever the user
		// had typed resets to the initial values: 1 for module, start and count, and 0 for the
		// fail value.
		regType_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Adjust the spinner ranges to suit the selected register type.
				int i = regType_1.getSelectedIndex();
				// Coil keeps the module spinner disabled, allows start and count from 1 to 500,
				// and limits the fail value to 0 or 1.
				if (i == 0) { // coil
					module_1.setEnabled(false);
					module_1.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_1.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_1.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_1.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 1) { // do8
					module_1.setEnabled(true);
					module_1.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_1.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					num_1.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					fail_1.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 2) { // holding
					module_1.setEnabled(false);
					module_1.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_1.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_1.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_1.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				} else if (i == 3) { // ao4
					module_1.setEnabled(true);
					module_1.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_1.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					num_1.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					fail_1.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				}			
			}
		});
		// A new DefaultComboBoxModel selects its first item, Coil. That is why module_1 below
		// starts disabled and the row-1 spinners are given the Coil ranges directly.
		regType_1.setModel(new DefaultComboBoxModel<String>(new String[] {"Coil", "DO8", "Holding", "AO4"}));
		add(regType_1, "cell 1 3,growx");

		module_1 = new JSpinner();
		module_1.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		module_1.setEnabled(false);
		add(module_1, "cell 2 3");

		start_1 = new JSpinner();
		// Same bounds the Coil branch installs, so row 1 matches its default selection from the
		// start.
		start_1.setModel(new SpinnerNumberModel(1, 1, 500, 1));
		add(start_1, "cell 3 3");

		num_1 = new JSpinner();
		num_1.setModel(new SpinnerNumberModel(1, 1, 500, 1));
		add(num_1, "cell 4 3");

		fail_1 = new JSpinner();
		// Fail value 0 or 1, matching Coil.
		fail_1.setModel(new SpinnerNumberModel(0, 0, 1, 1));
		add(fail_1, "cell 5 3");

		enable_2 = new JCheckBox("");
		add(enable_2, "cell 0 4");

		regType_2 = new JComboBox<String>();
		// Same logic as row 1's listener, bound to the _2 widgets. Any change to the ranges must
		// be made in all eight copies.
		regType_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Adjust the spinner ranges to suit the selected register type.
				int i = regType_2.getSelectedIndex();
				if (i == 0) { // coil
					module_2.setEnabled(false);
					module_2.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_2.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_2.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_2.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 1) { // do8
					module_2.setEnabled(true);
					module_2.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_2.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					num_2.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					fail_2.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 2) { // holding
					module_2.setEnabled(false);
					module_2.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_2.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_2.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_2.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				} else if (i == 3) { // ao4
					module_2.setEnabled(true);
					module_2.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_2.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					num_2.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					fail_2.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				}			
			}
		});
		regType_2.setModel(new DefaultComboBoxModel<String>(new String[] {"Coil", "DO8", "Holding", "AO4"}));
		add(regType_2, "cell 1 4,growx");

		module_2 = new JSpinner();
		// The module spinner starts disabled and bounded 1 to 8 to match the default Coil
		// selection, as in row 1.
		module_2.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		module_2.setEnabled(false);
		add(module_2, "cell 2 4");

		start_2 = new JSpinner();
		// Unlike row 1, start, count and fail here use JSpinner's default number model, which
		// starts at 0 with no bounds. Typed ranges appear only once the row's listener runs, for
		// example when set() selects a register type.
		add(start_2, "cell 3 4");

		num_2 = new JSpinner();
		add(num_2, "cell 4 4");

		fail_2 = new JSpinner();
		add(fail_2, "cell 5 4");

		enable_3 = new JCheckBox("");
		// Data row 3 occupies grid row 5.
		add(enable_3, "cell 0 5");

		regType_3 = new JComboBox<String>();
		// Row 3 listener; rows 3 to 8 repeat row 2's pattern exactly, including unbounded spinners
		// until a type is selected.
		regType_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Adjust the spinner ranges to suit the selected register type.
				int i = regType_3.getSelectedIndex();
				if (i == 0) { // coil
					module_3.setEnabled(false);
					module_3.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_3.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_3.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_3.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 1) { // do8
					module_3.setEnabled(true);
					module_3.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_3.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					num_3.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					fail_3.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 2) { // holding
					module_3.setEnabled(false);
					module_3.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_3.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_3.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_3.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				} else if (i == 3) { // ao4
					module_3.setEnabled(true);
					module_3.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_3.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					num_3.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					fail_3.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				}			
			}
		});
		regType_3.setModel(new DefaultComboBoxModel<String>(new String[] {"Coil", "DO8", "Holding", "AO4"}));
		add(regType_3, "cell 1 5,growx");

		module_3 = new JSpinner();
		module_3.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		module_3.setEnabled(false);
		add(module_3, "cell 2 5");

		start_3 = new JSpinner();
		add(start_3, "cell 3 5");

		num_3 = new JSpinner();
		add(num_3, "cell 4 5");

		fail_3 = new JSpinner();
		add(fail_3, "cell 5 5");

		enable_4 = new JCheckBox("");
		// Data row 4 occupies grid row 6.
		add(enable_4, "cell 0 6");

		regType_4 = new JComboBox<String>();
		regType_4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Adjust the spinner ranges to suit the selected register type.
				int i = regType_4.getSelectedIndex();
				if (i == 0) { // coil
					module_4.setEnabled(false);
					module_4.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_4.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_4.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_4.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 1) { // do8
					module_4.setEnabled(true);
					module_4.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_4.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					num_4.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					fail_4.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 2) { // holding
					module_4.setEnabled(false);
					module_4.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_4.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_4.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_4.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				} else if (i == 3) { // ao4
					module_4.setEnabled(true);
					module_4.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_4.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					num_4.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					fail_4.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				}			
			}
		});
		regType_4.setModel(new DefaultComboBoxModel<String>(new String[] {"Coil", "DO8", "Holding", "AO4"}));
		add(regType_4, "cell 1 6,growx");

		module_4 = new JSpinner();
		module_4.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		module_4.setEnabled(false);
		add(module_4, "cell 2 6");

		start_4 = new JSpinner();
		add(start_4, "cell 3 6");

		num_4 = new JSpinner();
		add(num_4, "cell 4 6");

		fail_4 = new JSpinner();
		add(fail_4, "cell 5 6");

		enable_5 = new JCheckBox("");
		// Data row 5 occupies grid row 7.
		add(enable_5, "cell 0 7");

		regType_5 = new JComboBox<String>();
		regType_5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Adjust the spinner ranges to suit the selected register type.
				int i = regType_5.getSelectedIndex();
				if (i == 0) { // coil
					module_5.setEnabled(false);
					module_5.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_5.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_5.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_5.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 1) { // do8
					module_5.setEnabled(true);
					module_5.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_5.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					num_5.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					fail_5.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 2) { // holding
					module_5.setEnabled(false);
					module_5.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_5.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_5.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_5.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				} else if (i == 3) { // ao4
					module_5.setEnabled(true);
					module_5.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_5.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					num_5.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					fail_5.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				}			
			}
		});
		regType_5.setModel(new DefaultComboBoxModel<String>(new String[] {"Coil", "DO8", "Holding", "AO4"}));
		add(regType_5, "cell 1 7,growx");

		module_5 = new JSpinner();
		module_5.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		module_5.setEnabled(false);
		add(module_5, "cell 2 7");

		start_5 = new JSpinner();
		add(start_5, "cell 3 7");

		num_5 = new JSpinner();
		add(num_5, "cell 4 7");

		fail_5 = new JSpinner();
		add(fail_5, "cell 5 7");

		enable_6 = new JCheckBox("");
		// Data row 6 occupies grid row 8.
		add(enable_6, "cell 0 8");

		regType_6 = new JComboBox<String>();
		regType_6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Adjust the spinner ranges to suit the selected register type.
				int i = regType_6.getSelectedIndex();
				if (i == 0) { // coil
					module_6.setEnabled(false);
					module_6.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_6.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_6.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_6.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 1) { // do8
					module_6.setEnabled(true);
					module_6.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_6.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					num_6.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					fail_6.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 2) { // holding
					module_6.setEnabled(false);
					module_6.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_6.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_6.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_6.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				} else if (i == 3) { // ao4
					module_6.setEnabled(true);
					module_6.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_6.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					num_6.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					fail_6.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				}			
			}
		});
		regType_6.setModel(new DefaultComboBoxModel<String>(new String[] {"Coil", "DO8", "Holding", "AO4"}));
		add(regType_6, "cell 1 8,growx");

		module_6 = new JSpinner();
		module_6.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		module_6.setEnabled(false);
		add(module_6, "cell 2 8");

		start_6 = new JSpinner();
		add(start_6, "cell 3 8");

		num_6 = new JSpinner();
		add(num_6, "cell 4 8");

		fail_6 = new JSpinner();
		add(fail_6, "cell 5 8");

		enable_7 = new JCheckBox("");
		// Data row 7 occupies grid row 9.
		add(enable_7, "cell 0 9");

		regType_7 = new JComboBox<String>();
		regType_7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Adjust the spinner ranges to suit the selected register type.
				int i = regType_7.getSelectedIndex();
				if (i == 0) { // coil
					module_7.setEnabled(false);
					module_7.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_7.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_7.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_7.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 1) { // do8
					module_7.setEnabled(true);
					module_7.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_7.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					num_7.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					fail_7.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 2) { // holding
					module_7.setEnabled(false);
					module_7.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_7.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_7.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_7.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				} else if (i == 3) { // ao4
					module_7.setEnabled(true);
					module_7.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_7.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					num_7.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					fail_7.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				}			
			}
		});
		regType_7.setModel(new DefaultComboBoxModel<String>(new String[] {"Coil", "DO8", "Holding", "AO4"}));
		add(regType_7, "cell 1 9,growx");

		module_7 = new JSpinner();
		module_7.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		module_7.setEnabled(false);
		add(module_7, "cell 2 9");

		start_7 = new JSpinner();
		add(start_7, "cell 3 9");

		num_7 = new JSpinner();
		add(num_7, "cell 4 9");

		fail_7 = new JSpinner();
		add(fail_7, "cell 5 9");

		enable_8 = new JCheckBox("");
		// Last of the eight rows, on grid row 10, matching index 7 of the FailSafe arrays.
		add(enable_8, "cell 0 10");

		regType_8 = new JComboBox<String>();
		regType_8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Adjust the spinner ranges to suit the selected register type.
				int i = regType_8.getSelectedIndex();
				if (i == 0) { // coil
					module_8.setEnabled(false);
					module_8.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_8.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_8.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_8.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 1) { // do8
					module_8.setEnabled(true);
					module_8.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_8.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					num_8.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					fail_8.setModel(new SpinnerNumberModel(0, 0, 1, 1));
				} else if (i == 2) { // holding
					module_8.setEnabled(false);
					module_8.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_8.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					num_8.setModel(new SpinnerNumberModel(1, 1, 500, 1));
					fail_8.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				} else if (i == 3) { // ao4
					module_8.setEnabled(true);
					module_8.setModel(new SpinnerNumberModel(1, 1, 8, 1));
					start_8.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					num_8.setModel(new SpinnerNumberModel(1, 1, 4, 1));
					fail_8.setModel(new SpinnerNumberModel(0, 0, 32767 , 1));
				}			
			}
		});
		regType_8.setModel(new DefaultComboBoxModel<String>(new String[] {"Coil", "DO8", "Holding", "AO4"}));
		add(regType_8, "cell 1 10,growx");

		module_8 = new JSpinner();
		module_8.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		module_8.setEnabled(false);
		add(module_8, "cell 2 10");

		start_8 = new JSpinner();
		add(start_8, "cell 3 10");

		num_8 = new JSpinner();
		add(num_8, "cell 4 10");

		fail_8 = new JSpinner();
		add(fail_8, "cell 5 10");
	}

	/**
	 * Copies FailSafe into the widgets, reading indexes 0 to 7 of each array. Every FailSafe array
	 * therefore needs at least eight entries, or an ArrayIndexOutOfBoundsException stops the fill
	 * part way through.
	 */
	public void set() {

		// Autoboxed to Integer. SpinnerNumberModel stores it without checking it against the 1 to
		// 86400 bounds.
		timeout.setValue(FailSafe.timeout);
		
		// Must be -1, 0 or 1; any other index makes JComboBox throw IllegalArgumentException.
		msgType.setSelectedIndex(FailSafe.msgType);
		
		enable_1.setSelected(FailSafe.enable[0]);
		enable_2.setSelected(FailSafe.enable[1]);
		enable_3.setSelected(FailSafe.enable[2]);
		enable_4.setSelected(FailSafe.enable[3]);
		enable_5.setSelected(FailSafe.enable[4]);
		enable_6.setSelected(FailSafe.enable[5]);
		enable_7.setSelected(FailSafe.enable[6]);
		enable_8.setSelected(FailSafe.enable[7]);

		// Register types must be set before the spinner values. Selecting a type runs that row's
		// listener, which replaces the module, start, count and fail models with fresh ones at
		// their initial values, so values set earlier would be lost. Each index must be -1 to 3.
		regType_1.setSelectedIndex(FailSafe.regType[0]);
		regType_2.setSelectedIndex(FailSafe.regType[1]);
		regType_3.setSelectedIndex(FailSafe.regType[2]);
		regType_4.setSelectedIndex(FailSafe.regType[3]);
		regType_5.setSelectedIndex(FailSafe.regType[4]);
		regType_6.setSelectedIndex(FailSafe.regType[5]);
		regType_7.setSelectedIndex(FailSafe.regType[6]);
		regType_8.setSelectedIndex(FailSafe.regType[7]);
		
		// Each value lands in the model the register type just installed. For example, regType[0]
		// = 1 (DO8) followed by module[0] = 3 leaves row 1 on module 3 with its spinner enabled.
		module_1.setValue(FailSafe.module[0]);
		module_2.setValue(FailSafe.module[1]);
		module_3.setValue(FailSafe.module[2]);
		module_4.setValue(FailSafe.module[3]);
		module_5.setValue(FailSafe.module[4]);
		module_6.setValue(FailSafe.module[5]);
		module_7.setValue(FailSafe.module[6]);
		module_8.setValue(FailSafe.module[7]);		

		// Start values are applied after the type has chosen the 1 to 500, 1 to 8 or 1 to 4 range.
		start_1.setValue(FailSafe.startReg[0]);
		start_2.setValue(FailSafe.startReg[1]);
		start_3.setValue(FailSafe.startReg[2]);
		start_4.setValue(FailSafe.startReg[3]);
		start_5.setValue(FailSafe.startReg[4]);
		start_6.setValue(FailSafe.startReg[5]);
		start_7.setValue(FailSafe.startReg[6]);
		start_8.setValue(FailSafe.startReg[7]);

		num_1.setValue(FailSafe.numReg[0]);
		num_2.setValue(FailSafe.numReg[1]);
		num_3.setValue(FailSafe.numReg[2]);
		num_4.setValue(FailSafe.numReg[3]);
		num_5.setValue(FailSafe.numReg[4]);
		num_6.setValue(FailSafe.numReg[5]);
		num_7.setValue(FailSafe.numReg[6]);
		num_8.setValue(FailSafe.numReg[7]);

		// Fail values come last, after the type has chosen between the 0 to 1 and 0 to 32767
		// ranges.
		fail_1.setValue(FailSafe.value[0]);
		fail_2.setValue(FailSafe.value[1]);
		fail_3.setValue(FailSafe.value[2]);
		fail_4.setValue(FailSafe.value[3]);
		fail_5.setValue(FailSafe.value[4]);
		fail_6.setValue(FailSafe.value[5]);
		fail_7.setValue(FailSafe.value[6]);
		fail_8.setValue(FailSafe.value[7]);
	}

	/**
	 * Writes the widgets back into the same FailSafe fields that set() reads, using the same
	 * row-to-index mapping. Combo and checkbox state is copied first, because those widgets hold
	 * no uncommitted text.
	 */
	public void get() {
		FailSafe.msgType = msgType.getSelectedIndex();
		
		FailSafe.enable[0] = enable_1.isSelected();
		FailSafe.enable[1] = enable_2.isSelected();
		FailSafe.enable[2] = enable_3.isSelected();
		FailSafe.enable[3] = enable_4.isSelected();
		FailSafe.enable[4] = enable_5.isSelected();
		FailSafe.enable[5] = enable_6.isSelected();
		FailSafe.enable[6] = enable_7.isSelected();
		FailSafe.enable[7] = enable_8.isSelected();

		FailSafe.regType[0] = regType_1.getSelectedIndex();
		FailSafe.regType[1] = regType_2.getSelectedIndex();
		FailSafe.regType[2] = regType_3.getSelectedIndex();
		FailSafe.regType[3] = regType_4.getSelectedIndex();
		FailSafe.regType[4] = regType_5.getSelectedIndex();
		FailSafe.regType[5] = regType_6.getSelectedIndex();
		FailSafe.regType[6] = regType_7.getSelectedIndex();
		FailSafe.regType[7] = regType_8.getSelectedIndex();

		// commitEdit pushes any text still being typed in a spinner into its model; without it,
		// getValue would return the last committed value. All commits share one try block. The
		// first spinner whose text fails to parse ends the block, the exception is discarded, and
		// every spinner after it in this list keeps its previously committed value.
		try {
			timeout.commitEdit();
			
			module_1.commitEdit();
			module_2.commitEdit();
			module_3.commitEdit();
			module_4.commitEdit();
			module_5.commitEdit();
			module_6.commitEdit();
			module_7.commitEdit();
			module_8.commitEdit();

			module_1.commitEdit();
			start_1.commitEdit();
			start_2.commitEdit();
			start_3.commitEdit();
			start_4.commitEdit();
			start_5.commitEdit();
			start_6.commitEdit();
			start_7.commitEdit();
			start_8.commitEdit();

			num_1.commitEdit();
			num_2.commitEdit();
			num_3.commitEdit();
			num_4.commitEdit();
			num_5.commitEdit();
			num_6.commitEdit();
			num_7.commitEdit();
			num_8.commitEdit();

			fail_1.commitEdit();
			fail_2.commitEdit();
			fail_3.commitEdit();
			fail_4.commitEdit();
			fail_5.commitEdit();
			fail_6.commitEdit();
			fail_7.commitEdit();
			fail_8.commitEdit();

		}  catch (Exception e) {

		}

		// getValue returns Object, and the cast unboxes it as an Integer. That holds because every
		// model created in this class, including JSpinner's default one, is an integer
		// SpinnerNumberModel.
		FailSafe.timeout = (int) timeout.getValue();
		
		// Disabled module spinners for Coil and Holding rows still have a value, 1 unless set()
		// loaded another, and it is stored all the same.
		FailSafe.module[0] = (int) module_1.getValue();
		FailSafe.module[1] = (int) module_2.getValue();
		FailSafe.module[2] = (int) module_3.getValue();
		FailSafe.module[3] = (int) module_4.getValue();
		FailSafe.module[4] = (int) module_5.getValue();
		FailSafe.module[5] = (int) module_6.getValue();
		FailSafe.module[6] = (int) module_7.getValue();
		FailSafe.module[7] = (int) module_8.getValue();

		FailSafe.startReg[0] = (int) start_1.getValue();
		FailSafe.startReg[1] = (int) start_2.getValue();
		FailSafe.startReg[2] = (int) start_3.getValue();
		FailSafe.startReg[3] = (int) start_4.getValue();
		FailSafe.startReg[4] = (int) start_5.getValue();
		FailSafe.startReg[5] = (int) start_6.getValue();
		FailSafe.startReg[6] = (int) start_7.getValue();
		FailSafe.startReg[7] = (int) start_8.getValue();

		FailSafe.numReg[0] = (int) num_1.getValue();
		FailSafe.numReg[1] = (int) num_2.getValue();
		FailSafe.numReg[2] = (int) num_3.getValue();
		FailSafe.numReg[3] = (int) num_4.getValue();
		FailSafe.numReg[4] = (int) num_5.getValue();
		FailSafe.numReg[5] = (int) num_6.getValue();
		FailSafe.numReg[6] = (int) num_7.getValue();
		FailSafe.numReg[7] = (int) num_8.getValue();

		// Row N's fail value goes to index N-1, the same mapping set() reads from, so each value
		// returns to the row it came from.
		FailSafe.value[0] = (int) fail_1.getValue();
		FailSafe.value[1] = (int) fail_2.getValue();
		FailSafe.value[2] = (int) fail_3.getValue();
		FailSafe.value[3] = (int) fail_4.getValue();
		FailSafe.value[4] = (int) fail_5.getValue();
		FailSafe.value[5] = (int) fail_6.getValue();
		FailSafe.value[6] = (int) fail_7.getValue();
		FailSafe.value[7] = (int) fail_8.getValue();	

	}	
	
}
