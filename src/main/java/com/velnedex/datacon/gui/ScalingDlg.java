/*
 * Shows a modal dialog that edits a list of Scaling entries as table rows of point name, source
 * format, destination format and fail safe value, with a card panel below that shows
 * ScalingFpPanel or an empty card for the selected row. All edits go to scalingTable, a list of
 * copies that is also handed to ScalingFpPanel, so handlers clear and refill it in place. All
 * merges the rows into one multi-register row and Individual splits that row into one row per
 * register. OK validates every fail safe value and only then writes the rows into the caller's
 * list; Cancel leaves that list untouched.
 */
package com.velnedex.datacon.gui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.ArrayUtils;

public class ScalingDlg extends JDialog {
	private static final long serialVersionUID = 4911400930133639798L;
	private ScalingTableModel model;
	private JTable jTable;
	private JScrollPane topPanel;
	private JPanel middlePanel;
	private ScalingFpPanel scalingPanel;
	private CardLayout cl_middlePanel;
	
	/**
	 * Working rows edited by the table and by scalingPanel; both hold this same list object, so it
	 * must never be reassigned.
	 */
	private ArrayList<Scaling> scalingTable;
	/**
	 * The caller's list; it is written only when OK passes validation.
	 */
	private ArrayList<Scaling> originalTable;
	
	/**
	 * The position of a name in this array is the code stored in Scaling.src and Scaling.dst, so
	 * code 8 is BIT and codes 2, 3, 6 and 7 are the floating point formats.
	 */
	public final static String[] dataFormat = {"16S", "16U", "16X2FP/IEEE", "16X2FP/MODICON", "32S", "32U", "32FP/IEEE", "32FP/MODICON", "BIT"};
	/**
	 * Choices offered in the Src or Dst combo box when the register length is 16, 32, or anything
	 * else (dataFormat1); the chosen strings are mapped back to codes through dataFormat.
	 */
	public final String dataFormat16[] = {"16S", "16U", "16X2FP/IEEE", "16X2FP/MODICON"};
	public final String dataFormat32[] = {"32S", "32U", "32FP/IEEE", "32FP/MODICON"};
	public final String dataFormat1[] = {"BIT"};
	
	/**
	 * The register lengths pick the combo box choices in addTable; the register numbers and
	 * lengths together build the single row made by Default.
	 */
	private int srcRegLen;
	private int dstRegLen;
	private int srcRegNum;
	private int dstRegNum;

	private JPanel nonePanel;

	private JButton btnOk;

	private JRadioButton btnIndividual;
	private JRadioButton btnAll;
	private final ButtonGroup btnGroup = new ButtonGroup();
	private SelectionListener listener;

	private JButton btnDefault;

