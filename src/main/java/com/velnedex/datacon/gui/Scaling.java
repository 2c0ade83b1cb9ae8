/*
 * Holds one point's scaling settings: a register count, source and destination type codes, two
 * reference pairs (x1, y1) and (x2, y2), and a fail value kept as text. The register-length
 * constructor maps lengths to type codes, and isFloat and getTransform classify those codes.
 * equals compares every field, allowing a small tolerance on the numbers.
 */
package com.velnedex.datacon.gui;

public class Scaling {
	public String pointName;
	public int nreg;
	public int src;
	public int dst;
	public double x1;
	public int y1;
	public double x2;
	public int y2;
	public String failValue;
	/**
	 * Each pair is a code that isFloat accepts with a code 0 or 1, and getTransform matches a pair
	 * in either order.
	 */
	private final int[][] t = { { 2, 0 }, { 3, 0 }, { 6, 0 }, { 7, 0 },
			{ 2, 1 }, { 3, 1 }, { 6, 1 }, { 7, 1 } };

	public Scaling() {
		pointName = "";
		nreg = 1;
		src = 0;
		dst = 0;
		x1 = 4;
		y1 = 6553;
		x2 = 20;
		y2 = 32767;
		// dst is 0 here, which is not a float code, so failValue becomes the integer text of y1.
		if (isFloat(dst))
			failValue = Double.toString(x1);
		else
			failValue = Integer.toString(y1);
	}

	/**
	 * Copies every field; pointName and failValue must be non-null, or new String throws
	 * NullPointerException.
	 */
	public Scaling(Scaling scaling) {
		pointName = new String(scaling.pointName);
		nreg = scaling.nreg;
		src = scaling.src;
		dst = scaling.dst;
		x1 = scaling.x1;
		y1 = scaling.y1;
		x2 = scaling.x2;
		y2 = scaling.y2;
		failValue = new String(scaling.failValue);
	}

	/**
	 * Lengths 1, 16 and 32 give codes 8, 0 and 4, and any other length keeps code 0 from the
	 * default constructor. nreg takes the smaller count, so 10 and 4 give 4, and failValue stays
	 * as the default constructor set it.
	 */
	public Scaling(int srcNumReg, int srcRegLen, int dstNumReg, int dstRegLen) {
		this();
		if (srcRegLen == 1)
			src = 8;
		else if (srcRegLen == 16)
			src = 0;
		else if (srcRegLen == 32)
			src = 4;

		if (dstRegLen == 1)
			dst = 8;
		else if (dstRegLen == 16)
			dst = 0;
		else if (dstRegLen == 32)
			dst = 4;

		nreg = Math.min(srcNumReg, dstNumReg);
	}

	public boolean isFloat(int i) {
		if (i == 2 || i == 3 || i == 6 || i == 7)
			return true;
		return false;
	}

	/**
	 * Returns 1 when src and dst form a pair in t either way round; for example, src 0 with dst 6
	 * matches {6, 0}. Otherwise it returns 0.
	 */
	public int getTransform() {
		for (int i = 0; i < t.length; i++) {
			if ((t[i][0] == src && t[i][1] == dst)
					|| (t[i][1] == src && t[i][0] == dst))
				return 1;
		}		
		return 0;
	}

	/**
	 * Strings must match exactly and nreg, src and dst must be equal, while x1, y1, x2 and y2
	 * match within 0.000001. A null argument throws NullPointerException.
	 */
	public boolean equals(Scaling scaling) {
		if (!scaling.pointName.equals(pointName))
			return false;

		if (scaling.nreg != nreg)
			return false;

		if (scaling.src != src)
			return false;

		if (scaling.dst != dst)
			return false;

		if (!scaling.failValue.equals(failValue))
			return false;

		if (Math.abs(scaling.x1 - x1) > 0.000001)
			return false;

		if (Math.abs(scaling.y1 - y1) > 0.000001)
			return false;

		if (Math.abs(scaling.x2 - x2) > 0.000001)
			return false;

		if (Math.abs(scaling.y2 - y2) > 0.000001)
			return false;

		return true;
	}
}
