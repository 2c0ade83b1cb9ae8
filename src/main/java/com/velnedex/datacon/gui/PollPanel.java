/*
 * Shows the polls of Config.pollTable in a read-only table and edits the selected one in a field
 * editor made of the poll fields and two EndPointPanels. The group selector sets the table mode
 * through Config.pollTable.setMode, and reload rebuilds every row from Config.pollTable.get(i), so
 * table row i is always poll i of the current mode. Selecting a row or pressing Cancel copies the
 * stored poll into the fields through setFields, with loading set so that the copy is not counted
 * as an edit; any later user change sets dirty through the shared EditListener. OK runs apply,
 * which builds a fresh Poll from the fields, validates it, keeps the old poll's scaling, alarm and
 * pause where they still fit, stores it and reloads. Add, Insert and Delete change
 * Config.pollTable directly and then reload, which also clears dirty.
 */
package com.velnedex.datacon.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * The polls of Config.pollTable, one table row per poll, and an editor for the selected poll. The
 * editor's changes reach the table only through OK; until OK or Cancel the panel is dirty and
 * Config.validate() refuses to pass.
 */
public class PollPanel extends JPanel
{
	private static final long serialVersionUID = -5226618140906418093L;

	public final String panelName = "Polls";

	/**
	 * Its selected index is passed to Config.pollTable.setMode by set().
	 */
	private JComboBox<String> cmbxGroup;
	private JTable table;
	/**
	 * Rebuilt as a whole by reload. No sorter is installed, so a selected view row is also the
	 * index passed to Config.pollTable.get.
	 */
	private PollTableModel model;
	private JSpinner group;
	private JCheckBox enable;
	private JTextField comment;
	private JSpinner fsPolls;
	private JCheckBox interleave;
	private JCheckBox fastScan;
	private JCheckBox fsEnable;
	/**
	 * Source end of the edited poll, built with isSrc true.
	 */
	private EndPointPanel src;
	/**
	 * Destination end of the edited poll, built with isSrc false.
	 */
	private EndPointPanel dst;

	/**
	 * True while the editor holds changes that OK has not applied and Cancel has not dropped.
	 */
	private boolean dirty;
	/**
	 * True while the editor is filled from a poll, so that filling it does not count as an edit.
	 */
	private boolean loading;
	/**
	 * One instance is shared by every editor field, including those of both EndPointPanels. Field
	 * initializers run before the constructor body, so it already exists when the EndPointPanel
	 * constructors register it.
	 */
	private EditListener editListener = new EditListener();

