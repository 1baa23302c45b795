/*
 * Finds one element of a document's report by its id and then edits the report structure around
 * it. The constructor searches the body, then the page header, then the page footer. The search
 * fills the public fields that the other instance methods read: the matching cell, block, axis,
 * expression and section. Those methods then apply sorts, breaks, filters, totals, or inserts,
 * replacements and removals on an axis. A table cell is mapped to its position in the block axis
 * by counting the earlier cells that show the same expression. Static helpers convert block types
 * to and from numeric codes, name element kinds, and compute a vertical offset below a section.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.AreaType;
import com.torvevia.rebean.wi.AxisType;
import com.torvevia.rebean.wi.BarType;
import com.torvevia.rebean.wi.BlockAxis;
import com.torvevia.rebean.wi.BlockBreak;
import com.torvevia.rebean.wi.BlockCalculation;
import com.torvevia.rebean.wi.BlockSort;
import com.torvevia.rebean.wi.BlockType;
import com.torvevia.rebean.wi.Calculation;
import com.torvevia.rebean.wi.CalculationElement;
import com.torvevia.rebean.wi.Cell;
import com.torvevia.rebean.wi.CellMatrix;
import com.torvevia.rebean.wi.DocumentInstance;
import com.torvevia.rebean.wi.FilterCondition;
import com.torvevia.rebean.wi.FilterConditionNode;
import com.torvevia.rebean.wi.FilterContainer;
import com.torvevia.rebean.wi.FilterObject;
import com.torvevia.rebean.wi.Filterable;
import com.torvevia.rebean.wi.FormulaExpression;
import com.torvevia.rebean.wi.GraphAxis;
import com.torvevia.rebean.wi.HZoneType;
import com.torvevia.rebean.wi.LineType;
import com.torvevia.rebean.wi.LogicalOperator;
import com.torvevia.rebean.wi.Operator;
import com.torvevia.rebean.wi.PieType;
import com.torvevia.rebean.wi.RadarType;
import com.torvevia.rebean.wi.ReportBlock;
import com.torvevia.rebean.wi.ReportBody;
import com.torvevia.rebean.wi.ReportCell;
import com.torvevia.rebean.wi.ReportContainer;
import com.torvevia.rebean.wi.ReportDictionary;
import com.torvevia.rebean.wi.ReportElement;
import com.torvevia.rebean.wi.ReportElementContainer;
import com.torvevia.rebean.wi.ReportExpression;
import com.torvevia.rebean.wi.Representation;
import com.torvevia.rebean.wi.SectionContainer;
import com.torvevia.rebean.wi.SortElement;
import com.torvevia.rebean.wi.SortType;
import com.torvevia.rebean.wi.Table;
import com.torvevia.rebean.wi.TableAxis;
import com.torvevia.rebean.wi.TableCell;
import com.torvevia.rebean.wi.TableFormBase;
import com.torvevia.rebean.wi.TableType;
import com.torvevia.rebean.wi.UnitType;
import com.torvevia.rebean.wi.VZoneType;

import java.util.Comparator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class CurrentCellInfo
{
	/**
	 * Id of the element the constructor searches for; the search compares it with getID() by
	 * equals.
	 */
	public String					m_id				= "";

	public ReportContainer			m_report			= null;
	public ReportElement			m_report_header		= null;
	public ReportElement			m_report_footer		= null;
	public ReportElement			m_report_body		= null;

	/**
	 * Set only by findInBlock, when the id names a cell inside a table, form or crosstab block; it
	 * stays null for report cells and free cells.
	 */
	public TableCell				m_tableCell			= null;
	public Cell						m_cell				= null;
	/**
	 * Axis that add, replace and remove edit: the enclosing section's axis for section matches, or
	 * the block axis chosen by findInBlock for table cells.
	 */
	public BlockAxis				m_axis				= null;
	/**
	 * Expression shown by the matched cell: the nested expression when present, otherwise the
	 * plain one. It is the key for counting cell instances, sorting, breaking, filtering and
	 * totals.
	 */
	public ReportExpression			m_expr				= null;
	/**
	 * Set either when the id names a whole block, or by findInBlock as the block that holds the
	 * matched table cell.
	 */
	public ReportBlock				m_block				= null;
	/**
	 * Set only by findInBlock; isRowThenCol and toggleCalc read it to decide orientation.
	 */
	public AxisType					m_axisType			= null;
	/**
	 * Set true when the id matches a ReportBlock itself, not one of its cells; removeAllSorts then
	 * clears the X, Y and Z graph axes instead of m_axis.
	 */
	public boolean					m_isChart			= false;
	/**
	 * Copied from ReportCell.isSection(); when true, add inserts a section, replace swaps axis
	 * entry 0 and remove deletes the whole section container.
	 */
	public boolean					m_isSection			= false;
	public SectionContainer			m_sectionContainer	= null;
	public ReportDictionary			m_dict				= null;

	private DHTMLLogger				_logger				= null;

	/**
	 * Casts the structure to ReportElementContainer and its child at nIndex to ReportContainer, so
	 * nIndex must point at a report. The search stops at the first part that yields a match. A
	 * null report leaves every lookup field at its default.
	 */
	public CurrentCellInfo(DocumentInstance doc,
							int nIndex,
							String sId)
	{
		m_id = sId;
		_logger = Utils
				.getLogger("com.torvevia.adv_ivcdzview.CurrentCellInfo");
		m_report = (ReportContainer)((ReportElementContainer)doc
				.getStructure()).getChildAt(nIndex);

		m_dict = doc.getDictionary();

		if (m_report != null)
		{
			boolean bFound = false;

			m_report_body = m_report.getReportBody();
			if (m_report_body != null)
			{
				bFound = findInReportElement(m_report_body);
			}

			// The header is fetched and searched only when the body did not hold the id, so
			// m_report_header stays null after a body match; the footer follows the same rule.
			if (!bFound)
			{
				m_report_header = m_report.getPageHeader();
				if (m_report_header != null)
				{
					bFound = findInReportElement(m_report_header);
				}
			}

			if (!bFound)
			{
				m_report_footer = m_report.getPageFooter();
				if (m_report_footer != null)
				{
					bFound = findInReportElement(m_report_footer);
				}
			}
		}
	}

	public boolean isChart()
	{
		return m_isChart;
	}

	/**
	 * The answer depends on the raw value() of the block's type, so m_block must be set. For "x"
	 * it is true only for values 31 or 32. For "y" it is always true. For any other orientation it
	 * is true only for values 14 or 15.
	 */
	public boolean isMeasureAllowed(String axisOrientation)
	{
		BlockType blockType = m_block.getRepresentation().getType();

		if (axisOrientation.equals("x"))
		{
			switch (blockType.value())
			{
				case 31:
				case 32:
					return true;
				default:
					return false;
			}
		}
		else if (axisOrientation.equals("y"))
			return true;
		else
		{
			switch (blockType.value())
			{
				case 14:
				case 15:
					return true;
				default:
					return false;
			}
		}
	}

	/**
	 * Depth-first search under reportElement for m_id. It recurses into section containers and,
	 * through findInBlock, into table blocks. On a hit it fills the matching fields and returns
	 * true, and each caller level then breaks out of its loop.
	 */
	boolean findInReportElement(ReportElement reportElement)
	{

		boolean bFound = false;

		int nChildCount = reportElement.getReportElementCount();

		for (int nChildIndex = 0; nChildIndex < nChildCount; ++nChildIndex)
		{

			ReportElement child = reportElement
					.getReportElement(nChildIndex);

			// A section container matched by its own id records its axis and itself but leaves
			// m_cell and m_expr unset; otherwise its children are searched.
			if (child instanceof SectionContainer)
			{
				if (child.getID().equals(m_id))
				{
					bFound = true;
					m_axis = ((SectionContainer)child).getAxis();
					m_sectionContainer = (SectionContainer)child;
					break;
				}
				bFound = findInReportElement(child);
				if (bFound)
					break;
			}

			// A block matched by id sets m_isChart; a non-matching block is searched cell by cell
			// only when it is a table type (see findInBlock).
			if (child instanceof ReportBlock)
			{
				if (child.getID().equals(m_id))
				{
					bFound = true;
					m_block = (ReportBlock)child;
					m_isChart = true;
					break;
				}
				bFound = findInBlock((ReportBlock)child);
				if (bFound)
					break;
			}

			// ReportCell is tested before Cell through the else-if, so an element that is both is
			// handled as a report cell.
			if (child instanceof ReportCell)
			{
				ReportCell rc = (ReportCell)child;

				if (rc.getID().equals(m_id))
				{
					bFound = true;
					m_cell = rc;
					m_isSection = rc.isSection();
					m_expr = rc.getNestedExpr();

					// Falls back to the plain expression when the cell has no nested one, as
					// findInBlock does for table cells.
					if (m_expr == null)
						m_expr = rc.getExpr();

					// A cell directly under a section container takes that section's axis, so
					// later add, replace and remove edit the section axis; a cell elsewhere clears
					// both fields.
					if (reportElement instanceof SectionContainer)
					{
						m_axis = ((SectionContainer)reportElement)
								.getAxis();
						m_sectionContainer = (SectionContainer)reportElement;
					}
					else
					{
						m_axis = null;
						m_sectionContainer = null;
					}
					break;
				}
			}
			else if (child instanceof Cell)
			{
				// A plain cell carries no expression or axis, so remove later takes the branch
				// that detaches it from its parent container.
				Cell c = (Cell)child;

				if (c.getID().equals(m_id))
				{
					bFound = true;
					m_cell = c;
					m_isSection = false;
					m_expr = null;
					m_axis = null;
					m_sectionContainer = null;
					break;
				}
			}
		}
		return bFound;
	}

	/**
	 * Tells getCellInstanceCount whether to scan the cell matrix row by row (true) or column by
	 * column (false). Vertical tables and forms are row-first and horizontal tables column-first.
	 * Crosstabs are row-first on the vertical and content axes and column-first on the horizontal
	 * axis. Any other case gives false.
	 */
	boolean isRowThenCol()
	{
		BlockType type = m_block.getRepresentation().getType();

		if (type == TableType.VTABLE || type == TableType.FORM)
		{
			return true;
		}

		if (type == TableType.HTABLE)
		{
			return false;
		}

		if (type == TableType.XTABLE)
		{
			if (m_axisType == TableAxis.VERTICAL)
			{
				return true;
			}

			if (m_axisType == TableAxis.HORIZONTAL)
			{
				return false;
			}

			if (m_axisType == TableAxis.CONTENT)
				return true;
		}

		return false;
	}

	/**
	 * Produces the key used to compare expressions. A formula gives its formula text, so two
	 * formula objects with the same text match; other expressions give their id; null gives null.
	 */
	String getExprIdOrFormula(ReportExpression expr)
	{
		if (expr == null)
			return null;
		if (expr instanceof FormulaExpression)
		{
			FormulaExpression fe = (FormulaExpression)expr;
			return fe.getValue();
		}

		return expr.getID();
	}

	/**
	 * Returns the zero-based rank of the matched table cell among the cells in its matrix that
	 * show the same expression as m_expr, counted in scan order. Example: scanning A (expr X), B
	 * (expr Y), C (expr X, id m_id) moves nIndex from -1 to 0 at A, keeps it at B, and returns 1
	 * at C. It returns -1 when there is no table cell or no cell with m_id is reached.
	 */
	int getCellInstanceCount()
	{
		// m_tableCell is tested first because isRowThenCol reads m_block, which is set together
		// with m_tableCell.
		boolean rowThenCol = m_tableCell != null && isRowThenCol();
		int nIndex = -1;

		if (m_tableCell != null)
		{
			CellMatrix cMatrix = m_tableCell.getCellMatrix();

			int nRowCount = cMatrix.getRowCount();
			int nColCount = cMatrix.getColumnCount();

			BlockType type = m_block.getRepresentation().getType();

			// Marks positions covered by a spanning cell so they are skipped and not counted
			// twice.
			boolean[][] arrSpan = new boolean[nRowCount][nColCount];

			if (rowThenCol)
			{
				for (int nRow = 0; nRow < nRowCount; ++nRow)
				{
					for (int nCol = 0; nCol < nColCount; ++nCol)
					{
						if (arrSpan[nRow][nCol])
							continue; // already processed..

						TableCell tc = cMatrix.getCell(nRow, nCol);

						// We need to take into account cell spanning...
						setSpanInfo(arrSpan, nRow, nCol, tc);

						ReportExpression expr = tc.getNestedExpr();

						_logger.info("getCellInstanceCount row:" + nRow
								+ ", col:" + nCol);

						if (expr != null)
						{
							_logger.info("getCellInstanceCount expr:" + expr);

							// getExprIdOrFormula(expr) is called on the non-null nested
							// expression, so its key must not be null for equals to run.
							if (getExprIdOrFormula(expr).equals(
									getExprIdOrFormula(m_expr)))
							{
								_logger
										.info("getCellInstanceCount getExprIdOrFormula(expr).equals(getExprIdOrFormula(m_expr) = true");
								++nIndex;
							}

							if (tc.getID().equals(m_id))
							{
								_logger
										.info("getCellInstanceCount cell.getID().equals(m_id) nIndex:"
												+ nIndex);
								// In a form the count is halved by integer division before
								// returning; example: a raw rank of 3 returns 1.
								if (type == TableType.FORM)
								{
									// Forms in row then col
									nIndex /= 2;
								}
								return nIndex;
							}

						}
					}
				}
			}
			// col then row
			else
			{
				// Same counting as the row-first loop with the loops swapped, and without the form
				// adjustment, since forms are always row-first.
				for (int nCol = 0; nCol < nColCount; ++nCol)
				{

					for (int nRow = 0; nRow < nRowCount; ++nRow)
					{
						if (arrSpan[nRow][nCol])
							continue; // already processed

						TableCell tc = cMatrix.getCell(nRow, nCol);

						// We need to take into account cell spanning...
						setSpanInfo(arrSpan, nRow, nCol, tc);

						ReportExpression expr = tc.getNestedExpr();

						if (expr != null)
						{
							if (getExprIdOrFormula(expr).equals(
									getExprIdOrFormula(m_expr)))
							{
								++nIndex;
							}

							if (tc.getID().equals(m_id))
							{
								return nIndex;
							}
						}
					}
				}
			}
		}

		return nIndex;
	}

	/**
	 * Marks the cells below (nRow+1 up to nRow+rowSpan-1, same column) and to the right (same row)
	 * of a spanning cell. Example: a row span of 3 at (0,0) marks (1,0) and (2,0). Only the first
	 * column and the first row of the span are marked.
	 */
	void setSpanInfo(boolean[][] arrSpan,
						int nRow,
						int nCol,
						TableCell tc)
	{
		int nMaxRow = nRow + tc.getRowSpan();
		int nMaxCol = nCol + tc.getColSpan();

		// Row span
		for (int i = nRow + 1; i < nMaxRow; ++i)
		{
			arrSpan[i][nCol] = true;
		}

		// Col span
		for (int i = nCol + 1; i < nMaxCol; ++i)
		{
			arrSpan[nRow][i] = true;
		}
	}

	/**
	 * Turns the instance rank from getCellInstanceCount into an index in m_axis by finding the
	 * nInst-th axis entry, counted from zero, whose key equals m_expr's. Example: nInst 1 with
	 * axis [X, Y, X] and m_expr X counts 0 at i=0 and 1 at i=2, and returns 2. It returns -1 when
	 * the rank is negative or the axis has too few matches.
	 */
	int getCellAxisIndex()
	{
		int nInst = getCellInstanceCount();

		_logger.info("getCellAxisIndex nInst:" + nInst);

		if (nInst >= 0)
		{
			int nCounter = -1;
			int nElemCount = m_axis.getCount();

			for (int i = 0; i < nElemCount; ++i)
			{
				ReportExpression expr = m_axis.getExpr(i);

				if (getExprIdOrFormula(expr).equals(getExprIdOrFormula(m_expr)))
				{
					++nCounter;
				}
				// The test runs after the increment, so the loop returns at the very entry that
				// reaches the rank.
				if (nCounter == nInst)
				{
					_logger.info("getCellAxisIndex return i:" + i);

					return i;
				}
			}
		}
		_logger.info("getCellAxisIndex return -1");
		return -1;
	}

	/**
	 * Handles only the four table types; chart blocks return false, so their cells are never
	 * matched here. The representation is cast to TableFormBase to look the cell up by id.
	 */
	boolean findInBlock(ReportBlock block)
	{
		boolean bFound = false;

		Representation rep = block.getRepresentation();
		BlockType type = rep.getType();

		if (type == TableType.HTABLE || type == TableType.VTABLE
				|| type == TableType.FORM || type == TableType.XTABLE)
		{

			// getTableCell(m_id) is expected to return null when the block has no cell with that
			// id.
			TableCell tc = ((TableFormBase)rep).getTableCell(m_id);

			if (tc != null)
			{
				bFound = true;
				m_tableCell = tc;
				m_expr = tc.getNestedExpr();

				if (m_expr == null)
					m_expr = tc.getExpr();

				// VERTICAL is the default and is also what a crosstab cell gets when its zones
				// match none of the three combinations below.
				TableAxis axisType = TableAxis.VERTICAL;

				if (type == TableType.HTABLE)
				{
					axisType = TableAxis.VERTICAL;
				}

				if (type == TableType.VTABLE)
				{
					axisType = TableAxis.HORIZONTAL;
				}

				if (type == TableType.FORM)
				{
					axisType = TableAxis.VERTICAL;
				}

				// For a crosstab the cell's zones pick the axis: body/body is CONTENT, left/body
				// is VERTICAL, and body/top is HORIZONTAL.
				if (type == TableType.XTABLE)
				{
					CellMatrix cm = tc.getCellMatrix();
					HZoneType hType = cm.getHZoneType();
					VZoneType vType = cm.getVZoneType();

					if (hType == HZoneType.BODY && vType == VZoneType.BODY)
					{
						axisType = TableAxis.CONTENT;
					}

					if (hType == HZoneType.LEFT && vType == VZoneType.BODY)
					{
						axisType = TableAxis.VERTICAL;
					}

					if (hType == HZoneType.BODY && vType == VZoneType.TOP)
					{
						axisType = TableAxis.HORIZONTAL;
					}
				}

				// The block is recorded only here on a cell hit, together with the axis and its
				// type that later edits use.
				m_axis = block.getAxis(axisType);
				m_axisType = axisType;
				m_block = block;
			}
		}

		return bFound;
	}

	/**
	 * Sorts the matched cell's own expression on its axis; see the four-argument overload for the
	 * meaning of sOrder and sWhere.
	 */
	public void applySort(String sOrder,
							String sWhere)
	{
		applySort(m_axis, m_expr, sOrder, sWhere);
	}

	/**
	 * sDoBreak "1" creates a break on m_expr in the axis; any other value removes it.
	 */
	public void applyBreak(String sDoBreak)
	{
		BlockBreak breaks = m_axis.getBlockBreak();

		if (sDoBreak.equals("1"))
		{
			breaks.createBreakElement(m_expr);
		}
		else
		{
			breaks.removeBreak(m_expr);
		}
	}

	/**
	 * Skips the work when the axis has no BlockSort. sOrder "1" means ascending, "2" descending,
	 * and anything else removes the sort. sWhere "highest" moves the sort to position 0; anything
	 * else moves it to the last position.
	 */
	public void applySort(BlockAxis blockAxis,
							ReportExpression expr,
							String sOrder,
							String sWhere)
	{

		BlockSort sort = blockAxis.getBlockSort();

		if (sort != null)
		{
			SortElement elem = sort.findSort(expr);

			// The starting value NONE is kept for any sOrder other than "1" or "2".
			SortType sortType = SortType.NONE;

			if (sOrder.equals("1"))
			{
				sortType = SortType.ASCENDING;
			}

			if (sOrder.equals("2"))
			{
				sortType = SortType.DESCENDING;
			}

			// An existing sort is removed or retyped; a missing one is created only for a real
			// order, so asking for NONE with no sort changes nothing.
			if (elem != null)
			{
				if (sortType == SortType.NONE)
					sort.removeSort(expr);
				else
					elem.setType(sortType);
			}
			else
			{
				if (sortType != SortType.NONE)
					elem = sort.createSortElement(expr, sortType);
			}

			// Finds the element's position by reference. Example: with 3 sorts and the element at
			// 1, "highest" calls move(1, 0) and any other sWhere calls move(1, 2).
			int count = sort.getCount();
			int pos = 0;
			boolean found = false;

			for (int i = 0; i < count; ++i)
			{
				SortElement el = sort.getSortElement(i);

				if (el == elem)
				{
					pos = i;
					found = true;
					break;
				}
			}
			// found stays false when no element in the list is the same object as elem, and the
			// list order is then left as is.
			if (found)
			{
				if (sWhere.equals("highest"))
					sort.move(pos, 0);
				else
					sort.move(pos, count - 1);
			}
		}
	}

	/**
	 * For a block match all three graph axes lose their sorts; otherwise only the matched cell's
	 * axis does, so m_axis must be set.
	 */
	public void removeAllSorts()
	{
		if (m_isChart)
		{
			GraphAxis ax = getGraphAxisTypeFromName("x");
			GraphAxis ay = getGraphAxisTypeFromName("y");
			GraphAxis az = getGraphAxisTypeFromName("z");

			BlockAxis blockaxis = m_block.getAxis(ax);
			blockaxis.getBlockSort().removeAll();

			blockaxis = m_block.getAxis(ay);
			blockaxis.getBlockSort().removeAll();

			blockaxis = m_block.getAxis(az);
			blockaxis.getBlockSort().removeAll();
		}
		else
		{
			m_axis.getBlockSort().removeAll();
		}
	}

	/**
	 * Any name other than "x" or "y", including unknown ones, maps to Z.
	 */
	public GraphAxis getGraphAxisTypeFromName(String sAxisName)
	{
		if (sAxisName.equals("x"))
			return GraphAxis.X;
		else if (sAxisName.equals("y"))
			return GraphAxis.Y;
		return GraphAxis.Z;
	}

	public BlockAxis getGraphAxisFromName(String sAxisName)
	{
		GraphAxis ax = getGraphAxisTypeFromName(sAxisName);
		return m_block.getAxis(ax);
	}

	/**
	 * Returns null when nIndex is at or past the number of expressions on the named axis.
	 */
	public ReportExpression getGraphExpression(String sAxisName,
												int nIndex)
	{
		BlockAxis blockAxis = getGraphAxisFromName(sAxisName);

		if (nIndex < blockAxis.getCount())
			return blockAxis.getExpr(nIndex);

		return null;
	}

	/**
	 * Applies the sort rules of applySort to the expression at nIndex on the named graph axis; an
	 * index at or past the axis count does nothing.
	 */
	public void applyGraphSort(String sOrder,
								String sAxisName,
								int nIndex,
								String sWhere)
	{
		BlockAxis blockAxis = getGraphAxisFromName(sAxisName);

		if (nIndex < blockAxis.getCount())
			applySort(blockAxis, blockAxis.getExpr(nIndex), sOrder, sWhere);
	}
	

	/**
	 * Looks for a top-level filter on expr in re's filter container. re must implement Filterable
	 * because of the cast. It returns that filter's condition, or removes the filter and returns
	 * null when bRemove is true. It also returns null when expr is null, when there is no filter,
	 * or when none matches.
	 */
	public FilterCondition getFilter (ReportElement re, ReportExpression expr, boolean bRemove)
	{
		if (expr == null)
			return null;

		FilterCondition filterCondition = null;
		Filterable f = (Filterable)re;

		if (f.hasFilter())
		{
			FilterContainer filters = f.getFilter();

			// Only an AND container is scanned, and only its direct FilterObject children; filters
			// nested in sub-containers, or under any other operator, are not found.
			if (filters.getOperator() == LogicalOperator.AND)
			{
				int nCount = filters.getChildCount();

				for (int i = 0; i < nCount; ++i)
				{
					FilterConditionNode filterConditionNode = filters.getFilterConditionNode(i);

					if (filterConditionNode instanceof FilterObject)
					{
						FilterObject filterObject = (FilterObject)filterConditionNode;

						String astrIdExpr = getExprIdOrFormula(filterObject.getExpr());
						String astrTarget = getExprIdOrFormula(expr);

						// Matching uses getExprIdOrFormula on both sides, so a formula filter
						// matches a formula expression with the same text.
						if (astrIdExpr.equals(astrTarget))
						{
							FilterCondition filterCond = (FilterCondition)filterObject.getOperand();
							filterCond.getOperator(); // not used for the moment

							// Removal deletes the whole filter node from the container, not only
							// its condition.
							if (bRemove)
							{
								filters.remove(filterConditionNode);
								return null;
							}

							return filterCond;
						}
					}
				}
			}
		}

		return filterCondition;
	}

	/**
	 * Rewrites a filter condition on expr, creating it through insertNewFilter when
	 * filterCondition is null. The operator is set and every old constant is removed before the
	 * new constants from arrValues are added, so the call replaces the condition rather than
	 * appending to it.
	 */
	public void setFilter(ReportElement re,
							FilterCondition filterCondition,
							Operator op,
							String[] arrValues,
							ReportExpression expr)
	{
		_logger.info("ReportElement:"+re);
		_logger.info("Operator:"+op);
		if (filterCondition == null)
		{
			_logger.info("filterCondition is null.");
			filterCondition = insertNewFilter(re,expr);
		}
		else
		{
			_logger.info("filterCondition:"+filterCondition);
		}

		// set operator
		filterCondition.setOperator(op);

		// remove all filter constants
		filterCondition.removeAllOperands();
		
		_logger.info("after filterCondition:"+filterCondition);

		// IS_NULL and NOT_IS_NULL take no constants, and arrValues is not read for them.
		if (op != Operator.IS_NULL && op != Operator.NOT_IS_NULL)
		{
			// insert the filter constants
			_logger.info("arrValues[0] :"+arrValues[0]);

			// List operators split arrValues[0] on ';'. Example: "A;B;C" adds three constants A, B
			// and C; empty pieces between separators are skipped by StringTokenizer.
			if (op == Operator.IN_LIST || op == Operator.NOT_IN_LIST) // more than one field for the "in list" and "not in list" operators
			{
				StringTokenizer st = new StringTokenizer(arrValues[0], ";");
				_logger.info("tokens :"+st);
				while (st.hasMoreTokens())
				{
					filterCondition.createFilterConditionConstant(st.nextToken());
				}
			}
			else  // only one field for the majority of operators
			{
				filterCondition.createFilterConditionConstant(arrValues[0]);
			}

			// Range operators (and BOTH) add arrValues[1] as a second constant after arrValues[0],
			// so arrValues needs at least two entries for them.
			if (op == Operator.BETWEEN || op == Operator.NOT_BETWEEN || op == Operator.BOTH) // two fields for the "between" and "not between" operators
			{
				_logger.info("arrValues[1] :"+arrValues[1]);
				filterCondition.createFilterConditionConstant(arrValues[1]);
			}
		}

		_logger.info("Filled filterCondition with constants:"+filterCondition);
	}

	/**
	 * Finds the existing filter on the matched cell's expression, or lets setFilter create one,
	 * then fills it from op and arrValues.
	 */
	public void setFilter(ReportElement re, Operator op, String[] arrValues)
	{
		FilterCondition filterCondition = getFilter(re, m_expr, false);
        setFilter(re,filterCondition,op,arrValues,m_expr);
	}
	
	/**
	 * Adds a filter object on expr, with an IN_LIST condition that setFilter then overwrites. A
	 * new AND container is created when re has none. When the existing container is not AND, a new
	 * AND container is created and the old one is copied into it, so the previous filters sit
	 * beside the new one.
	 */
	public FilterCondition insertNewFilter(ReportElement re,ReportExpression expr)
	{
		FilterContainer filters;
		Filterable f = (Filterable)re;

		if (f.hasFilter())
			filters = f.getFilter();
		else
			filters = f.createFilter(LogicalOperator.AND);

		_logger.info("filters:"+filters);	
		_logger.info("expr:"+expr);	

		if (filters.getOperator() == LogicalOperator.AND)
		{
			_logger.info("Insert a new filter.");	
			
			// add a new top-level filter
			FilterObject filterObject = filters.createFilterObject(expr);
			_logger.info("Created filter object="+filterObject);
			FilterCondition filterCond = filterObject.createFilterCondition(Operator.IN_LIST);
			_logger.info("Created filter condition="+filterCond);
			return  filterCond;
		}
		else
		{
			_logger.info("contains all the previous filters and the new one.");
			FilterContainer old_filters = filters;
			FilterContainer new_filters = f.createFilter(LogicalOperator.AND);
			new_filters.copyFilterContainer(old_filters);
			FilterObject filterObject = new_filters.createFilterObject(expr);
			_logger.info("Filter object="+filterObject);
			FilterCondition filterCond = filterObject.createFilterCondition(Operator.IN_LIST);
			return  filterCond;
		}	
	}
	
	public void setFilter(String sName,
							int nIndex,
							String[] arrValues)
	{
	}

	
	/**
	 * Resolves sId through the report dictionary; a lookup that throws is treated as not found. An
	 * unresolved id starting with "=" is created as a formula in the dictionary. Any other
	 * unresolved id gives null, and callers then change nothing.
	 */
	public ReportExpression getExpression(String sId)
	{
		Object expr = null;
		
		try
		{
			expr = m_dict.getChild(sId);
		}
		catch (Exception e)
		{
			expr = null;
		}
		
		if (expr == null && sId != null)
		{
			if (sId.startsWith("="))
			{
				expr = m_dict.createFormula(sId);
			}
		}
		
		return (ReportExpression)expr;
	}
	
	/**
	 * Adds an expression next to the matched cell. For a section cell it inserts a new section in
	 * the section container. Otherwise it inserts into m_axis, before the cell's axis entry or
	 * after it when bAfter is true. Example: axis index 2 inserts at 2, or at 3 with bAfter.
	 * Without an axis index the expression is appended.
	 */
	public void add(String sId, boolean bAfter)
	{
		ReportExpression expr = getExpression(sId);
		
		if (expr == null && sId != null)
		{
			if (sId.startsWith("="))
			{
				expr = m_dict.createFormula(sId);
			}
		}

		if (expr != null)
		{
			if (m_isSection)
			{
				m_sectionContainer.insertSection(expr);
			}
			else
			{
				int insIndex = getCellAxisIndex();

				_logger.info("\tadd insIndex:" + insIndex);

				if (insIndex >= 0)
					m_axis.insertExpr(expr, insIndex
						+ (bAfter ? 1 : 0));
				else
					m_axis.addExpr(expr);
			}
		}
	}

	/**
	 * Swaps the matched cell's expression for the one named by sId; for a section cell, entry 0 of
	 * the section axis is replaced. When the cell's axis index cannot be found, the expression is
	 * appended instead.
	 */
	public void replace(String sId)
	{

		ReportExpression expr = getExpression(sId);

		_logger.info("\treplace expr:" + expr);

		if (expr != null)
		{
			if (m_isSection)
			{
				m_axis.replaceExprAt(0, expr);
			}
			else
			{
				int insIndex = getCellAxisIndex();

				if (insIndex >= 0)
				{
					_logger.info("insIndex:" + insIndex + ", expr:" + expr);
					m_axis.replaceExprAt(insIndex, expr);
				}
				else
				{
					_logger.info("insIndex:" + insIndex + ", expr:" + expr);
					m_axis.addExpr(expr);
				}
			}
		}
	}

	/**
	 * Chart variant of add: a negative nIndex appends to the named graph axis, and any other value
	 * inserts at that index.
	 */
	public void add(String sId, String sAxisName, int nIndex)
	{
		ReportExpression expr = getExpression(sId);

		_logger.info("add:" + sId + ", indexInAxis:" + nIndex);

		if (expr != null)
		{
			BlockAxis ax = getGraphAxisFromName(sAxisName);
			if (nIndex < 0)
				ax.addExpr(expr);
			else
				ax.insertExpr(expr, nIndex);
		}
	}

	/**
	 * Chart variant of replace: replaces the entry at nIndex on the named graph axis; the index is
	 * passed through unchecked.
	 */
	public void replace(String sId, String sAxisName, int nIndex)
	{
		ReportExpression expr = getExpression(sId);

		if (expr != null)
		{

			BlockAxis ax = getGraphAxisFromName(sAxisName);
			ax.replaceExprAt(nIndex, expr);
		}
	}

	/**
	 * Removes the matched element in one of three ways: a section is deleted from its parent; a
	 * cell with an axis loses its axis entry; any other cell is detached from its parent
	 * container.
	 */
	public void remove()
	{
		if (m_isSection)
		{
			SectionContainer sectionContainer = m_sectionContainer;
			ReportElementContainer cont = sectionContainer.getFather();

			// A section's parent may be another section container or the report body; for any
			// other parent nothing is deleted.
			if (cont instanceof SectionContainer)
				((SectionContainer)cont).deleteSection(sectionContainer);
			else if (cont instanceof ReportBody)
				((ReportBody)cont).deleteSection(sectionContainer);
		}
		else if (m_axis != null)
		{
			// The axis entry is located by instance counting, so a table cell removes the entry it
			// shows, even when the same expression appears more than once on the axis.
			int insIndex = getCellAxisIndex();
			if (insIndex >= 0)
				m_axis.removeExprAt(insIndex);
		}
		else
		{
			// Reached for plain cells and report cells that are not under a section, since those
			// leave m_axis null.
			ReportElementContainer cont = m_cell.getFather();
			if (cont != null)
				cont.removeReportElement(m_cell);
		}
	}

	public void remove(String sAxisName, int nIndex)
	{
		BlockAxis ax = getGraphAxisFromName(sAxisName);
		ax.removeExprAt(nIndex);
	}

	/**
	 * Toggles a total of type sCalc for m_expr on the matched table cell's block. The block is
	 * cast to Table, so a table cell must have been matched. If a calculation of that type already
	 * exists it is removed; otherwise it is created.
	 */
	public void toggleCalc(String sCalc, boolean bHTOT)
	{
		BlockCalculation blockCalc = null;
		Representation rep = m_block.getRepresentation();
		Table table = (Table)rep;
		CalculationElement calcElement = null;

		// In a crosstab, a content cell uses the vertical calculation when bHTOT is true and the
		// horizontal one otherwise. Horizontal-axis cells use the horizontal calculation, and
		// vertical-axis cells use the vertical one.
		if (rep.getType() == TableType.XTABLE)
		{
			if (m_axisType == TableAxis.CONTENT)
			{
				if (bHTOT)
				{
					blockCalc = table.getVBlockCalculation(m_tableCell);
				}
				else
				{
					blockCalc = table.getHBlockCalculation(m_tableCell);
				}
			}
			else if (m_axisType == TableAxis.HORIZONTAL)
			{
				blockCalc = table.getHBlockCalculation(m_tableCell);
			}
			else
			{
				blockCalc = table.getVBlockCalculation(m_tableCell);
			}
		}
		else
		{
			// Outside crosstabs the choice is crossed: a horizontal-axis cell uses the vertical
			// calculation, and any other cell uses the horizontal one.
			if (m_axisType == TableAxis.HORIZONTAL)
				blockCalc = table.getVBlockCalculation(m_tableCell);
			else
				blockCalc = table.getHBlockCalculation(m_tableCell);
		}

		// An unrecognised sCalc keeps SUM, so it toggles the sum.
		Calculation calcType = Calculation.SUM;

		if (sCalc.equals("calcSum"))
			calcType = Calculation.SUM;
		else if (sCalc.equals("calcCount"))
			calcType = Calculation.COUNT;
		else if (sCalc.equals("calcAvg"))
			calcType = Calculation.AVERAGE;
		else if (sCalc.equals("calcMin"))
			calcType = Calculation.MIN;
		else if (sCalc.equals("calcMax"))
			calcType = Calculation.MAX;
		else if (sCalc.equals("calcPercent"))
			calcType = Calculation.PERCENT;

		if (blockCalc != null)
		{
			// Takes the first existing calculation of the requested type; findCalculations is
			// called with null.
			for (CalculationElement elt : blockCalc.findCalculations(null))
			{
				if (elt.getType() == calcType)
				{
					calcElement = elt;
					break;
				}
			}

			if (calcElement != null)
			{
				blockCalc.removeCalculation(calcElement);
			}
			else
			{
				calcElement = blockCalc.createCalculationElement(
						m_expr,
						calcType);
			}
		}
	}

	/**
	 * Maps a block representation's type to an integer code, from 7 for HTABLE through 43 for
	 * XY_SCATTER, in the order of the tests below.
	 */
	public static int getBlockType(Representation blockRep)
	{
		BlockType bt = blockRep.getType();

		if (bt == TableType.HTABLE) return 7;
		else if (bt == TableType.VTABLE) return 8;
		else if (bt == TableType.XTABLE) return 9;
		else if (bt == TableType.FORM) return 10;
		else if (bt == BarType.VGROUPED) return 11;
		else if (bt == BarType.HGROUPED) return 12;
		else if (bt == BarType.VSTACKED) return 13;
		else if (bt == BarType.HSTACKED) return 14;
		else if (bt == BarType.VPERCENT) return 15;
		else if (bt == BarType.HPERCENT) return 16;
		else if (bt == BarType.BAR_3D) return 17;
		else if (bt == BarType.VLINE_AND_BAR) return 18;
		else if (bt == BarType.HLINE_AND_BAR) return 19;
		else if (bt == LineType.VMIXED) return 20;
		else if (bt == LineType.HMIXED) return 21;
		else if (bt == LineType.VSTACKED) return 22;
		else if (bt == LineType.HSTACKED) return 23;
		else if (bt == LineType.VPERCENT) return 24;
		else if (bt == LineType.HPERCENT) return 25;
		else if (bt == LineType.LINE_3D) return 26;
		else if (bt == LineType.LINE_3D_VOLUME) return 27;
		else if (bt == AreaType.VABSOLUTE) return 28;
		else if (bt == AreaType.HABSOLUTE) return 29;
		else if (bt == AreaType.VSTACKED) return 30;
		else if (bt == AreaType.HSTACKED) return 31;
		else if (bt == AreaType.VPERCENT) return 32;
		else if (bt == AreaType.HPERCENT) return 33;
		else if (bt == AreaType.AREA_3D) return 34;
		else if (bt == AreaType.AREA_3D_SURFACE) return 35;
		else if (bt == PieType.PIE_2D) return 36;
		else if (bt == PieType.PIE_2D_RING) return 37;
		else if (bt == PieType.PIE_3D) return 38;
		else if (bt == PieType.PIE_3D_RING) return 39;
		else if (bt == RadarType.LINE) return 40;
		else if (bt == RadarType.STACKED_AREA) return 41;
		else if (bt == RadarType.POLAR) return 42;
		else if (bt == RadarType.XY_SCATTER) return 43;

		// Any type not listed, or a null type, gives 0.
		return 0; // no default type
	}

	/**
	 * SectionContainer is tested first, so an element matching more than one type gets the
	 * earliest label; an unmatched element gives "".
	 */
	public static String getREClassName (ReportElement re)
	{
		if (re instanceof SectionContainer)
		{
			return "section";
		}
		else if (re instanceof ReportBlock)
		{
			return "block";
		}
		else if (re instanceof ReportCell)
		{
			return "reportCell";
		}
		else if (re instanceof Cell)
		{
			return "cell";
		}

		return "";
	}

	/**
	 * Converts a (main_type, sub_type) attribute couple to a WI internal type
	 * 
	 * @param main_type
	 *            : the main type (0=table, 1=bar, 2=line, 3=area, 4=pie,
	 *            5=radar)
	 * @param sub_type
	 *            : the sub type
	 * 
	 * @return the WI internal type, as defined in rebean.wi package
	 */
	public static BlockType convertToTypeSubType(int main_type, int sub_type)
	{
		BlockType wi_type = null;

		// Combines both arguments into one key, main_type times 100 plus sub_type. Example: (2, 3)
		// gives 203, which is LineType.HSTACKED. A key with no case, such as (0, 4), leaves the
		// result null.
		switch (main_type * 100 + sub_type)
		{
			case 0:
				wi_type = TableType.HTABLE;
				break;
			case 1:
				wi_type = TableType.VTABLE;
				break;
			case 2:
				wi_type = TableType.XTABLE;
				break;
			case 3:
				wi_type = TableType.FORM;
				break;

			case 100:
				wi_type = BarType.VGROUPED;
				break;
			case 101:
				wi_type = BarType.HGROUPED;
				break;
			case 102:
				wi_type = BarType.VSTACKED;
				break;
			case 103:
				wi_type = BarType.HSTACKED;
				break;
			case 104:
				wi_type = BarType.VPERCENT;
				break;
			case 105:
				wi_type = BarType.HPERCENT;
				break;
			case 106:
				wi_type = BarType.BAR_3D;
				break;
			case 107:
				wi_type = BarType.VLINE_AND_BAR;
				break;
			case 108:
				wi_type = BarType.HLINE_AND_BAR;
				break;

			case 200:
				wi_type = LineType.VMIXED;
				break;
			case 201:
				wi_type = LineType.HMIXED;
				break;
			case 202:
				wi_type = LineType.VSTACKED;
				break;
			case 203:
				wi_type = LineType.HSTACKED;
				break;
			case 204:
				wi_type = LineType.VPERCENT;
				break;
			case 205:
				wi_type = LineType.HPERCENT;
				break;
			case 206:
				wi_type = LineType.LINE_3D;
				break;
			case 207:
				wi_type = LineType.LINE_3D_VOLUME;
				break;

			case 300:
				wi_type = AreaType.VABSOLUTE;
				break;
			case 301:
				wi_type = AreaType.HABSOLUTE;
				break;
			case 302:
				wi_type = AreaType.VSTACKED;
				break;
			case 303:
				wi_type = AreaType.HSTACKED;
				break;
			case 304:
				wi_type = AreaType.VPERCENT;
				break;
			case 305:
				wi_type = AreaType.HPERCENT;
				break;
			case 306:
				wi_type = AreaType.AREA_3D;
				break;
			case 307:
				wi_type = AreaType.AREA_3D_SURFACE;
				break;

			case 400:
				wi_type = PieType.PIE_2D;
				break;
			case 401:
				wi_type = PieType.PIE_2D_RING;
				break;
			case 402:
				wi_type = PieType.PIE_3D;
				break;
			case 403:
				wi_type = PieType.PIE_3D_RING;
				break;

			case 500:
				wi_type = RadarType.LINE;
				break;
			case 501:
				wi_type = RadarType.STACKED_AREA;
				break;
			case 502:
				wi_type = RadarType.POLAR;
				break;
			case 503:
				wi_type = RadarType.XY_SCATTER;
				break;
		}

		return wi_type;
	}

	/**
	 * Searches the report itself first, then the body, header and footer fields, returning the
	 * first element whose id equals sId, or null. The header and footer are searched only if the
	 * constructor assigned them.
	 */
	public ReportElement getReportElementByID(String sId)
	{
		ReportElement searched = null;
		
		if (m_report != null)
		{
			// This search starts at the report container and checks its own id before its
			// children.
			searched = findInReportElement(m_report, sId);
			if (searched != null) return searched;
			else
			{
				if (m_report_body != null)
				{
					searched = findInReportElement(m_report_body, sId);
					if (searched != null) return searched;
				}
				if (m_report_header != null)
				{
					searched = findInReportElement(m_report_header, sId);
					if (searched != null) return searched;
				}
				if (m_report_footer != null)
				{
					searched = findInReportElement(m_report_footer, sId);
					if (searched != null) return searched;
				}

			}
		}
		
		return null;
	}	

	/**
	 * Unlike the constructor's search, this one stops at blocks. A block is matched by its own id,
	 * but its cells are not searched. Only section containers are descended into.
	 */
	private ReportElement findInReportElement(
		ReportElement reportElement,
		String sId)
	{
		ReportElement re_found = null; 
		
		// The root's own id is tested before its children, so each recursive call on a section
		// container also tests that container.
		if (reportElement.getID().equals(sId))
			return reportElement;

		int nChildCount = reportElement.getReportElementCount();

		for (int nChildIndex = 0; nChildIndex < nChildCount; ++nChildIndex)
		{

			ReportElement child = reportElement.getReportElement(nChildIndex);

			// A section container is not matched directly here; the recursive call's root test
			// matches it.
			if (child instanceof SectionContainer)
			{
				re_found = findInReportElement(child, sId);
				if (re_found != null) return re_found;			
			}

			if (child instanceof ReportBlock)
			{
				if (child.getID().equals(sId))
				{
					return child;
				}
			}

			if (child instanceof ReportCell)
			{
				ReportCell rc = (ReportCell) child;

				if (rc.getID().equals(sId))
				{
					return child;
				}
			}
			else if (child instanceof Cell)
			{
				Cell c = (Cell) child;

				if (c.getID().equals(sId))
				{
					return child;
				}
			}
		}
		return null;
	}	
	
	/**
	 * Sets expression on a header cell in nestedCm, but only when that cell has no text, so header
	 * text is not overwritten. An in-range (row, col) is used directly. Otherwise a one-row
	 * vertical table falls back to row 0 and a one-column horizontal table to column 0.
	 */
	public void setHeaderExpr(
		CellMatrix nestedCm,
		int row,
		int col,
		ReportExpression expression)
	{
		if (nestedCm == null)
			return;

		int nbCol = nestedCm.getColumnCount();
		int nbRow = nestedCm.getRowCount();

		if (col > -1
			&& col < nbCol
			&& row > -1
			&& row < nbRow)
		{
			TableCell tc_header =
				nestedCm.getCell(row, col);
			if (tc_header != null
				&& (tc_header.getText() == null
					|| tc_header.getText().equals("")))
				tc_header.setExpr(expression);
		}
		else
		{
			// Example: a vertical table with 1 row and 4 columns, called with row 1 and col 2,
			// fails the range check and writes cell (0, 2).
			BlockType type = nestedCm.getRepresentation().getType();

			if (type == TableType.VTABLE 
				&& nbRow == 1 
				&& col > -1
				&& col < nbCol)
			{
				TableCell tc_header =
					nestedCm.getCell(0, col);
				if (tc_header != null
					&& (tc_header.getText() == null
						|| tc_header.getText().equals("")))
					tc_header.setExpr(expression);
			}
			else if (type == TableType.HTABLE
				&& nbCol == 1
				&& row > -1
				&& row < nbRow)
			{
				TableCell tc_header =
					nestedCm.getCell(row, 0);
				if (tc_header != null
					&& (tc_header.getText() == null
						|| tc_header.getText().equals("")))
					tc_header.setExpr(expression);

			}
		}
	}
	
	/**
	 * Returns the bottom edge (Y plus height) of one child section of sectionContainer, chosen by
	 * ordering the child sections by Y. It returns 0 when nRowToInsert is not a positive even
	 * number, or when there are no child sections.
	 */
	public static double getYPositionFromRow(
		ReportElement sectionContainer,
		UnitType prefUnit,
		int nRowToInsert,
		DHTMLLogger logger)
	{
		double maxHeight = 0;
		
		// The comparator never returns 0, so sections with equal Y are kept as separate entries
		// instead of being merged by the TreeSet.
		Set sortRE = new TreeSet(new Comparator()
		{
			public int compare(Object o1, Object o2) {
				SectionContainer pe1 =
					(SectionContainer) o1; 
				SectionContainer pe2 =
					(SectionContainer) o2; 
				return (pe1.getY() > pe2.getY()) ? 1 : -1;
			} 
		});
		
		// Even row numbers select a section: idx = nRowToInsert/2 - 1. Example: row 4 gives idx 1,
		// the second section from the top.
		if (nRowToInsert  > 0 && nRowToInsert%2 == 0) // at the height of section
		{
			int idx = nRowToInsert/2 -1;
			int count = sectionContainer.getChildCount();
			
			logger.info("idx = "+idx+", count= "+count);
			
			for (int i=0;i<count;i++)
			{
				ReportElement child = (ReportElement) sectionContainer.getChildAt(i);
				if (child instanceof SectionContainer)
				{
					sortRE.add((SectionContainer)child);
					logger.info("sortRE.add((SectionContainer) child) = "+(SectionContainer)child);
				}
			}
			
			if (sortRE.size() > 0)
			{
				// toArray() returns the sections in ascending Y order, so idx counts from the
				// topmost section.
				SectionContainer section = (SectionContainer) sortRE.toArray()[idx];	
				logger.info("last section = "+section);


				// Y and height are read after setUnit(prefUnit) is called on the chosen section.
				section.setUnit(prefUnit);

				maxHeight = section.getY() + section.getHeight();
				logger.info("prefUnit="+prefUnit+", section.getY()="+section.getY()+", section.getHeight()= "+section.getHeight());
			}
		}
		
		return maxHeight;
	}
	
}
