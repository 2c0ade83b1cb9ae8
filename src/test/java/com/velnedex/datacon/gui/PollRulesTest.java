/*
 * Tests PollTable and Poll directly, with no window. It covers row order across groups, the
 * per-group filter modes, id renumbering, the 32-poll group limit, the module point ranges and
 * when a poll's scaling must be rebuilt.
 */
package com.velnedex.datacon.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The rules the Polls card rests on: the poll table's groups and modes, and a poll's checks.
 */
class PollRulesTest
{
	static Poll poll(int group)
	{
		Poll p = new Poll();
		p.group = group;
		return p;
	}

	@Test
	void groupModesNumberRowsAcrossOrWithinGroups() throws Exception
	{
		PollTable table = new PollTable();
		Poll a = poll(1);
		Poll b = poll(2);
		Poll c = poll(1);
		assertEquals(0, table.append(a));
		assertEquals(1, table.append(b));
		// In mode 0 the rows run group by group, so the second poll of group 1 comes before b.
		assertEquals(1, table.append(c));
		assertEquals(3, table.size());
		assertSame(c, table.get(1));
		assertSame(b, table.get(2));
		// Group 2's first poll sits at row 2, after both group 1 polls.
		assertEquals(2, table.getRowIndex(2, 1));

		// Mode 2 shows only group 2, so group 1's poll has no row (-1).
		table.setMode(2);
		assertEquals(1, table.size());
		assertSame(b, table.get(0));
		assertEquals(-1, table.getRowIndex(1, 1));

		table.setMode(0);
		Poll d = poll(1);
		// Ids follow the row from 1 upward. Inserting d at row 1 gives it id 2 and pushes c to 3,
		// and removing row 0 moves both down by one.
		table.insert(d, 1);
		assertEquals(2, d.id);
		assertEquals(3, c.id);
		table.remove(0);
		assertEquals(1, d.id);
		assertEquals(2, c.id);
	}

	@Test
	void aGroupHoldsAtMost32Polls() throws Exception
	{
		PollTable table = new PollTable();
		for (int i = 0; i < 32; i++)
		{
			table.append(poll(3));
		}
		// The 33rd poll in group 3 is refused by both append and insert, while group 1 still
		// accepts one.
		Exception e = assertThrows(Exception.class, () -> table.append(poll(3)));
		assertEquals("Each group in a poll table has at most 32 polls", e.getMessage());
		assertThrows(Exception.class, () -> table.insert(poll(3), 0));
		table.append(poll(1));
		assertEquals(33, table.size());
	}

	@Test
	void pointsMustFitTheModule() throws Exception
	{
		Poll p = new Poll();
		// Points 3 to 8 fit an eight-point module, but 7 points would end at point 9.
		p.src.regType = 4;		// DI8
		p.src.startReg = 3;
		p.src.numReg = 6;
		p.validate();
		p.src.numReg = 7;
		assertEquals("Src number of digital points is too large", assertThrows(Exception.class, p::validate).getMessage());

		p = new Poll();
		// For a four-point AO4 starting at 2, 3 points end at 4 and fit; 4 points would end at 5.
		p.dst.regType = 5;		// AO4
		p.dst.startReg = 2;
		p.dst.numReg = 3;
		p.validate();
		p.dst.numReg = 4;
		assertEquals("Dst number of analog points is too large", assertThrows(Exception.class, p::validate).getMessage());
	}

	@Test
	void scalingChangesWithTheMappedRegisters()
	{
		Poll old = new Poll();
		old.src.numReg = 10;
		old.dst.numReg = 4;
		Poll p = new Poll();
		p.src.numReg = 8;
		p.dst.numReg = 4;
		// Only min(src, dst) registers are mapped, and that is still 4.
		assertFalse(p.hasScalingChanged(old));
		p.dst.numReg = 3;
		assertTrue(p.hasScalingChanged(old));
		p.dst.numReg = 4;
		// Changing the register length alone also counts as a scaling change.
		p.src.regLen = 16;
		assertTrue(p.hasScalingChanged(old));
	}
}
