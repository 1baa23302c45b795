/*
 * Turns a tree of filter conditions into script text and collects it in a buffer that toString
 * returns. The constructors that take a container emit a root node variable. printComplexCondition
 * then walks the tree depth first, sending nested containers back to itself, plain conditions to
 * printCondition and advanced ones to printAdvancedCondition. Generated variable names are the
 * script filter name plus a nesting level, so each statement refers to the node created one level
 * up. A running advanced index is passed down the recursion and returned, so advanced conditions
 * are numbered in tree order across branches.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.AdvancedCondition;
import com.torvevia.rebean.wi.ConditionContainer;
import com.torvevia.rebean.wi.ConditionObject;
import com.torvevia.rebean.wi.ConditionPrompt;
import com.torvevia.rebean.wi.DataSourceObject;
import com.torvevia.rebean.wi.FilterCondition;
import com.torvevia.rebean.wi.FilterConditionConstant;
import com.torvevia.rebean.wi.FilterConditionContainer;
import com.torvevia.rebean.wi.FilterConditionNode;
import com.torvevia.rebean.wi.FilterConditionObject;
import com.torvevia.rebean.wi.FilterConditionValue;
import com.torvevia.rebean.wi.FilterObject;
import com.torvevia.rebean.wi.LogicalOperator;
import com.torvevia.rebean.wi.ObjectQualification;
import com.torvevia.rebean.wi.Operator;
import com.torvevia.rebean.wi.ReportExpression;

/**
 * Converts a filter to a script string
 */
public class FilterMaker {
    /**
     * Receives every generated statement in call order; toString returns whatever has been
     * appended so far.
     */
    private StringBuffer outBuffer;
    /**
     * Prefix of the generated node variables; with prefix flt the root is flt0, the first
     * container flt1, and so on by level.
     */
    private String scriptFilterName;
    /**
     * Written into each generated filter as reportIndex; stays -1 unless the four-argument
     * constructor supplies a value.
     */
    private int nReportIndex = -1;

    /**
     * Emits the root node, marks it as OR when the container's operator is OR, then writes the
     * whole tree beneath it; a null container leaves only the root statement.
     */
    public FilterMaker(String scriptFilterName, FilterConditionContainer fc, boolean bUseConditionObj, int rptIndex){
       nReportIndex = rptIndex;
       this.scriptFilterName = scriptFilterName;
       System.err.println("\n\nFilterMaker Contructor > FilterConditionContainer :"+ fc);
       int level = 0;
       // The root always starts as an AND node; the OR case is switched afterwards by setting
       // filterAnd to false.
       outBuffer = new StringBuffer(this.scriptFilterName+level+" = newBOFilterNode(true);\n");
       if (fc != null){
         if(fc.getOperator() == LogicalOperator.OR)
         {
             outBuffer.append(this.scriptFilterName+level+".filterAnd = false; \n");
         }
         int advancedIndex = 0;
         int advIndex=1;
         // The root container is emitted again, as a child node of level 0 with the same AND/OR
         // choice, so its children hang under level 1.
         printComplexCondition(fc,level,advancedIndex,bUseConditionObj);
       }
    }

    /**
     * Produces the same output as the four-argument constructor, except that reportIndex remains
     * -1 in every generated filter.
     */
    public FilterMaker(String scriptFilterName, FilterConditionContainer fc, boolean bUseConditionObj){
       this.scriptFilterName = scriptFilterName;
       System.err.println("\n\nFilterMaker Contructor > FilterConditionContainer :"+ fc);
       //Begin to search ConditionContainer
       int level = 0;
       outBuffer = new StringBuffer(this.scriptFilterName+level+" = newBOFilterNode(true);\n");
       if (fc != null){
         if(fc.getOperator() == LogicalOperator.OR)
         {
             outBuffer.append(this.scriptFilterName+level+".filterAnd = false; \n");
         }
         int advancedIndex = 0;
         int advIndex=1;
         printComplexCondition(fc,level,advancedIndex,bUseConditionObj);
       }
    }

    /**
     * Leaves the buffer empty, so the output holds only what later calls such as
     * printFilterCondition append.
     */
    public FilterMaker(){
         scriptFilterName = ""; //We do nothing
         outBuffer =  new StringBuffer();
    }


   /**
    * Get the Script
    * @return the Script
    */
   public String toString(){
       return outBuffer.toString();
   }

   //--------------------- Implementation ------------------

