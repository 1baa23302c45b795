package com.torvevia.adv_ivcdzview;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.cdp.customdatasource.CDPResultObject;
import com.sap.sl.datasource.AnalysisDimension;
import com.sap.sl.datasource.AnalysisDimensionType;
import com.sap.sl.datasource.Attribute;
import com.sap.sl.datasource.BusinessLayerItem;
import com.sap.sl.datasource.BusinessObject;
import com.sap.sl.datasource.BusinessSet;
import com.sap.sl.datasource.BusinessSetAlias;
import com.sap.sl.datasource.CalculatedMember;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasource.DataSourceElement;
import com.sap.sl.datasource.DataSourceHeader;
import com.sap.sl.datasource.DataType;
import com.sap.sl.datasource.Dimension;
import com.sap.sl.datasource.Filter;
import com.sap.sl.datasource.Hierarchy;
import com.sap.sl.datasource.ItemNode;
import com.sap.sl.datasource.Level;
import com.sap.sl.datasource.Measure;
import com.sap.sl.datasource.NamedSet;
import com.sap.sl.datasource.Property;
import com.sap.sl.datasource.TreeNode;
import com.sap.sl.datasourceinfo.DataSourceInfo;
import com.sap.sl.datasourceinfo.DataSourceType;
import com.sap.webi.client.toolkit.util.LocaleFormattings;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * This class is a utility class containing constants and methods to be used
 * while building a CDP query specification containing root nodes, query stack
 * nodes etc
 * 
 */
public class QueryHelper {

  public static final int QST_self                          = 0;
  public static final int QST_excludeSelf                   = 1;
  public static final int QST_children                      = 2;
  public static final int QST_excludeChildren               = 3;
  public static final int QST_descendants                   = 4;
  public static final int QST_excludeDescendants            = 5;
  public static final int QST_parent                        = 6;
  public static final int QST_excludeParent                 = 7;
  public static final int QST_ancestors                     = 8;
  public static final int QST_excludeAncestors              = 9;
  public static final int QST_siblings                      = 10;
  public static final int QST_excludeSiblings               = 11;
  public static final int QST_descendantsUntilLevel         = 12;
  public static final int QST_excludeDescendantsUntilLevel  = 13;
  public static final int QST_descendantsUntilRange         = 14;
  public static final int QST_excludeDescendantsUntilRange  = 15;
  public static final int QST_selectAll                     = 16;
  public static final int QST_selectUntilLevel              = 17;
  public static final int QST_selectUntilRange              = 18;
  public static final int QST_Level                         = 19;
  public static final int QST_excludeLevel                  = 20;
  public static final int QST_NamedSet                      = 21;
  public static final int QST_CalculatedMember              = 22;
  public static final int QST_prompt                        = 23;
  public static final int QST_relativeDepth                 = 24;

  private static final String PATH_SEPARATOR = "/";
  
  private static String REAL_OBJECT_TYPE_ATTR ="realObjType";
  private static boolean IS_OPTIM = true;

  private String _emptyLabel = "";
  private Locale _locale = null;

  private LocaleFormattings _lf = null;
  private String _valuesSepChar = ";";

  private static boolean _dumpQuerySpec = false;

  private HashMap<String, DataSource> _dsList;

  private static Vector<CDPResultObject> vLinkedDim = new Vector<>();

  public QueryHelper(String pEmptyLabel, Locale pLocale) {
    _emptyLabel = pEmptyLabel;
    _locale = pLocale;
  }

  public QueryHelper(String pEmptyLabel, Locale pLocale, String valuesSepChar) {
    _emptyLabel = pEmptyLabel;
    _locale = pLocale;
    _valuesSepChar = valuesSepChar;
  }

  public LocaleFormattings getLocaleFormattings() {
    if (_lf == null) {
      if (_locale != null) {
        _lf = new LocaleFormattings(_locale);
      } else {
        _lf = new LocaleFormattings(Locale.getDefault());
      }
    }

    return _lf;
  }

  public String getEmptyLabel() {
    return _emptyLabel;
  }

  public void setEmptyLabel(String emptyLabel) {
    _emptyLabel = emptyLabel;
  }

  public static int getDataTypeFromBODataType(DataType pType) {
    int nRet = pType.getValue();
    if (pType == DataType.DATE) {
      nRet = 0;
    } else if (pType == DataType.NUMERIC) {
      nRet = 1;
    } else if (pType == DataType.STRING) {
      nRet = 2;
    } else if (pType == DataType.DATE_TIME) {
      nRet = 3;
    } else if (pType == DataType.BLOB) {
      nRet = 4;
    } else if (pType == DataType.BOOLEAN) {
      nRet = 5;
    }

    return nRet;
  }

