/*
 * Holds three-entry mode, base and duration arrays shared by all code; setToDefault zeroes mode
 * and base and sets every duration to 1.
 */
package com.velnedex.datacon.gui;

import java.util.Arrays;

// digital inputs.
public class Digital {

	static public int[] mode = new int[3];
	static public int[] base = new int[3];
	static public int[] duration = new int[3];
	
	static public void setToDefault() {
		Arrays.fill(mode, 0);
		Arrays.fill(base, 0);
		Arrays.fill(duration, 1);
	}
}
