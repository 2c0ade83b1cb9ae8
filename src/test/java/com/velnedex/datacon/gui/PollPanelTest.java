/*
 * Drives the Polls card through its buttons, fields and scaling dialog, checking the card's table
 * against Config.pollTable. The card and its table are found once for all tests. Each test starts
 * from File > New, so the poll table is empty. Edits stay in the card until OK or Cancel, and the
 * tests check both paths along with the dirty flag.
 */
package com.velnedex.datacon.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Polls card driven through its own buttons and fields.
 */
class PollPanelTest
{
	static PollPanel polls;
	static JTable table;

	@BeforeAll
	static void start() throws Exception
	{
		Gui.start();
		JTree tree = Gui.find(DataconUI.panelConfig, JTree.class);
		// Row 7 of the configuration tree is the Polls node, so selecting it shows this card.
		Gui.edt(() -> tree.setSelectionRow(7));
		polls = DataconUI.panelConfig.polls;
		table = Gui.find(polls, JTable.class);
	}

	@BeforeEach
	void newConfig() throws Exception
	{
		Gui.click(Gui.menu("File", "New"));
	}

	static void select(int row) throws Exception
	{
		// Selecting a row loads that poll into the card's edit fields.
		Gui.edt(() -> table.setRowSelectionInterval(row, row));
	}

	@Test
	void addEditScaleFilterAndDelete() throws Exception
	{
		for (int i = 0; i < 3; i++)
		{
			Gui.click(Gui.button(polls, "Add"));
		}
		JSpinner group = Gui.field(polls, "group");
		// The third Add leaves the new poll selected, so OK writes group 2 into the poll at index
		// 2.
		Gui.edt(() -> group.setValue(2));
		assertTrue(polls.isDirty());
		Gui.click(Gui.button(polls, "OK"));
		assertFalse(polls.isDirty());
		// Mode 0 lists every group, so size and index count all polls.
		Config.pollTable.setMode(0);
		assertEquals(3, Config.pollTable.size());
		assertEquals(2, Config.pollTable.get(2).group);

		// Src COM1 Holdings 1..10, dst COM2 Multiple Holdings, 16-bit registers.
		select(0);
		Object src = Gui.field(polls, "src");
		Object dst = Gui.field(polls, "dst");
		Gui.edt(() -> {
			try
			{
				Gui.<JComboBox<?>>field(src, "port").setSelectedItem("COM1");
				Gui.<JComboBox<?>>field(src, "regType").setSelectedItem("Holdings");
				Gui.<JComboBox<?>>field(src, "regLen").setSelectedItem("16");
				Gui.<JSpinner>field(src, "numReg").setValue(10);
				Gui.<JComboBox<?>>field(dst, "regType").setSelectedItem("Multiple Holdings");
				Gui.<JComboBox<?>>field(dst, "regLen").setSelectedItem("16");
				Gui.<JSpinner>field(dst, "numReg").setValue(10);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		// Until OK the edits stay in the card, and leaving it is refused.
		assertEquals("Discretes:1:1", table.getValueAt(0, 4));
		assertFalse(Config.validate());
		assertEquals("You have made changes to the poll details - click OK or Cancel", Gui.status());
		Gui.click(Gui.button(polls, "OK"));
		Poll poll = Config.pollTable.get(0);
		// Table cells read as type:start:count, for example Holdings starting at 1 for 10
		// registers.
		assertEquals("COM1:1", table.getValueAt(0, 3));
		assertEquals("Holdings:1:10", table.getValueAt(0, 4));
		assertEquals("Multiple Holdings:1:10", table.getValueAt(0, 6));
		// The new register layout put the scaling back to one row of all ten registers.
		assertEquals(1, poll.scalingTable.size());
		assertEquals(10, poll.scalingTable.get(0).nreg);

		Gui.clickLater(Gui.button(polls, "Scaling"));
		ScalingDlg dialog = Gui.window(ScalingDlg.class);
		JTable rows = Gui.find(dialog, JTable.class);
		// Individual gives one scaling row per register, which makes row 9 exist for 10 registers.
		Gui.click(Gui.button(dialog, "Individual"));
		Gui.edt(() -> rows.setRowSelectionInterval(9, 9));
		// Default leaves one row and selects it.
		Gui.click(Gui.button(dialog, "Default"));
		assertEquals(0, rows.getSelectedRow());
		Gui.click(Gui.button(dialog, "Individual"));
		// Signed formats take negative fail safe values.
		Gui.edt(() -> {
			// Column 3 holds the format and column 4 the fail safe value. Row 2 is set to 32S
			// before its value exceeds the 16-bit range.
			rows.setValueAt("-100", 1, 4);
			rows.setValueAt("32S", 2, 3);
			rows.setValueAt("-70000", 2, 4);
		});
		// An empty status shows neither negative value was rejected.
		assertEquals("", Gui.status());
		Gui.click(Gui.button(dialog, "OK"));
		Gui.waitClosed(dialog);
		assertEquals(10, poll.scalingTable.size());
		assertEquals("-100", poll.scalingTable.get(1).failValue);
		assertEquals("-70000", poll.scalingTable.get(2).failValue);

		// Group filter.
		JComboBox<?> show = Gui.find(polls, JComboBox.class);
		// Index 2 shows only group 2, which holds one poll.
		Gui.edt(() -> show.setSelectedIndex(2));
		assertEquals(1, table.getRowCount());
		assertEquals(2, table.getValueAt(0, 0));
		Gui.edt(() -> show.setSelectedIndex(0));
		assertEquals(3, table.getRowCount());

		// Cancel drops edits.
		select(1);
		JTextField comment = Gui.field(polls, "comment");
		Gui.edt(() -> comment.setText("tank"));
		assertTrue(polls.isDirty());
		Gui.click(Gui.button(polls, "Cancel"));
		assertFalse(polls.isDirty());
		assertEquals("", comment.getText());

		// Delete removes the selected row 1 from both the table and the poll table.
		Gui.click(Gui.button(polls, "Delete"));
		assertEquals(2, table.getRowCount());
		assertEquals(2, Config.pollTable.size());
	}

	@Test
	void pollOverTheModulesPointsIsRefused() throws Exception
	{
		Gui.click(Gui.button(polls, "Add"));
		int row = table.getSelectedRow();
		Object src = Gui.field(polls, "src");
		Gui.edt(() -> {
			try
			{
				// DI8 starting at point 3 with 8 points would end at point 10. The card refuses it
				// and keeps the edits unsaved.
				Gui.<JComboBox<?>>field(src, "regType").setSelectedItem("DI8");
				Gui.<JSpinner>field(src, "startReg").setValue(3);
				Gui.<JSpinner>field(src, "numReg").setValue(8);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		Gui.click(Gui.button(polls, "OK"));
		assertEquals("Src number of digital points is too large", Gui.status());
		assertEquals("Discretes:1:1", table.getValueAt(row, 4));
		assertTrue(polls.isDirty());
		// Cancel clears the dirty card so the next test's File > New starts clean.
		Gui.click(Gui.button(polls, "Cancel"));
	}
}