   //---------------------------------------------------- Handles complex hierarchical conditions ------------------------------------------------------
   private int printComplexCondition(FilterConditionContainer fc, int level, int advancedIndex, boolean bUseConditionObj){
     System.err.println("printComplexCondition > ConditionContainer :"+ fc);
      outBuffer.append(scriptFilterName+(level+1)+"=");
      outBuffer.append(scriptFilterName+level+".addNode("+ ((fc.getOperator()==LogicalOperator.AND)?"true":"false")+");\n");
      int childCount = fc.getChildCount();
      System.err.println("printComplexCondition > FilterConditionContainer.length : "+ childCount);
      FilterConditionNode node; // Could be container or ConditionObject or AdvancedCondition
      for (int i=0; i<childCount; i++){
        node = fc.getFilterConditionNode(i);
        System.err.println("printComplexCondition > FilterConditionNode : "+ node);
        if(node instanceof AdvancedCondition){
           System.err.println("node instanceof AdvancedCondition");
            // The returned index must be kept so the next sibling or subtree continues the
            // numbering instead of reusing it.
            advancedIndex = printAdvancedCondition((AdvancedCondition) node, advancedIndex, level+1);
        }else if(node instanceof FilterConditionContainer){
           System.err.println("node instanceof FilterConditionContainer");
            advancedIndex = printComplexCondition((FilterConditionContainer )node, level+1, advancedIndex, bUseConditionObj);
        }
        else if(node instanceof ConditionContainer){
           System.err.println("node instanceof ConditionContainer");
            advancedIndex = printComplexCondition((ConditionContainer)node, level+1, advancedIndex, bUseConditionObj);
        }
        else if(node instanceof ConditionObject){
           System.err.println("node instanceof ConditionObject");
            printCondition((ConditionObject)node, level+1, bUseConditionObj);
        }
      }
      return advancedIndex;
     }

   /**
    * Prints the script creating a filter for a single condition and adding it to its container.
    * @param oCO Condition to export
    * @param level Nesting level of the container
    * @param bUseConditionObj true is condition object MUST be used
    */
   private void printCondition(FilterConditionObject oCO, int level, boolean bUseConditionObj){
       DataSourceObject dataSourceObj= null;
       ReportExpression expObj = null;
       ConditionObject condObj = null;
       FilterObject filtObj = null;
       String description = null;
      System.err.println("printCondition > FilterConditionObject:"+ oCO);
      // With condition objects the data source is looked up by ID; otherwise a new object is built
      // from the expression's name, ID, type and description.
      if (bUseConditionObj){
           condObj = (ConditionObject)oCO;
          //  Get DataSourceObject
             dataSourceObj = condObj.getDataSourceObject();
             outBuffer.append("currFilObj = unv.getById('"+ViewerTools.escapeQuotes(dataSourceObj.getID())+"');\n");
      }else{
          filtObj = (FilterObject)oCO;
          //  Get DataSourceObject
            expObj = filtObj.getExpr();
            dataSourceObj = expObj.getDataSourceObject();
            if ( dataSourceObj != null ){
                description =  dataSourceObj.getDescription();
            }
            if (description == null){
              description = ""; // avoid "null" in the generated script
            }
        // The last newBOObj argument evaluates in the script to true for any type other than _msr.
        String typeStr = ViewerTools.getWomType(expObj.getQualification());
        // Object creation
        outBuffer.append("currFilObj = newBOObj('"+ViewerTools.escapeQuotes(expObj.getName())+"', '"+expObj.getID()+"', "+
        typeStr+", "+"_txt"+",'"+ViewerTools.escapeQuotes(description)+"', ("+typeStr+" != "+"_msr"+"));\n");
      }

      // Predefined conditions become a predefined filter with no operator or operands; any other
      // qualification yields a constant filter whose operand is read as a FilterCondition.
      if ((bUseConditionObj ?dataSourceObj.getQualification():expObj.getQualification()) == ObjectQualification.PRE_CONDITION){
        outBuffer.append("currFil = newBOFilter(_filterPredefObj,currFilObj);\n");
        outBuffer.append("currFil.reportIndex="+nReportIndex+";\n");
      }else{
        FilterCondition filtCond = (FilterCondition)(bUseConditionObj ?condObj.getOperand():filtObj.getOperand());
        Operator op =filtCond.getOperator();
        int paramNb = filtCond.getOperandCount();
        outBuffer.append("currFil = newBOFilter(_filterConst,currFilObj);\n");
        outBuffer.append("currFil.reportIndex="+nReportIndex+";\n");
        outBuffer.append("currFil.operator="+op+";\n");
        // List operators go through printInListOperands; other operators print at most the first
        // two operands, and operands beyond the second produce no output.
        if (op == Operator.IN_LIST || op == Operator.NOT_IN_LIST){
          printInListOperands(filtCond,paramNb);
        }else{
          if (paramNb > 0)
            printOperand(0,filtCond);
          if (paramNb > 1)
            printOperand(1,filtCond);
        }
      }
      // Add To Container
      outBuffer.append(scriptFilterName+(level+1)+"=");
      // Attaches the filter to the container's node, e.g. at level 1 it writes
      // flt2=flt1.add(currFil), with flt1 being the variable printComplexCondition created for
      // that container.
      outBuffer.append(scriptFilterName+level+".add(currFil);\n");
  }