  /*
   * Data type of the element when it is a business object, STRING otherwise.
   */
  static public DataType getDataSrcEltDataType(DataSourceElement pDataSrcEl) {
    DataType rc = DataType.STRING;
    if (pDataSrcEl instanceof BusinessObject) {
      rc = QueryHelper.getDataType((BusinessObject) pDataSrcEl);
    }
    return rc;
  }

public static Hierarchy getFirstHierarchy(TreeNode pNode) throws JSONException{
   Hierarchy ret = null ;
   
   if(pNode instanceof ItemNode){
      BusinessLayerItem root = ((ItemNode)pNode).getItem();
      
      if(root instanceof AnalysisDimension){
         AnalysisDimension d = (AnalysisDimension) root;
         ret = d.getDefaultHierarchy();
         
         if(ret != null)
            return ret;
         
         List<Hierarchy> lh = d.getHierarchies() ;
         if(lh != null && lh.size()>0)
            return lh.get(0);  
      }
      else if(root instanceof NamedSet){
         NamedSet ns = (NamedSet)root;
         ret = ns.getHierarchy();
         
         return ret;         
         
      }
      else if(root instanceof Dimension){
        Dimension d = (Dimension)root;
        ret = d.getActiveHierarchy();
        
        if(ret != null)
           return ret;
        
        List<Hierarchy> lh = d.getHierarchies() ;
        if(lh != null && lh.size()>0)
           return lh.get(0);
      }
   }
   
   List<TreeNode> ltn = pNode.getChildren();
   if(ltn.size()>0){
      for(int i = 0 ; i < ltn.size() ; i++){         
         ret = getFirstHierarchy(ltn.get(i));
         if(ret != null)
            return ret;
      }
   }
   
   return ret ;   
}

/**
* Get an object type for a BusinessLayerItem
*
* @param item
*           BusinessLayerItem
* @param jsonDesc
*           JSONObect containing the metadata
* @throws JSONException
*/
public static void getObjectType(BusinessLayerItem item, JSONObject jsonDesc) throws JSONException{
   getObjectType(false, item, jsonDesc, null);
}

public static void getObjectType(BusinessLayerItem item, JSONObject jsonDesc, TreeNode pNODE) throws JSONException{
   getObjectType(false, item, jsonDesc, pNODE);
}

/**
 * Get an object type for a BusinessLayerItem
 * 
 * @param pIgnoreDepthSetting
 *           to get the right capabilities of hierarchy without checking
 *           maxDepth
 * @param item
 *           BusinessLayerItem
 * @param jsonDesc
 *           JSONObect containing the metadata
 * @throws JSONException
 */
public static void getObjectType(boolean pIgnoreDepthSetting, BusinessLayerItem item, JSONObject jsonDesc) throws JSONException{
   getObjectType(pIgnoreDepthSetting, item, jsonDesc, null);
}

//jsonDesc param is the returning param and it is recursive
public static void getObjectType(boolean pIgnoreDepthSetting, BusinessLayerItem item, JSONObject jsonDesc, TreeNode pNODE) throws JSONException{
  if(IS_OPTIM){
     getObjectTypeOptim(pIgnoreDepthSetting, item, jsonDesc, pNODE);
  }else{
    getObjectTypeLegacy(pIgnoreDepthSetting, item, jsonDesc, pNODE);
  }
 
}

public static void getObjectTypeLegacy(boolean pIgnoreDepthSetting, BusinessLayerItem pItem, JSONObject rootNodeJSON, TreeNode pNODE) throws JSONException{
   if (pItem instanceof AnalysisDimension) {
      AnalysisDimension crd = (AnalysisDimension) pItem;
      if (crd.getType() == AnalysisDimensionType.TIME) {
         rootNodeJSON.put("objType", 12);
      } else {
         rootNodeJSON.put("objType", 13);
      }
      
     Hierarchy dh = crd.getDefaultHierarchy() ;
      
     if(dh != null){
      rootNodeJSON.put("defaultHierarchyUuid", dh.getIdentifier());
      rootNodeJSON.put("defaultHierarchyName", dh.getName());
     }
     
     if(pNODE != null){
        Hierarchy fh = getFirstHierarchy(pNODE);
        if(fh != null){
          rootNodeJSON.put("firstHierarchyUuid", fh.getIdentifier());
          rootNodeJSON.put("firsttHierarchyName", fh.getName());
        }
     }
      
   } else if (pItem instanceof Hierarchy) {
      int objType = 11;
      Hierarchy ch = (Hierarchy) pItem;

      switch (ch.getType()) {
         case VALUE_BASED:
         {
            if (ch.isDefaultHierarchy()) {
               objType = 15;
            } else {
               objType = 16;
            }
            break;
         }
         case LEVEL_BASED:
         {
            if (ch.isDefaultHierarchy()) {
               objType = 23;
            } else {
               objType = 14;
            }
            break;
         }
         default: {
            objType = 8;
         }
      }
      rootNodeJSON.put("objType", objType);

      boolean bool = ch.isUserDelegatedSearchAllowed();

      if(bool)
        rootNodeJSON.put("isUserDeleSearch", bool);
      
      bool = ch.isAllowsMemberSelection();
      rootNodeJSON.put("isAllowsMemberSelection", bool);

      if(!bool && !pIgnoreDepthSetting){
        // This capability is further restriced by the maximum depth
        //but Userdel search always enabled regardless of maxDepth
        bool = ch.isAllowsMemberSelectionCompletion();
      }
      
      rootNodeJSON.put("maxDepth", ch.getMaxDepth());
      rootNodeJSON.put("isAllowsMemberSelectionCompletion", bool);
  } else if (pItem instanceof Dimension) {
      rootNodeJSON.put("objType", 2);
   } else if (pItem instanceof Measure) {
      rootNodeJSON.put("objType", 3);
   } else if (pItem instanceof Level) {
      rootNodeJSON.put("objType", 10);
   } else if (pItem instanceof NamedSet) {
      NamedSet ns = (NamedSet) pItem;
      Hierarchy h = ns.getHierarchy();
      
      rootNodeJSON.put("hierarchyUuid", h.getIdentifier());
      rootNodeJSON.put("objType", 17);
      rootNodeJSON.put("dataType", 2);
   } else if (pItem instanceof Property) {
      rootNodeJSON.put("objType", 18);
   } else if (pItem instanceof Attribute) {
      rootNodeJSON.put("objType", 4);
      
      Attribute at = (Attribute) pItem ;
      BusinessObject bo = at.getParent() ;
      
      if(bo != null){
         JSONObject jo = new JSONObject();
         getObjectTypeLegacy(false, bo, jo, null);
         
         rootNodeJSON.put("parentObjType", jo.get("objType"));
      }      
      
      if( pItem.eContainer() instanceof Measure)
         rootNodeJSON.put(REAL_OBJECT_TYPE_ATTR, 24);
   } else if (pItem instanceof CalculatedMember) {
      rootNodeJSON.put("objType", 19);
   } else if (pItem instanceof Filter) {
      rootNodeJSON.put("objType", 5);
      
      if (pItem instanceof BusinessSetAlias){
        final BusinessSet set = ((BusinessSetAlias)pItem).getBusinessSet();
        switch(set.getSetType()){
              case STATIC:
                  rootNodeJSON.put(REAL_OBJECT_TYPE_ATTR, 25);
                  break;
              case CALENDAR:
                  rootNodeJSON.put(REAL_OBJECT_TYPE_ATTR, 26);
                  break;
              default:
                  break;
        }
    }
   }    
}

public static void getObjectTypeOLD(boolean pIgnoreDepthSetting, BusinessLayerItem pItem, JSONObject rootNodeJSON, TreeNode pNODE) throws JSONException{
   if (pItem instanceof AnalysisDimension) {
      AnalysisDimension crd = (AnalysisDimension) pItem;
      if (crd.getType() == AnalysisDimensionType.TIME) {
         rootNodeJSON.put("objType", 12);
      } else {
         rootNodeJSON.put("objType", 13);
      }
      
      QueryHelper.getHierarchyInfo(crd.getDefaultHierarchy(), rootNodeJSON, pNODE);
      
   } else if (pItem instanceof Hierarchy) {
      int objType = 11;
      Hierarchy ch = (Hierarchy) pItem;

      switch (ch.getType()) {
         case VALUE_BASED:
         {
            if (ch.isDefaultHierarchy()) {
               objType = 15;
            } else {
               objType = 16;
            }
            break;
         }
         case LEVEL_BASED:
         {
            if (ch.isDefaultHierarchy()) {
               objType = 23;
            } else {
               objType = 14;
            }
            break;
         }
         default: {
            objType = 8;
         }
      }
      rootNodeJSON.put("objType", objType);

      QueryHelper.getHierarchyCapability(pIgnoreDepthSetting, ch, rootNodeJSON);
      
  } else if (pItem instanceof Dimension) {
      rootNodeJSON.put("objType", 2);
   } else if (pItem instanceof Measure) {
      rootNodeJSON.put("objType", 3);
   } else if (pItem instanceof Level) {
      rootNodeJSON.put("objType", 10);
   } else if (pItem instanceof NamedSet) {
      QueryHelper.getHierarchyIdentifier((NamedSet) pItem, rootNodeJSON);
      rootNodeJSON.put("objType", 17);
      QueryHelper.getDataType(2, rootNodeJSON);
   } else if (pItem instanceof Property) {
      rootNodeJSON.put("objType", 18);
   } else if (pItem instanceof Attribute) {
      rootNodeJSON.put("objType", 4);
      BusinessObject bo = ((Attribute) pItem).getParent() ;
      QueryHelper.getParentObjectType(bo, rootNodeJSON);      
      if( pItem.eContainer() instanceof Measure)
         QueryHelper.getRealObjectType(24, rootNodeJSON);
   } else if (pItem instanceof CalculatedMember) {
      rootNodeJSON.put("objType", 19);
   } else if (pItem instanceof Filter) {
      rootNodeJSON.put("objType", 5);
      
      if (pItem instanceof BusinessSetAlias){
         QueryHelper.getSETRealObjectType(((BusinessSetAlias)pItem).getBusinessSet(), rootNodeJSON);        
    }
   }    
}

public static void getObjectTypeOptim(boolean pIgnoreDepthSetting, BusinessLayerItem pItem, JSONObject rootNodeJSON, TreeNode pNODE) throws JSONException{
  if (pItem instanceof AnalysisDimension) {
     AnalysisDimension crd = (AnalysisDimension) pItem;
     if (crd.getType() == AnalysisDimensionType.TIME) {
       rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), 12);        
     } else {
        rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), 13);
     }
     
     QueryHelper.getHierarchyInfoOptim(crd.getDefaultHierarchy(), rootNodeJSON, pNODE);
     
  } else if (pItem instanceof Hierarchy) {
     int objType = 11;
     Hierarchy ch = (Hierarchy) pItem;

     switch (ch.getType()) {
        case VALUE_BASED:
        {
           if (ch.isDefaultHierarchy()) {
              objType = 15;
           } else {
              objType = 16;
           }
           break;
        }
        case LEVEL_BASED:
        {
           if (ch.isDefaultHierarchy()) {
              objType = 23;
           } else {
              objType = 14;
           }
           break;
        }
        default: {
           objType = 8;
        }
     }
     rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), objType);

     QueryHelper.getHierarchyCapabilityOptim(pIgnoreDepthSetting, ch, rootNodeJSON);
     
 } else if (pItem instanceof Dimension) {
   rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), 2);
  } else if (pItem instanceof Measure) {
   rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), 3);
  } else if (pItem instanceof Level) {
   rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), 10);
  } else if (pItem instanceof NamedSet) {
     QueryHelper.getHierarchyIdentifierOptim((NamedSet) pItem, rootNodeJSON);
     rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), 17);
     QueryHelper.getDataTypeOptim(2, rootNodeJSON);
  } else if (pItem instanceof Property) {
   rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), 18);
  } else if (pItem instanceof Attribute) {
   rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), 4);
     BusinessObject bo = ((Attribute) pItem).getParent() ;
     QueryHelper.getParentObjectType(bo, rootNodeJSON);      
     if( pItem.eContainer() instanceof Measure)
     QueryHelper.getRealObjectTypeOptim(24, rootNodeJSON);
  } else if (pItem instanceof CalculatedMember) {
   rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), 19);
  } else if (pItem instanceof Filter) {
   rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), 5);
     
     if (pItem instanceof BusinessSetAlias){
        QueryHelper.getSETRealObjectType(((BusinessSetAlias)pItem).getBusinessSet(), rootNodeJSON);        
    }
  }    
}


