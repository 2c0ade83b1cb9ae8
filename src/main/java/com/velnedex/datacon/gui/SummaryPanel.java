/*
 * Shows a read-only table of configured connections, grouped by COM port. set() reads the static
 * configuration of ModbusIp, SerialMux, MbusSerSlave and Config.pollTable into SummaryEntry
 * objects and sorts them. It then lays them out as one block of rows for each port 0 to 4 and
 * replaces the scroll pane's view with a new table whose header gives each column a tooltip. The
 * constructor only creates an empty scroll pane, so set() must run before anything appears.
 */
package com.velnedex.datacon.gui;

import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import net.miginfocom.swing.MigLayout;

public class SummaryPanel extends JPanel
{
	private static final long serialVersionUID = -6163103088424776770L;

	public final String panelName = "Connections";

	private JScrollPane scrollPane;
	private JTable table;

	public SummaryPanel()
	{
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent e)
			{
				DataconUI.hb.enableHelpOnButton(DataconUI.btnHelp, "connections", null);
			}
		});
		setLayout(new MigLayout("", "[grow]", "[grow]"));

		scrollPane = new JScrollPane();
		add(scrollPane, "cell 0 0,grow");
	}

	/**
	 * Rebuilds the whole table from the current configuration on every call; nothing from the
	 * previous table is kept.
	 */
	public void set()
	{
		ArrayList<SummaryEntry> s = new ArrayList<SummaryEntry>();

		// Indexed by ModbusIp.protocol[i], so each enabled protocol code must be 0, 1 or 2.
		String[] proto = new String[]{"Modbus IP/via TCP", "Modbus IP/via UDP", "Modbus IP/TCP"};

		int i;

		//	Modbus IP
		for (i = 0; i < 8; ++i)
		{
			if (ModbusIp.enable[i] == true)
			{
				s.add(new SummaryEntry(ModbusIp.comPort[i], ModbusIp.ethPort[i], null, ModbusIp.count[i], proto[ModbusIp.protocol[i]]));
			}
		}

		//	Serial Mux
		for (i = 0; i < 3; ++i)
		{
			if (SerialMux.enable[i] == true)
			{
				// Each enabled mux adds two entries, one under each port, so the link appears in
				// both ports' blocks; for example, src 1 and dst 3 give COM1→COM3 and COM3→COM1.
				s.add(new SummaryEntry(SerialMux.srcPort[i], SerialMux.dstPort[i], null, 0, "Serial Mux"));
				s.add(new SummaryEntry(SerialMux.dstPort[i], SerialMux.srcPort[i], null, 0, "Serial Mux"));
			}
		}

		//	Modbus Serial Slave
		for (i = 0; i < 3; ++i)
		{
			if (MbusSerSlave.enable[i] == true)
			{
				s.add(new SummaryEntry(MbusSerSlave.port[i], 0, null, 0, "Modbus Serial Slave"));
			}
		}

		//	Polls
		Set<Integer> set = new HashSet<Integer>();
		for (i = 0; i < Config.pollTable.size(); ++i)
		{
			Poll poll = Config.pollTable.get(i);
			if (poll.enable == true)
			{
				if (poll.src.port >= 0 || poll.src.port <= 4)
				{
					set.add(poll.src.port);
				}
				if (poll.dst.port >= 0 || poll.dst.port <= 4)
				{
					set.add(poll.dst.port);
				}
			}
		}
		for (i = 0; i < 5; ++i)
		{
			if (set.contains(i) == true)
			{
				s.add(new SummaryEntry(i, 0, null, 0, "Polls"));
			}
		}

		Vector<String> columns = new Vector<String>();
		Vector<Vector<String>> rows = new Vector<Vector<String>>();

		columns.addElement("End Point");
		columns.addElement("Mode");
		columns.addElement("Other End Point");
		columns.addElement("Count");

		// Sorting by source port first lets the loop below walk the list once and take each port's
		// entries as a consecutive run.
		Collections.sort(s);

		int port;

		i = 0;
		// The first entry of a port carries the COM label, and later entries for the same port
		// leave the first column blank. Every port 0 to 4 yields at least one row.
		for (port = 0; port < 5; ++port)
		{
			if (i != s.size() && s.get(i).getSrcPort() == port)
			{
				Vector<String> row = new Vector<String>();
				row.addElement(s.get(i).getSrc());
				row.addElement(s.get(i).getMode());
				row.addElement(s.get(i).getDst());
				row.addElement(s.get(i++).getCount());

				rows.addElement(row);

				while (i != s.size() && s.get(i).getSrcPort() == port)
				{
					row = new Vector<String>();
					row.addElement("");
					row.addElement(s.get(i).getMode());
					row.addElement(s.get(i).getDst());
					row.addElement(s.get(i++).getCount());

					rows.addElement(row);
				}
			}
			else
			{
				// A port with no entries gets a two-cell row; DefaultTableModel pads it out to the
				// four columns.
				Vector<String> row = new Vector<String>();
				row.addElement(String.format("COM%d", port));
				row.addElement("");

				rows.addElement(row);
			}
		}

		final String[] columnToolTips = {"Port identifier of an end point.  A COM port.",
        "Type of connection.",
        "Port identifier of the other end point.  A COM port or an IP port.",
        "Number of connections if the mode is Modbus IP.  Blank othewise."};

		SummaryTableModel model = new SummaryTableModel(rows, columns);
		table = new JTable(model)
		{
			private static final long serialVersionUID = -3826972328193036425L;

			protected JTableHeader createDefaultTableHeader()
			{
				return new JTableHeader(columnModel)
				{
					private static final long serialVersionUID = -5258605461556331848L;

					// Maps the mouse x position to a view column and then to its model index, so
					// the tooltip still matches when columns are dragged into a new order.
					public String getToolTipText(MouseEvent e)
					{
						Point p = e.getPoint();
						int index = columnModel.getColumnIndexAtX(p.x);
						int realIndex = columnModel.getColumn(index).getModelIndex();
						return columnToolTips[realIndex];
					}
				};
			}
		};
		// Row height comes from the renderer's preferred height for cell (0,0), which always
		// exists because every port adds a row.
		table.setRowHeight(table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getPreferredSize().height);
		scrollPane.setViewportView(table);
	}

	/**
	 * Model that refuses edits to every cell.
	 */
	class SummaryTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = 2459917228628252964L;

		public SummaryTableModel(Vector<Vector<String>> rows, Vector<String> columns)
		{
			super(rows, columns);
		}

		public boolean isCellEditable(int rowIndex, int mColIndex)
		{
			return false;
		}
	}
}