  // Prints the script creating a filter from a filter condition on a report expression
  public void printFilterCondition(FilterCondition cd, ReportExpression re){
    System.err.println("printFilterCondition > FilterCondition :"+ cd+"\n");
   String typeStr = ViewerTools.getWomType(re.getQualification());
   outBuffer.append("var curObjHasLOV = (" + typeStr + " !=  "+"_msr"+");\n");
   outBuffer.append("currFilObj = newBOObj('"+ViewerTools.escapeQuotes(re.getName())+"', '"+re.getID()+"', "+
   typeStr+", "+"_txt"+","+"'', curObjHasLOV);\n");

  outBuffer.append("currFil = newBOFilter(_filterConst, currFilObj);\n");

    if (cd != null){
       Operator op = cd.getOperator();
       int paramNb = cd.getOperandCount();
       outBuffer.append("currFil.operator = "+op+";\n");
       if (op == Operator.IN_LIST || op == Operator.NOT_IN_LIST){
          printInListOperands(cd,paramNb);
       }else{
         if (paramNb > 0)
           printOperand(0,cd);
         if (paramNb > 1)
           printOperand(1,cd);
       }
     }else{
       outBuffer.append("currFil.operator = curObjHasLOV?"+Operator.IN_LIST+":"+Operator.GREATER+";\n");
       outBuffer.append("currFil.operands[0]='';\n");
   }

  }


  // Print Operand
 private void printOperand(int  opNb,   FilterCondition condObj){
    FilterConditionValue value = condObj.getOperand(opNb);
    if (value instanceof FilterConditionConstant){
      FilterConditionConstant constant = (FilterConditionConstant)value;
      outBuffer.append("currFil.operands["+ opNb + "]='"+ViewerTools.escapeQuotes(constant.getValue())+"';\n");
    }
    if (value instanceof ConditionPrompt){
      ConditionPrompt prompt = (ConditionPrompt)value;
      outBuffer.append("currFil.kind=_filterPrompt;\n");
      outBuffer.append("currFil.operands["+ opNb + "]='"+ViewerTools.escapeQuotes(prompt.getQuestion())+"';\n");
      outBuffer.append("currFil.useListOfValues="+ prompt.hasLOV()+";\n");
      outBuffer.append("currFil.keepLastValues="+ prompt.getKeepValues()+";\n");
      outBuffer.append("currFil.selectFromList="+ prompt.isConstrained()+";\n");
      if (prompt.getDefaultCount() > 0){
       outBuffer.append("currFil.useDefaultValues=true"+";\n");
      }
      else
      {
        outBuffer.append("currFil.useDefaultValues=false;\n");
      }
    }
  }
   // Prints the operands of an IN LIST / NOT IN LIST condition
 private void printInListOperands(FilterCondition condObj, int paramNb){
   if (paramNb == 0) return;
   String valueList = "";
   //Filter IN LIST: constants are joined with ';'
   if (condObj.getOperand(0) instanceof FilterConditionConstant){
     for (int j=0; j<paramNb;j++){
       FilterConditionValue value = condObj.getOperand(j);
       if (value instanceof FilterConditionConstant){
         FilterConditionConstant constant = (FilterConditionConstant)value;
         if (j>0) valueList = valueList+";";
         valueList = valueList+constant.getValue();
      }
    }
    outBuffer.append("currFil.kind="+"_filterConst"+";\n");
    outBuffer.append("currFil.operands[0]='"+ViewerTools.escapeQuotes(valueList)+"';\n");
   }
   else{
    printOperand(0,condObj);
   }
 }

 //-------------------- Advanced Condition
 // printAdvancedCondition
 private int printAdvancedCondition(AdvancedCondition advCond, int advancedIndex, int level){
   System.err.println("printAdvancedCondition > AdvancedCondition :"+ advCond+"\n");
  outBuffer.append("currFil = newBOFilter(_filterAdvanced, null);\n");
  outBuffer.append("currFil.advancedName='"+ViewerTools.escapeQuotes(advCond.getName())+"';\n");
  outBuffer.append("currFil.advancedIndex="+advancedIndex+";\n");
  outBuffer.append("currFil.reportIndex="+nReportIndex+";\n");
  outBuffer.append(scriptFilterName+(level+1)+"=");
  outBuffer.append(scriptFilterName+level+".add(currFil);\n");
  advancedIndex++;
  return advancedIndex;
 }

}
