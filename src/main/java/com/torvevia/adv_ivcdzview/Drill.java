/*
 * Collects the drill hierarchies, dimensions, free dimensions and free details of a DrillInfo into
 * vectors of string arrays, and produces the JavaScript that turns such arrays into a nested
 * add-filter menu. A caller hands over the DrillInfo with onStart, then setHierarchies4ExtendScope
 * fills the four vectors, which the getters expose and getParentHierarchy searches. Each dimension
 * row stores the position of its hierarchy's row in vHierarchy, and both getParentHierarchy and
 * the generated script use that position to link the two lists. getDrillBarMenu is static and
 * reads no instance state.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.DrillDetail;
import com.torvevia.rebean.wi.DrillDetails;
import com.torvevia.rebean.wi.DrillDimension;
import com.torvevia.rebean.wi.DrillDimensions;
import com.torvevia.rebean.wi.DrillHierarchies;
import com.torvevia.rebean.wi.DrillHierarchy;
import com.torvevia.rebean.wi.DrillInfo;

import java.util.Enumeration;
import java.util.Vector;

public class Drill {

    /**
     * Source of all drill data; it stays null until onStart, so onStart must come before
     * setHierarchies4ExtendScope.
     */
    private DrillInfo objDrillInfo = null;
    /**
     * Rows of {display name, hierarchy ID}, one for each hierarchy that has at least one
     * dimension, in DrillInfo order.
     */
    private Vector vHierarchy = new Vector();
    /**
     * Rows of {name, ID, "false", hierarchy ID, index of that hierarchy's row in vHierarchy as
     * text, "true" or "false" for in scope}.
     */
    private Vector vDimension = new Vector();
    /**
     * Rows of {name, ID, "false", in-scope flag} for dimensions that belong to no hierarchy.
     */
    private Vector vFreeDimension = new Vector();
    /**
     * Rows of {name, ID} for the free drill details.
     */
    private Vector vFreeDetail = new Vector();

    public Drill() { 
    }

    public void onStart(DrillInfo objDrillInfo) {
        this.objDrillInfo = objDrillInfo;
    }

    /**
     * Returns the live vector rather than a copy, so changes the caller makes show up in this
     * object and in getParentHierarchy.
     */
    public Vector getReportHierarchies() {
        return vHierarchy;
    }

    public Vector getReportDimension() {
        return vDimension;
    }

    public Vector getReportFreeDimension() {
        return vFreeDimension;
    }

    public Vector getReportFreeDetail() {
        return vFreeDetail;
    }

    public DrillInfo getDrillInfo() {
        return objDrillInfo;
    }

    /**
     * Appends to the vectors without clearing them, so each call adds another full set of rows,
     * and new hierarchy indexes continue from the current vHierarchy size.
     */
    public void setHierarchies4ExtendScope() throws java.lang.Exception {

        String [] objDim                = null;
        String [] objHier               = null;
        String [] objFreeDim            = null;
        String [] objFreeDetail         = null;
        DrillDimensions objDimensions   = null;
        DrillDimension objDimension     = null;
        DrillHierarchies objHierarchies = null;
        DrillHierarchy objHierarchy     = null;
        DrillInfo objRetDrillInfo       = null;

        objRetDrillInfo = getDrillInfo();

        try {
            objHierarchies = objRetDrillInfo.getDrillHierarchies();
            // A null hierarchy collection skips straight to the free dimensions and leaves
            // vHierarchy and vDimension untouched.
            if (null != objHierarchies) {
                int iHierarchyCount = objHierarchies.getCount();

                // Flags hierarchies whose names occur more than once, so they can be told apart by data provider
                String [][] arrFlag = new String[iHierarchyCount][2];
                for (int iHierarchyIndex = 0; iHierarchyIndex < iHierarchyCount; iHierarchyIndex++) {
                    // The labelled block lets the inner loop stop at the first earlier name that
                    // matches ignoring case, and both sides are set to "true". With names Time,
                    // Geo and time, entries 0 and 2 are flagged and Geo stays "false". A fourth
                    // copy also stops at entry 0, yet every copy still ends up flagged, because
                    // the middle ones were flagged when they were reached.
                    hierarchyName:
                        {
                        arrFlag[iHierarchyIndex][0] = objHierarchies.getItem(iHierarchyIndex).getName();
                        arrFlag[iHierarchyIndex][1] = "false";
                               
                        for (int iHierFlagIndex=0; iHierFlagIndex<iHierarchyIndex; iHierFlagIndex++) {
                            if (arrFlag[iHierarchyIndex][0].equalsIgnoreCase(arrFlag[iHierFlagIndex][0])) {
                                arrFlag[iHierarchyIndex][1] = "true";
                                arrFlag[iHierFlagIndex][1] = "true";
                                break hierarchyName;
                            }
                        }
                    }
                } 

                // Flags were computed over all hierarchies, including those skipped below for
                // having no dimensions, so a name can get a suffix even when its twin never
                // reaches vHierarchy.
                for (int i = 0; i < iHierarchyCount; i++) {
                    boolean bDimensionExists = false;
                    objHierarchy = ( DrillHierarchy) objHierarchies.getItem(i);
                    objDimensions = objHierarchy.getDrillDimensions();
                    int iDimensionsCount = objDimensions.getCount();
                    if ((0 < iDimensionsCount)) {
                        for (int j = 0; j < iDimensionsCount; j++) {
                            objDimension = ( DrillDimension) objDimensions.getItem(j);
                            objDim = new String[6];
                            objDim[0] = objDimension.getName();
                            objDim[1] = objDimension.getID();
                            objDim[2] = "false";
                            objDim[3] = objHierarchy.getID();
                            // Taking vHierarchy.size() before this hierarchy's row is appended
                            // gives exactly the index that row will get. For example, with two
                            // rows already added the size is 2 and the new row lands at index 2.
                            // Hierarchies without dimensions add no row, so this index can differ
                            // from i.
                            objDim[4] = java.lang.Integer.toString(vHierarchy.size());
                            if (objDimension.isInScope()) {
                                objDim[5] = "true";
                            } else {
                                objDim[5] = "false";
                            }
                            vDimension.addElement(objDim);
                            bDimensionExists = true;
                        }
                    }

                    // Only hierarchies that produced at least one dimension row are listed, which
                    // keeps every index in column 4 of vDimension pointing at a row that exists.
                    if (bDimensionExists) {
                        objHier = new String [2];
                        // Duplicated names get the data provider's name in parentheses, for
                        // example "Time (Sales)", so the menu can tell them apart.
                        if (arrFlag[i][1].equals("true")) {
                            objHier[0] = objHierarchy.getName() + " (" + objHierarchy.getDataProvider().getName() + ")" ;
                        } else {
                            objHier[0] = objHierarchy.getName();
                        }
                        objHier[1] = objHierarchy.getID();
                        vHierarchy.addElement(objHier);
                    }
                }
            }

            DrillDimensions objfreeDimensions = objRetDrillInfo.getFreeDrillDimensions();
            // A null collection counts as zero, so a null list and an empty list both add no rows;
            // the free details below are handled the same way.
            int iFreeDimensionsCount = null != objfreeDimensions ? objfreeDimensions.getCount() : 0;
            if (null != objfreeDimensions && iFreeDimensionsCount > 0) {
                for (int i = 0; i < iFreeDimensionsCount; i++) {
                    objFreeDim = new String[4];
                    DrillDimension objfreeDimension = ( DrillDimension) objfreeDimensions.getItem(i);
                    objFreeDim[0] = objfreeDimension.getName();
                    objFreeDim[1] = objfreeDimension.getID();
                    objFreeDim[2] = "false";
                    if (objfreeDimension.isInScope()) {
                        objFreeDim[3] = "true";
                    } else {
                        objFreeDim[3] = "false";
                    }
                    vFreeDimension.addElement(objFreeDim);
                }
            }

            DrillDetails freeDetails = objRetDrillInfo.getFreeDrillDetails();
            int iFreeDetailsCount = null != freeDetails ? freeDetails.getCount() : 0;
            if (null != freeDetails && iFreeDetailsCount > 0) {
                for (int i = 0; i < iFreeDetailsCount; i++) {
                    objFreeDetail = new String[2];
                    DrillDetail objfreeDetail = ( DrillDetail) freeDetails.getItem(i);
                    objFreeDetail[0] = objfreeDetail.getName();
                    objFreeDetail[1] = objfreeDetail.getID();
                    vFreeDetail.addElement(objFreeDetail);
                }
            }
        } catch (java.lang.Exception exDrillBarInit ) {
            throw exDrillBarInit;
        }
    }

    /**
     * Builds one script block as text. It reads parent.arrHierarchy, arrDimension,
     * arrFreeDimension, arrFreeDetail and strOtherItem. It takes column 0 as the label, column 1
     * as the ID and, for dimensions, column 4 as the hierarchy position, which matches the rows
     * that setHierarchies4ExtendScope builds.
     */
    public static StringBuffer getDrillBarMenu() throws java.lang.Exception {

        // 2048 is only the initial capacity; the buffer grows as the script is appended.
        StringBuffer  strBufferMenu = new StringBuffer (2048);

        strBufferMenu.append("<script language=\"javascript\">\n");
        strBufferMenu.append("\n");

        // Rebuilds the menu on every call and shows it at x, y only if window.objMenuAdd exists
        // after loadAddMenu.
        strBufferMenu.append("function PopupMenuAdd(x, y) {\n");
        strBufferMenu.append("     loadAddMenu();\n");
        strBufferMenu.append("     if (\"undefined\" != typeof(window.objMenuAdd)) {\n");
        strBufferMenu.append("         showMenuAddFilter(window.objMenuAdd, x, y);\n");
        strBufferMenu.append("     }\n");
        strBufferMenu.append("}\n");

        // Each menu item's action calls this with the item's ID, which it passes on to
        // parent.Drillbar.AddFilter.
        strBufferMenu.append("function Filter(strID) {\n");
        strBufferMenu.append("     parent.Drillbar.AddFilter(strID);\n");
        strBufferMenu.append("}\n");

        strBufferMenu.append("function loadAddMenu() {\n");

        strBufferMenu.append("   var arrMenuHier = new Array();\n");

        // Builds one submenu per hierarchy. The inner loop scans every dimension and keeps those
        // whose stored position equals i, so the work grows with hierarchies times dimensions. The
        // == comparison converts the text position, so "2" == 2 holds.
        strBufferMenu.append("   for (var i=0; i<parent.arrHierarchy.length; i++) {\n");
        strBufferMenu.append("      arrMenuHier[i] = new Menu(parent.arrHierarchy[i][0]);\n");
        strBufferMenu.append("      for (var j=0; j<parent.arrDimension.length; j++) {\n");
        strBufferMenu.append("         if (i == parent.arrDimension[j][4]) {\n");
        strBufferMenu.append("            var strFilter = \"Filter('\" + parent.arrDimension[j][1] + \"')\";\n");
        strBufferMenu.append("            arrMenuHier[i].addMenuItem(parent.arrDimension[j][0], strFilter, null, null, null, null, null, \"IDItem \");\n");
        strBufferMenu.append("         }\n");
        strBufferMenu.append("      }\n");
        strBufferMenu.append("   }\n");

        // Free dimensions and free details share one extra submenu titled parent.strOtherItem,
        // appended after the hierarchy submenus; it is left out when both lists are empty.
        strBufferMenu.append("   if (parent.arrFreeDimension.length>0 || parent.arrFreeDetail.length>0) {\n");
        strBufferMenu.append("      var i = arrMenuHier.length;\n");
        strBufferMenu.append("      arrMenuHier[i] = new Menu(parent.strOtherItem);\n");
        strBufferMenu.append("      for (var j=0; j<parent.arrFreeDimension.length; j++) {\n");
        strBufferMenu.append("         var strFilter = \"Filter('\" + parent.arrFreeDimension[j][1] + \"')\";\n");
        strBufferMenu.append("         arrMenuHier[i].addMenuItem(parent.arrFreeDimension[j][0], strFilter, null, null, null, null, null, \"IDItem \");\n");
        strBufferMenu.append("      }\n");
        strBufferMenu.append("      for (var j=0; j<parent.arrFreeDetail.length; j++) {\n");
        strBufferMenu.append("         var strFilter = \"Filter('\" + parent.arrFreeDetail[j][1] + \"')\";\n");
        strBufferMenu.append("         arrMenuHier[i].addMenuItem(parent.arrFreeDetail[j][0], strFilter, null, null, null, null, null, \"IDItem \");\n");
        strBufferMenu.append("      }\n");
        strBufferMenu.append("   }\n");

        // With no submenus at all, objMenuAdd is not created. objMenuAdd is assigned without var,
        // so in non-strict script it becomes the global that PopupMenuAdd tests as
        // window.objMenuAdd.
        strBufferMenu.append("   if (arrMenuHier.length>0) {\n");
        strBufferMenu.append("      objMenuAdd = new Menu(\"DrillBarAddMenu\");\n");
        strBufferMenu.append("      objMenuAdd.use4DrillDoc = false;\n");
        strBufferMenu.append("      for (var i=0; i<arrMenuHier.length; i++) {\n");
        strBufferMenu.append("         objMenuAdd.addMenuItem(arrMenuHier[i], null, null, null, null, null, null, \"IDItem \");\n");
        strBufferMenu.append("      }\n");
        strBufferMenu.append("      objMenuAdd.writeMenus();\n");
        strBufferMenu.append("   }\n");
        strBufferMenu.append("}\n");

        strBufferMenu.append("function loadMenus() {\n");
        strBufferMenu.append("    loadAddMenu();\n");
        strBufferMenu.append("}\n");

        // Returns at once until window.wroteMenu is set, then takes the layer numbered countMenus
        // - 1. It adds 3 pixels to the top offset when document.all exists, hides other active
        // menus, places the layer with zero menu offsets, makes it visible and records it in
        // window.activeMenus.
        strBufferMenu.append("function showMenuAddFilter(menu, x, y, child) {\n");
        strBufferMenu.append("   var iExtraSpace = 0;\n");
        strBufferMenu.append("   if (document.all) iExtraSpace += 3;\n");
        strBufferMenu.append("   if (!window.wroteMenu) \n");
        strBufferMenu.append("      return;\n");
        strBufferMenu.append("   var nLastMenu = countMenus - 1;\n");
        strBufferMenu.append("   var l = document.getElementById(\"menuLayer\" + nLastMenu);\n");
        strBufferMenu.append("   if(typeof(menu) == \"string\") {\n");
        strBufferMenu.append("      l = document.getElementById[menu];\n");
        strBufferMenu.append("      for (var n=0; n < menuContainers.length; n++) {\n");
        strBufferMenu.append("         l = menuContainers[n].menus[menu];\n");
        strBufferMenu.append("         for (var i=0; i < menuContainers[n].menus.length; i++) {\n");
        strBufferMenu.append("           if (menu == menuContainers[n].menus[i].label) \n");
        strBufferMenu.append("               l = menuContainers[n].menus[i].menuLayer;\n");
        strBufferMenu.append("           if (l) \n");
        strBufferMenu.append("               break;\n");
        strBufferMenu.append("         }\n");
        strBufferMenu.append("      }\n");
        strBufferMenu.append("   }\n");
        strBufferMenu.append("   hideActiveMenus(l);\n");
        strBufferMenu.append("   window.ActiveMenu = l;\n");
        strBufferMenu.append("   l.style.left = x; //nb pixel between the left border of the window and the menu\n");
        strBufferMenu.append("   l.style.top = y + iExtraSpace;\n");
        strBufferMenu.append("   l.Menu.xOffset = 0;\n");
        strBufferMenu.append("   l.Menu.yOffset = 0;\n");
        strBufferMenu.append("   l.style.visibility = \"inherit\";\n");
        strBufferMenu.append("   if(menu) \n");
        strBufferMenu.append("      window.activeMenus[window.activeMenus.length] = l;\n");
        strBufferMenu.append("}\n");
        strBufferMenu.append("</script>\n");

        return strBufferMenu ;
    }

    /**
     * Finds the hierarchy row {display name, ID} that owns the dimension with the given ID. It
     * returns the first exact, case-sensitive match, or null when no row matches. Free dimensions
     * are not in vDimension, so their IDs also give null.
     */
    public String[] getParentHierarchy(String strDimID) {

        String [] objParentHierarchy = null;

        for (Enumeration enumDimension = getReportDimension().elements(); enumDimension.hasMoreElements() ; ) {
            String [] objDimension = ( String []) enumDimension.nextElement();
            if (objDimension[1].equals(strDimID)) {
                // Column 4 was written from vHierarchy.size() as the row was built, so it parses
                // back to a valid index as long as callers have not changed the vectors through
                // the getters.
                int i = java.lang.Integer.parseInt(objDimension[4]);
                objParentHierarchy = ( String []) vHierarchy.elementAt(i);
                break;
            }
        }
        return objParentHierarchy;
    }

    private String escapeQuotes(String str) {
        if (null == str)
            return "";
        int iLen = str.length();
        StringBuffer  strDecoded = new StringBuffer ("");
        for (int i = 0; i < iLen; i++) {
            char ch = str.charAt(i);
            if((ch == '"') || (ch == '\'')) {
                strDecoded.append("\\") ;
            }
            strDecoded.append(ch);
        }
        return strDecoded.toString();
    }

    /**
     * Drops the references to the DrillInfo and the vectors; if it is called directly, the getters
     * return null afterwards.
     */
    public void finalize() {
        objDrillInfo = null;
        vHierarchy = null;
        vDimension = null;
        vFreeDimension = null;
        vFreeDetail = null;
    }

}
