/*
 * Bit flags for tooltip formats and styles, each a single distinct bit, so flags combine with OR
 * and are tested with AND. Format bits run from 0x0001 up and style bits from 0x1000 up, so the
 * two groups never overlap.
 */
package com.torvevia.adv_ivcdzview;

/**
 * Tooltip format and style constants.
 */
class TooltipConstant
{
	//Bit of format
	public static int DEFAULT = 0x0000;
	public static int MULTILINE = 0x0001;
	public static int BOLD = 0x0002;
	public static int ITALIC = 0x0004;

	//Styles
	public static final int MATCH_DIFFERENT = 0x1000;
	public static final int MATCH_EQUAL = 0x2000;
	public static final int MATCH_CLOSE = 0x4000;
	public static final int PROXIMITY_CLOSE = 0x8000;
	public static final int PROXIMITY_EQUAL = 0x10000;
	public static final int PROXIMITY_DIFFERENT = 0x20000;
	public static final int VALIDITY_INVALID = 0x40000;
	public static final int VALIDITY_VALID= 0x80000;
	public static final int RED = 0x100000;
	public static final int BLUE = 0x200000;
	public static final int GREEN = 0x400000;
	
	
}
