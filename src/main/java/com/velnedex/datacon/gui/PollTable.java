/*
 * Keeps polls in three groups, each a list of at most 32 whose ids equal their one-based position
 * in the group. Mode 0 lays the groups end to end as one row sequence, and modes 1 to 3 show only
 * that one group. getGrp and getGrpIndex turn a row index into a group and position for get, set
 * and remove, while getIndex and getRowIndex map the other way. setStatus and setPause spread the
 * bits of a hex string over the enabled polls in group order.
 */
package com.velnedex.datacon.gui;

import java.util.BitSet;
import java.util.Vector;

public class PollTable {
	// 0-------31
	// |       |
	// 0-------31
	// |       |
	// 0-------31
	// -1
	private Vector<Vector<Poll>> table = new Vector<Vector<Poll>>();
	/**
	 * 0 shows all groups as one list; 1 to 3 show only that one-based group.
	 */
	private int mode;

	/**
	 * All three groups are created up front, so table.get(0) to table.get(2) are always valid.
	 */
	public PollTable() {
		for (int i = 0; i < 3; i++)
			table.add(new Vector<Poll>());
		mode = 0;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public Poll get(int index) {
		int grp = getGrp(index);
		index = getGrpIndex(index);
		return table.get(grp).get(index);
	}

	public Poll get(int grp, int id) {
		if (grp < 1 || grp > 3)
			return null;
		if (id < 1 || id > table.get(grp - 1).size())
			return null;
		return table.get(grp - 1).get(id - 1);
	}

	/**
	 * The row index becomes a position in the group, but the poll's own group picks the list; the
	 * poll's id is set to that position plus one.
	 */
	public void set(Poll poll, int index) {		
		index = getGrpIndex(index);
		poll.id = index + 1;
		table.get(poll.group - 1).set(index, poll);
	}

	/**
	 * Ids follow position, so a group of 4 gives the new poll id 5. Under mode 0 the result is the
	 * row index; otherwise it is the zero-based position in the group.
	 */
	public int append(Poll poll) throws Exception {
		if (table.get(poll.group - 1).size() >= 32) {
			throw new Exception("Each group in a poll table has at most 32 polls");
		}
		poll.id = table.get(poll.group - 1).size() + 1;
		table.get(poll.group - 1).add(poll);
		
		int i = getIndex(poll.group - 1, poll.id - 1);		
		if (mode == 0) {			
			return i;
		}
		return poll.id - 1;
	}

	/**
	 * Polls after the new one shift down a place, so their ids are renumbered to keep each id
	 * equal to position plus one.
	 */
	public void insert(Poll poll, int index) throws Exception {
		if (table.get(poll.group - 1).size() >= 32) {
			throw new Exception("Each group in a poll table has at most 32 polls");
		}
		index = getGrpIndex(index);
		poll.id = index + 1;
		table.get(poll.group - 1).insertElementAt(poll, index);
		int n = table.get(poll.group - 1).size();
		for (int i = poll.id; i < n; i++) {
			table.get(poll.group - 1).get(i).id = i + 1;
		}
	}

	/**
	 * Polls after the removed one move up a place and get their ids renumbered.
	 */
	public void remove(int index) {
		int grp = getGrp(index);
		index = getGrpIndex(index);
		table.get(grp).remove(index);
		int n = table.get(grp).size();
		for (int i = index; i < n; i++) {
			table.get(grp).get(i).id = i + 1;
		}
	}

	/**
	 * grp is zero-based, and adding the sizes of the groups before it gives the mode 0 row. For
	 * example, sizes 5 and 3 with group 1, position 1 give 6.
	 */
	public int getIndex(int grp, int index) {
		for (int i = 0; i < grp; i++)
			index += table.get(i).size();
		return index;
	}

	/**
	 * Walks past whole groups: with sizes 5, 3, 0, row 6 leaves position 1 in the second group. -1
	 * means the row lies past every group, and in modes 1 to 3 the row already is the position.
	 */
	public int getGrpIndex(int index) {
		if (mode != 0)
			return index;
		for (int i = 0; i < 3; i++) {
			if (index < table.get(i).size())
				return index;
			index -= table.get(i).size();
		}		
		return -1;
	}

	/**
	 * Same walk as getGrpIndex but returns the zero-based group, which is 1 for row 6 in that
	 * example.
	 */
	public int getGrp(int index) {
		if (mode != 0)
			return mode - 1;
		for (int i = 0; i < 3; i++) {
			if (index < table.get(i).size())
				return i;
			index -= table.get(i).size();
		}		
		return -1;
	}

	/**
	 * Takes a one-based group and id, and returns -1 when either is out of range or the current
	 * mode hides that group.
	 */
	public int getRowIndex(int grp, int index) {
		if (grp < 1 || grp > 3)
			return -1;

		if (index < 1 || index > table.get(grp - 1).size())
			return -1;

		if (mode == 0)
			return getIndex(grp - 1, index - 1);
		else if (mode == grp)
			return index - 1;
		else
			return -1;
	}

	/**
	 * Counts only the rows the current mode shows.
	 */
	public int size() {
		int s = 0;
		if (mode == 0) {
			for (int i = 0; i < 3; i++)
				s += table.get(i).size();
		} else {
			s = table.get(mode - 1).size();
		}
		return s;
	}

	/**
	 * Counts across all groups whatever the mode; these are the polls that setStatus and setPause
	 * give bits to.
	 */
	public int countEnabled() {
		int n = 0;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < table.get(i).size(); j++) {
				if (table.get(i).get(j).enable)
					n++;
			}
		}
		return n;
	}

	/**
	 * Enabled polls in group order take bits from the highest index down, so the low bit of the
	 * last hex digit comes first. For example, "1" sets only bit 3, so the first enabled poll gets
	 * alarm true.
	 */
	public void setStatus(String s) {
		s = s.trim();
		BitSet bits = hexToBit(s);
		int n = 0;
		int m = 4 * s.length() - 1;

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < table.get(i).size(); j++) {
				if (table.get(i).get(j).enable) {
					table.get(i).get(j).alarm = bits.get(m - n++);
				}
			}
		}
	}

	/**
	 * Same walk and bit order as setStatus, but it sets the pause flag.
	 */
	public void setPause(String s) {
		s = s.trim();
		BitSet bits = hexToBit(s);
		int n = 0;
		int m = 4 * s.length() - 1;

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < table.get(i).size(); j++) {
				if (table.get(i).get(j).enable) {
					table.get(i).get(j).pause = bits.get(m - n++);
				}
			}
		}
	}

	/**
	 * Each hex digit gives four bits, most significant first, at indexes 4*i to 4*i+3. A character
	 * that is not a hex digit makes parseInt throw NumberFormatException.
	 */
	public static BitSet hexToBit(String s) {
		BitSet bits = new BitSet();
		s = s.trim();
		for (int i = 0; i < s.length(); i++) {
			int b = Integer.parseInt(s.substring(i, i + 1), 16);
			for (int j = 0; j < 4; j++) {
				boolean val = (b & 8) == 8;
				bits.set(4 * i + j, val);
				b <<= 1;
			}
		}
		return bits;
	}	
}