/*
 * Default and first hierarchy of a dimension, with USERDATA_PARAM keys
 */

public static void getHierarchyInfoOptim(Hierarchy hierarchy, JSONObject rootNodeJSON, TreeNode pNODE) throws JSONException{
   if(hierarchy != null){
      rootNodeJSON.put(String.valueOf(USERDATA_PARAM.DEFAULTHIERARCHYUUID.getValue()), hierarchy.getIdentifier()); 
      rootNodeJSON.put(String.valueOf(USERDATA_PARAM.DEFAULTHIERARCHYUUID.getValue()), hierarchy.getName());
  }
  
   if(pNODE != null){
      Hierarchy fh = getFirstHierarchy(pNODE);
      if(fh != null){
        rootNodeJSON.put(String.valueOf(USERDATA_PARAM.DEFAULTHIERARCHYUUID.getValue()), fh.getIdentifier());
        rootNodeJSON.put(String.valueOf(USERDATA_PARAM.DEFAULTHIERARCHYUUID.getValue()), fh.getName());
      }
   }
} 
  
public static void getHierarchyInfo(Hierarchy hierarchy, JSONObject rootNodeJSON, TreeNode pNODE) throws JSONException{
  if(hierarchy != null){
     rootNodeJSON.put("defaultHierarchyUuid", hierarchy.getIdentifier());
     rootNodeJSON.put("defaultHierarchyName", hierarchy.getName());
 }
 
  if(pNODE != null){
     Hierarchy fh = getFirstHierarchy(pNODE);
     if(fh != null){
       rootNodeJSON.put("firstHierarchyUuid", fh.getIdentifier());
       rootNodeJSON.put("firsttHierarchyName", fh.getName());
     }
  }
} 