	public PollPanel()
	{
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent e)
			{
				// Each time the panel is shown, the shared Help button is pointed at the "polls"
				// topic.
				DataconUI.hb.enableHelpOnButton(DataconUI.btnHelp, "polls", null);
			}
		});
		setLayout(new MigLayout());

		JLabel lblGroups = new JLabel("Show");
		lblGroups.setToolTipText("<html>\r\nShow the polls of all groups or of one group.\r\n</html>");
		add(lblGroups, "flowx,cell 0 0");

		cmbxGroup = new JComboBox<String>();
		// The selected index is the poll table mode: 0 all groups, 1 to 3 that group only.
		cmbxGroup.setModel(new DefaultComboBoxModel<String>(new String[] {"All Groups", "Group 1", "Group 2", "Group 3"}));
		// The listener is added only after the model is set, so setting the model cannot call
		// set() while model and table are still null.
		cmbxGroup.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				set();
			}
		});
		add(cmbxGroup, "cell 0 0");

		JButton btnAdd = new JButton("Add");
		btnAdd.setToolTipText("<html>\r\nAdd a poll at the end of the group shown,<br>\r\nor of group 1 when all groups are shown.\r\n</html>");
		btnAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Poll poll = new Poll();
				// Mode 0 (all groups) gives group 1 through the max, and mode 2 gives group 2, so
				// the new poll lands in the group being shown.
				poll.group = Math.max(Config.pollTable.getMode(), 1);
				try
				{
					// append returns the row of the new poll, which reload then selects and loads
					// into the editor. On an exception nothing is reloaded and its message goes to
					// status bar slot 1.
					int row = Config.pollTable.append(poll);
					reload(row);
				}
				catch (Exception e1)
				{
					StatusBar.set(1, e1.getMessage());
				}
			}
		});
		add(btnAdd, "cell 0 0,gapleft 20");

		JButton btnInsert = new JButton("Insert");
		btnInsert.setToolTipText("<html>\r\nInsert a poll before the selected poll, in its group.\r\n</html>");
		btnInsert.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int row = table.getSelectedRow();
				if (row < 0)
				{
					return;
				}
				Poll poll = new Poll();
				// The new poll takes the group of the selected one, so inserting before that row
				// keeps it inside the same group; reload(row) then selects the new poll, which now
				// sits at row.
				poll.group = Config.pollTable.get(row).group;
				try
				{
					Config.pollTable.insert(poll, row);
					reload(row);
				}
				catch (Exception e1)
				{
					StatusBar.set(1, e1.getMessage());
				}
			}
		});
		add(btnInsert, "cell 0 0");

		JButton btnDelete = new JButton("Delete");
		btnDelete.setToolTipText("<html>\r\nDelete the selected poll.\r\n</html>");
		btnDelete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int row = table.getSelectedRow();
				if (row < 0)
				{
					return;
				}
				Config.pollTable.remove(row);
				// Keeps the same row selected, or the last row when the deleted poll was last. For
				// example, deleting row 2 of 3 leaves 2 rows and selects min(2, 1) = 1. Deleting
				// the only row gives -1, so nothing is selected.
				reload(Math.min(row, Config.pollTable.size() - 1));
			}
		});
		add(btnDelete, "cell 0 0");

		model = new PollTableModel();
		table = new JTable(model);
		// With single selection, getSelectedRow always names the one poll the editor belongs to.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Events still in progress are skipped, so the fields are filled once per
				// completed selection change.
				if (e.getValueIsAdjusting())
				{
					return;
				}
				// Choosing another poll drops edits not yet applied.
				int row = table.getSelectedRow();
				// When the selection is cleared, for example while reload empties the model, the
				// fields keep their last values but are no longer dirty.
				if (row >= 0)
				{
					setFields(Config.pollTable.get(row));
				}
				dirty = false;
			}
		});
		// Eleven widths, one for each column of PollTableModel, in the same order.
		int[] width = {45, 30, 45, 110, 130, 110, 160, 65, 65, 45, 65};
		for (int i = 0; i < width.length; i++)
		{
			table.getColumnModel().getColumn(i).setPreferredWidth(width[i]);
		}
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(760, 150));
		add(scrollPane, "cell 0 1,grow");

		JPanel pollPanel = new JPanel();
		pollPanel.setBorder(new TitledBorder(null, "Poll", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		pollPanel.setLayout(new MigLayout());
		add(pollPanel, "cell 0 2,growx");

		JLabel lblGroup = new JLabel("Group");
		lblGroup.setToolTipText("Poll group, 1 to 3. Each group holds at most 32 polls.");
		pollPanel.add(lblGroup, "cell 0 0");
		group = new JSpinner();
		// Range 1 to 3, matching the groups the selector offers.
		group.setModel(new SpinnerNumberModel(1, 1, 3, 1));
		pollPanel.add(group, "cell 1 0");

		enable = new JCheckBox("Enable");
		enable.setToolTipText("If checked the poll is run.");
		pollPanel.add(enable, "cell 2 0");

		interleave = new JCheckBox("Interleave");
		interleave.setToolTipText("If checked the poll is interleaved with the fast scan polls.");
		pollPanel.add(interleave, "cell 3 0");

		fastScan = new JCheckBox("Fast Scan");
		fastScan.setToolTipText("If checked the poll is a fast scan poll.");
		pollPanel.add(fastScan, "cell 4 0");

		fsEnable = new JCheckBox("FS Enable");
		fsEnable.setToolTipText("If checked fast scanning is enabled for the poll.");
		pollPanel.add(fsEnable, "cell 5 0");

		JLabel lblFsPolls = new JLabel("FS Polls");
		lblFsPolls.setToolTipText("Number of fast scan polls.");
		pollPanel.add(lblFsPolls, "cell 6 0");
		fsPolls = new JSpinner();
		// Fast scan poll count, 1 to 255.
		fsPolls.setModel(new SpinnerNumberModel(1, 1, 255, 1));
		pollPanel.add(fsPolls, "cell 7 0");

		JLabel lblComment = new JLabel("Comment");
		lblComment.setToolTipText("Descriptive comment.");
		pollPanel.add(lblComment, "cell 0 1");
		comment = new JTextField(40);
		pollPanel.add(comment, "cell 1 1 7 1,growx");

		src = new EndPointPanel("Src", true);
		add(src, "flowx,cell 0 3,growx");
		dst = new EndPointPanel("Dst", false);
		add(dst, "cell 0 3,growx");

		JButton btnScaling = new JButton("Scaling");
		btnScaling.setToolTipText("<html>\r\nScaling and fail safe values of the selected poll's registers.\r\n</html>");
		btnScaling.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int row = table.getSelectedRow();
				if (row < 0)
				{
					return;
				}
				// The dialog edits the applied poll's own scaling list; its OK writes the rows back.
				Poll poll = Config.pollTable.get(row);
				// Uses the register counts and lengths of the stored poll, not the editor's, so
				// register changes still pending in the editor reach this dialog only after OK.
				ScalingDlg dialog = new ScalingDlg(poll.scalingTable, poll.src.numReg, poll.src.regLen,
						poll.dst.numReg, poll.dst.regLen);
				dialog.setLocation(50 + DataconUI.frame.getLocation().x, 50 + DataconUI.frame.getLocation().y);
				dialog.setVisible(true);
			}
		});
		// flowx puts Scaling, OK and Cancel side by side in one cell, aligned right.
		add(btnScaling, "flowx,cell 0 4,alignx right");

		JButton btnOk = new JButton("OK");
		btnOk.setToolTipText("Apply the changes to the selected poll.");
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				apply();
			}
		});
		add(btnOk, "cell 0 4");

		JButton btnCancel = new JButton("Cancel");
		btnCancel.setToolTipText("Drop the changes to the selected poll.");
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Refills the fields from the stored poll. With no row selected, Cancel only
				// clears dirty.
				int row = table.getSelectedRow();
				if (row >= 0)
				{
					setFields(Config.pollTable.get(row));
				}
				dirty = false;
			}
		});
		add(btnCancel, "cell 0 4");

		// Registered only after every field has its initial value and model, so building the panel
		// never reaches edited().
		group.addChangeListener(editListener);
		fsPolls.addChangeListener(editListener);
		enable.addActionListener(editListener);
		interleave.addActionListener(editListener);
		fastScan.addActionListener(editListener);
		fsEnable.addActionListener(editListener);
		comment.getDocument().addDocumentListener(editListener);
	}

	/**
	 * Reloads the table from Config.pollTable, which Config.setToDefault() replaces, in the mode
	 * the group selector shows. Pending edits are dropped.
	 */
	public void set()
	{
		// Index 0 shows all groups and 1 to 3 show a single group. reload(-1) then leaves no poll
		// selected.
		Config.pollTable.setMode(cmbxGroup.getSelectedIndex());
		reload(-1);
	}

	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * Fills the table from Config.pollTable and selects row, or nothing when row is -1.
	 */
	private void reload(int row)
	{
		// Emptying the model clears the selection, and the selection listener then sees row -1 and
		// clears dirty.
		model.setRowCount(0);
		for (int i = 0; i < Config.pollTable.size(); i++)
		{
			model.addRow(Config.pollTable.get(i).getRow());
		}
		if (row >= 0)
		{
			// Setting the selection fires the selection listener, which copies this poll into the
			// editor.
			table.setRowSelectionInterval(row, row);
		}
		// Cleared here as well, since reload(-1) selects nothing and the listener may not fire.
		dirty = false;
	}

	/**
	 * Applies the editor to the selected poll. Nothing changes when the poll does not validate or
	 * a new group is full.
	 */
	private void apply()
	{
		int row = table.getSelectedRow();
		if (row < 0)
		{
			return;
		}
		Poll old = Config.pollTable.get(row);
		// A fresh Poll is filled, so the stored poll stays untouched until the table accepts the
		// replacement.
		Poll poll = new Poll();
		try
		{
			// An exception from reading the fields or from validate() is reported on the status
			// bar, and nothing is stored.
			getFields(poll);
			poll.validate();
		}
		catch (Exception e)
		{
			StatusBar.set(1, e.getMessage());
			return;
		}
		// A new register layout makes the old scaling table meaningless, so it goes back to one
		// to one.
		if (poll.hasScalingChanged(old))
		{
			poll.setScaling();
		}
		else
		{
			poll.setScaling(old.scalingTable);
		}
		// Alarm and pause have no editor fields, so they are carried over from the stored poll.
		poll.alarm = old.alarm;
		poll.pause = old.pause;
		try
		{
			if (poll.group == old.group)
			{
				// Same group: the poll is replaced where it stands.
				Config.pollTable.set(poll, row);
			}
			else
			{
				// Appended first, so a full group leaves the poll where it was.
				Config.pollTable.append(poll);
				// The old poll is found again by its group and id rather than by row, because the
				// table has changed since the append.
				Config.pollTable.remove(Config.pollTable.getRowIndex(old.group, old.id));
			}
		}
		catch (Exception e)
		{
			StatusBar.set(1, e.getMessage());
			return;
		}
		StatusBar.clear();
		// Reselects the applied poll by its group and id, which finds it in its new group after a
		// move.
		reload(Config.pollTable.getRowIndex(poll.group, poll.id));
	}

	private void setFields(Poll poll)
	{
		// Every setter below fires the EditListener. loading keeps those calls from setting dirty.
		loading = true;
		group.setValue(poll.group);
		enable.setSelected(poll.enable);
		comment.setText(poll.comment);
		fsPolls.setValue(poll.fsPolls);
		interleave.setSelected(poll.interleave);
		fastScan.setSelected(poll.fastScan);
		fsEnable.setSelected(poll.fsEnable);
		// The EndPointPanel setters run under the same loading flag, since their fields share the
		// listener.
		src.set(poll.src);
		dst.set(poll.dst);
		loading = false;
	}

	private void getFields(Poll poll) throws Exception
	{
		try
		{
			// commitEdit turns text typed into a spinner into its value. A ParseException is
			// ignored, so text that does not parse leaves the last valid value in place.
			group.commitEdit();
			fsPolls.commitEdit();
		}
		catch (ParseException e) {}
		// Both spinner models were built with int arguments, so their values are Integers.
		poll.group = (Integer) group.getValue();
		poll.enable = enable.isSelected();
		poll.comment = comment.getText();
		poll.fsPolls = (Integer) fsPolls.getValue();
		poll.interleave = interleave.isSelected();
		poll.fastScan = fastScan.isSelected();
		poll.fsEnable = fsEnable.isSelected();
		src.get(poll.src);
		dst.get(poll.dst);
	}

	/**
	 * Marks the editor dirty when the user changes a field of the selected poll.
	 */
	class EditListener implements ActionListener, ChangeListener, DocumentListener
	{
		private void edited()
		{
			// Changes made while no poll is selected, or while setFields is loading one, do not
			// make the panel dirty.
			if (!loading && table.getSelectedRow() >= 0)
			{
				dirty = true;
			}
		}

		public void actionPerformed(ActionEvent e)
		{
			edited();
		}

		public void stateChanged(ChangeEvent e)
		{
			edited();
		}

		/**
		 * Each typed or deleted character in the comment or IP address counts as an edit.
		 */
		public void insertUpdate(DocumentEvent e)
		{
			edited();
		}

		public void removeUpdate(DocumentEvent e)
		{
			edited();
		}

		public void changedUpdate(DocumentEvent e)
		{
			edited();
		}
	}

	/**
	 * Editor of one end of a poll: the src, which is read from, or the dst, which is written to.
	 */
	class EndPointPanel extends JPanel
	{
		private static final long serialVersionUID = 4203950412763329384L;

		/**
		 * Chooses which list of register type names fills regType, and which lookup get() uses to
		 * turn the chosen name back into a code.
		 */
		private boolean isSrc;
		private JComboBox<String> port;
		private JSpinner rtuId;
		private JTextField ipAddress;
		private JSpinner ipPort;
		private JComboBox<String> protocol;
		private JComboBox<String> regType;
		private JSpinner module;
		private JComboBox<String> regLen;
		private JSpinner startReg;
		private JSpinner numReg;

		EndPointPanel(String title, boolean isSrc)
		{
			this.isSrc = isSrc;
			setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
			setLayout(new MigLayout());

			JLabel lblPort = new JLabel("Port");
			lblPort.setToolTipText("<html>\r\nCOM port, ETH for Modbus IP, or INTERNAL for the<br>\r\ninternal registers.\r\n</html>");
			add(lblPort, "cell 0 0");
			// The selected index is stored as endPoint.port and restored with setSelectedIndex, so
			// the order of Config.port is the port numbering.
			port = new JComboBox<String>(Config.port);
			add(port, "cell 1 0,growx");

			JLabel lblRtuId = new JLabel("RTU ID");
			lblRtuId.setToolTipText("Modbus address.");
			add(lblRtuId, "cell 0 1");
			rtuId = new JSpinner();
			// Modbus address, 0 to 255.
			rtuId.setModel(new SpinnerNumberModel(1, 0, 255, 1));
			add(rtuId, "cell 1 1");

			JLabel lblIpAddress = new JLabel("IP Address");
			lblIpAddress.setToolTipText("IP address when the port is ETH.");
			add(lblIpAddress, "cell 0 2");
			ipAddress = new JTextField(12);
			add(ipAddress, "cell 1 2,growx");

			JLabel lblIpPort = new JLabel("IP Port");
			lblIpPort.setToolTipText("IP port when the port is ETH.");
			add(lblIpPort, "cell 0 3");
			ipPort = new JSpinner();
			// IP port, 0 to 65535.
			ipPort.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
			add(ipPort, "cell 1 3");

			JLabel lblProtocol = new JLabel("Protocol");
			lblProtocol.setToolTipText("Modbus IP protocol when the port is ETH.");
			add(lblProtocol, "cell 0 4");
			// Stored by index: TCP 0, UDP 1, MTCP 2.
			protocol = new JComboBox<String>(new String[] {"TCP", "UDP", "MTCP"});
			add(protocol, "cell 1 4,growx");

			JLabel lblRegType = new JLabel("Reg Type");
			lblRegType.setToolTipText("<html>\r\nType of registers.  DI8, DO8, AI4 and AO4 are<br>\r\nI/O bus modules, addressed by module and point.\r\n</html>");
			add(lblRegType, "cell 2 0");
			regType = new JComboBox<String>();
			// Item i is the name of register type i, since set() selects by endPoint.regType as an
			// index while get() converts back by name.
			for (int i = 0; i < 8; i++)
			{
				regType.addItem(isSrc ? Poll.getSrcRegType(i) : Poll.getDstRegType(i));
			}
			add(regType, "cell 3 0,growx");

			JLabel lblModule = new JLabel("Module");
			lblModule.setToolTipText("I/O bus module number.");
			add(lblModule, "cell 2 1");
			module = new JSpinner();
			// Module number, 1 to 8.
			module.setModel(new SpinnerNumberModel(1, 1, 8, 1));
			add(module, "cell 3 1");

			JLabel lblRegLen = new JLabel("Reg Length");
			lblRegLen.setToolTipText("Register length in bits.");
			add(lblRegLen, "cell 2 2");
			// set() selects by String.valueOf(regLen). A length other than 1, 16 or 32 matches no
			// item, so the previous choice stays selected.
			regLen = new JComboBox<String>(new String[] {"1", "16", "32"});
			add(regLen, "cell 3 2,growx");

			JLabel lblStartReg = new JLabel("Start Reg/Pnt");
			lblStartReg.setToolTipText("<html>\r\nRegister number.   For I/O bus this is<br>\r\nthe start point within a module.\r\n</html>");
			add(lblStartReg, "cell 2 3");
			startReg = new JSpinner();
			startReg.setModel(new SpinnerNumberModel(1, 1, 65535, 1));
			add(startReg, "cell 3 3");

			JLabel lblNumReg = new JLabel("Num Reg/Pnt");
			lblNumReg.setToolTipText("<html>\r\nNumber of registers.   For I/O bus this is<br>\r\nthe number of points.\r\n</html>");
			add(lblNumReg, "cell 2 4");
			numReg = new JSpinner();
			numReg.setModel(new SpinnerNumberModel(1, 1, 65535, 1));
			add(numReg, "cell 3 4");

			// Every field of this end feeds the panel's shared EditListener, so edits here mark
			// the poll dirty too.
			port.addActionListener(editListener);
			protocol.addActionListener(editListener);
			regType.addActionListener(editListener);
			regLen.addActionListener(editListener);
			ipAddress.getDocument().addDocumentListener(editListener);
			rtuId.addChangeListener(editListener);
			ipPort.addChangeListener(editListener);
			module.addChangeListener(editListener);
			startReg.addChangeListener(editListener);
			numReg.addChangeListener(editListener);
		}

		void set(Poll.EndPoint endPoint)
		{
			port.setSelectedIndex(endPoint.port);
			rtuId.setValue(endPoint.rtuId);
			// getHostAddress gives the address in its numeric text form.
			ipAddress.setText(endPoint.ipAddress.getHostAddress());
			ipPort.setValue(endPoint.ipPort);
			protocol.setSelectedIndex(endPoint.protocol);
			regType.setSelectedIndex(endPoint.regType);
			module.setValue(endPoint.module);
			regLen.setSelectedItem(String.valueOf(endPoint.regLen));
			startReg.setValue(endPoint.startReg);
			numReg.setValue(endPoint.numReg);
		}

		void get(Poll.EndPoint endPoint) throws Exception
		{
			try
			{
				rtuId.commitEdit();
				ipPort.commitEdit();
				module.commitEdit();
				startReg.commitEdit();
				numReg.commitEdit();
			}
			catch (ParseException e) {}
			endPoint.port = port.getSelectedIndex();
			endPoint.rtuId = (Integer) rtuId.getValue();
			// The trimmed text is converted through IpAddress. Any exception passes up through
			// getFields to apply, which reports it and stores nothing.
			endPoint.ipAddress = new IpAddress(ipAddress.getText().trim()).getInetAddress();
			endPoint.ipPort = (Integer) ipPort.getValue();
			endPoint.protocol = protocol.getSelectedIndex();
			String type = (String) regType.getSelectedItem();
			// The type is converted back by its displayed name rather than by its index.
			endPoint.regType = isSrc ? Poll.getSrcRegType(type) : Poll.getDstRegType(type);
			endPoint.module = (Integer) module.getValue();
			// Items are "1", "16" and "32", so parseInt yields the bit length directly.
			endPoint.regLen = Integer.parseInt((String) regLen.getSelectedItem());
			endPoint.startReg = (Integer) startReg.getValue();
			endPoint.numReg = (Integer) numReg.getValue();
		}
	}

	/**
	 * Read-only rows from Poll.getRow(), whose element order is the column order.
	 */
	class PollTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = -2936437719604839251L;

		PollTableModel()
		{
			super(new Vector<String>(Arrays.asList("Group", "ID", "Enable", "Src Port", "Src Registers",
					"Dst Port", "Dst Registers", "Interleave", "Fast Scan", "Pause", "FS Enable")), 0);
		}

		/**
		 * No cell can be edited, so every change goes through the editor and OK.
		 */
		public boolean isCellEditable(int rowIndex, int mColIndex)
		{
			return false;
		}

		/**
		 * Column 0 (Group) and column 1 (ID) are Integers. Column 2 (Enable) and columns 7 to 10
		 * (Interleave, Fast Scan, Pause, FS Enable) are Booleans. Columns 3 to 6 (the ports and
		 * registers) are Strings.
		 */
		public Class<?> getColumnClass(int c)
		{
			// The flags show as check boxes.
			if (c == 2 || c >= 7)
			{
				return Boolean.class;
			}
			return c < 2 ? Integer.class : String.class;
		}
	}
}