	public ScalingDlg(ArrayList<Scaling> scalings, int srcNum, int srcLen, int dstNum, int dstLen) {
		super(DataconUI.frame, true);
		
		// With an empty list the constructor stops right after the superclass call, so no fields
		// or components are set up; the rest of the constructor, including addTable's selection of
		// row 0, needs at least one row.
		if (scalings.size() <= 0)
			return;

		// Keep copies for canceling without changing the originals
		originalTable = scalings;
		scalingTable = new ArrayList<Scaling>();
		for (Scaling scaling: scalings) {
			scalingTable.add(new Scaling(scaling));
		}
		
		srcRegLen = srcLen;
		dstRegLen = dstLen;
		srcRegNum = srcNum;
		dstRegNum = dstNum;
		
		setLocationByPlatform(true);
		setResizable(false);
		setTitle("Registers - Scaling and Fail Safe");
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass()
				.getClassLoader().getResource("logo.gif")));
		getContentPane().setLayout(new MigLayout());

		topPanel = new JScrollPane();
		getContentPane().add(topPanel, "cell 0 0 2 1,grow");
		
		middlePanel = new JPanel();
		middlePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		getContentPane().add(middlePanel, "flowy,cell 0 1 2 1,grow");
		cl_middlePanel = new CardLayout(0, 0);
		middlePanel.setLayout(cl_middlePanel);
		
		nonePanel = new JPanel();
		// scalingPanel gets the working list itself, so its set(i) indexes the same rows the table
		// shows.
		scalingPanel = new ScalingFpPanel(scalingTable);
		
		// The card names "None" and "Scaling" are the keys that displayScaling and addTable pass
		// to show().
		middlePanel.add(nonePanel, "None");
		middlePanel.add(scalingPanel, "Scaling");
		
		btnAll = new JRadioButton("All");
		btnAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Merges all rows into one: the selected row, or row 0 when nothing is selected,
				// is kept and its nreg becomes the old row count, while the other rows' settings
				// are dropped. For example, with four rows and row 2 selected, row 2 remains with
				// nreg 4 and is shown as "1:4".
				int n = scalingTable.size();
				if (n == 1)
					return;  // Already 'All'
				int i = Math.max(jTable.getSelectedRow(), 0);
				Scaling scaling = scalingTable.get(i);
				scaling.nreg = n;
				
				// The list is cleared and refilled rather than replaced, because scalingPanel
				// holds a reference to this same list.
				scalingTable.clear();
				scalingTable.add(scaling);
				
				addRows(scalingTable);
				jTable.setRowSelectionInterval(0, 0);
			}
		});
		btnAll.setToolTipText("<html>\r\nAll registers in one row.\r\n</html>");
		getContentPane().add(btnAll, "flowx,cell 0 2");
				
		btnIndividual = new JRadioButton("Individual");
		btnIndividual.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int n = scalingTable.size();
				if (n > 1)
					return;  // Already 'Individual'
				
				Scaling scaling = scalingTable.get(0);
				// Code 8 is BIT in either column; such a row cannot be split, so the radio
				// selection is put back to All and the reason goes to the status bar.
				if (scaling.src == 8 || scaling.dst == 8) {
					btnAll.setSelected(true);
					StatusBar.set(1, "Must be All for BIT format registers");
					return;					
				}

				n = scaling.nreg;
				if (n == 1)
					return;  // Already 1
				// nreg is set to 1 before the copies are made, so each new row is built from a
				// one-register entry; an entry with nreg 3 becomes three rows numbered 1, 2 and 3.
				scaling.nreg = 1;
				
				scalingTable.clear();
				for (int i=0; i<n; i++)
					scalingTable.add(new Scaling(scaling));
				
				addRows(scalingTable);
				jTable.setRowSelectionInterval(0, 0);
			}
		});
		btnIndividual.setToolTipText("<html>\r\nOne register per row.\r\n</html>");
		getContentPane().add(btnIndividual, "cell 0 2");
		
		btnGroup.add(btnAll);
		btnGroup.add(btnIndividual);

		// setSelected does not fire the action listeners, so no rows are merged or split here.
		if (scalingTable.size() > 1)
			btnIndividual.setSelected(true);
		else
			btnAll.setSelected(true);
		
		btnDefault = new JButton("Default");
		btnDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scalingTable.clear();
				// Replaces all rows with one new Scaling made from the register numbers and
				// lengths passed to the constructor, then refreshes the card for it.
				scalingTable.add(new Scaling(srcRegNum, srcRegLen, dstRegNum, dstRegLen));
				addRows(scalingTable);
				jTable.setRowSelectionInterval(0, 0);
				displayScaling();
			}
		});

		btnOk = new JButton("OK");
		btnOk.setToolTipText("<html>\r\nApply changes and exit.\r\n</html>");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// i counts rows from 1 so messages match the "#" column. The checks follow the Dst
				// code: BIT takes 0 or 1, 16S the short range, 16U 0 to 65535, 32S the int range
				// and 32U 0 to 4294967295, while float formats only need to parse. For example, a
				// 16U row holding "70000" stops here with a range message.
				int i = 0;
				try {
					for (Scaling scaling: scalingTable) {
						i++;
						if (scaling.dst == 8) {  // BIT
							int val = Integer.parseInt(scaling.failValue);
							if (val != 0 && val != 1)
								throw new Exception("Fail safe value in row "+i+" must be 0 or 1");
						} else if (scaling.dst == 0) {  // 16S
							int val = Integer.parseInt(scaling.failValue);
							if (val < Short.MIN_VALUE || val > Short.MAX_VALUE)
								throw new Exception("Fail safe value in row "+i+" must be "+Short.MIN_VALUE+" to "+Short.MAX_VALUE);
						} else if (scaling.dst == 1) {  // 16U
							int val = Integer.parseInt(scaling.failValue);
							if (val < 0 || val > 65535)
								throw new Exception("Fail safe value in row "+i+" must be 0 to "+65535);
						} else if (scaling.dst == 2 || scaling.dst == 3 || scaling.dst == 6 || scaling.dst == 7) {  // FP formats
							Float.parseFloat(scaling.failValue);
						} else if (scaling.dst == 4) {
							// Signed and unsigned 32-bit values are parsed as long so that values
							// past the int range can be range-checked instead of failing to parse.
							long val = Long.parseLong(scaling.failValue);
							if (val < Integer.MIN_VALUE || val > Integer.MAX_VALUE)
								throw new Exception("Fail safe value in row "+i+" must be "+Integer.MIN_VALUE+" to "+Integer.MAX_VALUE);
						} else if (scaling.dst == 5) {
							long val = Long.parseLong(scaling.failValue);
							if (val < 0 || val > 4294967295L)
								throw new Exception("Fail safe value in row "+i+" must be 0 to "+4294967295L);
						}
					}
				} catch (NumberFormatException e1) {
					// NumberFormatException is caught before the general Exception, so text that
					// does not parse gets this message while out-of-range values get their own;
					// either way the dialog stays open.
					StatusBar.set(1, "Fail safe value must be numeric and the same type as the Dst format");
					return;
				} catch (Exception e1) {
					StatusBar.set(1, e1.getMessage());
					return;
				}

				// Only copy the table when everything is ok. This will
				// allow the user to cancel and keep all original changes.
				originalTable.clear();
				// The caller's list is cleared and refilled in place, so whoever passed it in sees
				// the edited rows after the dialog closes; the entries added are new objects built
				// from the working rows.
				for (Scaling scaling: scalingTable) {
					originalTable.add(new Scaling(scaling));
				}
					
				dispose();
			}
		});
		getContentPane().add(btnOk, "flowx,cell 1 2,alignx right");
		
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.setToolTipText("<html>\r\nExit without applying changes.\r\n</html>");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closing without touching originalTable discards all edits, since they were made
				// only to the working copies.
				dispose();
			}
		});
		getContentPane().add(btnCancel, "cell 1 2,alignx right");
		
		btnDefault.setToolTipText("<html>\r\nSet parameters to default.\r\n</html>");
		getContentPane().add(btnDefault, "cell 1 2,alignx right");		
		
		// addTable uses topPanel, middlePanel and scalingPanel, so it must run after they are
		// created above.
		addTable();
		
		pack();
	}
	
	// Column 0 (#) is read-only, all others are editable
	class ScalingTableModel extends DefaultTableModel {
		private static final long serialVersionUID = -7559804493653209731L;

		public ScalingTableModel(Vector<String> columns) {
			super(columns, 0);
		}
		public boolean isCellEditable(int rowIndex, int mColIndex) {
			if (mColIndex == 0)
				return false;
			return true;
		}
		public ScalingTableModel() {
		}
		public Class<?> getColumnClass(int c) {
			return String.class;
		}
		/**
		 * Stores the cell value and then copies it into the Scaling at the same row index, so
		 * table row n and scalingTable entry n must stay aligned. addRows fills cells through this
		 * same method, so it also runs for programmatic writes, not only user edits.
		 */
		public void setValueAt(Object aValue, int row, int column) {
			super.setValueAt(aValue, row, column);
			try {
				Scaling scaling = scalingTable.get(row);
				if (column == 1) {
					scaling.pointName = (String)aValue;
				} else if (column == 2) {
					// The combo string is turned back into a format code by its position in
					// dataFormat; a string not in the array gives -1. displayScaling then
					// refreshes the card for the selected row.
					scaling.src = ArrayUtils.indexOf(ScalingDlg.dataFormat, aValue);
					displayScaling();
				} else if (column == 3) {
					scaling.dst = ArrayUtils.indexOf(ScalingDlg.dataFormat, aValue);
					displayScaling();
				} else if (column == 4) {
					// The value is stored even when it fails the checks below; a failure only
					// reports to the status bar, and the full check is repeated when OK is
					// pressed.
					scaling.failValue = (String)aValue;
					
					// Converts the 0-based row to the 1-based number used in messages.
					row++;
					
					if (scaling.dst == 8) {  // BIT
						int val = Integer.parseInt(scaling.failValue);
						if (val != 0 && val != 1)
							throw new Exception("Fail safe value in row "+row+" must be 0 or 1");
					} else if (scaling.dst == 0) {  // 16S
						int val = Integer.parseInt(scaling.failValue);
						if (val < Short.MIN_VALUE || val > Short.MAX_VALUE)
							throw new Exception("Fail safe value in row "+row+" must be "+Short.MIN_VALUE+" to "+Short.MAX_VALUE);
					} else if (scaling.dst == 1) {  // 16U
						int val = Integer.parseInt(scaling.failValue);
						if (val < 0 || val > 65535)
							throw new Exception("Fail safe value in row "+row+" must be 0 to "+65535);
					} else if (scaling.dst == 2 || scaling.dst == 3 || scaling.dst == 6 || scaling.dst == 7) {  // FP formats
						Float.parseFloat(scaling.failValue);
					} else if (scaling.dst == 4) {
						long val = Long.parseLong(scaling.failValue);
						if (val < Integer.MIN_VALUE || val > Integer.MAX_VALUE)
							throw new Exception("Fail safe value in row "+row+" must be "+Integer.MIN_VALUE+" to "+Integer.MAX_VALUE);
					} else if (scaling.dst == 5) {
						long val = Long.parseLong(scaling.failValue);
						if (val < 0 || val > 4294967295L)
							throw new Exception("Fail safe value in row "+row+" must be 0 to "+4294967295L);
					}
				}
				// A write that passes its checks clears any earlier message from the status bar.
				StatusBar.clear();
			} catch (NumberFormatException e1) {
				StatusBar.set(1, "Fail safe value must be numeric and the same type as the Dst format");
			} catch (Exception e1) {
				StatusBar.set(1, e1.getMessage());
			}
				
		}	
	}
	
	/**
	 * Reacts to row selection changes by updating the card for the newly selected row.
	 */
	public class SelectionListener implements ListSelectionListener {
		JTable table;

		// It is necessary to keep the table since it is not possible
		// to determine the table from the event's source
		SelectionListener(JTable table) {
			this.table = table;
		}

		public void valueChanged(ListSelectionEvent e) {
			// If row selection 
			if (e.getSource() == table.getSelectionModel()
					&& table.getRowSelectionAllowed()) {
				int i = table.getSelectedRow();
				if (i == -1)
					return;  // Nothing selected
				displayScaling();
			}
		}
	}
	
	/**
	 * Chooses the card for the selected row: when its getTransform() returns 1 the Scaling card is
	 * shown and scalingPanel is pointed at that row index, otherwise the empty card is shown.
	 * Nothing happens when no row is selected.
	 */
	private void displayScaling() {
		int i = jTable.getSelectedRow();
		if (i < 0)
			return;
		
		if (scalingTable.get(i).getTransform() == 1) {
			cl_middlePanel.show(middlePanel, "Scaling");
			scalingPanel.set(i);
		} else {
			cl_middlePanel.show(middlePanel, "None");
		}
	}

	/**
	 * Builds the table model from the working rows, creates the JTable with header tool tips,
	 * installs combo box editors for the Src and Dst columns, selects row 0 and shows the matching
	 * card.
	 */
	private void addTable() {
		
		Vector<String> columns = new Vector<String>();
		columns.add("#");
		columns.add("Point Name");
		columns.add("Src");
		columns.add("Dst");
		columns.add("Fail Safe Value");
		
		// Tool tips for the column headings
		final String[] columnToolTips = {
				"<html>Modbus register number. If more than one register<br> the number of registers follows the colon.</html>", 
				"Name of the point",
				"Source register format",
				"Destination register format",
				"Fail safe value"
				};		

		model = new ScalingTableModel(columns);
		addRows(scalingTable);
		
		jTable = new JTable(model) {
			private static final long serialVersionUID = -1826119666124562417L;

			protected JTableHeader createDefaultTableHeader()
			{
				return new JTableHeader(columnModel)
				{
					private static final long serialVersionUID = -3773043443985989493L;

					public String getToolTipText(MouseEvent e)
					{
						Point p = e.getPoint();
						// getModelIndex maps the view column back to the model column, so each
						// tool tip stays with its column if columns are dragged into another
						// order.
						int index = columnModel.getColumnIndexAtX(p.x);
						int realIndex = columnModel.getColumn(index).getModelIndex();
						return columnToolTips[realIndex];
					}
				};
			}
		};
		listener = new ScalingDlg.SelectionListener(jTable);
		jTable.getSelectionModel().addListSelectionListener(listener);
		// With this property the table stops editing when it loses focus, so a value typed into a
		// cell goes through setValueAt before, for example, OK is pressed.
		jTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		
		// Create JComboBox
		JComboBox<String> src = new JComboBox<String>();
		// A length of 16 or 32 picks that word size; any other length offers only BIT.
		if (srcRegLen == 16)
			src.setModel(new DefaultComboBoxModel<String>(dataFormat16));
		else if (srcRegLen == 32)
			src.setModel(new DefaultComboBoxModel<String>(dataFormat32));
		else
			src.setModel(new DefaultComboBoxModel<String>(dataFormat1));
		src.setSelectedIndex(0);
		src.setEditable(false);

		// Create model with JComboBox
		DefaultCellEditor editor = new DefaultCellEditor(src);

		// Set editor of column
		TableColumnModel tcm = jTable.getColumnModel();
		// Column 2 is Src; the chosen string reaches the Scaling through
		// ScalingTableModel.setValueAt.
		tcm.getColumn(2).setCellEditor(editor);

		// Create JComboBox
		JComboBox<String> dst = new JComboBox<String>();
		if (dstRegLen == 16)
			dst.setModel(new DefaultComboBoxModel<String>(dataFormat16));
		else if (dstRegLen == 32)
			dst.setModel(new DefaultComboBoxModel<String>(dataFormat32));
		else
			dst.setModel(new DefaultComboBoxModel<String>(dataFormat1));
		dst.setSelectedIndex(0);
		dst.setEditable(false);

		// Create model with JComboBox
		DefaultCellEditor dstEditor = new DefaultCellEditor(dst);

		// Set editor of column
		TableColumnModel dstTcm = jTable.getColumnModel();
		dstTcm.getColumn(3).setCellEditor(dstEditor);

		// Remove the table border
        jTable.setBorder(null);
        
        
		// Put in sizes
        TableColumn column = null;
		// One width per column, in the order of the five column names.
		int[] width = { 60, 300, 120, 120, 85  };
		for (int i = 0; i < width.length; i++) {
			column = jTable.getColumnModel().getColumn(i);
			column.setPreferredWidth(width[i]);
		}

		jTable.setColumnSelectionAllowed(false);
		jTable.setRowSelectionAllowed(true);
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Row 0 must exist here; the constructor has already returned on an empty list.
		jTable.setRowSelectionInterval(0, 0);  // Select row 0
		topPanel.add(jTable);
		// setViewportView is what places the table in the scroll pane's viewport.
		topPanel.setViewportView(jTable);
		
		// Makes the same card choice as displayScaling, directly for row 0.
		if (scalingTable.get(0).getTransform() == 1) {
			scalingPanel.set(0);
			cl_middlePanel.show(middlePanel, "Scaling");
		} else {
			cl_middlePanel.show(middlePanel, "None");
		}
		
	}

	/**
	 * Resizes the model to one row per entry and writes each cell through setValueAt. The "#" cell
	 * is the 1-based row number, followed by a colon and nreg when nreg is not 1, so a first row
	 * with nreg 8 reads "1:8". src and dst must be valid dataFormat indexes, 0 to 8.
	 */
	public void addRows(ArrayList<Scaling> scalingTable) {
		
		model.setRowCount(scalingTable.size());
		
		int j = 0;
		for (Scaling scaling: scalingTable) {
			
			if (scaling.nreg == 1)
				model.setValueAt(String.valueOf(j+1), j, 0);
			else
				model.setValueAt(String.valueOf(j+1)+":"+String.valueOf(scaling.nreg), j, 0);
			model.setValueAt(scaling.pointName, j, 1);
			model.setValueAt(dataFormat[scaling.src], j, 2);
			model.setValueAt(dataFormat[scaling.dst], j, 3);
			model.setValueAt(scaling.failValue, j, 4);
			j++;
		}
	}
	
}