public static void getHierarchyCapabilityOptim(boolean pIgnoreDepthSetting, Hierarchy ch, JSONObject rootNodeJSON) throws JSONException{
  boolean bool = ch.isUserDelegatedSearchAllowed();

  if(bool)
    rootNodeJSON.put(String.valueOf(USERDATA_PARAM.ISUSERDELESEARCH.getValue()), bool);
  
  bool = ch.isAllowsMemberSelection();
  rootNodeJSON.put(String.valueOf(USERDATA_PARAM.ISALLOWSMEMBERSELECTION.getValue()), bool);

  if(!bool && !pIgnoreDepthSetting){
    // This capability is further restriced by the maximum depth
    //but Userdel search always enabled regardless of maxDepth
    bool = ch.isAllowsMemberSelectionCompletion();
  }
  int maxDepth = ch.getMaxDepth();
  rootNodeJSON.put(String.valueOf(USERDATA_PARAM.MAXDEPTH.getValue()), maxDepth);
  rootNodeJSON.put(String.valueOf(USERDATA_PARAM.ISALLOWSMEMBERSELECTIONCOMPLETION.getValue()), bool);
  
}

public static void getHierarchyCapability(boolean pIgnoreDepthSetting, Hierarchy ch, JSONObject rootNodeJSON) throws JSONException{
  boolean bool = ch.isUserDelegatedSearchAllowed();

  if(bool)
    rootNodeJSON.put("isUserDeleSearch", bool);
  
  bool = ch.isAllowsMemberSelection();
  rootNodeJSON.put("isAllowsMemberSelection", bool);

  if(!bool && !pIgnoreDepthSetting){
    // This capability is further restriced by the maximum depth
    //but Userdel search always enabled regardless of maxDepth
    bool = ch.isAllowsMemberSelectionCompletion();
  }
  int maxDepth = ch.getMaxDepth();
  rootNodeJSON.put("maxDepth", maxDepth);
  rootNodeJSON.put("isAllowsMemberSelectionCompletion", bool);
}

