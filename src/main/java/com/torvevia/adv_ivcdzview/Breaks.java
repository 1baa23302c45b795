/*
 * Writes JavaScript statements to a JSP page that rebuild a report block's breaks as two arrays:
 * blockHBrk for the horizontal axis (axis code 0) and blockVBrk for the vertical axis (code 1).
 * Each break element becomes one BreakElement constructor call carrying its escaped expression
 * name, axis, index and display flags. Exceptions are printed, not rethrown, so the output may
 * stop part way.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.BlockAxis;
import com.torvevia.rebean.wi.BlockBreak;
import com.torvevia.rebean.wi.BreakElement;
import com.torvevia.rebean.wi.ReportBlock;
import com.torvevia.rebean.wi.TableAxis;

import javax.servlet.jsp.JspWriter;

public class Breaks {

	public static void printBreaksProperties(JspWriter out, ReportBlock rb, BreakElement breakElement) {
		try {
			// The array is declared before the axis is checked, so the script gets an empty
			// blockHBrk even when the block has no horizontal breaks.
			out.println("var blockHBrk = new Array;\n");
			BlockAxis ba = rb.getAxis(TableAxis.HORIZONTAL);
			BlockBreak bb = null;
			if (ba != null)
				bb = ba.getBlockBreak();
			if (bb != null && bb.getCount() != 0)
				printBreakProperties("blockHBrk", out, bb, 0, breakElement);
			out.println("var blockVBrk = new Array;\n");
			ba = rb.getAxis(TableAxis.VERTICAL);
			bb = null;
			if (ba != null)
				bb = ba.getBlockBreak();
			if (bb != null && bb.getCount() != 0)
				printBreakProperties("blockVBrk", out, bb, 1, breakElement);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void printBreakProperties(String varName, JspWriter out, BlockBreak bb, final int axis, BreakElement breakElement) {

		final String COMMA = ",";
		try {
			int cbb = bb.getCount();
			if (cbb != 0) {
				for (int i = 0; i < cbb; i++) {
					BreakElement be = bb.getBreakElement(i);
					if (be != null) {
						out.print(varName + "[" + i + "] = " + "new BreakElement(");
						// The name sits inside single quotes in the script, so it is escaped
						// first.
						out.print("'" + escapeJsString(String.valueOf(be.getExpression().getName())) + "'");
						out.print(COMMA);
						out.print(axis);
						out.print(COMMA);
						out.print(i);
						out.print(COMMA);
						out.print(be.isHeaderVisible());
						out.print(COMMA);
						out.print(be.isFooterVisible());
						out.print(COMMA);
						// Negated, so this argument is true when the value is not repeated.
						out.print(!be.isValueRepeated());
						out.print(COMMA);
						out.print(be.isValueCentered());
						out.print(COMMA);
						out.print(be.hasImplicateSort());
						out.print(COMMA);
						out.print(be.isStartOnNewPage());
						out.print(COMMA);
						out.print(be.isAvoidPageBreak());
						out.print(COMMA);
						out.print(be.isHeaderOnEveryPage());
						out.print(COMMA);
						out.print(be.isValueOnNewPage());
						out.print(COMMA);
						// The last argument is true only for the element equal to the given
						// breakElement.
						if (be.equals(breakElement)) {
							out.print("true");
						} else {
							out.print("false");
						}
						out.println(");\n");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String escapeJsString(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
					|| c == '&' || c == '\u2028' || c == '\u2029') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++)
					sb.append('0');
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
