/*
 * Writes JavaScript assignment statements into a JSP page that describe report prompts, their
 * lists of values and their nested prompts, and feeds answers posted back from that page into the
 * prompt objects. onStart must run first, because the LOV and nested-prompt methods read query
 * parameters through the stored request wrapper. getNestedPrompts walks nested prompts
 * recursively, numbering each with the shared counter gIndex and, while the blnGroupPrompts flag
 * holds, calling getBatchLOV and getLovValues to emit its values. setNestedPrompts reads back NPV
 * and NPI form fields of the same key shape and enters them into the prompts.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.Lov;
import com.torvevia.rebean.wi.ObjectType;
import com.torvevia.rebean.wi.Prompt;
import com.torvevia.rebean.wi.PromptType;
import com.torvevia.rebean.wi.RowValue;
import com.torvevia.rebean.wi.ValueFromLov;
import com.torvevia.rebean.wi.Values;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class Prompts {
    /**
     * Index of the last prompt written into arrPrompts; starting at -1 gives the first prompt
     * index 0, and because recursive getNestedPrompts calls share it, every prompt written by this
     * instance gets a distinct index.
     */
    public int gIndex = -1;
    /**
     * Only ever ANDed with false conditions, so once a level with more than one prompt or an
     * unconstrained prompt clears it, it stays false for this instance and LOV values are no
     * longer emitted inline.
     */
    public boolean blnGroupPrompts = true;
    /**
     * Set by onStart and read by getBatchLOV, the chunk-reading getLovValues and setNestedPrompts.
     */
    private RequestWrapper requestWrapper = null;

    public void onStart(RequestWrapper aRequestWrapper)
    {
        requestWrapper = aRequestWrapper;
    }

    public boolean getBatchLOV(int iIndex, Lov oLov, JspWriter out)
    {
        // iIndex is 1-based: getNestedPrompts passes iGIndex+1, so prompt 0 fills slot 0 of the
        // script arrays.
        String sSuffix=Integer.toString(iIndex-1);
        boolean returnCode=false;
        try
        {
            if (oLov != null)
            {
                String[] arrBatchNames=oLov.getBatchNames();
                if (arrBatchNames != null)
                {
                    int iNbItems=arrBatchNames.length;
                    // The count is written even when it is zero, but true is returned only when at
                    // least one batch name follows.
                    out.println("arrNbBatchLovItems["+sSuffix+"]="+Integer.toString(iNbItems)+";");
                    if (iNbItems > 0)
                    {
                        out.println("b=arrBatchLovTexts["+sSuffix+"]=new Array("+Integer.toString(iNbItems)+");");
                        for (int ri=0; ri<iNbItems; ri++)
                            out.println("b["+Integer.toString(ri)+"]=\""+ViewerTools.escapeQuotes(arrBatchNames[ri])+"\";");
                        // The selected chunk comes from the request and defaults to "0" when
                        // absent.
                        String sSelectedIChunk=requestWrapper.getQueryParameter("iChunk", false, "0");
                        // The chunk index is written unquoted into the script, so only accept an integer.
                        if (sSelectedIChunk == null || !sSelectedIChunk.matches("-?\\d+"))
                            sSelectedIChunk="0";
                        out.println("arrBatchLovSelValue["+sSuffix+"]="+sSelectedIChunk+";");
                        returnCode=true;
                    }
                }
            }
        }

        // Trap Enterprise SDK exceptions.
		catch (Exception e)
		{
			// Any exception is printed and yields false, which makes getNestedPrompts write a zero
			// batch count for this slot.
			System.out.println("Internal Error: " + e.getMessage());
			System.out.println("Method: Prompts.getBatchLOV");
			e.printStackTrace();
		}

		return returnCode;
    }

	public boolean getLovValues(int index, Lov oLov, JspWriter out)
	{
		boolean success = false;

        // Call getLovValues() with the requested chunk.
		try
		{
		    // A non-numeric iChunk makes parseInt throw; the exception is only printed and false
		    // is returned, so the caller writes a zero item count.
		    success = this.getLovValues(index, Integer.parseInt(requestWrapper.getQueryParameter("iChunk",false,"0")), oLov, out);
		}
        catch( Exception e)
		{
			e.printStackTrace();
		}
		return success;
	}

    /**
     * Writes the item count, display texts, separate values for multi-column LOVs and encoded row
     * indexes into script arrays at slot iIndex-1, returning true only if at least one item was
     * written.
     */
    public boolean getLovValues(int iIndex, int iChunk, Lov oLov, JspWriter out)
    {
        boolean returnCode=false;
        try
        {
            String sSuffix=Integer.toString(iIndex-1);
            if (oLov != null)
            {
                Values oValues=null;
                RowValue oRowValue=null;
                ValueFromLov oValueFromLov=null;

				String sText = "";
				String sValue = "";
				String sIndex = "";
				
				// A non-negative chunk loads only that chunk; a negative one, such as -1, loads
				// every value.
				if (iChunk >= 0)
					oValues = oLov.getValues(iChunk);
				else
					oValues = oLov.getAllValues();
				
				boolean blnMultiCols = oValues.isMultiColumns();
				int iNbItems = oValues.getCount();
                
				out.println("arrNbLovItems["+sSuffix+"]="+Integer.toString(iNbItems)+";");
                if (iNbItems > 0)
				{
					out.println("t=arrLovTexts["+sSuffix+"]=new Array("+Integer.toString(iNbItems)+");");
					if (blnMultiCols)
					{
						// Marks the prompt held in the script variable p as multi-column;
						// getNestedPrompts re-points p at the right prompt after recursing so this
						// lands on the correct entry.
						out.println("p[7]=true;");
						out.println("v=arrLovValues["+sSuffix+"]=new Array("+Integer.toString(iNbItems)+");");
					}
					// The script variable ri names the index array and is separate from the Java
					// loop counter ri.
					out.println("ri=arrLovIndexes["+sSuffix+"]=new Array("+Integer.toString(iNbItems)+");");
				}
				for(int ri=0;ri<iNbItems;ri++)
				{
					sText = "";
					sValue = "";
					sIndex = "";
					
					if (blnMultiCols)
					{
						oRowValue = oValues.getRowValue(ri);
						// Column 0 is the submitted value while the text joins every column with "
						// | ", e.g. columns FR and France give value FR and text "FR | France".
						sValue = oRowValue.getItem(0);
						for(int ci=0; ci<oRowValue.getCount(); ci++)
						{
							if (ci == 0)
							{
								sText = oRowValue.getItem(ci);
							}
							else
							{
								sText = sText + " | " + oRowValue.getItem(ci);
							}
						}
					}
					else
					{
						// With one column the text equals the value, so no separate v array is
						// written.
						sValue = oValues.getValue(ri);
						sText = sValue;
					}
					
					out.println("t["+ri+"]=\""+ViewerTools.escapeQuotes(sText)+"\";");
					
					if (blnMultiCols)
                        out.println("v["+ri+"]=\""+ViewerTools.escapeQuotes(sValue)+"\";");
					
					oValueFromLov = oValues.getValueFromLov(ri);
					sIndex = oValueFromLov.getRowIndex();
					// Row indexes are encoded here; setNestedPrompts decodes them with decodeIndex
					// when answers come back.
					out.println("ri["+ri+"]=\""+ViewerTools.encodeIndex(sIndex)+"\";");
				}
                // -1 means no selection and is written even for an empty LOV.
                out.println("arrSelectedValues["+sSuffix+"]=-1;");
                if (iNbItems > 0)
                    returnCode=true;
            }
        }

        // Trap Enterprise SDK exceptions.
		catch (Exception e)
		{
			System.out.println("Internal Error: " + e.getMessage());
			System.out.println("Method: Prompts.getLovValues");
			e.printStackTrace();
		}

		return returnCode;
	}


    // Set the 'nested' prompts.
	public Lov setNestedPrompts(Lov p_oLov, int p_index) throws Exception
	{
		try
		{
            // doctype defaults to wid when the request omits it.
            String doctype = requestWrapper.getQueryParameter("doctype",false,"wid");
            // Refresh the LOV for a wid document unless its nested prompts must be filled first.
            if (!p_oLov.mustFillNestedPrompts())
            {
                if (doctype.equals("wid"))
                    p_oLov.refresh();
            }

            // Obtain the prompts for this LOV item.
			com.torvevia.rebean.wi.Prompts oPrompts=p_oLov.getNestedPrompts();
			com.torvevia.rebean.wi.Prompt oPrompt=null;

			// Loop through each prompt item in the prompts object.
			int iNbNestedPrompts = oPrompts.getCount();
			String sNestedIndex = requestWrapper.getQueryParameter("sNested",false,"");
			// Builds the dotted path of this LOV's nested prompts: no sNested gives p_index alone,
			// e.g. 3, while sNested 2 gives 2.3, so prompt 1 below reads fields NPV2.3.1 and
			// NPI2.3.1.
			String sSN = (sNestedIndex.equals(""))?Integer.toString(p_index):sNestedIndex+"."+Integer.toString(p_index);

			boolean blnComplete=true;

			for (int i = 1; i <= iNbNestedPrompts; i++)
			{
				oPrompt = oPrompts.getItem(i-1);

				String sKey = "NPV"+sSN+"."+Integer.toString(i);
				String sKeyLov = "NPI"+sSN+"."+Integer.toString(i);

				String[] arrNestedNewValue = requestWrapper.getQueryParameterValues(sKey);
				String[] arrNestedLovIndexes = requestWrapper.getQueryParameterValues(sKeyLov);

				// A prompt is answered only when both its value and index fields were posted; a
				// missing required answer blocks applying the set.
				if (arrNestedNewValue != null && arrNestedLovIndexes != null)
				{
					ValueFromLov[] arrNewValues=null;
					String sTmpValue=null;

					if (oPrompt.getType() == PromptType.Mono)
					{
						arrNewValues=new ValueFromLov[1];
						// A Mono prompt takes only the first posted value and first index.
						arrNewValues[0]=new ValueFromLov(ViewerTools.decodeIndex(arrNestedLovIndexes[0]), arrNestedNewValue[0]);
					}
					else if (oPrompt.getType() == PromptType.Multi)
					{
						// Multi answers may arrive as several parameters or one ;-joined string,
						// e.g. "a;b" becomes two values; indexes are read by the same position j,
						// so the index list needs at least as many entries as values.
						if (arrNestedNewValue.length == 1)
							arrNestedNewValue = ViewerTools.split(arrNestedNewValue[0], ";");
						if (arrNestedLovIndexes.length == 1)
							arrNestedLovIndexes = ViewerTools.split(arrNestedLovIndexes[0], ";");
						arrNewValues=new ValueFromLov[arrNestedNewValue.length];
						for (int j=0; j<arrNestedNewValue.length; j++)
							arrNewValues[j]=new ValueFromLov(ViewerTools.decodeIndex(arrNestedLovIndexes[j]), arrNestedNewValue[j]);
					}
					oPrompt.enterValues(arrNewValues);
				}
				else
				{
					if (oPrompt.requireAnswer())
						blnComplete=false;
				}
			}

			// Apply the nested prompt answers once every required one is given.
			if (blnComplete)
				p_oLov.setNestedPrompts();

			// Returns the same LOV object it was given.
			return p_oLov;
		}

		// Handle any Enterprise SDK exceptions
		catch (Exception e)
		{
			String sApplicationError = "Internal Error: cannot set nested prompts.";
			e.printStackTrace();
			// The exception is printed and rethrown unchanged, so callers see the original
			// failure.
			throw e;
		}
	}


    /**
     * Writes one arrPrompts entry per nested prompt of p_oLov and recurses into each prompt's own
     * nested prompts; p_indexes is the dotted path used in form keys, p_level the nesting depth,
     * and p_groupPrompts is copied unchanged into slot 15 of every entry in the tree.
     */
    public void getNestedPrompts(Lov p_oLov, String p_indexes, int p_level, boolean p_groupPrompts, JspWriter out, HttpSession mySession) throws Exception
    {
        try {
            String sLovID = p_oLov.getID();
            String sIndex = Integer.toString(p_level);

            // Obtain the nested prompts for this LOV item.
            com.torvevia.rebean.wi.Prompts oPrompts = p_oLov.getNestedPrompts();
            com.torvevia.rebean.wi.Prompt oPrompt = null;

            // Get the number of prompt items in the prompts object.
            int iNbPrompts = oPrompts.getCount();

            // Output the number of prompts
            out.println("iNbPrompts +="+Integer.toString(iNbPrompts)+";");

            // A level with more than one prompt clears grouping for the rest of this instance's
            // output.
            blnGroupPrompts=(iNbPrompts==1?true:false)&&blnGroupPrompts;

            // Loop through each prompt.
            for (int i = 1; i <= iNbPrompts; i++)
            {
                oPrompt = oPrompts.getItem(i-1);
                gIndex++;
                // Keep this prompt's index; nested calls below advance the field.
                int iGIndex = gIndex;

                String sGIndex = Integer.toString(iGIndex);
                String sPromptName = ViewerTools.convStr(oPrompt.getName());
                String sPromptFormat = oPrompt.getInputFormat();

                if (null == sPromptFormat)
                   sPromptFormat = "";

                // Create a unique key for this HTML form prompt.
                String sKey = "NPV"+p_indexes+"."+Integer.toString(i);

                // Calculate if the prompt is required.
                boolean blnRequired = oPrompt.requireAnswer();

                // Check if the prompt is a date type.
                boolean blnIsDate = false;

                // Non-date prompts keep their own format, or an empty string when none is set.
                if (oPrompt.getObjectType() == ObjectType.DATE)
                {
                    blnIsDate = true;

                    // If no particular format exist, obtain it from the session object, if it exist, else default.
                    if (sPromptFormat.equals(""))
                    {
                        sPromptFormat = (String)mySession.getAttribute("DateFormat");
                        if (null == sPromptFormat)
                            sPromptFormat = "M/d/yyyy";
                    }
                }

                // Determine if we will use Current (for a report), Previous (for a new report but user has answered the
		// equivalent prompt on a previous report) or Default go get the LOV items.
                String sTexts = "";
                ValueFromLov[] arrLastValues=null;

                // Current values take precedence over previous ones, which take precedence over
                // defaults; an empty array counts as absent.
                if ((oPrompt.getCurrentValuesFromLov()!=null) && oPrompt.getCurrentValuesFromLov().length>0)
                    arrLastValues=oPrompt.getCurrentValuesFromLov();
                else if ((oPrompt.getPreviousValuesFromLov()!=null) && oPrompt.getPreviousValuesFromLov().length>0)
                    arrLastValues=oPrompt.getPreviousValuesFromLov();
                else if ((oPrompt.getDefaultValuesFromLov()!=null) && oPrompt.getDefaultValuesFromLov().length>0)
                    arrLastValues=oPrompt.getDefaultValuesFromLov();

                if (arrLastValues != null)
                {
                    // Each value becomes rowIndex_value, joined with ;, e.g. rows 3 Paris and 7
                    // Rome give "3_Paris;7_Rome", and a null row index gives "_Paris".
                    for(int iVal=0; iVal<arrLastValues.length; iVal++)
                    {
                        if (iVal>0)
                           sTexts+=";";
                        String sRowIndex=arrLastValues[iVal].getRowIndex();
                        if (sRowIndex==null)
                            sRowIndex="";
                        sTexts+=sRowIndex+"_"+arrLastValues[iVal].getValue();
                    }
                }

                // If prompt has an LOV.
                Lov oLov = null;
                String sLovId = "";
                boolean blnHasLov = oPrompt.hasLOV();

                if (blnHasLov)
                {
                    // A failing LOV fetch is swallowed, leaving oLov null, so the prompt gets an
                    // empty LOV id and zero counts below.
                    try { oLov = oPrompt.getLOV(); } catch (Exception e) {};
                    if (null != oLov)
                        sLovId = oLov.getID();
                }

                // Output the prompt's script array.
                out.println("p=arrPrompts["+sGIndex+"]=new Array(16);");
                out.println("p[0]=\""+ViewerTools.escapeQuotes(sPromptName)+"\";");
                out.println("p[1]=\""+sKey+"\";");
                out.println("p[2]=\""+sPromptFormat+"\";");
                out.println("p[3]="+(blnIsDate?"true":"false")+";");
                // p[4] stays unset for any type other than Mono or Multi.
                if (oPrompt.getType() == PromptType.Mono)
                    out.println("p[4]=\"Mono\";");
                else if (oPrompt.getType() == PromptType.Multi)
                    out.println("p[4]=\"Multi\";");
                out.println("p[5]="+(blnHasLov?"true":"false")+";");
                out.println("p[6]="+(oPrompt.isConstrained()?"true":"false")+";");
                // p[7] and p[12] start false; getLovValues and the nested branch below may set
                // them to true.
                out.println("p[7]=false;");
                out.println("p[8]=\""+ViewerTools.escapeQuotes(sTexts)+"\";");
                out.println("p[9]="+(blnRequired?"true":"false")+";");
                out.println("p[10]=\""+ViewerTools.escapeQuotes(oPrompt.getName())+"\";");
                out.println("p[11]=\""+sLovId+"\";");
                out.println("p[12]=false;");
                // p[13] holds the parent LOV's id, unlike p[11], which holds this prompt's own LOV
                // id.
                out.println("p[13]=\""+sLovID+"\";");
                out.println("p[14]="+sIndex+";");
                out.println("p[15]="+(p_groupPrompts?"true":"false")+";");
                // An unconstrained prompt clears grouping before the check below, so its own
                // values are not emitted inline.
                blnGroupPrompts=blnGroupPrompts&&(oPrompt.isConstrained()?true:false);

                // Handle nested prompts.
                boolean blnIsNested=false;
                if (blnHasLov && null != oLov)
                {
                    // A LOV counts as nested if it must have nested prompts filled or already has
                    // some.
                    if (oLov.mustFillNestedPrompts() || oLov.getNestedPrompts().getCount()>0)
                        blnIsNested=true;
                    if (blnIsNested)
                    {
                        out.println("p[12]=true;");
                        getNestedPrompts(oLov, p_indexes+"."+Integer.toString(i), p_level+1, p_groupPrompts, out, mySession);
                        // The recursive call reassigns the script variable p to its own prompts,
                        // so p is pointed back at this prompt before getLovValues may write p[7].
                        out.println("p=arrPrompts["+sGIndex+"];");
                    }
                    if (blnGroupPrompts)
                    {
                        // Both helpers subtract one from their index, so iGIndex+1 targets slot
                        // iGIndex; a false result resets that count to zero.
                        if (!getBatchLOV(iGIndex+1, oLov, out))
                            out.println("arrNbBatchLovItems["+sGIndex+"]=0;");
                        if (!getLovValues(iGIndex+1, oLov, out))
                            out.println("arrNbLovItems["+sGIndex+"]=0;");
                    }
                }
                else
                {
                    // Reached when the prompt has no usable LOV; with a LOV but grouping off, no
                    // counts are written for this slot.
                    out.println("arrNbBatchLovItems["+sGIndex+"]=0;");
                    out.println("arrNbLovItems["+sGIndex+"]=0;");
                }
    	          // Flushing after each prompt sends its script to the page before the next prompt
    	          // is processed.
    	          out.flush();
            }
        }
        catch (Exception e)
        {
            String sApplicationError = "Internal Error: cannot get nested prompts.";
            e.printStackTrace();
            throw e;
        }
    }

	// Output the 'nested' nested prompts.
	public void getNestedPrompts(Lov oLov, String p_indexes, int p_level, JspWriter out, HttpSession mySession) throws Exception
	{
		// Equivalent to the six-argument form with the grouping flag false, so p[15] is false for
		// every prompt in the tree; exceptions pass through unchanged.
		try
		{
			// Just a wrapper.
			getNestedPrompts(oLov, p_indexes, p_level, false, out, mySession);
		}

		// Handle any Enterprise SDK exceptions
		catch(Exception e)
		{
			throw e;
		}
	}
    
    /**
     * Drops the request wrapper reference when the instance is finalized.
     */
    public void finalize()
    {
		requestWrapper = null;
    }

}