public static void getHierarchyIdentifierOptim(NamedSet nset, JSONObject rootNodeJSON) throws JSONException{
  Hierarchy h = nset.getHierarchy();
  
  rootNodeJSON.put(String.valueOf(USERDATA_PARAM.HIERARCHYUUID.getValue()), h.getIdentifier());
}

public static void getHierarchyIdentifier(NamedSet nset, JSONObject rootNodeJSON) throws JSONException{
  Hierarchy h = nset.getHierarchy();
  
  rootNodeJSON.put("hierarchyUuid", h.getIdentifier());
}
  
public static void getSETRealObjectType(BusinessSet  bset, JSONObject rootNodeJSON) throws JSONException{
  switch(bset.getSetType()){
    case STATIC:
        getRealObjectType(25, rootNodeJSON);
        break;
    case CALENDAR:
        getRealObjectType(26, rootNodeJSON);
        break;
    default:
        break;
}
}

public static void getRealObjectTypeOptim(int realObjType, JSONObject rootNodeJSON) throws JSONException{
  rootNodeJSON.put(String.valueOf(USERDATA_PARAM.REALOBJECTTYPEATTR.getValue()), realObjType); 
}

public static void getRealObjectType(int realObjType, JSONObject rootNodeJSON) throws JSONException{
   rootNodeJSON.put(REAL_OBJECT_TYPE_ATTR,  realObjType); 
}
 
public static void getDataTypeOptim(int dt, JSONObject rootNodeJSON) throws JSONException{
  rootNodeJSON.put(String.valueOf(USERDATA_PARAM.DATATYPE.getValue()), dt); 

}

public static void getDataType(int dt, JSONObject rootNodeJSON) throws JSONException{
  rootNodeJSON.put("dataType", dt); 
}

public static void getParentObjectTypeOptim(BusinessObject parent, JSONObject rootNodeJSON) throws JSONException{
  if(parent != null){
     JSONObject jo = new JSONObject();
      getObjectType(false, parent, jo , null);
      
     rootNodeJSON.put(String.valueOf(USERDATA_PARAM.PARENTOBJECTTYPE.getValue()), jo.get(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue())));
  } 
}

public static void getParentObjectType(BusinessObject parent, JSONObject rootNodeJSON) throws JSONException{
  if(IS_OPTIM){
     getParentObjectTypeOptim(parent, rootNodeJSON);
  }else{
    if(parent != null){
       JSONObject jo = new JSONObject();
        getObjectType(parent, jo );
        
       rootNodeJSON.put("parentObjType", jo.get("objType"));
    } 
    
  }

}

/**
 * Put whether the given item is hierarchical into the JSON object
 * 
 * @param item
 *           BusinessLayerItem
 * @param jsonDesc
 *           JSONObect receiving the "isHier" flag
 * @throws JSONException
 */
public static void isHierarchical(BusinessLayerItem item, JSONObject jsonDesc) throws JSONException{
   boolean hier=false;

   if(item instanceof AnalysisDimension ||
      item instanceof Hierarchy ||
      item instanceof Level ||
      item instanceof NamedSet ||
      item instanceof CalculatedMember)
      hier = true;

   jsonDesc.put("isHier", hier);
}

/**
 * Return whether or not the passed-in {@link DataSourceHeader} is a BICS
 * DirectAccess {@link DataSource}.
 * 
 * @param dsHeader
 *           The {@link DataSourceHeader}.
 * @return True or false.
 */
static public boolean isDataSourceDirectAccess(final DataSourceHeader dsHeader)
{
  if (dsHeader == null)
  {
      return false;
  }

  final DataSourceInfo dsInfo = dsHeader.getDataSourceInfo();

  if (dsInfo == null)
  {
      return false;
  }

  final String subtype = dsInfo.getDataSourceSubType();
  final boolean legacyDirectAccess = (dsInfo.getDataSourceType().getValue() == 5);

  final boolean isAuthoredUniverse = subtype != null ? subtype.equals("BICS_AUTHORED_UNIVERSE") : false;
  final boolean isOlap = subtype != null ? subtype.equalsIgnoreCase("DirectOlapAccess") : false;
  final boolean isRelational = subtype != null ? subtype.equalsIgnoreCase("DirectRelationalAccess") : false;

  return isOlap || isRelational || (legacyDirectAccess && !isAuthoredUniverse);
}

/**
 * Return whether or not the passed-in {@link DataSourceHeader} is a BICS
 * {@link DataSource}.
 * 
 * @param dsHeader
 *           The {@link DataSourceHeader}.
 * @return True or false.
 */
static public boolean isBicsDataSource(final DataSourceHeader dsHeader)
{
  if (dsHeader == null)
  {
      return false;
  }

  final DataSourceInfo dsInfo = dsHeader.getDataSourceInfo();

  if (dsInfo == null)
  {
      return false;
  }

  final String subtype = dsInfo.getDataSourceSubType();

  final boolean legacy = (dsInfo.getDataSourceType() == DataSourceType.DIRECT_ACCESS) && (subtype == null || subtype.length() == 0);
  final boolean isAuthoredUniverse = subtype != null ? subtype.equals("BICS_AUTHORED_UNIVERSE") : false;

  return legacy || isAuthoredUniverse;
}

private static DataType getDataType(BusinessObject pBO) {
  DataType ret = pBO.getDataType();

  if (ret == DataType.MEMBER) {
     if (pBO.eContainer() instanceof Dimension)
        ret = ((Dimension) pBO.eContainer()).getDataType();
  }

  return ret;
}
}
