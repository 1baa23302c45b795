/*
 * Translates between the JSON that a query panel client exchanges and the SL query model of a data
 * provider, in both directions. The buildJs methods read a provider's QuerySpec tree, then each
 * BOQuery's result objects, member selections, condition tree, prompts and scope objects, and
 * write them as nested JSON. buildQuery and buildQueries read the same JSON keys back, rebuild the
 * query tree from scratch and save it; for custom XLS, TXT and FHSQL sources they also reset
 * result-object definitions and limits. The metadata helpers write object type, data type, path
 * and description codes, using either numeric compressed keys or named legacy keys as IS_OPTIM
 * selects, and many writers are paired with readers through matching type codes. Instance state is
 * small: a lazily built locale formatter, the empty-value label and value separator used when
 * parsing constants, and a data-source cache that only lives while the list-based buildJsQueries
 * overloads run.
 */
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
import com.sap.json.JSONArray;
import com.sap.sl.common.CommonFactory;
import com.sap.sl.common.Field;
import com.sap.sl.datasource.Period;
import com.sap.sl.datasource.SetType;
import com.sap.sl.datasource.impl.FolderNodeImpl;
import com.sap.sl.datasource.impl.ItemNodeImpl;
import com.sap.sl.datasource.impl.PerspectiveImpl;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.LevelSetExpression;
import com.sap.sl.queryspec.MemberSelection;
import com.sap.sl.queryspec.MemberSetExpression;
import com.sap.sl.queryspec.ResultObject;
import com.sap.sl.queryspec.SetExpression;
import com.sap.sl.queryspec.util.factories.MemberSelectionFactory;
import com.sap.sl.queryspec.util.factories.ResultObjectFactory;
import com.sap.sl.queryspec.util.factories.SetExpressionFactory;
import com.sap.sl.resultset.ResultValueType;
import com.sap.sl.member.Member;
import com.sap.sl.member.MemberFactory;
import com.sap.sl.parameter.AnswerValue;
import com.sap.sl.parameter.FlatValue;
import com.sap.sl.parameter.HierarchicalValue;
import com.sap.sl.parameter.ParameterHelper;
import com.sap.sl.queryexecutionplan.util.ParameterAnswerFactory;
import com.sap.sl.queryspec.AnalyticalFunctionType;
import com.sap.sl.queryspec.BOSubQuery;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.ComparisonOperator;
import com.sap.sl.queryspec.Condition;
import com.sap.sl.queryspec.ConditionOperatorNode;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.ConditionType;
import com.sap.sl.queryspec.ConstantOperand;
import com.sap.sl.queryspec.CorrelationType;
import com.sap.sl.queryspec.DataProviderOperand;
import com.sap.sl.queryspec.DrillScopeObject;
import com.sap.sl.queryspec.HierarchicalConstantOperand;
import com.sap.sl.queryspec.LogicalOperator;
import com.sap.sl.queryspec.ObjectOperand;
import com.sap.sl.queryspec.PeriodQueryPromptOperand;
import com.sap.sl.queryspec.PeriodType;
import com.sap.sl.queryspec.PredefinedCondition;
import com.sap.sl.queryspec.PromptOperand;
import com.sap.sl.queryspec.QueryPromptOperand;
import com.sap.sl.queryspec.SetComparisonCondition;
import com.sap.sl.queryspec.SetOperand;
import com.sap.sl.queryspec.SetOperator;
import com.sap.sl.queryspec.SubQueryOperand;
import com.sap.sl.queryspec.UniversePromptOperand;
import com.sap.sl.queryspec.util.QuerySpecHelper;
import com.sap.sl.queryspec.util.factories.DrillScopeFactory;
import com.sap.sl.queryspec.util.factories.OperandFactory;
import com.sap.sl.queryspec.util.factories.QuerySpecFactoryHelper;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import com.sap.sl.cdp.customdatasource.CustomDataSourceObjectFactory;
import com.sap.sl.cdp.services.CustomDPContextualService;
import com.sap.sl.cdp.services.CustomDataProviderService;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.dataprovider.service.DataProviderService;
import com.sap.sl.datasource.AggregationFunction;
import com.sap.sl.datasource.ObjectType;
import com.sap.sl.queryspec.AnalyticalFunction;
import com.sap.sl.queryspec.ConditionDataNode;
import com.sap.sl.queryspec.IntQueryProperty;
import com.sap.sl.queryspec.Operand;
import com.sap.sl.queryspec.QueryDataNode;
import com.sap.sl.queryspec.QueryOperator;
import com.sap.sl.queryspec.QueryOperatorNode;
import com.sap.sl.queryspec.QueryParameters;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.QueryTreeNode;
import com.sap.sl.queryspec.QueryspecFactory;
import com.sap.sl.queryspec.RankCondition;
import com.sap.sl.queryspec.serialization.QuerySpecSerializer;
import com.sap.sl.queryspec.util.factories.BoQueryFactory;
import com.sap.sl.sdk.dataprovider.service.DataProviderContextualService;
import com.sap.sl.sdk.workspace.service.WorkspaceContextualService;
import com.sap.sl.workspace.service.WorkspaceService;
import com.sap.webi.client.toolkit.reporting.ReportDictionaryHelper;
import com.sap.webi.client.toolkit.services.ServicesHelper;
import com.sap.sl.datasource.FilterCapability;
import com.sap.sl.dictionary.Dictionary;
import com.sap.sl.queryspec.CalculatedMemberSetExpression;
import com.sap.sl.queryspec.MemberSelectionCompletion;
import com.sap.sl.queryspec.NamedSetSetExpression;
import com.sap.sl.queryspec.PromptSetExpression;
import com.sap.sl.queryspec.QuerySetType;
import com.sap.sl.cdp.customdatasource.CDPResultObjectList;
import com.sap.sl.common.FieldType;
import com.sap.sl.datasource.Prompt;
import com.sap.sl.dictionary.AttributeExpression;
import com.sap.sl.dictionary.DPExpression;
import com.sap.webi.client.toolkit.services.DSLServicesHelper;
import com.sap.sl.cdp.customdatasourceinfo.CustomDataSourceInfo;
import com.sap.sl.cdp.dataprovider.CDPQueryProperties;
import com.sap.sl.cdp.dataprovider.CustomDPEditOptions;
import com.sap.sl.cdp.dataprovider.CustomDataProviderState;
import com.sap.sl.dataprovider.DPEditOptions;
import com.sap.sl.parameter.ContextParameter;
import com.sap.sl.parameter.Parameter;
import com.sap.sl.queryexecutionplan.NativeQueryNode;
import com.sap.sl.queryexecutionplan.OperatorNode;
import com.sap.sl.queryexecutionplan.QueryExecutionPlan;
import com.sap.sl.queryexecutionplan.QueryExecutionPlanNode;
import com.sap.sl.queryspec.SamplingMode;
import com.sap.sl.sdk.dataprovider.service.RemoteDataProviderService;
import com.sap.sl.workspace.Workspace;
import com.sap.webi.client.toolkit.prompts.Parameters;
import com.sap.sl.parameter.Answer;
import com.sap.sl.parameter.PromptParameter;
import com.sap.sl.parameter.SelectionType;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;
import java.util.regex.Pattern;
import org.eclipse.emf.ecore.EObject;
import java.io.FileWriter;
import java.util.Iterator;
import org.eclipse.emf.common.util.EList;
import java.util.Date;
import org.eclipse.emf.common.util.TreeIterator;

/**
 * This class is a utility class containing constants and methods to be used
 * while building a CDP query specification containing root nodes, query stack
 * nodes etc
 * 
 */
public class QueryHelper {

  /**
   * Integer codes for member-set kinds carried in the JSON "querySetType" key;
   * setMemberSetExpression turns them into SetExpressions and getQuerySetType turns SetExpression
   * kinds back into them. Up to QST_excludeDescendantsUntilRange each exclude variant is its
   * include variant plus one, so 2 (children) pairs with 3 (exclude children). Both codes of a
   * pair build the same expression, and the odd one is then marked excluded.
   */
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
  /**
   * Codes 12 to 15 need a "distance" value in the JSON; setMemberSetExpression reads it only for
   * these and for the two selectUntil codes.
   */
  public static final int QST_descendantsUntilLevel         = 12;
  public static final int QST_excludeDescendantsUntilLevel  = 13;
  public static final int QST_descendantsUntilRange         = 14;
  public static final int QST_excludeDescendantsUntilRange  = 15;
  /**
   * Codes 16 to 18 act on the whole hierarchy rather than on one member, so no member key, level
   * or path is read for them and the JSON "name" becomes the expression's caption.
   */
  public static final int QST_selectAll                     = 16;
  public static final int QST_selectUntilLevel              = 17;
  public static final int QST_selectUntilRange              = 18;
  /**
   * QST_Level and QST_excludeLevel go through setLevelSetExpression, and QST_NamedSet and
   * QST_CalculatedMember through their own builders. buildJsMemberSelection writes QST_prompt for
   * prompt set expressions.
   */
  public static final int QST_Level                         = 19;
  public static final int QST_excludeLevel                  = 20;
  public static final int QST_NamedSet                      = 21;
  public static final int QST_CalculatedMember              = 22;
  public static final int QST_prompt                        = 23;
  /**
   * Written by buildJsRelativeDepth to describe a result object's relative depth;
   * setMemberSetExpression has no switch case for it, so reading it back builds no set expression.
   */
  public static final int QST_relativeDepth                 = 24;

  private static final String PATH_SEPARATOR = "/";
  
  /**
   * Legacy JSON key holding a secondary type code: 24 for an attribute whose container is a
   * measure, 25 for a static business set alias and 26 for a calendar one.
   */
  private static String REAL_OBJECT_TYPE_ATTR ="realObjType";
  /**
   * Selects the compressed output of the item properties instead of the legacy one.
   */
  private static boolean IS_OPTIM = true;

  /**
   * Label the client shows for an empty value; addConstantOperand and addLovOperand turn any value
   * equal to it back into an empty string before building fields.
   */
  private String _emptyLabel = "";
  /**
   * Null means getLocaleFormattings falls back to the JVM default locale.
   */
  private Locale _locale = null;

  /**
   * Built on first use by getLocaleFormattings and then reused for every date and number parse or
   * format done by this instance.
   */
  private LocaleFormattings _lf = null;
  /**
   * Splits multi-value constant text in addConstantOperand. String.split reads it as a regular
   * expression, so a separator with regex meaning, such as "|", must be given escaped.
   */
  private String _valuesSepChar = ";";

  /**
   * When true, buildQuery and buildJsSubQuery write the QuerySpec as XML through dumpQuerySpec;
   * nothing in this class sets it.
   */
  private static boolean _dumpQuerySpec = false;

  /**
   * Cache of DataSource objects keyed by data source header key, consulted by getDataSource. The
   * list-based buildJsQueries overloads create it at their start and clear and null it at their
   * end, so outside them each lookup fetches the data source again.
   */
  private HashMap<String, DataSource> _dsList;

  /**
   * With this constructor the value separator keeps its ";" default.
   */
  public QueryHelper(String pEmptyLabel, Locale pLocale) {
    _emptyLabel = pEmptyLabel;
    _locale = pLocale;
  }

  public QueryHelper(String pEmptyLabel, Locale pLocale, String valuesSepChar) {
    _emptyLabel = pEmptyLabel;
    _locale = pLocale;
    _valuesSepChar = valuesSepChar;
  }

  /**
   * Creates the formatter from _locale, or from the default locale when _locale is null, and
   * returns that same instance on every later call.
   */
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

  /**
   * Maps an SL DataType to the client's integer data-type code: DATE 0, NUMERIC 1, STRING 2,
   * DATE_TIME 3, BLOB 4, BOOLEAN 5. Any other type is returned as its own getValue() number.
   * createFieldOnDataType and getDataTypeFromResultValueType use the same code space, so a STRING
   * object yields 2 and createFieldOnDataType then stores its text unchanged.
   */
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
    // Any element that is not a BusinessObject, such as a set alias, is treated as STRING, so
    // prompt and constant values for it are plain text.
    DataType rc = DataType.STRING;
    if (pDataSrcEl instanceof BusinessObject) {
      // The private helper resolves MEMBER to the owning dimension's type.
      rc = QueryHelper.getDataType((BusinessObject) pDataSrcEl);
    }
    return rc;
  }

/**
 * Finds the first hierarchy reachable from a tree node by a depth-first, pre-order search. For an
 * item node, an AnalysisDimension gives its default hierarchy or else the first one listed, a
 * NamedSet gives its own hierarchy, and a Dimension gives its active hierarchy or else the first
 * one listed. Otherwise, or when a dimension has none, the children are searched in order and the
 * first non-null result wins. Null means no hierarchy was found.
 */
public static Hierarchy getFirstHierarchy(TreeNode pNode) throws JSONException{
   Hierarchy ret = null ;
   
   if(pNode instanceof ItemNode){
      BusinessLayerItem root = ((ItemNode)pNode).getItem();
      
      // AnalysisDimension is tested before NamedSet and Dimension, so an item matching several of
      // them takes this branch.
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
         // A named set returns here even when its hierarchy is null, so its children are never
         // searched.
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
   
   // Reached for folders, for other item kinds and for dimensions without any hierarchy; a node
   // without children leaves ret null.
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
   // Convenience overloads. The depth setting defaults to false and, without a tree node, no
   // first-hierarchy keys are written.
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
  // IS_OPTIM picks the output format. The optimised writer keys each value by the number of a
  // USERDATA_PARAM entry turned into a string, and the legacy one uses names such as "objType", so
  // the reader must expect the matching form.
  if(IS_OPTIM){
     getObjectTypeOptim(pIgnoreDepthSetting, item, jsonDesc, pNODE);
  }else{
    getObjectTypeLegacy(pIgnoreDepthSetting, item, jsonDesc, pNODE);
  }
 
}

/**
 * Writes the legacy type description of an item into rootNodeJSON. The instanceof tests run in a
 * fixed order and the first match wins: AnalysisDimension gives objType 12 for time and 13
 * otherwise, Hierarchy 8, 14, 15, 16 or 23, Dimension 2, Measure 3, Level 10, NamedSet 17,
 * Property 18, Attribute 4, CalculatedMember 19 and Filter 5. An item matching none, or null,
 * leaves the object unchanged. addResultObjsInBOQuery later treats the hierarchy codes as needing
 * a member selection.
 */
public static void getObjectTypeLegacy(boolean pIgnoreDepthSetting, BusinessLayerItem pItem, JSONObject rootNodeJSON, TreeNode pNODE) throws JSONException{
   if (pItem instanceof AnalysisDimension) {
      AnalysisDimension crd = (AnalysisDimension) pItem;
      if (crd.getType() == AnalysisDimensionType.TIME) {
         rootNodeJSON.put("objType", 12);
      } else {
         rootNodeJSON.put("objType", 13);
      }
      
     // The default hierarchy keys are written only when the dimension has one.
     Hierarchy dh = crd.getDefaultHierarchy() ;
      
     if(dh != null){
      rootNodeJSON.put("defaultHierarchyUuid", dh.getIdentifier());
      rootNodeJSON.put("defaultHierarchyName", dh.getName());
     }
     
     // The first hierarchy is looked up only when a tree node is given. The name key is spelled
     // "firsttHierarchyName", the same spelling getHierarchyInfo uses, so readers must match it.
     if(pNODE != null){
        Hierarchy fh = getFirstHierarchy(pNODE);
        if(fh != null){
          rootNodeJSON.put("firstHierarchyUuid", fh.getIdentifier());
          rootNodeJSON.put("firsttHierarchyName", fh.getName());
        }
     }
      
   } else if (pItem instanceof Hierarchy) {
      // The initial 11 is always replaced, because the switch has a default branch.
      int objType = 11;
      Hierarchy ch = (Hierarchy) pItem;

      // Value-based hierarchies give 15 when default and 16 otherwise, level-based ones give 23
      // when default and 14 otherwise, and every other kind gives 8.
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

      // Written only when true, so a missing key means user-delegated search is not allowed.
      boolean bool = ch.isUserDelegatedSearchAllowed();

      if(bool)
        rootNodeJSON.put("isUserDeleSearch", bool);
      
      bool = ch.isAllowsMemberSelection();
      rootNodeJSON.put("isAllowsMemberSelection", bool);

      // The completion flag ends up as memberSelection || (!ignoreDepth && completion). For
      // example, with member selection false and completion true the flag is true when
      // pIgnoreDepthSetting is false and false when it is true. With member selection true it is
      // always true.
      if(!bool && !pIgnoreDepthSetting){
        // This capability is further restriced by the maximum depth
        //but Userdel search always enabled regardless of maxDepth
        bool = ch.isAllowsMemberSelectionCompletion();
      }
      
      // maxDepth is written whatever the flags are, and addResultObjsInBOQuery can receive a
      // restricted value back under the same key.
      rootNodeJSON.put("maxDepth", ch.getMaxDepth());
      rootNodeJSON.put("isAllowsMemberSelectionCompletion", bool);
  } else if (pItem instanceof Dimension) {
      rootNodeJSON.put("objType", 2);
   } else if (pItem instanceof Measure) {
      rootNodeJSON.put("objType", 3);
   } else if (pItem instanceof Level) {
      rootNodeJSON.put("objType", 10);
   } else if (pItem instanceof NamedSet) {
      // The named set must have a hierarchy, since its identifier is read without a null check;
      // its data type is always reported as 2, the string code.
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
      // The parent's type is computed by a recursive call into a fresh object and only its objType
      // is copied, so none of the parent's other keys reach this item.
      BusinessObject bo = at.getParent() ;
      
      if(bo != null){
         JSONObject jo = new JSONObject();
         getObjectTypeLegacy(false, bo, jo, null);
         
         rootNodeJSON.put("parentObjType", jo.get("objType"));
      }      
      
      // An attribute held inside a measure also gets realObjType 24.
      if( pItem.eContainer() instanceof Measure)
         rootNodeJSON.put(REAL_OBJECT_TYPE_ATTR, 24);
   } else if (pItem instanceof CalculatedMember) {
      rootNodeJSON.put("objType", 19);
   } else if (pItem instanceof Filter) {
      rootNodeJSON.put("objType", 5);
      
      // A business set alias gets realObjType 25 for a static set and 26 for a calendar set; other
      // set types add nothing.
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

/**
 * Produces the same type codes as getObjectTypeLegacy through the small helper methods.
 * getParentObjectType follows IS_OPTIM, so for an attribute the parent type lands under the
 * optimised key while IS_OPTIM is true, while every other key here uses the legacy names.
 */
public static void getObjectTypeOLD(boolean pIgnoreDepthSetting, BusinessLayerItem pItem, JSONObject rootNodeJSON, TreeNode pNODE) throws JSONException{
   if (pItem instanceof AnalysisDimension) {
      AnalysisDimension crd = (AnalysisDimension) pItem;
      if (crd.getType() == AnalysisDimensionType.TIME) {
         rootNodeJSON.put("objType", 12);
      } else {
         rootNodeJSON.put("objType", 13);
      }
      
      // Unlike the legacy writer, this branch passes the default hierarchy to getHierarchyInfo,
      // which also finds the first hierarchy when a tree node is given.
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

/**
 * Same decision tree and codes as getObjectTypeLegacy, but every key is String.valueOf of a
 * USERDATA_PARAM value, which makes the JSON sent to the client shorter. Hierarchy capabilities,
 * named set hierarchy, data type and real type also go through their Optim helpers.
 */
public static void getObjectTypeOptim(boolean pIgnoreDepthSetting, BusinessLayerItem pItem, JSONObject rootNodeJSON, TreeNode pNODE) throws JSONException{
  if (pItem instanceof AnalysisDimension) {
     AnalysisDimension crd = (AnalysisDimension) pItem;
     if (crd.getType() == AnalysisDimensionType.TIME) {
       rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), 12);        
     } else {
        rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), 13);
     }
     
     // A null default hierarchy is allowed; in that case only the first hierarchy found under
     // pNODE is written.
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
     // The parent type goes through getParentObjectType, which picks the optimised form while
     // IS_OPTIM is true.
     QueryHelper.getParentObjectType(bo, rootNodeJSON);      
     if( pItem.eContainer() instanceof Measure)
     QueryHelper.getRealObjectTypeOptim(24, rootNodeJSON);
  } else if (pItem instanceof CalculatedMember) {
   rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), 19);
  } else if (pItem instanceof Filter) {
   rootNodeJSON.put(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue()), 5);
     
     if (pItem instanceof BusinessSetAlias){
        QueryHelper.getSETRealObjectTypeOptim(((BusinessSetAlias)pItem).getBusinessSet(), rootNodeJSON);        
    }
  }    
}


/*
 * Default and first hierarchy of a dimension, with USERDATA_PARAM keys
 */

public static void getHierarchyInfoOptim(Hierarchy hierarchy, JSONObject rootNodeJSON, TreeNode pNODE) throws JSONException{
   // Writes the default hierarchy id and name when a hierarchy is given, and the first hierarchy
   // found under pNODE when a node is given; either part can be absent.
   if(hierarchy != null){
      rootNodeJSON.put(String.valueOf(USERDATA_PARAM.DEFAULTHIERARCHYUUID.getValue()), hierarchy.getIdentifier()); 
      rootNodeJSON.put(String.valueOf(USERDATA_PARAM.DEFAULTHIERARCHYNAME.getValue()), hierarchy.getName());
  }
  
   if(pNODE != null){
      Hierarchy fh = getFirstHierarchy(pNODE);
      if(fh != null){
        rootNodeJSON.put(String.valueOf(USERDATA_PARAM.FIRSTHIERARCHYUUID.getValue()), fh.getIdentifier());
        rootNodeJSON.put(String.valueOf(USERDATA_PARAM.FIRSTHIERARCHYNAME.getValue()), fh.getName());
      }
   }
} 
  
/**
 * Twin of getHierarchyInfoOptim with legacy keys, including the same "firsttHierarchyName"
 * spelling as getObjectTypeLegacy.
 */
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


/**
 * Writes the hierarchy capabilities under optimised keys with the same rules as the legacy writer.
 * Delegated search is written only when true and member selection is always written. Completion is
 * memberSelection || (!ignoreDepth && completion), written next to maxDepth.
 */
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

/**
 * Twin of getHierarchyCapabilityOptim with legacy keys.
 */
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

/**
 * The named set's hierarchy must be non-null, since its identifier is read directly.
 */
public static void getHierarchyIdentifierOptim(NamedSet nset, JSONObject rootNodeJSON) throws JSONException{
  Hierarchy h = nset.getHierarchy();
  
  rootNodeJSON.put(String.valueOf(USERDATA_PARAM.HIERARCHYUUID.getValue()), h.getIdentifier());
}

public static void getHierarchyIdentifier(NamedSet nset, JSONObject rootNodeJSON) throws JSONException{
  Hierarchy h = nset.getHierarchy();
  
  rootNodeJSON.put("hierarchyUuid", h.getIdentifier());
}
  
/**
 * STATIC maps to 25 and CALENDAR to 26; any other set type writes nothing.
 */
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

public static void getSETRealObjectTypeOptim(BusinessSet  bset, JSONObject rootNodeJSON) throws JSONException{
  switch(bset.getSetType()){
    case STATIC:
        getRealObjectTypeOptim(25, rootNodeJSON);
        break;
    case CALENDAR:
        getRealObjectTypeOptim(26, rootNodeJSON);
        break;
    default:
        break;
}
}

/**
 * Stores the real object type code under the optimised key.
 */
public static void getRealObjectTypeOptim(int realObjType, JSONObject rootNodeJSON) throws JSONException{
  rootNodeJSON.put(String.valueOf(USERDATA_PARAM.REALOBJECTTYPEATTR.getValue()), realObjType); 
}

public static void getRealObjectType(int realObjType, JSONObject rootNodeJSON) throws JSONException{
   rootNodeJSON.put(REAL_OBJECT_TYPE_ATTR,  realObjType); 
}
 
/**
 * Writes a client data-type code, such as 2 for string, under the optimised key.
 */
public static void getDataTypeOptim(int dt, JSONObject rootNodeJSON) throws JSONException{
  rootNodeJSON.put(String.valueOf(USERDATA_PARAM.DATATYPE.getValue()), dt); 

}

public static void getDataType(int dt, JSONObject rootNodeJSON) throws JSONException{
  rootNodeJSON.put("dataType", dt); 
}

/**
 * Computes the parent's type by a recursive getObjectType call into a fresh object and copies only
 * its OBJTYPE entry; a null parent writes nothing. The recursion follows IS_OPTIM, so the
 * optimised key is present to read only while IS_OPTIM is true.
 */
public static void getParentObjectTypeOptim(BusinessObject parent, JSONObject rootNodeJSON) throws JSONException{
  if(parent != null){
     JSONObject jo = new JSONObject();
      getObjectType(false, parent, jo , null);
      
     rootNodeJSON.put(String.valueOf(USERDATA_PARAM.PARENTOBJECTTYPE.getValue()), jo.get(String.valueOf(USERDATA_PARAM.OBJTYPE.getValue())));
  } 
}

/**
 * Picks the optimised or legacy key for the parent type. The legacy branch recurses through
 * getObjectType, which itself follows IS_OPTIM.
 */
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
   // AnalysisDimension, Hierarchy, Level, NamedSet and CalculatedMember items count as
   // hierarchical; everything else, including null, writes false.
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
  // Direct access is recognised three ways: a subtype equal, ignoring case, to "DirectOlapAccess"
  // or to "DirectRelationalAccess", or a data source type whose value is 5 with a subtype other
  // than "BICS_AUTHORED_UNIVERSE". For example, type value 5 with a null subtype gives true, and
  // the same type with the authored-universe subtype gives false.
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
  // Compares the raw enum value, so any type whose getValue() is 5 qualifies.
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
  // True for DIRECT_ACCESS sources with a null or empty subtype, and for any source whose subtype
  // is exactly "BICS_AUTHORED_UNIVERSE"; that comparison is case-sensitive.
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

/**
 * A MEMBER-typed object held by a Dimension takes the dimension's data type. In any other
 * container it stays MEMBER, which getDataTypeFromBODataType passes through as its raw value.
 */
private static DataType getDataType(BusinessObject pBO) {
  DataType ret = pBO.getDataType();

  if (ret == DataType.MEMBER) {
     if (pBO.eContainer() instanceof Dimension)
        ret = ((Dimension) pBO.eContainer()).getDataType();
  }

  return ret;
}
	
	
	/**
	 * Chooses the compressed or the legacy output according to IS_OPTIM.
	 */
	public void getDataTypeAndOtherInfo(BusinessLayerItem node, JSONObject objProperty) throws JSONException
	{
		if (IS_OPTIM)
			getDataTypeAndOtherInfoOptim(node, objProperty);
		else 
			getDataTypeAndOtherInfoLegacy(node, objProperty);
	}
	
	/**
	 * Business objects get their data-type code and the forResult, forFilter, forSort, withLOV and
	 * isIndexAware flags. A business set alias is reported as filter-only string data with a "set"
	 * description. The alias block runs second, so its values win for an item that is both.
	 */
	public void getDataTypeAndOtherInfoLegacy(BusinessLayerItem node, JSONObject objProperty) throws JSONException
	{
		if (node instanceof BusinessObject)
		{
			BusinessObject BObj = (BusinessObject)node;
			
			objProperty.put("dataType", getDataTypeFromBODataType(getDataType(BObj)));
			objProperty.put("forResult", BObj.isForResult());
			objProperty.put("forFilter", BObj.isForFilter());
			objProperty.put("forSort", BObj.isForSort());
			objProperty.put("withLOV", BObj.isWithListOfValues());
			objProperty.put("isIndexAware", BObj.isIndexAware());
		}
		if (node instanceof BusinessSetAlias)
		{
			JSONObject objSet = new JSONObject();
			BusinessSet businessSet = ((BusinessSetAlias)node).getBusinessSet();
			String setType = null;
			
			// Only STATIC and CALENDAR set a type; any other set type leaves setType null, so
			// "set" is sent without it.
			switch (businessSet.getSetType())
			{
			case STATIC:
				setType = SetType.STATIC.getLiteral();
				break;
			case CALENDAR:
				setType = SetType.CALENDAR.getLiteral();
				// Each calendar period becomes {start, end, index}, where index is the period's
				// position in the calendar list. start or end is left out when its epoch is 0 or
				// when formatting fails.
				List<Period> listPeriod = businessSet.getCalendar().getPeriods();
				JSONArray jsArrPeriod = new JSONArray();
				for (int i=0; i<listPeriod.size(); ++i)
				{
					Period period = listPeriod.get(i);
					JSONObject jsonObj = new JSONObject();
					addPeriodDate(jsonObj, "start", Long.valueOf(period.getStartDate()));
					addPeriodDate(jsonObj, "end", Long.valueOf(period.getEndDate()));
					jsonObj.put("index", i);
					jsArrPeriod.put(jsonObj);
				}
				// The "periods" key is omitted for a calendar without periods.
				if (jsArrPeriod.length() > 0) 
				{
					objSet.put("periods", jsArrPeriod);
				}
				break;
			}
			if (setType != null) //if not, then perhaps that's new type, so do not send the data as maybe code is not responding to that type
			{
				objSet.put("setType", setType);
			}
			
			objProperty.put("forResult", false);
			objProperty.put("forFilter", true);
			objProperty.put("dataType", 2);
			objProperty.put("set", objSet);
		}
	}
	
	/**
	 * Writes the same content as getDataTypeAndOtherInfoLegacy, but packs the five boolean flags
	 * into one CompressBooleanParameter sized by the number of USERDATA_BOOL_PARAM entries and
	 * indexed by each entry's value. The packed string is stored under
	 * USERDATA_BOOL_PARAM.getMSGName() for every node, even one that is neither a business object
	 * nor a set alias. The data type uses the optimised key, while "set" keeps its literal name.
	 */
	public void getDataTypeAndOtherInfoOptim(BusinessLayerItem node, JSONObject objProperty) throws JSONException
	{
		// Compress boolean parameters to streamline communication
		CompressBooleanParameter compressVal = new CompressBooleanParameter(USERDATA_BOOL_PARAM.values().length);
			
		if (node instanceof BusinessObject)
		{
			BusinessObject BObj = (BusinessObject)node;
			
			objProperty.put(String.valueOf(USERDATA_PARAM.DATATYPE.getValue()), getDataTypeFromBODataType(getDataType(BObj)));
			compressVal.set(USERDATA_BOOL_PARAM.FORRESULT.getValue(), BObj.isForResult());
			compressVal.set(USERDATA_BOOL_PARAM.FORFILTER.getValue(), BObj.isForFilter());
			compressVal.set(USERDATA_BOOL_PARAM.FORSORT.getValue(), BObj.isForSort());
			compressVal.set(USERDATA_BOOL_PARAM.WITHLOV.getValue(), BObj.isWithListOfValues());
			compressVal.set(USERDATA_BOOL_PARAM.ISINDEXAWARE.getValue(), BObj.isIndexAware());
		}
		if (node instanceof BusinessSetAlias)
		{
			JSONObject objSet = new JSONObject();
			BusinessSet businessSet = ((BusinessSetAlias)node).getBusinessSet();

			String setType = null;
			
			switch (businessSet.getSetType())
			{
			case STATIC:
				setType = SetType.STATIC.getLiteral();
				break;
			case CALENDAR:
				setType = SetType.CALENDAR.getLiteral();
				List<Period> listPeriod = businessSet.getCalendar().getPeriods();
				JSONArray jsArrPeriod = new JSONArray();
				for (int i=0; i<listPeriod.size(); ++i)
				{
					Period period = listPeriod.get(i);
					JSONObject jsonObj = new JSONObject();
					addPeriodDate(jsonObj, "start", Long.valueOf(period.getStartDate()));
					addPeriodDate(jsonObj, "end", Long.valueOf(period.getEndDate()));
					jsonObj.put("index", i);
					jsArrPeriod.put(jsonObj);
				}
				if (jsArrPeriod.length() > 0) 
				{
					objSet.put("periods", jsArrPeriod);
				}
				break;
			}
			if (setType != null) //if not, then perhaps that's new type, so do not send the data as maybe code is not responding to that type
			{
				objSet.put("setType", setType);
			}
			
			// A set alias overrides forResult and forFilter in the packed flags, which leaves it
			// filter-only.
			compressVal.set(USERDATA_BOOL_PARAM.FORRESULT.getValue(), false);
			compressVal.set(USERDATA_BOOL_PARAM.FORFILTER.getValue(), true);
			objProperty.put(String.valueOf(USERDATA_PARAM.DATATYPE.getValue()), 2);
			objProperty.put("set", objSet);
		}
		
		// Set Boolean Param as a compressed value
		objProperty.put(USERDATA_BOOL_PARAM.getMSGName(), compressVal.toString());

	}
	
	
	/**
	 * Adds {epoch, text} under label for a millisecond timestamp. An epoch of 0 means no date and
	 * adds nothing. Any exception from formatting is swallowed, so the label is simply missing,
	 * and readers must treat start and end as optional.
	 */
	private void addPeriodDate(JSONObject jsonObj, String label, long value)
	{
		if (value == 0)
		{
			return;
		}
		
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(value);
		try {
			// The text comes from the instance's locale formatter, so the same epoch reads
			// differently for different locales while "epoch" stays exact.
			String strDate = getLocaleFormattings().formatDateTime(calendar.getTime());
			JSONObject objDate = new JSONObject();
			objDate.put("epoch", value);
			objDate.put("text", strDate);
			jsonObj.put(label, objDate);
		}
		catch (Exception e)
		{
			//swallow
		}
	}

	/**
	 * Only BusinessObjects carry a description here; other items leave the object unchanged.
	 */
	public static void getObjDescription(BusinessLayerItem BItem, JSONObject objProperty) throws JSONException
	{
		if (BItem instanceof BusinessObject) 
		{
			objProperty.put("description", ((BusinessObject)BItem).getDescription());
		}
	}

	/**
	 * Returns "" for any item that is not a BusinessObject.
	 */
	public static String getObjDescription(BusinessLayerItem BItem) throws JSONException
	{
		if (BItem instanceof BusinessObject) 
		{
			return ((BusinessObject)BItem).getDescription();
		}

		return "";
	}


	/**
	 * Uses the item's own description when it is non-empty, otherwise the description of the tree
	 * node (folder or item); "" is written when both are missing.
	 */
	public static void getObjDescription(BusinessLayerItem BItem, JSONObject objProperty,TreeNode BTree) throws JSONException{
		String description = BItem.getDescription();

		if (description == null || description.isEmpty())
		{
			description = getBusinessItemDescription(BTree);
		}

		objProperty.put("description", (description != null)? description : "" );

	}

	/**
	 * Same fallback as the JSON-writing overload, returned as a string that is never null.
	 */
	public static String getObjDescription(BusinessLayerItem BItem,TreeNode BTree) throws JSONException{
		String description = BItem.getDescription();

		if (description == null || description.isEmpty())
		{
			description = getBusinessItemDescription(BTree);
		}

		return (description != null)? description : "";
	}
	
	/**
	 * Folder nodes give their own description and item nodes give their item's; any other node, or
	 * a null description, gives "".
	 */
	public static String getBusinessItemDescription(TreeNode node) {
		String description = "";
		if (node instanceof FolderNodeImpl)
		{
			description = ((FolderNodeImpl)node).getDescription() != null ? ((FolderNodeImpl)node).getDescription() : "";
		}
		else if (node instanceof ItemNodeImpl)
		{
			description = ((ItemNodeImpl)node).getItem().getDescription() != null ? ((ItemNodeImpl)node).getItem().getDescription() : "";
		}		

		return description;
	}

	/**
	 * Business object paths that contain backslashes become slash paths with the last segment, the
	 * object itself, dropped: Sales\Region\Country becomes "Sales/Region". A path without any
	 * backslash is written unchanged, and a null path becomes "".
	 */
	public static void getObjPath(BusinessLayerItem BItem, JSONObject objProperty) throws JSONException{
		if (BItem instanceof BusinessObject) {
			String path = (((BusinessObject)BItem).getPath());
			
			if(path != null && path.contains("\\"))
			{
				path = path.replaceAll(Pattern.quote("\\"), "/");
				
				if(path.contains("/"))
				{
					path = path.substring(0, path.lastIndexOf("/"));
				}
			}
			objProperty.put("path", (path != null)? path : "");
		}
	}

	/**
	 * Same conversion as the JSON-writing overload, returned as a string; non-business objects
	 * give "".
	 */
	public static String getObjPath(BusinessLayerItem BItem) throws JSONException {
		String path = "";
		if (BItem instanceof BusinessObject) {
			path = (((BusinessObject)BItem).getPath());

			if(path != null && path.contains("\\"))
			{
				path = path.replaceAll(Pattern.quote("\\"), "/");

				if(path.contains("/"))
				{
					path = path.substring(0, path.lastIndexOf("/"));
				}
			}

			return (path != null)? path : "";
		}

		return "";
	}

	/**
	 * With a tree node the path is rebuilt from the node's ancestors. The item's own path text
	 * only matters when it is null, which gives an empty path.
	 */
	public static void getObjPath(BusinessLayerItem BItem, JSONObject objProperty, TreeNode BTree) throws JSONException
	{
		if (BItem.getPath() == null) {
			objProperty.put("path", "");	
		} else {
			String path = getBusinessItemPath(BTree);
			objProperty.put("path", (path != null)? path : "" );
		}		
	}

	public static String getObjPath(BusinessLayerItem BItem,TreeNode BTree) throws JSONException
	{
		if (BItem.getPath() == null) {
			return "";	
		} else {
			String path = getBusinessItemPath(BTree);
			return (path != null)? path : "" ;
		}		
	}

	/**
	 * Builds a slash path from the folder and item nodes above a tree node. Names are collected
	 * from the nearest container upward and then reversed so the outermost comes first. The node's
	 * own name is not included. For example, a node in folder "B" inside folder "A" under a
	 * perspective gives "A/B".
	 */
	public static String getBusinessItemPath(TreeNode node) 
	{	
		List<String> pathList = new ArrayList<String>();
		getBusinessItemPath(pathList, node);
		Collections.reverse(pathList);
		return createBusinessItemPath( pathList.toArray(new String[pathList.size()]));
	}

	/**
	 * Walks eContainer upward until a PerspectiveImpl is reached, so the node must sit below a
	 * perspective. Containers that are neither folders nor item nodes add no segment but are
	 * walked through. An empty name still adds an empty segment, which gives paths such as "A//C".
	 */
	private static void getBusinessItemPath(List<String> path, TreeNode node)
	{
		EObject container = node.eContainer();
		while (true) {
			if (container instanceof PerspectiveImpl)
			{
				return;
			}
			else if (container instanceof FolderNodeImpl)
			{
				path.add((((FolderNodeImpl) container).getName().isEmpty())? "" : ((FolderNodeImpl) container).getName());
			}
			else if (container instanceof ItemNodeImpl)
			{
				path.add((((ItemNodeImpl) container).getItem().getName().isEmpty())? "" : ((ItemNodeImpl) container).getItem().getName());
			}
			container = container.eContainer();
		}
	}

	/**
	 * Joins segments with "/" and no trailing separator; an empty array gives "".
	 */
	private static String createBusinessItemPath(String[] path)
	{
		String  result ="";
		for (int i =0; i<path.length; i++)
		{
			if (i != path.length-1)
			{
				result += path[i] +"/";
			}
			else
			{
				result += path[i];
			}
		}
		return result;	
	}


	/**
	 * For a business object that resolves to a Measure in the data source, writes the name of its
	 * default aggregation under "aggregation". buildQuery reads that same key back for custom data
	 * providers. Other items write nothing.
	 */
	public static void getObjAggregationType(DataSource dataSource, BusinessLayerItem BItem, JSONObject objProperty) throws JSONException {
		//Get the default aggregation of the measure

		if (BItem instanceof BusinessObject) 
		{
			BusinessObject BObj = (BusinessObject)BItem;		

			//find the data source element in resource
			DataSourceElement dsItem = dataSource.getDataSourceElement(BItem.getIdentifier());

			if(dsItem instanceof Measure){			
				Measure m = (Measure)dsItem;		
				String ref = m.getDefaultAggregation().getName();
				objProperty.put("aggregation", ref);
			}
		}
	}

	/**
	 * For a business object that resolves to an Attribute, searches vLinkedDim for the CDP result
	 * object with the same id and writes its linked dimension's id as "associated". When none is
	 * found, including the empty list used for non-custom sources, "err" is written. buildQuery
	 * later finds no element with that id and links no dimension.
	 */
	public static void getObjLinkedType(DataSource dataSource, BusinessLayerItem BItem, JSONObject objProperty, List<CDPResultObject> vLinkedDim) throws JSONException {
		//Get the linked dimension of the attribute

		if (BItem instanceof BusinessObject) 
		{
			//find the data source element in resource
			DataSourceElement dsItem = dataSource.getDataSourceElement(BItem.getIdentifier());

			if(dsItem instanceof Attribute){
				CDPResultObject linkedDim = null;
				
				for (int i=0; i<vLinkedDim.size();i++)
				{
					CDPResultObject colRef = vLinkedDim.get(i);
					if (colRef.getId().equals(((Attribute)dsItem).getIdentifier()))
					{
						linkedDim = colRef.getLinkedDimension();
						// The first matching id wins; later duplicates are not examined.
						break;
					}
				}

				objProperty.put("associated", (linkedDim!=null)? linkedDim.getId() : "err" );
			}
		}
	}
	 
    

	/**
	 * Checks the item's raw data type, without the MEMBER-to-dimension resolution used elsewhere.
	 */
	public static boolean isBlob(BusinessLayerItem BItem) throws JSONException
	{
		if (BItem instanceof BusinessObject)
		{
            BusinessObject BObj = (BusinessObject) BItem;
            return (DataType.BLOB == BObj.getDataType()); 
        }
		return false;
	}

    /**
     * Writes the legacy "dataType" code only for business objects.
     */
    public static void getDataType(BusinessLayerItem BItem, JSONObject objProperty) throws JSONException
    {
        if (BItem instanceof BusinessObject)
        {
            BusinessObject BObj = (BusinessObject) BItem;
            objProperty.put("dataType", getDataTypeFromBODataType(getDataType(BObj))); 
        }
    }

	
    /**
     * Maps a result value type to the same client data-type codes as getDataTypeFromBODataType
     * where the two overlap: DATE 0, numbers 1, STRING 2, DATE_TIME 3, BLOB 4, BOOLEAN 5. It adds
     * TIME 6, CURRENCY 8, NULL 9 and 7 for anything else. INT, FLOAT and DOUBLE all become 1, and
     * TIMESTAMP becomes 0 like DATE.
     */
    public static int getDataTypeFromResultValueType(ResultValueType dataType) {
    	
        int returnType;
        switch (dataType) {
            case BLOB: // BLOB
                returnType = 4;
                break;
            case BOOLEAN:
                returnType = 5;
                break;
            case CURRENCY:
                returnType = 8;
                break;
            case DATE:
                returnType = 0;
                break;
            case TIMESTAMP:
                returnType = 0; // mapped like DATE
                break;
            case TIME:
                returnType = 6;
                break;
            case DATE_TIME:
                returnType = 3;
                break;
            case DOUBLE:
                returnType = 1;
                break;
            case STRING:
                returnType = 2;
                break;
            case INT:
                returnType = 1;
                break;
            case FLOAT:
                returnType = 1;
                break;
            case NULL:
                returnType = 9;
                break;
            default:
                returnType = 7; // others
                break;
        }
        return returnType;
    }
    
    /**
     * Adds a prompt set expression built from the JSON "name", the "isPersistent" flag (passed as
     * createPrompt's second argument) and default values from "lovArr", parsed as hierarchical
     * values using "dataType". A missing lovArr or dataType raises a JSONException that is
     * swallowed, so the prompt is created with whatever defaults were added before it. Other
     * exceptions, such as a bad date format, propagate.
     */
    public void setMemberSelectionPrompt (List<com.sap.sl.queryspec.SetExpression> SetExpressionList ,JSONObject memObj) throws Exception{
		String name = memObj.getString("name");
		boolean isOptional = memObj.getBoolean("isPersistent");
		List<Object> lov = null;
		ArrayList objArr = new ArrayList<>();
		try
		{
			JSONArray arr = memObj.getJSONArray("lovArr");
			int type = memObj.getInt("dataType");
	 		setPromptDefaultValues(objArr, arr, type, true);
		}
		catch (JSONException e) 
		{
		}
		
		SetExpression mem = SetExpressionFactory.createPrompt (name, isOptional, objArr);
 		SetExpressionList.add(mem);
	}

	
    /**
     * Builds one member-based SetExpression from a JSON member entry and appends it. "distance" is
     * read only for the level and range kinds. "key", "levelUuid" and "levelIndex" are required
     * for every kind except the three select kinds; a missing one throws a JSONException that ends
     * setMemberSelection's loop. The "path" array, when present, overrides levelIndex and also
     * fills the expression's member paths.
     */
    public static void setMemberSetExpression (List<com.sap.sl.queryspec.SetExpression> SetExpressionList ,JSONObject memObj) throws JSONException
    {
    	
    	int querySetType = memObj.getInt("querySetType");
    	String name = memObj.getString("name");
        
    	int distance = -1;
    	String uuid = null;
    	String hierarchyUUID = null;
    	int hierarchyLevel = 0;
    	JSONArray path = null;
    	
        if (querySetType == QST_selectUntilLevel || querySetType == QST_selectUntilRange || querySetType == QST_descendantsUntilLevel || querySetType == QST_excludeDescendantsUntilLevel || querySetType == QST_descendantsUntilRange || querySetType == QST_excludeDescendantsUntilRange)
    	{
    		distance = memObj.getInt("distance");
    	}
    	
        if (querySetType != QST_selectAll && querySetType != QST_selectUntilLevel && querySetType != QST_selectUntilRange)
        {
        	// A missing or malformed path is treated as no path rather than as an error.
        	try {
        		path = memObj.getJSONArray("path");	
        	}catch (Exception e)
        	{
        		path = null;
        	}
    		
        	uuid = memObj.getString("key");
			hierarchyUUID = memObj.getString("levelUuid");
			hierarchyLevel = memObj.getInt("levelIndex");
			
			//if there is a path, the level is the deepest level of the path
			if (path != null && path.length() > 0)
			{
				// The deepest path entry is the member itself, so a path of three entries gives
				// level 2 whatever levelIndex said.
				hierarchyLevel = path.length() - 1;	
			}
    	}
	    
    	SetExpression mem = null;
    	
    	// Include and exclude variants build the same expression; exclusion is applied after the
    	// switch. The select kinds create whole-hierarchy expressions with the name as caption.
    	// Any code without a case, such as QST_relativeDepth, leaves mem null.
    	switch (querySetType) {

    		case QST_self:
    		case QST_excludeSelf:
	    		{
	    			mem = SetExpressionFactory.createMember(hierarchyUUID, uuid, name);
	    		}
	    		break;
    		case QST_children:
    		case QST_excludeChildren:
    		    {
    		    	mem = SetExpressionFactory.createChildren(hierarchyUUID, uuid, name, hierarchyLevel);
    		    }
    			break;
    		case QST_descendants:
    		case QST_excludeDescendants:
    			{
	    			mem = SetExpressionFactory.createAllDescendants(hierarchyUUID, uuid, name, hierarchyLevel);
    			}	
    			break;
    		case QST_parent:
    		case QST_excludeParent:
    			{
    				mem = SetExpressionFactory.createParent(hierarchyUUID, uuid, name, hierarchyLevel);
    			}
    			break;
    		case QST_ancestors:
    		case QST_excludeAncestors:
    			{
    				mem = SetExpressionFactory.createAscendants(hierarchyUUID, uuid, name, -1 , hierarchyLevel);
    			}
    			break;
    		case QST_siblings:
    		case QST_excludeSiblings:
    			{
    				mem = SetExpressionFactory.createSiblings(hierarchyUUID, uuid, name, hierarchyLevel);
    			}
    			break;
    		case QST_descendantsUntilLevel: //levels descendants
    		case QST_excludeDescendantsUntilLevel: 
                	mem = SetExpressionFactory.createDescendantsByLevel(hierarchyUUID, uuid, name, distance,hierarchyLevel);
    			break;
    		case QST_descendantsUntilRange: //descendants by distance
    		case QST_excludeDescendantsUntilRange:
    				
    				mem = SetExpressionFactory.createDescendantsByDistance(hierarchyUUID, uuid, name, distance,hierarchyLevel);
    			
    			break;
    
    		case QST_selectAll:
    			{
    				// These expressions are cast to MemberSetExpression to attach the caption,
    				// since no member key carries a name.
    				mem = SetExpressionFactory.createHierarchyMembers();
    				((MemberSetExpression) mem).setMemberCaption(name);
    			}
    			break;
    		case QST_selectUntilLevel:
    			{
    				mem = SetExpressionFactory.createHierarchyMembersByLevel(distance);
    				((MemberSetExpression) mem).setMemberCaption(name);
    			}
    			break;
    		case QST_selectUntilRange:
    			{
    				mem = SetExpressionFactory.createHierarchyMembersByDistance(distance);
    				((MemberSetExpression) mem).setMemberCaption(name);
    			}
    			break;
    	}
    	
    	if (mem != null){
    		
    		//set the "in path" members
            if (path != null && querySetType != QST_selectAll && querySetType != QST_selectUntilLevel && querySetType != QST_selectUntilRange)
            {
    		    // The member path list is filled in array order with each entry's "key" as text.
    		    // Entries that are not objects or lack a key are skipped, so the list can be
    		    // shorter than the JSON path.
    		    List<String> outList = ((MemberSetExpression)mem).getMemberPaths();
    		    for (int i = 0; i < path.length(); i++)// fill out list of String from json array, path
    	        {
    	        	JSONObject memberObj = null;
    	        	try {
    	        		memberObj = path.getJSONObject(i);
    	        		if (memberObj.has("key"))
    	        			  outList.add(memberObj.get("key").toString());
    	        		} 
    	        	catch(JSONException e){
    	        		//nothing to do for this exception; if it is not a correct memberObj, it is simply not added to the target set.
    	        		}
    	        }
    		}
    			
    		// the odd query set types are the excluded variants
    		if (querySetType == QST_excludeSelf   ||
    			querySetType == QST_excludeChildren   ||
    			querySetType == QST_excludeDescendants   ||
    			querySetType == QST_excludeParent   ||
    			querySetType == QST_excludeAncestors   ||
    			querySetType == QST_excludeSiblings  ||
    			querySetType == QST_excludeDescendantsUntilRange  ||
    			querySetType == QST_excludeDescendantsUntilLevel)
    		{
    			mem.setExcluded(true);
    		}
    		// Only a built expression is appended, so unknown codes add nothing to the selection.
    		SetExpressionList.add(mem);
    	}
    	
    }

    /* Create a BOE LevelSet SetExpression */
    public static void setLevelSetExpression(List<com.sap.sl.queryspec.SetExpression> SetExpressionList ,JSONObject memObj) throws JSONException
    {
    	// Builds a level set expression from the level id in "key"; only QST_Level and
    	// QST_excludeLevel produce one, and the latter is marked excluded.
    	int querySetType = memObj.getInt("querySetType");
	    String uuid =  memObj.getString("key");
	    
	    LevelSetExpression mem = null;

    	switch (querySetType)
    	{
    		case QST_Level:
    		case QST_excludeLevel:
    			{
    				mem = SetExpressionFactory.createLevelMembers(uuid);
    			}
        }
    	
    	if (querySetType == QST_excludeLevel && mem != null){
    		mem.setExcluded(true);
    	}
    	
    	if (mem != null)
    		SetExpressionList.add(mem);
    }
    
    /* Create a BOE NamedSet SetExpression */
    public static void setNamedSetExpression(List<com.sap.sl.queryspec.SetExpression> SetExpressionList ,JSONObject memObj) throws JSONException
    {
    	// Builds a named set expression from the id in "key" when querySetType is QST_NamedSet;
    	// any other code adds nothing.
    	int querySetType = memObj.getInt("querySetType");
    	String name = memObj.getString("name");
	    String uuid =  memObj.getString("key");
	    
	    SetExpression mem = null;

    	switch (querySetType) {
    	    case QST_NamedSet : 
    	    	{	
    	    		mem = SetExpressionFactory.createNamedSet(uuid);
    	    	}
    	}
    
    	if (mem != null) 
    		SetExpressionList.add(mem);
    }
    
    /* Create a BOE CalculatedMember SetExpression */
    public static void setCalculMemSetExpression(List<com.sap.sl.queryspec.SetExpression> SetExpressionList ,JSONObject memObj) throws JSONException
    {
    	// Builds a calculated member expression from the id in "key" when querySetType is
    	// QST_CalculatedMember; any other code adds nothing.
    	int querySetType = memObj.getInt("querySetType");
    	String name = memObj.getString("name");
	    String uuid = memObj.getString("key");
	    
	    SetExpression mem = null;
	    switch (querySetType) {
	    case QST_CalculatedMember: 
	    	mem = SetExpressionFactory.createCalculatedMember(uuid);
	    }
	    
	    if (mem != null)
	    		SetExpressionList.add(mem);
    }
    	 
    
    /**
     * Fills a member selection from the JSON "members" array. The entry's "type" selects the
     * builder: 21 member sets, 10 levels, 17 named sets, 19 calculated members and 22 prompts, the
     * same codes buildJsMemberSelection writes. Other types are ignored. A JSONException, from a
     * missing array or a bad entry, is caught once for the whole loop, so entries already added
     * stay and the rest are dropped. Other exceptions propagate.
     */
    public void setMemberSelection(MemberSelection selection, JSONObject obj) throws Exception
    {			
		try 
		{
    		JSONArray jsonarr = obj.getJSONArray("members");
    		List<com.sap.sl.queryspec.SetExpression> SetExpressionList = selection.getSetExpressions();
    		for(int i = 0; i < jsonarr.length(); i++)
    		{
    			  JSONObject objJ = jsonarr.getJSONObject(i);
    			  int querySetType = objJ.getInt("type");
    			  
    			  if(querySetType == 21){
    				  this.setMemberSetExpression(SetExpressionList, objJ);
    			  } else if (querySetType == 10){
    				  this.setLevelSetExpression(SetExpressionList, objJ);
    			  } else if (querySetType == 17) {
    				  this.setNamedSetExpression(SetExpressionList, objJ);
    			  } else if (querySetType == 19) {
    				  this.setCalculMemSetExpression(SetExpressionList, objJ);
    			  } else if (querySetType == 22) {
    				  this.setMemberSelectionPrompt(SetExpressionList, objJ);
    			  }
    			  }
    	   } 
		catch (JSONException e) 
		{
    	  //This query results hasn't any member selection 
    	}
    	
    }
    

	/**
	 * Appends one ResultObject per JSON entry, in array order, named from "name" and identified by
	 * "Uuid". Entries whose objType is a hierarchy code (8, 11, 14, 15, 16 or 23, the codes
	 * getObjectType writes for hierarchies) also get a member selection, which setMemberSelection
	 * fills from the same entry. resultMS is reset for each hierarchy, so one object's selection
	 * never carries over to the next.
	 */
	public void addResultObjsInBOQuery(DataSource ds, BOQuery query, JSONArray queryObjs) throws Exception 
	{
		MemberSelection resultMS = null;
		for (int i = 0; i < queryObjs.length(); i++) 
		{			
			JSONObject objJ = queryObjs.getJSONObject(i);
    			  			
			String Uuid = objJ.getString("Uuid");	    			
			//Create the result object   			 
			ResultObject rsObj;			
			rsObj = ResultObjectFactory.createResultObject(Uuid);
			rsObj.setName(objJ.getString("name"));
			int objType = objJ.getInt("objType");
			
			if (objType == 8 || objType == 11 || objType == 14 || objType == 15 || objType == 16 || objType == 23)
			{				
				resultMS = null;
				// Authored universes use the hierarchy's own max depth. Other direct access
				// sources use the JSON "maxDepth", which must be present for their hierarchy
				// entries.
				boolean isBICSAuthored = "BICS_AUTHORED_UNIVERSE".equals(ds.getHeader().getDataSourceInfo().getDataSourceSubType());
				boolean isBICSConfigured = (ds.getHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.DIRECT_ACCESS) ? true : false;
				// relative depth applies to BICS authored universes, and to direct access ones when a max depth is given
				if (isBICSAuthored)
				{
					DataSourceElement dsli = ds.getDataSourceElement(Uuid);
					if (dsli instanceof Hierarchy && ((Hierarchy) dsli).isAllowsMemberSelectionCompletion())
					{
						// A relative-depth selection is created only when the hierarchy allows
						// member selection completion.
						resultMS = MemberSelectionFactory.createMemberSelectionWithRelativeDepth(Uuid, ((Hierarchy) dsli).getMaxDepth());
					}
				}
				if (!isBICSAuthored && isBICSConfigured)
				{
					DataSourceElement dsli = ds.getDataSourceElement(Uuid);
					// A positive value is written into the data source's hierarchy with
					// setMaxDepth before the capability check. The element is therefore changed
					// for every later user of that DataSource, including a copy held in the
					// _dsList cache. A value of 0 or less leaves the hierarchy untouched and falls
					// back to a plain selection.
					int restrictedMaxDepth = objJ.getInt("maxDepth");
					if (dsli instanceof Hierarchy && restrictedMaxDepth > 0)
					{
						Hierarchy dsliAsHierarchy = (Hierarchy) dsli;
						dsliAsHierarchy.setMaxDepth(restrictedMaxDepth);
						if (dsliAsHierarchy.isAllowsMemberSelectionCompletion())
						{
							resultMS = MemberSelectionFactory.createMemberSelectionWithRelativeDepth(Uuid, ((Hierarchy) dsli).getMaxDepth());
						}
					}
				}
				// Fallback for every case where no relative-depth selection applies, such as plain
				// DSL sources.
				if(resultMS == null)
				{
					resultMS = MemberSelectionFactory.createMemberSelection(Uuid);
				}
				setMemberSelection(resultMS, objJ);
				rsObj.setMemberSelection(resultMS);
	    	}
			query.getResultObjects().add(rsObj);	
		}		    			  
	}
	
	/**
	 * Builds a Field from client text according to a data-type code. Codes 0, 3, 6 and 14 are
	 * parsed as dates with the locale, and 1 as a locale number. Code 11 uses Double.valueOf,
	 * which ignores the locale, so "1.5" is 1.5 even where the comma is the decimal sign. Empty
	 * text for codes 1 and 11, and every other code, is stored as a string. Parse failures become
	 * an Exception whose message is a viewer error key.
	 */
	public static Field createFieldOnDataType(String data, int type, LocaleFormattings localeFormattings) throws Exception
	{
		Field field = CommonFactory.eINSTANCE.createField();
		
		if ((type == 0) || (type == 3) || (type == 6) || (type == 14))
		{
			try		
			{
				// Unlike the numeric codes, empty text is not special-cased for dates, so it goes
				// to parseDate.
				field.setDateTime(localeFormattings.parseDate(data));
			}
			catch (Exception e1)
			{
				throw new Exception ("VIEWER:_ERR_INVALID_DATE_FORMAT");
			}
		}		
		else if (type == 1 && data.length() != 0)
		{
			try {
				Double d = localeFormattings.parseDouble(data);
				field.setDouble(d);
			}
			catch (Exception e)
			{
				throw new Exception ("VIEWER:_ERR_INVALID_NUMERIC_FORMAT");
			}
		}	
		else if (type == 11 && data.length() != 0)
		{
			try {
				Double d = Double.valueOf(data);
				field.setDouble(d);
			}
			catch (Exception e)
			{
				throw new Exception ("VIEWER:_ERR_INVALID_NUMERIC_FORMAT");
			}
		}
		else 
		{			
			field.setString(data);
		}
		return field;
	}
	
	/**
	 * Instance shortcut that uses this helper's locale formatter.
	 */
	public Field createFieldOnDataType(String data, int type) throws Exception
	{
		return createFieldOnDataType(data, type, this.getLocaleFormattings());
	}

	/**
	 * Returns null for a null key so callers can leave the key field unset.
	 */
	public static Field createKeyField(String data)
	{
		if (data != null)
		{
			Field field = CommonFactory.eINSTANCE.createField();
			field.setString(data);
			return field;
		}
		return null;
	}    


	/**
	 * The caption is parsed by data type, while the key, when given, is kept as a string.
	 */
	public HierarchicalValue createHierarchicalValue(String caption, String key, int dataType) throws Exception
	{
		Member mbr = MemberFactory.eINSTANCE.createMember();
		mbr.setCaptionField(createFieldOnDataType(caption, dataType));
		Field fld = createKeyField(key);
		if (fld != null)
			mbr.setKeyField(fld);

		return ParameterHelper.createHierarchicalValue(mbr);
	}// createHierarchicalValue

	/**
	 * Returns true for "isEqualTo" and "!isEqualTo" conditions
	 * 
	 * @param cc
	 * @return
	 */
	private boolean isMonoValueOperator(ComparisonCondition cc)
	{
		// Single-value operators take the constant text as one value, so a separator inside it is
		// not split.
		return cc.getComparisonOperator() == ComparisonOperator.EQUAL || cc.getComparisonOperator() == ComparisonOperator.NOT_EQUAL;
	} // isMonoValueOperator

	/**
	 * Adds a constant operand built from the JSON "constant" text. For operators other than equal
	 * and not-equal the text is split on _valuesSepChar: IN_LIST with "a;b;<empty label>" gives
	 * three values "a", "b" and "". String.split drops trailing empty parts, so "a;b;" gives only
	 * two. Each value is parsed with the JSON "dataType" code.
	 */
	public void addConstantOperand(ComparisonCondition cc, JSONObject operand) throws Exception
	{
		String constantValue = operand.getString("constant");
		String constVal[] = { constantValue };
		if (!isMonoValueOperator(cc))
		{
			constVal = constantValue.split(_valuesSepChar);
		}
		ConstantOperand co = OperandFactory.createConstantOperand();
		String NullLabel = getEmptyLabel();
		int dataType = operand.getInt("dataType");
		for (int i = 0; i < constVal.length; i++)
		{
			// The empty label stands for an empty value, so it is sent as "".
			if (constVal[i].equals(NullLabel))
				constVal[i] = "";
			FlatValue fv = ParameterHelper.createFlatValue(createFieldOnDataType(constVal[i], dataType));
			co.getMembers().add(fv);
		}
		cc.getOperands().add(co);

	} // addConstantOperand

	/**
	 * Appends each "path" entry to the value path of hv as a flat value of caption and optional
	 * key, in array order. Without "path" nothing is added, and an entry without "caption" throws
	 * a JSONException.
	 */
	public static void getHierarchicalPath(JSONObject hier, HierarchicalValue hv) throws JSONException
	{
		if (hier.has("path"))
		{
			JSONArray path = hier.getJSONArray("path");
			JSONObject fixObj = null;
			for (int i = 0; i < path.length(); i++)
			{
				fixObj = path.getJSONObject(i);
				String caption = fixObj.getString("caption");
				String key = null;
				if (fixObj.has("key"))
					key = fixObj.getString("key");
				FlatValue fv = ParameterHelper.createFlatValue(caption, key);
				hv.getValuePath().add(fv);
			}
		}
	} // getHierarchicalPath

	/**
	 * Adds a list-of-values operand from the JSON "lov" array, hierarchical or flat according to
	 * "isHier". Hierarchical captions are cut to the text after the last backslash, the form
	 * buildJsHierLov produces: "World\Europe\France" becomes "France", while the ancestors come
	 * from "path". The empty label is translated only for flat values.
	 */
	public void addLovOperand(ComparisonCondition cc, JSONObject operand) throws Exception
	{
		boolean isHierarchical = operand.getBoolean("isHier");
		JSONArray lov = operand.getJSONArray("lov");
		ConstantOperand co = null;
		HierarchicalConstantOperand ho = null;
		if (isHierarchical)
			ho = OperandFactory.createHierarchicalConstantOperand();
		else
			co = OperandFactory.createConstantOperand();
		String NullLabel = getEmptyLabel();
		int dataType = operand.getInt("dataType");
		for (int i = 0; i < lov.length(); i++)
		{
			JSONObject val = lov.getJSONObject(i);
			String caption;
			caption = val.getString("caption");
			if (isHierarchical)
			{
				String key = null;
				if (val.has("key"))
					key = val.getString("key");
				// A backslash at position 0 is not treated as a separator, so "\X" keeps its whole
				// text.
				int id = caption.lastIndexOf("\\");
				if (id > 0)
					caption = caption.substring(id + 1);

				HierarchicalValue hv = createHierarchicalValue(caption, key, dataType);
				getHierarchicalPath(val, hv);

				ho.getAnswerValues().add(hv);
			}
			else
			{
				if (caption.equals(NullLabel))
					caption = "";
				Field captionField = createFieldOnDataType(caption, dataType);
				String key = null;
				if (val.has("key"))
					key = val.getString("key");

				FlatValue fv = ParameterHelper.createFlatValue(captionField, createKeyField(key));
				co.getMembers().add(fv);
			}
		}
		Operand o = isHierarchical ? (Operand) ho : co;
		cc.getOperands().add(o);
	} // addLovOperand

	/**
	 * Routes a prompt operand to the universe or the query builder according to "isUnvPrompt". In
	 * period mode nothing is added to cc's operands here, because the query builder attaches the
	 * prompt to the set operand instead.
	 */
	public void addUnvOrQueryPromptOperand(ComparisonCondition cc, JSONObject operand, boolean isPeriod, int pos) throws Exception
	{
		JSONObject jsonPrompt = operand.getJSONObject("prompt");
		boolean isUniversePrompt = jsonPrompt.getBoolean("isUnvPrompt");
		PromptOperand promptOperand = null;
		if (isUniversePrompt)
			promptOperand = addUnvPromptOperand(cc, operand);
		else
			promptOperand = addQueryPromptOperand(cc, operand, isPeriod, pos);

		if (!isPeriod && promptOperand != null)
		{
			cc.getOperands().add(promptOperand);
		}
	} // addUnvOrQueryPromptOperand

	/**
	 * Adds an operand that compares with another object, built from the "object" entry's "Uuid"
	 * and "name".
	 */
	public static void addObjectOperand(ComparisonCondition cc, JSONObject operand) throws JSONException
	{
		JSONObject jsonObject = operand.getJSONObject("object");
		String uuid = jsonObject.getString("Uuid");
		String name = jsonObject.getString("name");
		ObjectOperand objo = OperandFactory.createObjectOperand();
		objo.setObjectIdentifier(uuid);
		objo.setName(name);
		cc.getOperands().add(objo);
	} // addObjectOperand

	/**
	 * Builds a query-on-query operand that references the object id in "object.id". The
	 * correlation text "all" or "any" picks ALL or ANY and any other text picks NONE, matching the
	 * lowercase strings buildJsQueryOnQueryOperand writes. The condition's NOT flag is always
	 * cleared.
	 */
	public static void addQueryOnQueryOperand(ComparisonCondition cc, JSONObject operand) throws JSONException
	{
		JSONObject jsonObject = operand.getJSONObject("object");
		String uuid = jsonObject.getString("id");

		String correlType = jsonObject.getString("correlationType");

		if (correlType.equals("all"))
			cc.setCorrelationType(CorrelationType.ALL);
		else if (correlType.equals("any"))
			cc.setCorrelationType(CorrelationType.ANY);
		else
			cc.setCorrelationType(CorrelationType.NONE);

		cc.setNot(false);

		DataProviderOperand dpo = OperandFactory.createDataProviderOperand();
		dpo.setReferencedDPObject(uuid);
		cc.getOperands().add(dpo);
	} // addQueryOnQueryOperand

	/**
	 * Copies the prompt options. "optionalPrompt" is required, "selOnlyFromList.value" is inverted
	 * into the free flag, and a "userPos" of -1 means no user position.
	 */
	public static void addPromptOperand(PromptOperand p, JSONObject operand) throws JSONException
	{
		p.setOptional(operand.getBoolean("optionalPrompt"));
		if (operand.has("selOnlyFromList"))
		{
			JSONObject b = operand.getJSONObject("selOnlyFromList");
			p.setFree(!b.getBoolean("value"));
		}

		if (operand.has("userPos"))
			if (operand.getInt("userPos") != -1)
				p.setUserPosition(operand.getInt("userPos"));
	} // addPromptOperand

	/**
	 * Builds a universe prompt operand that references the prompt id in "prompt.Uuid", with the
	 * options set by addPromptOperand.
	 */
	public static UniversePromptOperand addUnvPromptOperand(ComparisonCondition cc, JSONObject operand) throws JSONException
	{
		UniversePromptOperand dunpo;
		JSONObject jsonPrompt = operand.getJSONObject("prompt");
		dunpo = OperandFactory.createUniversePromptOperand();
		addPromptOperand(dunpo, jsonPrompt);
		dunpo.setPromptIdentifier(jsonPrompt.getString("Uuid"));

		return dunpo;
	} // addUnvPromptOperand

	/**
	 * Appends one default answer per JSON entry. Flat entries parse the caption by data type and
	 * keep an optional key. Hierarchical entries cut the caption after the last backslash and add
	 * the ancestors from "path". A null array adds nothing.
	 */
	public void setPromptDefaultValues(List<AnswerValue> defValues, JSONArray arr, int dataType, boolean isHierarchical) throws Exception
	{
		if (arr == null)
			return;
		for (int i = 0; i < arr.length(); i++)
		{
			JSONObject obj = arr.getJSONObject(i);
			String caption = obj.getString("caption");
			String key = null;
			if (obj.has("key"))
				key = obj.getString("key");
			AnswerValue av = null;
			Field keyField = createKeyField(key);
			if (!isHierarchical)
				av = ParameterAnswerFactory.createFlatValue(createFieldOnDataType(caption, dataType), keyField);
			else
			{
				int id = caption.lastIndexOf("\\");
				if (id > 0)
					caption = caption.substring(id + 1);

				av = ParameterAnswerFactory.createHierarchicalValue(createFieldOnDataType(caption, dataType), keyField);

				QueryHelper.getHierarchicalPath(obj, (HierarchicalValue) av);
			}
			defValues.add(av);
		}
	} // setPromptDefaultValues

	/**
	 * Builds a query prompt operand. In normal mode it is filled from the JSON and returned to the
	 * caller, which adds it to cc; its default values are cleared and rebuilt from "lovArr". In
	 * period mode it is attached to the first operand of cc, which must be a
	 * SetComparisonCondition whose first operand is a SetOperand, and it is not added to cc's own
	 * operands.
	 */
	public QueryPromptOperand addQueryPromptOperand(ComparisonCondition cc, JSONObject operand, boolean isPeriod, int pos) throws Exception
	{
		QueryPromptOperand qpo = null;

		JSONObject qobj = operand.getJSONObject("prompt");
		if (!isPeriod)
		{
			qpo = OperandFactory.createQueryPromptOperand();
			addPromptOperand(qpo, qobj);
			qpo.setLovIdentifier(qobj.getString("Uuid"));
			qpo.setQuestion(qobj.getString("promptTxt"));

			// The withLOV value is applied only when the client did not mark it disabled.
			if (qobj.has("withLOV"))
			{
				JSONObject oa = qobj.getJSONObject("withLOV");
				if (!oa.getBoolean("disable"))
					qpo.setWithLov(oa.getBoolean("value"));
			}
			qpo.setPersistent(qobj.getBoolean("keepLastValueSelected"));
			// Here "userPos" must be present, since getInt throws without it; -1 again means
			// unset.
			if (qobj.getInt("userPos") != -1)
				qpo.setUserPosition(qobj.getInt("userPos"));
			qpo.getDefaultValues().clear();
			JSONArray arr = null;
			try
			{
				// Without "lovArr" the operand is added to cc at once and returned, so "dataType"
				// and "isHier" are needed only when default values are given.
				arr = qobj.getJSONArray("lovArr");
			} catch (JSONException e)
			{
				cc.getOperands().add(qpo);
				return qpo;
			}
			int dataType = qobj.getInt("dataType");
			boolean isH = qobj.getBoolean("isHier");
			setPromptDefaultValues(qpo.getDefaultValues(), arr, dataType, isH);
		}
		else
		{
			// period prompts are attached to the set operand of the set condition
			PeriodQueryPromptOperand pqpo = OperandFactory.createPeriodQueryPromptOperand();
			SetComparisonCondition scc = (SetComparisonCondition) cc;
			SetOperand so = (SetOperand) scc.getOperands().get(0);
			pqpo.setBusinessSetIdentifier(cc.getItemIdentifier());
			SetOperator op = so.getSetOperator();
			// The period type follows the set operator: MEMBERS_AT gives COMPLEX, JOINERS gives
			// MIN and LEAVERS gives MAX. Any other operator leaves the factory default.
			if (op == SetOperator.MEMBERS_AT)
				pqpo.setPeriodType(PeriodType.COMPLEX);
			else if (op == SetOperator.JOINERS)
				pqpo.setPeriodType(PeriodType.MIN);
			else if (op == SetOperator.LEAVERS)
				pqpo.setPeriodType(PeriodType.MAX);

			addPromptOperand(pqpo, qobj);
			pqpo.setLovIdentifier(qobj.getString("Uuid"));
			pqpo.setQuestion(qobj.getString("promptTxt"));

			if (qobj.has("withLOV"))
			{
				JSONObject oa = qobj.getJSONObject("withLOV");
				if (!oa.getBoolean("disable"))
					pqpo.setWithLov(oa.getBoolean("value"));
			}
			pqpo.setPersistent(qobj.getBoolean("keepLastValueSelected"));

			if (qobj.has("lovArr"))
			{
				JSONArray arr = qobj.getJSONArray("lovArr");
				pqpo.getDefaultValues().clear();
				DataType.DATE_TIME.getValue();
				// Period defaults are date captions used as both key and value; they are not
				// parsed by data type.
				setPromptSetDefaultValues(pqpo.getDefaultValues(), arr);
			}

			if (qobj.has("userPos"))
				qobj.getInt("userPos");

			// pos is the operand's index in the JSON operands array. The first prompt therefore
			// fills the first period and any later one fills the second, as BETWEEN needs.
			if (pos == 0)
				so.setFirstPromptPeriod(pqpo);
			else
				so.setSecondPromptPeriod(pqpo);

			return pqpo;
		}
		return qpo;
	} // addQueryPromptOperand

	/**
	 * Appends one flat answer per entry, using the "caption" text both as the string value and as
	 * the key. An entry without a caption gives a null value and no key field.
	 */
	public void setPromptSetDefaultValues(List<AnswerValue> defValues, JSONArray arr) throws Exception
	{
		if (arr == null)
			return;
		for (int i = 0; i < arr.length(); i++)
		{
			JSONObject obj = arr.getJSONObject(i);
			String caption = null, key = null;
			if (obj.has("caption"))
				caption = obj.getString("caption");
			String value = caption;

			// the caption is used both as value and as key
			key = value;

			Field keyField = createKeyField(key);
			Field valueField = CommonFactory.eINSTANCE.createField();
			valueField.setString(caption);
			AnswerValue av = ParameterAnswerFactory.createFlatValue(valueField, keyField);
			defValues.add(av);
		}
	} // setPromptSetDefaultValues

	/**
	 * Adds each JSON operand to cc according to its "type": 0 constant, 1 list of values, 2
	 * prompt, 3 object, 4 or 5 query on query, the codes buildJsCompCondOperand writes. Other
	 * types are ignored. A JSONException on one operand skips only that operand. Other exceptions,
	 * such as invalid date text, stop the whole build. The index i is passed as the prompt
	 * position.
	 */
	public void addOperandInComparisonCondition(ComparisonCondition cc, JSONArray arr, boolean isPeriod) throws Exception
	{
		int len = arr.length();
		for (int i = 0; i < len; i++)
		{
			try
			{
				JSONObject operand = arr.getJSONObject(i);
				int type = operand.getInt("type");
				if (type == 0)
					addConstantOperand(cc, operand);
				else if (type == 1)
					addLovOperand(cc, operand);
				else if (type == 2)
					addUnvOrQueryPromptOperand(cc, operand, isPeriod, i); // boolean to know if it's a prompt for a set condition
				else if (type == 3)
					addObjectOperand(cc, operand);
				else if (type == 4 || type == 5)
					addQueryOnQueryOperand(cc, operand);
			} catch (JSONException e)
			{
			}
		}
	} // addOperandInComparisonCondition

	/**
	 * add a condition in the querySpec
	 */
	public void addCondition(BOQuery query, ConditionTreeNode curNode, JSONObject arg, List<Condition> cndVec, DataSource ds) throws Exception
	{
		// Adds one leaf condition to curNode according to "condType". Predefined and comparison
		// items that contain "set" become business set conditions, and other comparison items take
		// their item, name and operator from the JSON and then their operands. SUB_QUERY and RANK
		// or PERCENT_RANK items are built through QuerySpecHelper, and their nested "filter" goes
		// into the sub-query's own condition tree. curNode is cast to ConditionOperatorNode in
		// every branch.
		ConditionType type = ConditionType.get(arg.getInt("condType"));
		if (type == ConditionType.PREDEFINED)
		{

			if (arg.has("set"))// it is a predefined setcondition
				addSetCondition(query, (ConditionOperatorNode) curNode, arg, ds);
			else
			{
				PredefinedCondition pcg = QuerySpecFactoryHelper.addPredefinedConditionNode(query, (ConditionOperatorNode) curNode);
				pcg.setItemIdentifier(arg.getString("Uuid"));
				pcg.setItemName(arg.getString("name"));
			}

		}
		else if (type == ConditionType.COMPARISON)
		{
			ComparisonCondition cc = null;
			boolean isPeriodCondition = arg.has("set");
			if (isPeriodCondition)
				cc = addSetComparisonCondition(query, (ConditionOperatorNode) curNode, arg, ds);// it is a comparison setcondition
			else
			{
				cc = QuerySpecFactoryHelper.addComparisonConditionNode(query, (ConditionOperatorNode) curNode);
				cc.setItemIdentifier(arg.getString("Uuid"));
				cc.setItemName(arg.getString("name"));
				// compareOperator holds the query-spec operator value here. The SUB_QUERY branch
				// instead reads an SL datasource operator value, which is what
				// buildJsComparisonCondition writes for that type.
				cc.setComparisonOperator(ComparisonOperator.get(arg.getInt("compareOperator")));
			}

			if (arg.has("operands"))
				addOperandInComparisonCondition(cc, arg.getJSONArray("operands"), isPeriodCondition);
		}
		else if (type == ConditionType.SUB_QUERY)
		{
			// The SL operator is converted by name; an SL operator without a query-spec twin
			// becomes null.
			com.sap.sl.datasource.ComparisonOperator compOperator = com.sap.sl.datasource.ComparisonOperator.get(arg.getInt("compareOperator"));
			ComparisonOperator operator = adaptOperatorSLToQuerySpec(compOperator);

			CorrelationType correlationType = CorrelationType.ANY;
			// Without "correlationType" the sub-query keeps ANY.
			int cType = arg.optInt("correlationType", -1);
			if (cType != -1)
				correlationType = CorrelationType.get(arg.getInt("correlationType"));
			// Left ids come from "resultObjArr" (the filtered objects) and right ids from
			// "resultObjArr2" (the sub-query results), both in array order, matching what
			// buildJsComplexFilter writes.
			List<String> listLeft = new ArrayList<String>();
			JSONArray resultObjArr = arg.getJSONArray("resultObjArr");
			for (int i = 0; i < resultObjArr.length(); i++)
			{
				listLeft.add(resultObjArr.getJSONObject(i).getString("Uuid"));
			}
			List<String> listRight = new ArrayList<String>();

			JSONArray resultObjArr2 = arg.getJSONArray("resultObjArr2");
			for (int i = 0; i < resultObjArr2.length(); i++)
			{
				listRight.add(resultObjArr2.getJSONObject(i).getString("Uuid"));
			}

			BOSubQuery subQuery = null;

			ComparisonCondition cc = QuerySpecHelper.createSubQueryFilter(query, (ConditionOperatorNode) curNode, listLeft, operator, correlationType, listRight,
					null);

			JSONObject nodeFilter = arg.optJSONObject("filter");
			if (cc != null)
			{
				// The nested filter is added only when the sub-query filter got an operand and the
				// JSON has a non-empty "filter"; otherwise the method returns with the bare
				// sub-query.
				if (!cc.getOperands().isEmpty())
				{
					if (nodeFilter == null || nodeFilter.length() <= 0)
					{
						return;
					}
					LogicalOperator nodeOperator = LogicalOperator.AND;
					// optInt gives 0 when "operator" is missing, so a missing operator means AND;
					// 0 is AND and any other value is OR.
					int op = nodeFilter.optInt("operator");
					if (op != -1)
					{
						if (op == 0)
							nodeOperator = LogicalOperator.AND;
						else
							nodeOperator = LogicalOperator.OR;
					}
					SubQueryOperand subQueryOperand = ((SubQueryOperand) cc.getOperands().get(0));
					subQuery = subQueryOperand.getSubQuery();
					// The nested items go under a fresh operator node of the sub-query with
					// isSubquery true, so addConditionFromFilterContainer reuses that node instead
					// of inserting another.
					ConditionOperatorNode subQueryNode = QuerySpecFactoryHelper.createConditionOperatorNode(subQuery, nodeOperator);
					addConditionsInBOQuery(subQuery, subQueryNode, nodeFilter, cndVec, ds, true);
				}
			}
		}
		else if (type == ConditionType.PERCENT_RANK || type == ConditionType.RANK)
		{
			AnalyticalFunctionType compOperator = AnalyticalFunctionType.get(arg.getInt("compareOperator"));
			boolean prompt = false;
			String queryPrompt = "";
			String optionSample = "";
			String optionTail = "";
			// Defaults are a count of 10 and a sample size of 10, used when the operand is neither
			// a constant nor a prompt.
			int count = 10;
			int sampleSize = 10;
			boolean archPath = false;
			// The ranked object is the first "resultObjArr" entry. "resultObjArr2" optionally
			// gives the order-by object, and "resultObjArr3" gives the partition objects and
			// switches on the partition path.
			String refObjId = arg.getJSONArray("resultObjArr").getJSONObject(0).getString("Uuid");
			JSONArray array = arg.optJSONArray("resultObjArr2");
			String rankObjId = null;
			if (array != null)
				rankObjId = arg.getJSONArray("resultObjArr2").getJSONObject(0).getString("Uuid");

			List<String> archObjId = new ArrayList<String>();
			array = arg.optJSONArray("resultObjArr3");
			if (array != null)
			{
				archPath = true;
				for (int i = 0; i < array.length(); i++)
				{
					String idx = array.getJSONObject(i).getString("Uuid");
					archObjId.add(idx);
				}
			}

			// Only the first operand counts. Type 2 takes the prompt question and a sample size of
			// 0; type 0 takes "constant" as the count. For example {"type":0,"constant":5} asks
			// for 5 with sample size 10.
			JSONObject operand = arg.getJSONArray("operands").getJSONObject(0);
			int operandType = operand.getInt("type");
			if (operandType == 2)
			{
				queryPrompt = operand.getJSONObject("prompt").getString("promptTxt");
				prompt = true;
			}
			if (operandType == 0)
				count = operand.getInt("constant");

			BOSubQuery subQuery = QuerySpecHelper.addRankSubQueryCondition(query, (ConditionOperatorNode) curNode, compOperator, prompt, queryPrompt, count,
					prompt ? 0 : sampleSize, refObjId, rankObjId, archPath ? archObjId : null);

			JSONObject nodeFilter = arg.optJSONObject("filter");

			// A nested filter is added only when "filter" is present and non-empty, with the same
			// AND/OR rule as for sub-queries.
			if (nodeFilter != null && nodeFilter.length() > 0)
			{
				LogicalOperator nodeOperator = LogicalOperator.AND;
				int op = nodeFilter.optInt("operator");
				if (op != -1)
				{
					if (op == 0)
						nodeOperator = LogicalOperator.AND;
					else
						nodeOperator = LogicalOperator.OR;
				}

				ConditionOperatorNode subQueryNode = QuerySpecFactoryHelper.createConditionOperatorNode(subQuery, nodeOperator);
				addConditionsInBOQuery(subQuery, subQueryNode, nodeFilter, cndVec, ds, true);
			}

		}

	} // addCondition

	/**
	 * Adds a JSON "node" container. Outside a sub-query a new AND or OR operator node is inserted
	 * under curNode; "operator" 0 is AND, anything else is OR, and the key is required. Inside a
	 * sub-query no node is inserted: the items go to the condition tree root, or to its last
	 * operator child with a non-NULL operator. Each non-null item then goes through the
	 * five-argument overload, which passes isSubquery false, so nested containers do insert nodes.
	 */
	public void addConditionFromFilterContainer(BOQuery query, ConditionTreeNode curNode, JSONObject arg, List<Condition> ctv, DataSource ds, boolean isSubquery)
			throws Exception
	{
		ConditionTreeNode containerNode;
		// create the root (AND / OR)
		int and_or = arg.getInt("operator");
		if (!isSubquery)
		{
			containerNode = QuerySpecFactoryHelper.insertCondition(query.getConditionPart(), (and_or == 0) ? LogicalOperator.AND : LogicalOperator.OR, curNode, -1);
		}
		else
		{
			// use the query's condition tree root, or its last operator child node
			ConditionTreeNode childRoot = query.getConditionPart().getConditionTree();
			containerNode = childRoot;
			if (childRoot.getChildren().size() > 0)
			{
				// The loop keeps overwriting containerNode, so the last qualifying child wins.
				for (ConditionTreeNode tn : childRoot.getChildren())
				{
					if (tn.getLogicalOperator() != LogicalOperator.NULL)
					{
						if (tn instanceof ConditionOperatorNode)
							containerNode = tn;
					}
				}
			}
		}

		if (arg.has("items"))
		{
			JSONArray items = arg.getJSONArray("items");
			int len = items.length();
			for (int i = 0; i < len; i++)
			{
				if (items.isNull(i))
					continue;
				JSONObject obj = items.getJSONObject(i);
				addConditionsInBOQuery(query, containerNode, obj, ctv, ds);
			}
		}
	}

	public void addConditionsInBOQuery(BOQuery query, ConditionTreeNode curNode, JSONObject arg, List<Condition> cndVec, DataSource ds) throws Exception
	{
		addConditionsInBOQuery(query, curNode, arg, cndVec, ds, false);
	} // addConditionsInQuery

	/**
	 * add a condition (a folder or a leaf) in the node curNode
	 */
	public void addConditionsInBOQuery(BOQuery query, ConditionTreeNode curNode, JSONObject arg, List<Condition> cndVec, DataSource ds, boolean isSubquery)
			throws Exception
	{
		// Dispatches one filter JSON object. Anything marked "invalidObj" is dropped along with
		// its whole subtree. "node" (in any case) is a container and "item" a leaf condition; any
		// other className is ignored.
		ConditionTreeNode treeNode = curNode;
		// if an invalid item, cut the css arborescence
		if (arg.has("invalidObj"))
			return;
		// else propagate the tree creation
		String className = arg.getString("className");
		if (className.compareToIgnoreCase("node") == 0) // OR / AND
		{
			addConditionFromFilterContainer(query, treeNode, arg, cndVec, ds, isSubquery);
		}
		else if (className.compareToIgnoreCase("item") == 0) // condition on a data object
		{
			addCondition(query, treeNode, arg, cndVec, ds);
		}
	}

	/**
	 * Appends one drill scope object per entry with "Uuid" and "name"; when the query has no scope
	 * list nothing is added.
	 */
	public static void addScopeInBOQuery(BOQuery querySpec, JSONArray arr) throws JSONException
	{
		List<DrillScopeObject> drsc = querySpec.getDrillScopeObjects();
		if (drsc == null)
			return;
		for (int i = 0; i < arr.length(); i++)
		{
			JSONObject scopeObj = arr.getJSONObject(i);
			String uuid = scopeObj.getString("Uuid");
			String name = scopeObj.getString("name");
			DrillScopeObject obj = DrillScopeFactory.createDrillScopeObject(uuid);
			obj.setName(name);
			drsc.add(obj);
		}

	} // addScopeInBOQuery

	
	
	/**
	 * Builds one leaf query. The BOQuery is created for querySpec, then result objects from the
	 * required "resultObjArr", the optional "filter" and the optional "scopeArr" are added in that
	 * order. The top-level filter is added with a null current node. The query is wrapped in a
	 * QueryDataNode, which is appended to parentNode when one is given.
	 */
	public QueryTreeNode buildBOQuery( DataSource  dataSource, 
			 						   QuerySpec   querySpec,
			                           QueryOperatorNode parentNode,
			                           JSONObject    jsonQueryObj,
			                           String      defaultQueryName,
			                           List<Condition> readOnlyFilters) throws Exception{

		
		BOQuery boQuery = BoQueryFactory.createBoQuery( querySpec ); // create bo query and attach to query nodes;
		boQuery.setName(defaultQueryName);
		
		addResultObjsInBOQuery(dataSource, boQuery, jsonQueryObj.getJSONArray("resultObjArr"));

		if( true == jsonQueryObj.has("filter"))
		{
			// add complex filter
			addConditionsInBOQuery(boQuery, null, jsonQueryObj.getJSONObject("filter"), readOnlyFilters, dataSource);
		}
		if( true == jsonQueryObj.has("scopeArr")) 
		{
    		addScopeInBOQuery(boQuery, jsonQueryObj.getJSONArray("scopeArr"));
		}
		
		QueryDataNode dataNode   = QueryspecFactory.eINSTANCE.createQueryDataNode();  
		dataNode.setBOQuery(boQuery);

		if (parentNode != null)
			parentNode.getChildren().add(dataNode);

		return dataNode;
		
	}
	/**
	 * Rebuilds one level of the query tree from the JSON "type": 0 is a leaf query, 1 UNION, 2
	 * MINUS and 3 INTERSECT, and any other number falls back to UNION. A missing type clears
	 * querySpec's tree and throws the invalid-query-spec error. Children get the parent name plus
	 * their index: under "query" they are "query0" and "query1", and the first child of "query1"
	 * is "query10".
	 */
	public QueryTreeNode buildSubQuerySpecTree(DataSource  dataSource, 
			                                   QuerySpec   querySpec,
			                                   QueryOperatorNode parentNode,
			                                   JSONObject    jsonQueryObj,
			                                   String      defaultTypeName,
			                                   List<Condition> readOnlyFilters) throws Exception
	{
		final QueryOperatorNode operatorNode;
		int iType = -1;
		try {
			iType = jsonQueryObj.getInt("type");
		} catch (Exception e) {
			querySpec.setQueriesTree(null);
			throw new Exception("VIEWER:_ERR_QUERYPANEL_INVALID_QUERYSPEC");
		}
		
		QueryOperator e = QueryOperator.UNION;
		switch (iType) {
		case 0:
			e = QueryOperator.NULL;
			break;
		case 1:
			e = QueryOperator.UNION;
			break;
		case 2:
			e = QueryOperator.MINUS;
			break;
		case 3:
			e = QueryOperator.INTERSECT;
			break;
		}
		// if it is a leaf node
		if (e == QueryOperator.NULL)
			return buildBOQuery( dataSource, querySpec, parentNode, jsonQueryObj, defaultTypeName, readOnlyFilters);

		// if it is an inner node
		operatorNode = QueryspecFactory.eINSTANCE.createQueryOperatorNode();
		operatorNode.setQueryOperator(e);
		JSONArray subjsonQueryObjArr = jsonQueryObj.getJSONArray("items");
		for (int i = 0; i < subjsonQueryObjArr.length(); i++) {
			JSONObject subjsonQueryObj = subjsonQueryObjArr.getJSONObject(i);
			buildSubQuerySpecTree(dataSource, querySpec, operatorNode, subjsonQueryObj, defaultTypeName + i, readOnlyFilters);
		}
		if (parentNode != null)
			parentNode.getChildren().add(operatorNode);

		// With a parent, the parent is returned, so only the root call, made with null, receives
		// the new operator node itself. A leaf returns its data node.
		return (parentNode != null ? parentNode : operatorNode);
	}
	
	
	/*
	 * Build query spec tree.
	 */
	public void buildQuerySpecTree(DataSource  dataSource, 
								   QuerySpec   querySpec,
			                       JSONObject  jsonQueryTree, 
			                       List<Condition> readOnlyFilters) throws Exception
	{
	
		// Queries are named from the JSON "name" when present, otherwise from "query".
		String defaultTypeName = "query";
		if( true == jsonQueryTree.has("name")) 
		{
			defaultTypeName = jsonQueryTree.getString( "name" );
		}
		
		QueryTreeNode rootNode = buildSubQuerySpecTree(dataSource, querySpec, null, jsonQueryTree, defaultTypeName, readOnlyFilters);
		querySpec.setQueriesTree(rootNode);
	}
	/**
	 * Applies one client JSON query back to its data provider. JSON carrying "errorMsg" or lacking
	 * "outline" is ignored. The provider is found by "outline.qpDPId", else by
	 * "outline.renameDPId", and the service is chosen by data source type. After an optional
	 * rename, EXT sources stop before any change. Otherwise read-only conditions are collected,
	 * the old query tree is dropped and a new one is built. Custom sources then get limits and
	 * result object definitions, and setQuerySpec saves the spec last.
	 */
	public void buildQuery(IDocumentInstance reportDocument, IContext context, JSONObject jsonObj) throws Exception
	{
		/*
		 * 1. get DataProvider
		 * 2. Get QuerySpec
		 * 3. Rename DataProvider if needed
		 * 4. Get DataSource
		 * 5. Build Query Spec Tree.
		 */

		if(jsonObj.has("errorMsg") || !jsonObj.has("outline") )
		{
			return;
		}
		JSONObject outlineObj = jsonObj.getJSONObject("outline");
		String dpId = null;
		if( outlineObj.has("qpDPId") )
		{
			dpId= outlineObj.getString("qpDPId");
		}
		else if( outlineObj.has("renameDPId"))
		{
			dpId = outlineObj.getString("renameDPId");
		}

		// When neither id key is present, dpId stays null and is passed on as null.
		DataProvider dataProvider = ReportDictionaryHelper.getDataProviderByID(context, reportDocument, dpId);

		DataProviderService dataProviderService = null;
		//custom data source
		DataSourceType dsType = dataProvider.getDataSourceHeader().getDataSourceInfo().getDataSourceType();
		// Excel, free-hand SQL and text sources use the custom data provider service and all
		// others the standard one; getDataSource makes the same choice again.
		if ( dsType == DataSourceType.XLS || dsType == DataSourceType.FHSQL || dsType == DataSourceType.TXT )
		{
			dataProviderService = (DataProviderService)Core.getService(CustomDPContextualService.class,context);
		}
		else
		//relational
		{
			dataProviderService = (DataProviderService)Core.getService(DataProviderContextualService.class,context);
		}
		
		// Get query Spec from querySpec Service
		QuerySpec querySpec = dataProviderService.getQuerySpec(dataProvider); 

		// rename the data provider if needed
		if( true == jsonObj.has("name") )
		{
			String dpNewName = jsonObj.getString("name");
			// The rename happens only when the new name differs ignoring case, so renaming "Sales"
			// to "SALES" is not applied.
			if( dataProvider.getName().compareToIgnoreCase( dpNewName ) !=0 )
			{
				WorkspaceService wsService = (WorkspaceService)Core.getService(WorkspaceContextualService.class, context);
				wsService.renameDataProvider(ServicesHelper.getDocumentInstanceService().getWorkspace(context, reportDocument), dataProvider, dpNewName );
			}
		}
		
		// the data source
		DataSource dataSource = QueryHelper.getDataSource(_dsList, dataProvider, dataProviderService, context);
		
		DataSourceType dataSourceType = QueryHelper.getDataSourceType(dataSource); // data source type
		
		// EXT sources return here, so their spec is never rebuilt or saved.
		if ( dataSourceType == DataSourceType.EXT )
		{
			return;
		}
		final QueryTreeNode rootQueryNode = querySpec.getQueriesTree(); 

		List<Condition> readOnlyFilters = new ArrayList<Condition>();
		// RANK, PERCENT_RANK and SUB_QUERY conditions are gathered before the old tree is cleared.
		// The list travels through the build and is cleared once the spec has been saved.
		keepReadOnlyFilters(rootQueryNode, readOnlyFilters);
		querySpec.setQueriesTree(null);
		
		buildQuerySpecTree(dataSource, querySpec, jsonObj, readOnlyFilters);
		
		if(dataSourceType == DataSourceType.XLS || dataSourceType == DataSourceType.FHSQL || dataSourceType == DataSourceType.TXT )
		{
			//for Freehand SQL DataProvider, apply max rows and max retrieval time settings.
			if( dataSourceType == DataSourceType.FHSQL)
			{
				QueryParameters qpas = ((CustomDataProviderService)(dataProviderService)).getQueryParameters(dataProvider);
				IntQueryProperty maxRetrievalProperty = qpas.getMaxRowsRetrievedProperty();
				
				IntQueryProperty maxRetrievalByTime = qpas.getMaxRetrievalTimeInSecondsProperty();
				// For each limit, a mode string of exactly "true" activates it with the given
				// number ("maxRows" or "maxTimes", parsed by Integer.valueOf, so non-numeric text
				// throws). Any other mode deactivates it, and a mode without its value key leaves
				// the limit unchanged. For example maxRowMode "true" with maxRows "200" limits the
				// query to 200 rows.
				if( jsonObj.has("maxRowMode") )
				{
					String modeInString = jsonObj.getString("maxRowMode");
					if( jsonObj.has("maxRows") )
					{
						String valueInString = jsonObj.getString("maxRows");
						if( modeInString.equals("true") )
						{
							maxRetrievalProperty.setActivated(true);
							maxRetrievalProperty.setValue( Integer.valueOf( valueInString ) );
							qpas.setMaxRowsRetrievedProperty(maxRetrievalProperty);
						}
						else
						{
							maxRetrievalProperty.setActivated(false);
						}
					}
					
					
				}
				
				
				//set max retrieval time
				if( jsonObj.has("maxTimeMode") )
				{
					
					String modeInString = jsonObj.getString("maxTimeMode");
					if( jsonObj.has("maxTimes") )
					{
						String valueInString = jsonObj.getString("maxTimes");
						if( modeInString.equals("true"))
						{
							maxRetrievalByTime.setActivated(true);
							
							maxRetrievalByTime.setValue(Integer.valueOf( valueInString ));
							
							qpas.setMaxRetrievalTimeInSecondsProperty(maxRetrievalByTime);
						}
						else
						{
							maxRetrievalByTime.setActivated(false);
						}
					}
					
					
				}
				
				((CustomDataProviderService)(dataProviderService)).setQueryParameters(dataProvider, qpas);
			}

			
			// build CDPResultObjects and reset them in the Custom Data Provider
			List<?> dsElementList = dataSource.getBusinessLayerItemFlatList();
		
			// Rebuilds the whole CDP result object list in data source order, not JSON order.
			// Every flat-list element, which must be a BusinessObject, gets an object. Only
			// elements named in "resultObjArr" take the client's name, type, qualification, link
			// and aggregation.
			List<CDPResultObject> cdpRosList = new ArrayList<CDPResultObject>();
			
			JSONArray jsonRosArr = jsonObj.getJSONArray("resultObjArr");
			for( int i = 0; i < dsElementList.size(); i++)
			{
				BusinessObject bo = (BusinessObject)(dsElementList.get(i));
				CDPResultObject cdpRo = CustomDataSourceObjectFactory.createCDPResultObject(bo);
				JSONObject tmpObj = null;
				String uuid = null;
				// Linear search for the JSON entry with this element's id. With an empty array
				// uuid stays null, so the element is kept unchanged.
				for( int idx = 0; idx  < jsonRosArr.length(); idx++ )
				{
					tmpObj = jsonRosArr.getJSONObject(idx);
					 uuid = tmpObj.getString("Uuid");
					 if( bo.getIdentifier().equals(uuid))
					 {
						 break;
					 }
				}
				if( !bo.getIdentifier().equals(uuid) ) // not a result object of the query: the element keeps its own definition
				{
					cdpRosList.add( cdpRo );
					continue;
				}
				// name
				String name = tmpObj.getString("name");
				cdpRo.setName(name);
				
				// dataType 
				int dataType = tmpObj.getInt("dataType");
				 // Data-type codes 1, 2 and 3 map to NUMERIC, STRING and DATE_TIME; any other code
				 // keeps the type the element already had.
				 if( dataType == 1 ) //numerical
				 {
					 cdpRo.setDataType(DataType.NUMERIC);
				 }
				 else if( dataType == 2 ) //string
				 {
					 cdpRo.setDataType(DataType.STRING);
				 }
				 else if( dataType == 3 ) //date
				 {
					 cdpRo.setDataType(DataType.DATE_TIME);
				 }
				 
				 // qualification
				 int objTyp = tmpObj.getInt("objType"); //2:dimension, 3:measure, 4:attribute 
				 // objType 4, 2 and 3 set attribute, dimension and measure qualification; other
				 // codes keep the existing one.
				 if( objTyp == 4 ) //attribute
				 {
					 cdpRo.setQualification(ObjectType.ATTRIBUTE);
					 // to continue to get associated dimension fields.
					 BusinessObject associatedBo = null;
					 CDPResultObject associatedCdpRo = null;
					 String associatedDimIdentifier= null;
					 try
					 {
						 // A missing "associated" counts as no link. A value with no matching
						 // element, such as the "err" that getObjLinkedType writes, also leaves
						 // the linked dimension null.
						 associatedDimIdentifier = tmpObj.getString("associated");
					 }
					 catch( JSONException ex)
					 {
						 associatedDimIdentifier = "";
					 }
					 if( null != associatedDimIdentifier && !associatedDimIdentifier.isEmpty() )
					 {
						 // the associated value is the associated dimension field's identifier
						 for( int idx = 0; idx  < dsElementList.size(); idx++ )
						 {
							 associatedBo = (BusinessObject)(dsElementList.get(idx));
							 if( associatedBo.getIdentifier().equals(associatedDimIdentifier) )
							 {
								 break;
							 }
							 associatedBo = null;
						 }
						 if( null != associatedBo )
						 {
							 associatedCdpRo = CustomDataSourceObjectFactory.createCDPResultObject(associatedBo);
						 }
					 }
					 cdpRo.setLinkedDimension(associatedCdpRo);
				 }
				 else if( objTyp == 2 ) //dimension
				 {
					 cdpRo.setQualification(ObjectType.DIMENSION);
				 }
				 else if( objTyp == 3 ) //measure
				 {
					 cdpRo.setQualification(ObjectType.MEASURE);
				 }
				 
				 // aggregation
				 String aggFun;
				 try
				 {
					 // Only the exact names listed in the comment are recognised; a missing or
					 // different name keeps the element's aggregation.
					 aggFun = tmpObj.getString("aggregation"); //"Sum","Max","Min","CountNoEmpty","Average","None"
				 }
				 catch( JSONException ex )
				 {
					 aggFun = "";
				 }
				 if( aggFun.equals("Sum") )
				 {
					 cdpRo.setAggregateFunction(AggregationFunction.SUM);
				 }
				 else if( aggFun.equals("Max") ) 
				 {
					 cdpRo.setAggregateFunction(AggregationFunction.MAX);
				 }
				 else if( aggFun.equals("Min") )
				 {
					 cdpRo.setAggregateFunction(AggregationFunction.MIN);
				 }
				 else if( aggFun.equals("CountNoEmpty") )
				 {
					 cdpRo.setAggregateFunction(AggregationFunction.COUNT);
				 }
				 else if( aggFun.equals("Average") )
				 {
					 cdpRo.setAggregateFunction(AggregationFunction.AVERAGE);
				 }
				 else if( aggFun.equals("None") )
				 {
					 cdpRo.setAggregateFunction(AggregationFunction.NONE);
				 }
				 
				 cdpRosList.add( cdpRo );
			}
			((CustomDataProviderService)dataProviderService).updateCDPDataSourceObjects(cdpRosList, dataProvider);

		}
		
		//----------------
		//debug to dump the query spec into a file
		if( true == _dumpQuerySpec )
		{
			// Debug dump before saving, written to the file name used for creation.
			dumpQuerySpec(querySpec, "", true);
		}
		//----------------
		
		dataProviderService.setQuerySpec(dataProvider, querySpec);
		// The list is cleared once the spec has been saved.
		readOnlyFilters.clear();
	}
	
	
	/**
	 * Serialises the spec to XML and writes it to filePath, or to a fixed default file chosen by
	 * isForCreate. Any failure, including the write, is ignored.
	 */
	private static void dumpQuerySpec( QuerySpec qs, String filePath, boolean isForCreate )
	{
		try{
		    String xmlString = QuerySpecSerializer.toXML(qs);
		    String path= "";
		    if( null == filePath || filePath.isEmpty() )
		    {
		    	if( true == isForCreate )
		    	{
		    		path = "c:\\Aurora\\Dump\\DHTML\\DSLQuerySpec_To_DSL_Create.xml";
		    	}
		    	else
		    	{
		    		path = "c:\\Aurora\\Dump\\DHTML\\DSLQuerySpec_From_DSL_Edit.xml";
		    	}
		    }
		    else
		    {
		    	path = filePath;
		    }
		    FileWriter fileWriter = new FileWriter(path);
		    fileWriter.write(xmlString);
		    fileWriter.close();

 		}catch(Exception e){}
	}
	
	/**
	 * Collects read-only conditions from every BOQuery in the query tree, visiting operator
	 * children in order.
	 */
	private static void keepReadOnlyFilters(QueryTreeNode node, List<Condition> readOnlyfilters) {
		if (node instanceof QueryDataNode) {
			BOQuery boQuery = ((QueryDataNode) node).getBOQuery();
			keepReadOnlyFiltersFromBOQuery(boQuery.getConditionPart().getConditionTree(), readOnlyfilters);
		} else if (node instanceof QueryOperatorNode) {
			QueryOperatorNode opNode = (QueryOperatorNode) node;
			for (QueryTreeNode childNode : opNode.getChildren()) {
				keepReadOnlyFilters(childNode, readOnlyfilters);
			}
		}
	}
	/**
	 * Only ComparisonConditions typed RANK, PERCENT_RANK or SUB_QUERY are kept, in depth-first
	 * order of the condition tree.
	 */
	private static void keepReadOnlyFiltersFromBOQuery(ConditionTreeNode node, List<Condition> readOnlyfilters) {
		if (node instanceof ConditionDataNode) {
			Condition condition = ((ConditionDataNode) node).getCondition();
			if (condition instanceof ComparisonCondition) {
				ConditionType type = ((ComparisonCondition) condition).getConditionType();
				if ((type == ConditionType.RANK) || (type == ConditionType.PERCENT_RANK) || (type == ConditionType.SUB_QUERY))
					readOnlyfilters.add(condition);
			}
		} else if (node instanceof ConditionOperatorNode) {
			for (ConditionTreeNode childNode : ((ConditionOperatorNode) node).getChildren()) {
				keepReadOnlyFiltersFromBOQuery(childNode, readOnlyfilters);
			}
		}
	}
	
	/**
	 * Builds a readable label for a read-only condition, with some words wrapped in [%...%]
	 * tokens. Take a rank function named "Top" with constant 5 on Revenue, ordered by Customer and
	 * partitioned by Region and Year. The label is "[%TOP%] 5 Revenue [%BASED_ON%] Customer
	 * [%RANKED_BY%] (Region, Year)". Other condition types give "".
	 */
	private static String getROConditionLabel(DataSource dataSource, ComparisonCondition condition) {
		String roLabel = "";
		ConditionType type = condition.getConditionType();
		if ( (type == ConditionType.RANK) || (type == ConditionType.PERCENT_RANK) ) {
			DataSourceElement dse = dataSource.getDataSourceElement(condition.getItemIdentifier());
			String dseName = dse.getName(); // the element used in the rank function
			for (Operand erand : condition.getOperands()) {
				if (erand instanceof SubQueryOperand) {
					BOSubQuery query = ((SubQueryOperand)erand).getSubQuery();
					for (ConditionTreeNode embeddedCondition : query.getConditions()) {
						Condition con2 = embeddedCondition.getCondition();
						if (con2 instanceof RankCondition) {
							RankCondition rankCondition = (RankCondition) con2;
							// gets the first operand description
							String rankTopItems = "";
							for (Operand operand : rankCondition.getOperands()) {
								if (operand instanceof ConstantOperand) {
									ConstantOperand cOperand = (ConstantOperand) operand;
									List<AnswerValue> rValues = cOperand.getMembers();
									// With several constant members the last caption is kept; a
									// prompt operand gives its question instead.
									for (AnswerValue values : rValues) {
										rankTopItems = values.getCaptionField().getValue();
									}
								} else if (operand instanceof QueryPromptOperand) {
									QueryPromptOperand qpOperand = (QueryPromptOperand) operand;
									rankTopItems = qpOperand.getQuestion();
								}
							}
							// gets the rank function
							AnalyticalFunction analFunction = rankCondition.getAnalyticalFunction();
							if (analFunction != null) {
								roLabel += "[%"+analFunction.getFunctionType().getName().toUpperCase() + "%] ";
								roLabel += rankTopItems + " " + dseName + " ";
								roLabel += "[%BASED_ON%] ";
								roLabel += dataSource.getDataSourceElement(analFunction.getOrderByIdentifier()).getName()+ " ";
								// gets the "ranked by" field(s)
								int count = 0;
								if (analFunction.getPartitionByIdentifiers().size()>0) {
									roLabel += "[%RANKED_BY%] (";
									for (String id : analFunction.getPartitionByIdentifiers()) {
										if (count>0)
											roLabel += ", ";
										roLabel += dataSource.getDataSourceElement(id).getName();
										count++;
									}
									roLabel += ")";
								}
							}
						}
					}
				}
			}
		} else if (type == ConditionType.SUB_QUERY) {
			// A sub-query label lists the filtered object and the secondary objects, the
			// comparison operator value, the sub-query's correlation, then its result objects. For
			// example item Sales, secondary Margin, operator value n, ANY and result City give "
			// Sales, Margin [%n%] [%ANY%] City", with the leading space kept.
			int resIndex = 0;
			String resLabel = "";
			String id = condition.getItemIdentifier();
			if ((id != null) && (!id.equals("")))
				resLabel += " " + dataSource.getDataSourceElement(id).getName();
			for (String idres : condition.getSecondaryItemsIdentifiers()) {
				resLabel += ", " + dataSource.getDataSourceElement(idres).getName();
				resIndex++;
			}
			resLabel += " [%" + condition.getComparisonOperator().getValue() + "%] ";
			for (Operand erand : condition.getOperands()) {
				if (erand instanceof SubQueryOperand) {
					BOSubQuery subQuery = ((SubQueryOperand)erand).getSubQuery();
					resLabel += "[%" + subQuery.getCorrelationType().getName().toUpperCase() + "%] ";
					int resIndex1 = 0;
					for (ResultObject roItem : subQuery.getResultObjects()) {
						String subQQueryResult = roItem.getIdentifier();
						if (resIndex1>0)
							resLabel += ", ";
						String dseRosName = dataSource.getDataSourceElement(subQQueryResult).getName();
						resLabel += dseRosName;
						resIndex1++;
					}
				} 
			}
			roLabel = resLabel;
		}
		return roLabel;
	}
	
	/**
	 * Describes one data source element for the complex-filter JSON: Uuid, name, description and
	 * id, plus legacy type, data type, flags and path when it is a business layer item. The id
	 * must exist in the data source, since its name is read without a null check.
	 */
	public JSONObject setResultObjectInfosForComplexFilter( String id, DataSource ds, JSONObject roObj )
			throws JSONException
	{
		JSONObject returnObj = new JSONObject();

		returnObj.put("Uuid", id);
		DataSourceElement dse = ds.getDataSourceElement(id);
		returnObj.put("name", dse.getName());
		returnObj.put("description", dse.getDescription());
		returnObj.put("id", dse.getIdentifier());

		if (dse instanceof BusinessLayerItem) {
			BusinessLayerItem blItem = (BusinessLayerItem) dse;
			getObjectTypeLegacy(false, blItem, returnObj, null);
			getDataTypeAndOtherInfoLegacy(blItem, returnObj);
			getObjPath(blItem, returnObj);
		}
		return returnObj;
	}
	


	/**
	 * Writes the details of a read-only condition into operand, using the keys addCondition reads
	 * back. For RANK and PERCENT_RANK it writes the ranked object as "resultObjArr", the rank
	 * function value as "compareOperator" and the rank value as operands. The order-by object goes
	 * in "resultObjArr2" when it differs ignoring case, and partition objects in "resultObjArr3".
	 * For SUB_QUERY it writes the filtered and secondary objects, the correlation and the
	 * sub-query result objects. In both cases the sub-query's own conditions become "filter".
	 */
	public void buildJsComplexFilter(IContext ic, DataProvider dp, DataSource dataSource,
			ComparisonCondition condition, JSONObject operand, JSONObject conditionTreeNode, Dictionary dictionary) throws Exception {
		ConditionType ct = condition.getConditionType();
		if(ct == ConditionType.RANK || ct == ConditionType.PERCENT_RANK)
		{
			String resultIdentifier = condition.getItemIdentifier();
			if (resultIdentifier != null && !resultIdentifier.equals("")) {
				JSONArray resultArr=new JSONArray();
				resultArr.put(setResultObjectInfosForComplexFilter(resultIdentifier, dataSource, operand));
				operand.put("resultObjArr", resultArr);
				for (Iterator iter = condition.getOperands().iterator(); iter.hasNext();) {
					Operand logicOperand = (Operand) iter.next();
					if (logicOperand instanceof SubQueryOperand) {
						SubQueryOperand subQueryOperand = (SubQueryOperand) logicOperand;
						BOSubQuery subQuery = subQueryOperand.getSubQuery();
						for (Iterator iterator = subQuery.getConditions().iterator(); iterator.hasNext();) {
							ConditionTreeNode cnd = (ConditionTreeNode) iterator.next();
							if (cnd.getCondition() instanceof RankCondition) {
								RankCondition rankCond = (RankCondition) cnd.getCondition();
								for (Iterator iter3 = rankCond.getOperands().iterator(); iter3.hasNext();) {
									Operand op = (Operand) iter3.next();
									// Each call writes the "operands" key afresh, so the value
									// left is that of the rank condition's last operand.
									buildJsComplexFilterCondOperand(dataSource, dataSource.getDataSourceElement(resultIdentifier), op, operand);
								}
								AnalyticalFunction analyticalFunction = rankCond.getAnalyticalFunction();
								if (analyticalFunction != null) {
									operand.put("compareOperator", analyticalFunction.getFunctionType().getValue());
									String orderByIdentifier = null;									
									orderByIdentifier = analyticalFunction.getOrderByIdentifier();
									if (orderByIdentifier != null && !orderByIdentifier.equals(""))
									{
										if(!resultIdentifier.equalsIgnoreCase(orderByIdentifier))
										{
											JSONArray orderByArr=new JSONArray();
											orderByArr.put(setResultObjectInfosForComplexFilter(orderByIdentifier, dataSource, operand));
											operand.put("resultObjArr2", orderByArr);
										}
									}								
									List partitionByIdentifiers = analyticalFunction.getPartitionByIdentifiers();
									String partitionByIdentifier=null;
									JSONArray partitionByArr=new JSONArray();
									for (Iterator iter5 = partitionByIdentifiers.iterator(); iter5.hasNext();) {
										partitionByIdentifier = (String) iter5.next();	
										if(partitionByIdentifier!=null
												&&!partitionByIdentifier.equals("")
												)
										{
											partitionByArr.put(setResultObjectInfosForComplexFilter(partitionByIdentifier, dataSource, operand));
										}
									}
									if(partitionByArr.length()>0)
									{
										operand.put("resultObjArr3", partitionByArr);
									}
								}
							}
						}
						ConditionTreeNode conditionTreeNode2 = subQuery .getConditionPart().getConditionTree();
						// The sub-query filter is rendered through the same visitor as the main
						// filter and shares conditionTreeNode, and with it the running "index".
						if (conditionTreeNode2 != null) 
						{
							getFiltersFromComplexFilter(conditionTreeNode2, ic, dp, dataSource, condition, 
									operand, conditionTreeNode, dictionary);
						}	
					}
				}
			}
		}
		else if (ct == ConditionType.SUB_QUERY) {
			JSONArray resultObjArr=new JSONArray();
			resultObjArr.put(setResultObjectInfosForComplexFilter(condition.getItemIdentifier(), dataSource, operand));
			for (String s: condition.getSecondaryItemsIdentifiers())
			{				
				resultObjArr.put(setResultObjectInfosForComplexFilter(s, dataSource, operand));
			}
			operand.put("resultObjArr", resultObjArr);
			for (Iterator iter = condition.getOperands().iterator(); iter.hasNext();) {
				Operand op = (Operand) iter.next();
				if (op instanceof SubQueryOperand) {
					SubQueryOperand subQueryOperand = (SubQueryOperand) op;
					BOSubQuery subQuery = subQueryOperand.getSubQuery();
					getCorrelationType(subQuery.getCorrelationType(), operand);
					JSONArray resultObjArr2=new JSONArray();
					String resultIdentifier = null;
					for (ResultObject resultObject: subQuery.getResultObjects())
					{
						resultIdentifier=resultObject.getIdentifier();
						resultObjArr2.put(setResultObjectInfosForComplexFilter(resultIdentifier, dataSource, operand));
					}			
					operand.put("resultObjArr2", resultObjArr2);
					ConditionTreeNode ct2=subQuery.getConditionPart().getConditionTree();
					if(ct2==null) continue;
					getFiltersFromComplexFilter(ct2, ic, dp, dataSource, condition, 
							operand, conditionTreeNode, dictionary);
				}
			}
		}
	}

	/**
	 * Wraps a sub-query condition tree as a client "node" under operand's "filter". When the root
	 * has a single operator child, that child's children are used instead, which skips the wrapper
	 * node inside a sub-query. Several children become several items, with "operator" 0 or 1 taken
	 * from the root's logical operator. Otherwise the whole tree becomes one item in a node
	 * without "operator", which addCondition reads as AND.
	 */
	public void getFiltersFromComplexFilter(ConditionTreeNode conditionTree, IContext ic, DataProvider dp,
			DataSource dataSource, ComparisonCondition condition, JSONObject operand, JSONObject conditionTreeNode,
			Dictionary dictionary) throws Exception {
		List children = conditionTree.getChildren();
		// a single operator child holds the actual filter items
		if (children.size() == 1) {
			ConditionTreeNode child = (ConditionTreeNode) conditionTree.getChildren().get(0);
			if (child instanceof ConditionOperatorNode) {
				children = child.getChildren();
			}
		}
		if (children.size() > 1) {
			JSONObject jsNode = new JSONObject();
			jsNode.put("className", "node");
			LogicalOperator logicalOperator = conditionTree.getLogicalOperator();
			if (logicalOperator == LogicalOperator.AND) {
				jsNode.put("operator", 0);
			} else if (logicalOperator == LogicalOperator.OR) {
				jsNode.put("operator", 1);
			}
			JSONArray items = new JSONArray();
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				ConditionTreeNode child = (ConditionTreeNode) iter.next();
				JSONObject jsItem = new JSONObject();
				buildJsFilterFromConditionTreeNode(ic, dp, child, jsItem, conditionTreeNode, dictionary);
				items.put(jsItem);
			}
			if (items.length() > 0) {
				jsNode.put("items", items);
			}
			operand.put("filter", jsNode);
		} else {
			JSONObject jsItem = new JSONObject();
			buildJsFilterFromConditionTreeNode(ic, dp, conditionTree, jsItem, conditionTreeNode, dictionary);
			JSONArray items = new JSONArray();
			items.put(jsItem);
			JSONObject jsNode = new JSONObject();
			jsNode.put("className", "node");
			if (items.length() > 0) {
				jsNode.put("items", items);
			}
			operand.put("filter", jsNode);
		}
	}

	/**
	 * Writes the capitalised correlation name; any value other than ALL, ANY or NONE is reported
	 * as "Foreach".
	 */
	public static void getCorrelationType(CorrelationType ct, JSONObject operand) throws JSONException
	{
		if (ct.equals(CorrelationType.ALL)) {
			operand.put("correlationType", "All");
		} else if (ct.equals(CorrelationType.ANY)) {
			operand.put("correlationType", "Any");
		} else if (ct.equals(CorrelationType.NONE)) {
			operand.put("correlationType", "None");
		} else {
			operand.put("correlationType", "Foreach");
		}
	}

	/**
	 * CALENDAR_DATE, DATE and DATE_TIME count as dates; null is not a date.
	 */
	public static boolean isDate(DataType dt) {
		if(dt!=null)
			switch (dt) {
			case CALENDAR_DATE: case DATE: case DATE_TIME:
				return true;
			default:
				break;
			}
		return false;
	}
	
	/**
	 * Returns the operator codes the client may offer for an object; no filter capability gives an
	 * empty array. Attributes use their parent. Hierarchies use the level-based or value-based
	 * supported list, and other objects the general list. RANK gets the four top and bottom
	 * function values. Other types keep each supported operator in the order of a fixed candidate
	 * list, which is shorter for SUB_QUERY. LIKE and NOT_LIKE are dropped for date and numeric
	 * objects, so a numeric object supporting EQUAL and LIKE gives only EQUAL.
	 */
	public static JSONArray getFilterOperators(DataSource dataSource, String identifier,ConditionType ct) throws JSONException {
		JSONArray filterOperators = new JSONArray();
		List<com.sap.sl.datasource.ComparisonOperator> operators = null;
		com.sap.sl.datasource.ComparisonOperator[] operatorsSl;
		FilterCapability capability = dataSource.getQueryCapability().getFilterCapability();
		if (capability != null) {
			BusinessObject blItem = null;
			DataSourceElement element = dataSource.getDataSourceElement(identifier);
			if (element instanceof BusinessObject) {
				blItem = (BusinessObject) element;
			}
			if (blItem instanceof Attribute) {
				blItem = ((Attribute) blItem).getParent();
			}
			if (blItem instanceof Hierarchy) {
				switch (((Hierarchy) blItem).getType()) {
				case LEVEL_BASED:
					operators = capability.getSupportedLevelBasedHierarchyComparisonOperators();
					break;
				default:
					operators = capability.getSupportedValueBasedHierarchyComparisonOperators();
				}
			} else {
				operators = capability.getSupportedComparisonOperators();
			}
			if (operators != null) {
				if (ct == ConditionType.RANK) {
					AnalyticalFunctionType planned[] = { AnalyticalFunctionType.TOP,
							AnalyticalFunctionType.BOTTOM,
							AnalyticalFunctionType.TOP_PERCENT,
							AnalyticalFunctionType.BOTTOM_PERCENT };

					for (AnalyticalFunctionType op : planned) {
						filterOperators.put(op.getValue());
					}
				} else {
					boolean isDateOrNumericItem = false;
					if (ct == ConditionType.SUB_QUERY) {
						operatorsSl = new com.sap.sl.datasource.ComparisonOperator[] {
								com.sap.sl.datasource.ComparisonOperator.IN_LIST,
								com.sap.sl.datasource.ComparisonOperator.NOT_IN_LIST,
								com.sap.sl.datasource.ComparisonOperator.EQUAL,
								com.sap.sl.datasource.ComparisonOperator.NOT_EQUAL,
								com.sap.sl.datasource.ComparisonOperator.LESS,
								com.sap.sl.datasource.ComparisonOperator.LESS_OR_EQUAL,
								com.sap.sl.datasource.ComparisonOperator.GREATER,
								com.sap.sl.datasource.ComparisonOperator.GREATER_OR_EQUAL

						};
					} else {
						operatorsSl = new com.sap.sl.datasource.ComparisonOperator[] {
								com.sap.sl.datasource.ComparisonOperator.IN_LIST,
								com.sap.sl.datasource.ComparisonOperator.NOT_IN_LIST,
								com.sap.sl.datasource.ComparisonOperator.EQUAL,
								com.sap.sl.datasource.ComparisonOperator.NOT_EQUAL,
								com.sap.sl.datasource.ComparisonOperator.GREATER,
								com.sap.sl.datasource.ComparisonOperator.GREATER_OR_EQUAL,
								com.sap.sl.datasource.ComparisonOperator.LESS,
								com.sap.sl.datasource.ComparisonOperator.LESS_OR_EQUAL,
								com.sap.sl.datasource.ComparisonOperator.BETWEEN,
								com.sap.sl.datasource.ComparisonOperator.NOT_BETWEEN,
								com.sap.sl.datasource.ComparisonOperator.IS_NULL,
								com.sap.sl.datasource.ComparisonOperator.NOT_IS_NULL,
								com.sap.sl.datasource.ComparisonOperator.LIKE,
								com.sap.sl.datasource.ComparisonOperator.NOT_LIKE,
								com.sap.sl.datasource.ComparisonOperator.BOTH,
								com.sap.sl.datasource.ComparisonOperator.EXCEPT,};
					}
					if (blItem instanceof BusinessObject) {
						DataType dt = getDataType((BusinessObject) blItem);
						isDateOrNumericItem = isDate(dt) || (dt == DataType.NUMERIC);
					}
					for (com.sap.sl.datasource.ComparisonOperator co : operatorsSl) {
						if (operators.contains(co)) {
							if (co.equals(com.sap.sl.datasource.ComparisonOperator.LIKE)
									|| co.equals(com.sap.sl.datasource.ComparisonOperator.NOT_LIKE)) {
								if (!isDateOrNumericItem) {
									filterOperators.put(co.getValue());
								}
							} else filterOperators.put(co.getValue());
						}
					}
				}
			}
		}
		return filterOperators;
	}
	
	/**
	 * Converts an SL datasource operator to the query-spec operator of the same name; an operator
	 * not listed gives null.
	 */
	private static ComparisonOperator
	adaptOperatorSLToQuerySpec(com.sap.sl.datasource.ComparisonOperator op)
	{
		ComparisonOperator result = null;

		switch (op) {
		case BETWEEN:
			result = ComparisonOperator.BETWEEN; break;
		case BOTH:
			result = ComparisonOperator.BOTH; break;
		case EQUAL:
			result = ComparisonOperator.EQUAL; break;
		case EXCEPT:
			result = ComparisonOperator.EXCEPT; break;
		case EXISTS:
			result = ComparisonOperator.EXISTS; break;
		case GREATER:
			result = ComparisonOperator.GREATER; break;
		case GREATER_OR_EQUAL:
			result = ComparisonOperator.GREATER_OR_EQUAL; break;
		case IN_LIST:
			result = ComparisonOperator.IN_LIST; break;
		case IS_NULL:
			result = ComparisonOperator.IS_NULL; break;
		case LESS:
			result = ComparisonOperator.LESS; break;
		case LESS_OR_EQUAL:
			result = ComparisonOperator.LESS_OR_EQUAL; break;
		case LIKE:
			result = ComparisonOperator.LIKE; break;
		case NOT_BETWEEN:
			result = ComparisonOperator.NOT_BETWEEN; break;
		case NOT_EQUAL:
			result = ComparisonOperator.NOT_EQUAL; break;
		case NOT_IN_LIST:
			result = ComparisonOperator.NOT_IN_LIST; break;
		case NOT_IS_NULL:
			result = ComparisonOperator.NOT_IS_NULL; break;
		case NOT_LIKE:
			result = ComparisonOperator.NOT_LIKE; break;
		}

		return result;
	}
	
	/**
	 * Reverse of adaptOperatorSLToQuerySpec over the same seventeen names; an operator not listed
	 * gives null.
	 */
	private static com.sap.sl.datasource.ComparisonOperator
	adaptOperatorQuerySpecToSL(ComparisonOperator op)
	{
		com.sap.sl.datasource.ComparisonOperator result = null;

		switch (op) {
		case BETWEEN:
			result = com.sap.sl.datasource.ComparisonOperator.BETWEEN; break;
		case BOTH:
			result = com.sap.sl.datasource.ComparisonOperator.BOTH; break;
		case EQUAL:
			result = com.sap.sl.datasource.ComparisonOperator.EQUAL; break;
		case EXCEPT:
			result = com.sap.sl.datasource.ComparisonOperator.EXCEPT; break;
		case EXISTS:
			result = com.sap.sl.datasource.ComparisonOperator.EXISTS; break;
		case GREATER:
			result = com.sap.sl.datasource.ComparisonOperator.GREATER; break;
		case GREATER_OR_EQUAL:
			result = com.sap.sl.datasource.ComparisonOperator.GREATER_OR_EQUAL; break;
		case IN_LIST:
			result = com.sap.sl.datasource.ComparisonOperator.IN_LIST; break;
		case IS_NULL:
			result = com.sap.sl.datasource.ComparisonOperator.IS_NULL; break;
		case LESS:
			result = com.sap.sl.datasource.ComparisonOperator.LESS; break;
		case LESS_OR_EQUAL:
			result = com.sap.sl.datasource.ComparisonOperator.LESS_OR_EQUAL; break;
		case LIKE:
			result = com.sap.sl.datasource.ComparisonOperator.LIKE; break;
		case NOT_BETWEEN:
			result = com.sap.sl.datasource.ComparisonOperator.NOT_BETWEEN; break;
		case NOT_EQUAL:
			result = com.sap.sl.datasource.ComparisonOperator.NOT_EQUAL; break;
		case NOT_IN_LIST:
			result = com.sap.sl.datasource.ComparisonOperator.NOT_IN_LIST; break;
		case NOT_IS_NULL:
			result = com.sap.sl.datasource.ComparisonOperator.NOT_IS_NULL; break;
		case NOT_LIKE:
			result = com.sap.sl.datasource.ComparisonOperator.NOT_LIKE; break;
		}

		return result;
	}
	
	/**
	 * Applies each JSON query in array order; the first failure stops the rest.
	 */
	public void buildQueries(IDocumentInstance document, IContext ic, JSONArray documentQueries) throws Exception {
		for(int i = 0; i < documentQueries.length(); i ++) {
			buildQuery(document, ic, documentQueries.getJSONObject(i));
		}
	}

	/**
	 * Maps a QuerySetType value to a QST code, choosing the exclude variant when excludedTrue is
	 * set. The three whole-hierarchy kinds ignore exclusion. Any value not listed returns 0, the
	 * QST_self code.
	 */
	public static int getQuerySetType(QuerySetType type, boolean excludedTrue)
	{
		int returnType = 0;
		switch (type.getValue()) {
		case 7:
			returnType=(excludedTrue)?QST_excludeSelf:QST_self;
			break;
		case 3:
			returnType=(excludedTrue)?QST_excludeDescendants:QST_descendants;
			break;
		case 5:
			returnType=(excludedTrue)?QST_excludeParent:QST_parent;
			break;
		case 6:
			returnType=(excludedTrue)?QST_excludeSiblings:QST_siblings;
			break;
		case 1:
			returnType=(excludedTrue)?QST_excludeAncestors:QST_ancestors;
			break;
		case 2:
			returnType=(excludedTrue)?QST_excludeChildren:QST_children;
			break;
		case 11:
			returnType=(excludedTrue)?QST_excludeDescendantsUntilRange:QST_descendantsUntilRange;
			break;
		case 8:
			returnType=QST_selectAll;
			break;
		case 12:
			returnType=(excludedTrue)?QST_excludeDescendantsUntilLevel:QST_descendantsUntilLevel;
			break;
		case 10:
			returnType=QST_selectUntilLevel;
			break;
		case 9:
			returnType=QST_selectUntilRange;
			break;					
		default:
			break;
		}
		return returnType;
	}

	
	
	
	/**
	 * Writes the member selection's relative depth as "maxDepth", -1 included. When the depth is
	 * not -1, "members" is replaced by one entry of type 21 with QST_relativeDepth and the depth
	 * as "distance". buildJsResultObjArrFromBOQuery calls this after buildJsMemberSelection, so in
	 * that case the earlier member list is overwritten.
	 */
	public void buildJsRelativeDepth(DataSource dataSource, ResultObject resultObject, JSONObject resultObjContainer,
			DataType dataTypeResObj) throws JSONException {
			MemberSelection memberSelection=resultObject.getMemberSelection();
			if(memberSelection!=null)
			{
				MemberSelectionCompletion memberSelectionCompletion=memberSelection.getMemberSelectionCompletion();
				if(memberSelectionCompletion!=null)
				{
					int relativeDepth=memberSelectionCompletion.getRelativeDepth();
					resultObjContainer.put("maxDepth", relativeDepth);
					if(relativeDepth!=-1)
					{
						JSONArray members = new JSONArray();
						JSONObject jsMember = new JSONObject();
						jsMember.put("type", 21);
						jsMember.put("distance", memberSelectionCompletion.getRelativeDepth());
						jsMember.put("querySetType", QST_relativeDepth);
						members.put(jsMember);
						resultObjContainer.put("members", members);
					}
				}
			}
	}
	
	/**
	 * Writes one "members" entry per set expression, using the type codes setMemberSelection
	 * reads: 21 for member sets, 10 levels, 17 named sets, 19 calculated members and 22 prompts.
	 * Member sets also get their QST code and a display name. They then get either a distance, or
	 * the key, path and level data that setMemberSetExpression needs.
	 */
	public void buildJsMemberSelection(DataSource dataSource, ResultObject resultObject, JSONObject resultObjContainer,
			DataType dataTypeResObj) throws JSONException {
			MemberSelection memberSelection=resultObject.getMemberSelection();
			if(memberSelection!=null)
			{
				JSONArray members = new JSONArray();
				resultObjContainer.put("members", members);
				int memberCount = 0;
				List<SetExpression> seList = memberSelection.getSetExpressions();
				for (SetExpression se : seList) {
					JSONObject jsMember = new JSONObject();
					if (se instanceof MemberSetExpression) {
						QuerySetType type = null;
						MemberSetExpression mse = (MemberSetExpression) se;
						jsMember.put("type", 21);
						type = mse.getType();
						jsMember.put("querySetType", QueryHelper.getQuerySetType(type, mse
								.isExcluded()));
						// For ALL_MEMBERS the name comes from the hierarchy, otherwise from the
						// member caption; when it is still empty the result object's name is added
						// as "resultObjName".
						String muResultObjName = "";
						if (type == QuerySetType.ALL_MEMBERS) {
							DataSourceElement element = dataSource.getDataSourceElement(memberSelection.getHierarchyIdentifier());
							if (element instanceof BusinessLayerItem) {
							    muResultObjName=((BusinessLayerItem)element).getName();
							}
						}
						if (muResultObjName.isEmpty()) {
							muResultObjName = mse.getMemberCaption();
						}
						if (muResultObjName.isEmpty()) {
							jsMember.put("resultObjName", resultObject.getName());
						}
						jsMember.put("name", muResultObjName);
						{
							// The whole-hierarchy level and distance kinds carry only "distance",
							// since they have no anchor member.
							if (type == QuerySetType.HIERARCHY_MEMBERS_LEVEL
									|| type == QuerySetType.HIERARCHY_MEMBERS_DISTANCE
							) {
								jsMember.put("distance", mse.getDistance());
							} else {
								if (type == QuerySetType.DESCENDANTS_BY_LEVEL
										|| type == QuerySetType.DESCENDANTS_BY_DISTANCE) {
									int nDescendants = mse.getDistance();
									jsMember.put("distance", nDescendants);
									// The target depth is the distance plus the member's own
									// depth, so a distance of 2 from a member at depth 1 gives 3.
									// For by-level descendants, the name of level 3 is then added
									// when the hierarchy has more than 3 levels.
									int untilLevel = nDescendants + mse.getMemberDepth();
									if (type == QuerySetType.DESCENDANTS_BY_LEVEL) {
										DataSourceElement element = dataSource.getDataSourceElement(memberSelection.getHierarchyIdentifier());
										if (element instanceof Hierarchy) {
											List<Level> levels = ((Hierarchy) element).getLevels();
											if (levels.size() > untilLevel) {
												Level lvl = levels.get(untilLevel);
												jsMember.put(
														"untilLevelName",
														lvl.getName());
												jsMember.put(
														"descendantsUntilLevel",
														untilLevel);
											}
										}
									} else // DESCENDANTS_BY_DISTANCE
									{
										jsMember.put("descendantsUntilRange",
												untilLevel);
									}
								}
								jsMember.put("key", mse.getMemberKey());
								List<String> paths = mse.getMemberPaths();
								JSONArray jsPaths = new JSONArray();
								JSONObject path = null;
								for (int i = 0; i < paths.size(); i++) {
									try {
										// A stored path that is JSON text is sent as parsed. Plain
										// text becomes {key, caption} with the member's caption,
										// which setMemberSetExpression reads back through "key".
										path = new JSONObject(paths.get(i));
									} catch (JSONException e) {
										path = new JSONObject();
										path.put("key", paths.get(i));
										path.put("caption", mse.getMemberCaption());
									}
									jsPaths.put(path);
								}
								jsMember.put("path", jsPaths);
								jsMember
										.put("levelUuid", mse.getLevelIdentifier());
								// levelIndex is the deepest path position, the same value
								// setMemberSetExpression derives from the path length.
								jsMember.put("levelIndex",
										(paths.size() > 0) ? (paths.size() - 1)
												: 0);
							}
						}
					} else if (se instanceof LevelSetExpression) {
						LevelSetExpression lse = (LevelSetExpression) se;
						String uuid = lse.getLevelIdentifier();
						jsMember.put("key", uuid);
						jsMember.put("name", dataSource.getDataSourceElement(uuid)
								.getName());
						jsMember.put("type", 10);
						jsMember.put("querySetType", lse.isExcluded() ? QST_excludeLevel : QST_Level);

					} else if (se instanceof NamedSetSetExpression) {
						NamedSetSetExpression nsse = (NamedSetSetExpression) se;
						String uuid = nsse.getNamedSetIdentifier();
						jsMember.put("key", uuid);
						jsMember.put("name", dataSource.getDataSourceElement(uuid)
								.getName());
						jsMember.put("type", 17);
						jsMember.put("querySetType", QST_NamedSet);
					} else if (se instanceof CalculatedMemberSetExpression) {
						CalculatedMemberSetExpression cmse = (CalculatedMemberSetExpression) se;
						String uuid = cmse.getCalculatedMemberIdentifier();
						jsMember.put("key", uuid);
						jsMember.put("name", dataSource.getDataSourceElement(uuid)
								.getName());
						jsMember.put("type", 19);
						jsMember.put("querySetType", QST_CalculatedMember);
					} else if (se instanceof PromptSetExpression) {
						PromptSetExpression pse = (PromptSetExpression) se;
					    jsMember.put("name", pse.getQuestion());
						jsMember.put("type", 22);
						jsMember.put("isPersistent", pse.isPersistent());
						jsMember.put("querySetType", QST_prompt);
						List defaultValues = pse.getDefaultValues();
						if (defaultValues.size() > 0) {
							buildJsPromptDefaultValues(defaultValues, jsMember,
									dataTypeResObj);
						}
					}
					// Entries are placed by a running index, which keeps the set expression order.
					members.put(memberCount++, jsMember);
				}
			}
	}


    /**
     * Writes "resultObjArr" for one BOQuery, one entry per result object in query order. Each
     * entry gets Uuid, name, aggregation and link, a dictionary "id" and type information. On
     * non-custom sources, an object missing from the data source marks the whole query invalid and
     * is skipped. On XLS, TXT and FHSQL sources it is looked up again in the flat item list, which
     * also holds linked dimensions, and described from that item.
     */
    public void buildJsResultObjArrFromBOQuery(BOQuery query, IContext context, DataProvider dp, JSONObject jsonObject, List<DPExpression> dpExps) throws JSONException
    {
        JSONArray jsResultObjArr = new JSONArray();
        boolean isCustomUnv = false;
        // Used for linkedDimension in Excel/Text/free-hand SQL universes
        Vector<CDPResultObject> vLinkedDim = new Vector<>();
        DataProviderService dps = null;

        if (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.XLS || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.FHSQL
                || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.TXT)
            dps = (DataProviderService) Core.getService(CustomDPContextualService.class, context);
        else
            dps = (DataProviderService) Core.getService(DataProviderContextualService.class, context);

        DataSource ds = getDataSource(_dsList, dp, dps, context);
        DataSourceType dst = getDataSourceType(ds);
        
        if (dst == DataSourceType.XLS || dst == DataSourceType.FHSQL || dst == DataSourceType.TXT)
        {
            isCustomUnv = true;

            ArrayList<CDPResultObject> resultObjs = new ArrayList<CDPResultObject>();
            // For custom sources, the provider's CDP result objects supply the linked dimensions
            // that getObjLinkedType looks up.
            CDPResultObjectList resObjList = ((CustomDataProviderService) dps).getCDPResultObjects(dp);
            vLinkedDim.addAll(resObjList);
        }

        List<ResultObject> resultObjects = query.getResultObjects();

        for (ResultObject resultObject : resultObjects)
        {
            String dsId = resultObject.getIdentifier();
            // The authored-universe flag is passed below as pIgnoreDepthSetting, so for those
            // sources the completion flag ignores the depth rule.
            boolean isAuthUnv = "BICS_AUTHORED_UNIVERSE".equals(dp.getDataSourceHeader().getDataSourceInfo().getDataSourceSubType());

            DataSourceElement dse = ds.getDataSourceElement(dsId);
            BusinessObject linkedObj = null;
            JSONObject jsResultObj = new JSONObject();
            if ((dse == null) && !isCustomUnv)
            {
                jsonObject.put("invalidObj", true);
                continue;
            } 
            else
            {
                if ((dse == null) && isCustomUnv)  // Linked Dimension
                {
                    List<BusinessLayerItem> objList = ds.getBusinessLayerItemFlatList(); // This list contains Dim/Measures as well as LinkedDim

                    for (int i = 0; i < objList.size(); i++)
                    {
                        BusinessObject bo = (BusinessObject) objList.get(i);

                        if (bo.getIdentifier().equals(dsId))
                        {
                            jsResultObj.put("Uuid", dsId);
                            jsResultObj.put("name", bo.getName());
                            // keep the matching object for the type information below
                            linkedObj = bo;
                            break;
                        }
                    }
                } else if (dse != null)
                {
                    jsResultObj.put("Uuid", dsId);
                    jsResultObj.put("name", dse.getName());
                }
            }

            if (dse != null)
            {
                if (((dse instanceof BusinessLayerItem)))
                {
                    getObjAggregationType(ds, (BusinessLayerItem) dse, jsResultObj);
                    getObjLinkedType(ds, (BusinessLayerItem) dse, jsResultObj, vLinkedDim);
                }
            }

            // "id" is the id of the dictionary expression whose data source object is this result
            // object, or of an attribute expression that matches it.
            if (dpExps != null)
            {
                for (DPExpression exp : dpExps)
                {
                    String dpObjectId = exp.getDataSourceObjectID();
                    if (dpObjectId != null && dpObjectId.equals(dsId))
                    {
                        jsResultObj.put("id", exp.getID());
                        break;
                    }
                    else
                    {
                        List<AttributeExpression> dpAttExp = exp.getAttributes();
                        if (dpAttExp != null)
                        {
                            for (AttributeExpression attExp : dpAttExp)
                            {
                                String dpObjectAttId = attExp.getDataSourceObjectID();
                                if (dpObjectAttId != null && dpObjectAttId.equals(dsId))
                                {
                                    jsResultObj.put("id", attExp.getID());
                                    break;
                                }

                            }
                        }
                    }
                }

            }

            // Elements found directly get member selection, legacy type, data and path
            // information, and relative depth last. Otherwise linkedObj describes the entry; when
            // nothing matched, linkedObj is null and these calls add nothing.
            if (dse != null && linkedObj == null)
            {
                DataType dt = getDataSrcEltDataType(dse);
                buildJsMemberSelection(ds, resultObject, jsResultObj, dt);
                if ((dse instanceof BusinessLayerItem))
                {
                    BusinessLayerItem bli = (BusinessLayerItem) dse;
                    getObjectTypeLegacy(isAuthUnv, bli, jsResultObj, null);
                    getDataTypeAndOtherInfoLegacy(bli, jsResultObj);
                    getObjPath(bli, jsResultObj);
                    buildJsRelativeDepth(ds, resultObject, jsResultObj, dt);
                }
            } 
            else
            {
                getObjectTypeLegacy(isAuthUnv, linkedObj, jsResultObj, null);
                getDataTypeAndOtherInfoLegacy(linkedObj, jsResultObj);
                getObjPath(linkedObj, jsResultObj);
            }

            jsResultObjArr.put(jsResultObj);
        }

        jsonObject.put("resultObjArr", jsResultObjArr);
    }

    /**
     * Writes the caption formatted for dataType, and writes the key only when a key field with a
     * non-null value exists.
     */
    public void buildJsCaptionKey(DataType dataType, AnswerValue answerValue, JSONObject child) throws JSONException
    {
        LocaleFormattings loc = getLocaleFormattings();
        String caption = loc.formatField(answerValue.getCaptionField(), dataType);
        child.put("caption", caption);
        Field keyField = answerValue.getKeyField();
        String key = null;
        if ((keyField != null) && (key = keyField.getValue()) != null)
        {
            child.put("key", key);
        }
    }

    /**
     * Writes an array of {caption, key} under tag, in list order; an empty list still writes an
     * empty array.
     */
    public void buildJsLov(DataType dataType, List<AnswerValue> lovs, JSONObject parent, String tag) throws JSONException
    {
        JSONArray array = new JSONArray();
        parent.put(tag, array);
        Iterator<AnswerValue> iterator = lovs.iterator();
        while (iterator.hasNext())
        {
            AnswerValue value = iterator.next();
            JSONObject child = new JSONObject();
            buildJsCaptionKey(dataType, value, child);
            array.put(child);
        }
    }

    /**
     * List-of-values rendering used for operand type 1.
     */
    public void buildJsLovOperands(ConstantOperand operand, JSONObject jroot, DataType dataType) throws JSONException
    {
        buildJsLov(dataType, operand.getMembers(), jroot, "lov");
    }

    /**
     * Joins the formatted captions with ";" into one "constant" string; an empty list gives "".
     */
    public void buildJsConstantOperands(ConstantOperand operand, JSONObject jroot, DataType dataType) throws JSONException
    {
        List<AnswerValue> lovs = operand.getMembers();
        Iterator<AnswerValue> iterator = lovs.iterator();
        LocaleFormattings loc = getLocaleFormattings();
        String result = "";
        while (iterator.hasNext())
        {
            AnswerValue value = iterator.next();
            if (result.length() > 0)
                result += ";";
            Field captionField = value.getCaptionField();
            result += loc.formatField(captionField, dataType);
        }
        jroot.put("constant", result);
    }

    /**
     * Writes only the identifier string under "object". The overload below writes {Uuid, name},
     * the form addObjectOperand reads.
     */
    public static void buildJsObjectOperand(ObjectOperand operand, JSONObject jroot) throws JSONException
    {
        jroot.put("object", operand.getObjectIdentifier());
    }

    public static void buildJsObjectOperand(String uuid, String name, JSONObject jroot) throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("Uuid", uuid);
        obj.put("name", name);
        jroot.put("object", obj);
    }

    /**
     * Writes the referenced dictionary id with the lowercase correlation text that
     * addQueryOnQueryOperand reads, plus the id of the data provider that owns the expression. The
     * expression must exist; buildJsCompCondOperand checks this before calling.
     */
    public static void buildJsQueryOnQueryOperand(DataProviderOperand operand, JSONObject jroot, Dictionary dictionary, ComparisonCondition cond) throws JSONException
    {
        String id = operand.getReferencedDPObject();
        DPExpression dpExp = dictionary.getDPExpressionByID(id);
        String dpId = dpExp.getDataProviderID();
        JSONObject obj = new JSONObject();
        CorrelationType type = cond.getCorrelationType();
        if (type.equals(CorrelationType.ALL))
        {
            obj.put("correlationType", "all");
        } else if (type.equals(CorrelationType.ANY))
        {
            obj.put("correlationType", "any");
        } else
        {
            obj.put("correlationType", "none");
        }
        obj.put("id", id);
        jroot.put("object", obj);
        jroot.put("dpId", dpId);
    }

    /**
     * Renders a hierarchical value. Each ancestor becomes a {caption, key} entry in "path", and
     * the caption becomes the full backslash path. For example ancestors World and Europe with
     * caption France give the caption "World\Europe\France", which addLovOperand cuts back to
     * "France". Without ancestors the caption is left as is and no "path" is written.
     */
    public JSONObject buildJsHierLov(HierarchicalValue hval, DataType dataType) throws JSONException
    {
        JSONObject lovItem = new JSONObject();
        buildJsCaptionKey(dataType, hval, lovItem);
        StringBuffer path = new StringBuffer();
        EList<FlatValue> vpath = hval.getValuePath();
        JSONArray jarray = new JSONArray();
        for (Iterator<FlatValue> iterator = vpath.iterator(); iterator.hasNext();)
        {
            FlatValue fv = iterator.next();
            JSONObject child = new JSONObject();
            // Ancestors are always formatted as strings, whatever the member data type.
            buildJsCaptionKey(DataType.STRING, fv, child);
            jarray.put(child);
            if (path.length() > 0)
                path.append("\\");
            Field field = fv.getCaptionField();
            path.append(field.getString());
        }
        if (jarray.length() > 0)
        {
            path.append("\\");
            path.append(lovItem.get("caption"));
            lovItem.put("caption", path.toString());
            lovItem.put("path", jarray);
        }
        return lovItem;
    }

    /**
     * Always writes a "lov" array, with one hierarchical entry per answer value.
     */
    public void buildJsHierLovOperands(HierarchicalConstantOperand operand, JSONObject jroot, DataType dataType) throws JSONException
    {
        List<HierarchicalValue> lovs = operand.getAnswerValues();
        JSONArray array = new JSONArray();
        Iterator<HierarchicalValue> iterator = lovs.iterator();
        while (iterator.hasNext())
        {
            HierarchicalValue hval = iterator.next();
            JSONObject lovArrItem = buildJsHierLov(hval, dataType);
            array.put(lovArrItem);
        }
        jroot.put("lov", array);
    }

    /**
     * Sets "selOnlyFromList" and "optionalPrompt". value is true when the element with this uuid
     * has a list of values and is either index-aware or the prompt is not free. disable is true
     * when the source does not support free values for multi-value prompts. For example an element
     * with a list of values that is not index-aware, under a free prompt, gives false.
     */
    public static void buildJsPromptOperand(DataSource ds, PromptOperand promptOperand, String uuid, JSONObject jObj) throws JSONException
    {
        boolean freeValues = ds.getQueryCapability().getFilterCapability().isFreeValuesForMultiValuesPromptSupported();

        DataSourceElement dse = ds.getDataSourceElement(uuid);
        boolean selFromLov = false;

        if (dse != null) 
        {
            BusinessObject bo = null;
            if (dse instanceof BusinessObject) 
            {
                bo = (BusinessObject) dse;
                if (bo != null) 
                {
                    if (bo.isWithListOfValues() && (bo.isIndexAware() || !promptOperand.isFree())) 
                    {
                        selFromLov = true;
                    }
                }
            }
        }

        JSONObject objSO = new JSONObject();
        objSO.put("value", selFromLov);
        objSO.put("disable", freeValues ? false : true);

        jObj.put("selOnlyFromList", objSO);
        jObj.put("optionalPrompt", promptOperand.isOptional());
    }

    /**
     * Writes "lovArr" only when there is at least one default value; hierarchical values use the
     * path form of buildJsHierLov.
     */
    public void buildJsPromptDefaultValues(List<AnswerValue> defaultValues, JSONObject jroot, DataType dataType) throws JSONException
    {
        if (defaultValues == null || defaultValues.size() == 0) // defaultValues can be null
        {
            return;
        }
        JSONArray jDefVals = new JSONArray();
        for (Iterator<AnswerValue> iterator = defaultValues.iterator(); iterator.hasNext();)
        {
            AnswerValue answerValue = iterator.next();
            JSONObject valItem = null;
            if (answerValue instanceof HierarchicalValue)
            {
                HierarchicalValue hval = (HierarchicalValue) answerValue;
                valItem = buildJsHierLov(hval, dataType);
            } else
            {
                valItem = new JSONObject();
                buildJsCaptionKey(dataType, answerValue, valItem);
            }
            jDefVals.put(valItem);
        }
        if (jDefVals.length() > 0)
            jroot.put("lovArr", jDefVals);
    }

    /**
     * Renders a query prompt operand under "prompt", using the keys addQueryPromptOperand reads.
     * Hierarchy and level objects count as hierarchical, and their withLOV option is locked except
     * on DSL and DIRECT_ACCESS sources. Data type, default values and selection options follow.
     * The selection options look up the element by the prompt's LOV id.
     */
    public void buildJsQueryPromptOperand(DataSource ds, DataSourceElement dse, QueryPromptOperand promptOperand, JSONObject jroot) throws JSONException
    {
        JSONObject jObj = new JSONObject();
        jroot.put("prompt", jObj);
        jObj.put("isUnvPrompt", false);
        jObj.put("promptTxt", promptOperand.getQuestion());
        jObj.put("originalPromptTxt", promptOperand.getQuestion());
        jObj.put("Uuid", promptOperand.getLovIdentifier());
        String prUuid = promptOperand.getLovIdentifier();

        boolean isHier = false;
        if (dse instanceof BusinessObject)
        {
            BusinessObject object = (BusinessObject) dse;
            if (object instanceof Hierarchy || object instanceof Level)
                isHier = true;
        }

        DataSourceType dst = getDataSourceType(ds);
        jObj.put("isHier", isHier);
        JSONObject objWithLOV = new JSONObject();
        objWithLOV.put("value", promptOperand.isWithLov());

        if (isHier == true)
        {
            if ((dst == DataSourceType.DSL) || (dst == DataSourceType.DIRECT_ACCESS))
                objWithLOV.put("disable", false);
            else
                objWithLOV.put("disable", true);
        } else
        {
            objWithLOV.put("disable", false);
        }

        jObj.put("withLOV", objWithLOV);

        jObj.put("keepLastValueSelected", promptOperand.isPersistent());

        if (promptOperand.isSetUserPosition())
        {
            jObj.put("userPos", promptOperand.getUserPosition());
        }

        List<AnswerValue> defaultValues = promptOperand.getDefaultValues();
        DataType dataType = getDataSrcEltDataType(dse);
        jObj.put("dataType", getDataTypeFromBODataType(dataType));
        buildJsPromptDefaultValues(defaultValues, jObj, dataType);

        buildJsPromptOperand(ds, promptOperand, prUuid, jObj);
    }

    /**
     * Renders period prompts with one prompt object shared by both operands. It uses the same
     * operand layout as buildJsSetQueryPromptTWOOperand, which builds one prompt per period.
     */
    public void buildJsSetQueryPromptOperandTOREMOVE(DataSource ds, BusinessSetAlias alias, QueryPromptOperand promptOperand, SetOperand setOperand, JSONObject jroot) throws JSONException
    {
        JSONObject jObj = new JSONObject();
        jObj.put("isUnvPrompt", false);
        jObj.put("promptTxt", promptOperand.getQuestion());
        jObj.put("originalPromptTxt", promptOperand.getQuestion());
        jObj.put("Uuid", alias.getIdentifier());
        JSONObject objWithLOV = new JSONObject();
        objWithLOV.put("value", false);
        objWithLOV.put("disable", false);
        jObj.put("withLOV", objWithLOV);
        jObj.put("keepLastValueSelected", promptOperand.isPersistent());
        if (promptOperand.isSetUserPosition())
        {
            jObj.put("userPos", promptOperand.getUserPosition());
        }
        buildJsPromptDefaultValues(promptOperand.getDefaultValues(), jObj, getDataSrcEltDataType(alias));

        PeriodQueryPromptOperand firstPeriod = setOperand.getFirstPromptPeriod();
        PeriodQueryPromptOperand secondPeriod = setOperand.getSecondPromptPeriod();
        SetOperator setOp = setOperand.getSetOperator();
        ComparisonOperator compOp = setOperand.getComparisonOperator();
        JSONObject jFirst = null;
        JSONObject jSecond = null;
        if (setOp == SetOperator.MEMBERS_AT)
        {
            if (firstPeriod != null)
            {
                jFirst = new JSONObject();
                jFirst.put("prompt", jObj);
                jFirst.put("periodType", PeriodType.COMPLEX.getLiteral());
            }
        } else
        {
            PeriodType periodType = setOp == SetOperator.JOINERS ? PeriodType.MIN : PeriodType.MAX;
            if (compOp != ComparisonOperator.BETWEEN && compOp != ComparisonOperator.NOT_BETWEEN)
            {
                jFirst = new JSONObject();
                jFirst.put("prompt", jObj);
                if (firstPeriod != null)
                {
                    if (setOp == SetOperator.JOINERS)
                        jFirst.put("periodType", PeriodType.MIN.getLiteral());
                    else if (setOp == SetOperator.LEAVERS)
                        jFirst.put("periodType", PeriodType.MAX.getLiteral());
                    else if (setOp == SetOperator.MEMBERS || setOp == SetOperator.MEMBERS_AT)
                        jFirst.put("periodType", PeriodType.COMPLEX.getLiteral());
                } else
                {
                    jFirst.put("type", 1);
                }
            } else
            {
                // BETWEEN / NOT_BETWEEN need two operands
                jFirst = new JSONObject();
                jSecond = new JSONObject();
                if (firstPeriod != null)
                {
                    jFirst.put("prompt", jObj);
                    jFirst.put("type", 2);
                    jFirst.put("periodType", periodType.getLiteral());
                } else
                {
                    jFirst.put("type", 1);
                }
                if (secondPeriod != null)
                {
                    jSecond.put("prompt", jObj);
                    jSecond.put("type", 2);
                    jSecond.put("periodType", periodType.getLiteral());
                } else
                {
                    jSecond.put("type", 1);
                }
            }
        }
        if (jFirst != null || jSecond != null)
        {
            JSONArray operands = new JSONArray();
            operands.put(jFirst);
            if (jSecond != null)
                operands.put(jSecond);
            jroot.put("operands", operands);
        }
    }

    /**
     * Describes one period prompt. The alias id is used as the prompt Uuid, and withLOV is fixed
     * off and left editable. A null operand gives null.
     */
    public JSONObject buildJsSetQueryPromptOperand(BusinessSetAlias alias, PeriodQueryPromptOperand periodOperand) throws JSONException
    {
        JSONObject jObj = null;
        if (periodOperand != null)
        {
            jObj = new JSONObject();
            jObj.put("isUnvPrompt", false);
            jObj.put("promptTxt", periodOperand.getQuestion());
            jObj.put("originalPromptTxt", periodOperand.getQuestion());
            jObj.put("Uuid", alias.getIdentifier());
            JSONObject objWithLOV = new JSONObject();
            objWithLOV.put("value", false);
            objWithLOV.put("disable", false);
            jObj.put("withLOV", objWithLOV);
            jObj.put("keepLastValueSelected", periodOperand.isPersistent());
            jObj.put("optionalPrompt", periodOperand.isOptional());
            if (periodOperand.isSetUserPosition())
            {
                jObj.put("userPos", periodOperand.getUserPosition());
            }
            buildJsPromptDefaultValues(periodOperand.getDefaultValues(), jObj, getDataSrcEltDataType(alias));
        }
        return jObj;
    }

    /**
     * Writes the set operands for a condition with period prompts. MEMBERS_AT gives one operand
     * with COMPLEX period type, and only when the first prompt exists. Other operators use MIN for
     * JOINERS and MAX otherwise. A non-range comparison gives one operand with the prompt and
     * period type, or {"type":1} when there is no first prompt. BETWEEN and NOT_BETWEEN give two
     * operands, each {prompt, type 2, periodType}, or {"type":1} when its prompt is missing.
     */
    public void buildJsSetQueryPromptTWOOperand(DataSource ds, BusinessSetAlias alias, SetOperand setOperand, JSONObject jroot) throws JSONException
    {
        JSONObject jFirstPrompt = null;
        JSONObject jSecondPrompt = null;
        PeriodQueryPromptOperand firstPeriod = setOperand.getFirstPromptPeriod();
        PeriodQueryPromptOperand secondPeriod = setOperand.getSecondPromptPeriod();
        if (firstPeriod != null)
        {
            jFirstPrompt = buildJsSetQueryPromptOperand(alias, firstPeriod);
        }
        if (secondPeriod != null)
        {
            jSecondPrompt = buildJsSetQueryPromptOperand(alias, secondPeriod);
        }
        SetOperator setOp = setOperand.getSetOperator();
        ComparisonOperator compOp = setOperand.getComparisonOperator();
        JSONObject jFirst = null;
        JSONObject jSecond = null;
        if (setOp == SetOperator.MEMBERS_AT)
        {
            if (firstPeriod != null)
            {
                jFirst = new JSONObject();
                jFirst.put("prompt", jFirstPrompt);
                jFirst.put("periodType", PeriodType.COMPLEX.getLiteral());
            }
        } else
        {
            PeriodType periodType = setOp == SetOperator.JOINERS ? PeriodType.MIN : PeriodType.MAX;
            if (compOp != ComparisonOperator.BETWEEN && compOp != ComparisonOperator.NOT_BETWEEN)
            {
                jFirst = new JSONObject();
                if (firstPeriod != null)
                {
                    jFirst.put("prompt", jFirstPrompt);
                    if (setOp == SetOperator.JOINERS)
                        jFirst.put("periodType", PeriodType.MIN.getLiteral());
                    else if (setOp == SetOperator.LEAVERS)
                        jFirst.put("periodType", PeriodType.MAX.getLiteral());
                    else if (setOp == SetOperator.MEMBERS || setOp == SetOperator.MEMBERS_AT)
                        jFirst.put("periodType", PeriodType.COMPLEX.getLiteral());
                } else
                {
                    jFirst.put("type", 1);
                }
            } else
            {
                // BETWEEN / NOT_BETWEEN need two operands
                jFirst = new JSONObject();
                jSecond = new JSONObject();
                if (firstPeriod != null)
                {
                    jFirst.put("prompt", jFirstPrompt);
                    jFirst.put("type", 2);
                    jFirst.put("periodType", periodType.getLiteral());
                } else
                {
                    jFirst.put("type", 1);
                }
                if (secondPeriod != null)
                {
                    jSecond.put("prompt", jSecondPrompt);
                    jSecond.put("type", 2);
                    jSecond.put("periodType", periodType.getLiteral());
                } else
                {
                    jSecond.put("type", 1);
                }
            }
        }
        if (jFirst != null || jSecond != null)
        {
            JSONArray operands = new JSONArray();
            operands.put(jFirst);
            if (jSecond != null)
                operands.put(jSecond);
            jroot.put("operands", operands);
        }
    }

    /**
     * Renders a universe prompt operand. The question text comes from the data source prompt with
     * the same id and is left out when no prompt matches; the user position is added when it is
     * set.
     */
    public static void buildJsUnvPromptOperand(DataSource ds, DataSourceElement dse, UniversePromptOperand unvPromptOperand, JSONObject jroot) throws JSONException 
    {
        JSONObject jObj = new JSONObject();
        jroot.put("prompt", jObj);
        jObj.put("isUnvPrompt", true);

        jObj.put("Uuid", unvPromptOperand.getPromptIdentifier());

        String prUuid = unvPromptOperand.getPromptIdentifier();
        Prompt p = getUniversePromptByUuid(ds, unvPromptOperand.getPromptIdentifier());
        if (p != null)
        {
            jObj.put("promptTxt", p.getQuestion());
            jObj.put("originalPromptTxt", p.getQuestion());
        }
        
        // Set UserPosition (optional)
        if (unvPromptOperand.isSetUserPosition()) {
            jObj.put("userPos", unvPromptOperand.getUserPosition());
        }

        buildJsPromptOperand(ds, unvPromptOperand, prUuid, jObj);
    }

    /**
     * Matches ignoring case and returns the first match, or null when nothing matches or the list
     * is empty.
     */
    public static Prompt getUniversePromptByUuid(DataSource ds, String uuid) throws JSONException
    {
        List<Prompt> prompts = ds.getPrompts();
        if (prompts.size() > 0)
        {
            for (Prompt p : prompts)
            {
                if (p.getIdentifier().equalsIgnoreCase(uuid))
                    return p;
            }
        } 
        else
        {
            return null;
        }
        return null;
    }

    /**
     * True only when every flat value has a usable key, either a non-empty string or a non-null
     * object; hierarchical values are skipped. An empty list gives true and null gives false.
     */
    private boolean guessIsLovOperand(List<AnswerValue> values)
    {
        if (values == null)
        {
            return false;
        }
        for (Iterator<AnswerValue> iterator = values.iterator(); iterator.hasNext();)
        {
            AnswerValue value = iterator.next();
            if (value instanceof HierarchicalValue)
            {
                continue;
            }
            Field keyField = value.getKeyField();
            if (keyField == null)
            {
                return false;
            }
            if (keyField.getType() == FieldType.STRING)
            {
                String key = keyField.getString();
                if (key == null || key.length() == 0)
                {
                    return false;
                }
            } else
            {
                if (keyField.getObject() == null)
                {
                    return false;
                }
            }
        }
        return true;
    }


	/**
	 * Renders one rank operand into "operands", replacing any earlier array. A constant with one
	 * member becomes a type 0 constant, and one with several a type 1 list; a query prompt becomes
	 * type 2. Any other operand is still appended as an empty object. "withLOV" reflects the
	 * object's own list-of-values flag and is true for non-business objects.
	 */
	public void buildJsComplexFilterCondOperand(DataSource source, DataSourceElement dsElement, Operand operand,
			JSONObject jsFilterObj) throws Exception {

		JSONArray jsOperands = new JSONArray();
		jsFilterObj.put("operands", jsOperands);
		boolean isLOV = true;

		DataType dataType = getDataSrcEltDataType(dsElement);
		if (dsElement instanceof BusinessObject) {
			isLOV = ((BusinessObject) dsElement).isWithListOfValues();
		}
		jsFilterObj.put("withLOV", isLOV);

		JSONObject jsOperand = new JSONObject();
		if (operand instanceof ConstantOperand) {

			ConstantOperand constantOperand = (ConstantOperand) operand;
			if (constantOperand.getMembers().size() == 1) {
				jsOperand.put("type", 0);
				buildJsConstantOperands((ConstantOperand) operand, jsOperand, dataType);
			} else {
				jsOperand.put("type", 1);
				buildJsLovOperands((ConstantOperand) operand, jsOperand, dataType);
			}
			jsOperand.put("isHier", false);
			int iDataType = getDataTypeFromBODataType(dataType);
			jsOperand.put("dataType", iDataType);
		} else if (operand instanceof QueryPromptOperand) {
			// Query Prompt Based on a Query Result Object
			jsOperand.put("type", 2);
			int iDataType = getDataTypeFromBODataType(dataType);
			jsOperand.put("dataType", iDataType);
			buildJsQueryPromptOperand(source, dsElement, (QueryPromptOperand) operand, jsOperand);
		}

		jsOperands.put(jsOperand);

	}

	/**
	 * Renders every operand of a comparison condition in the type codes
	 * addOperandInComparisonCondition reads. A single constant without a key is a type 0 constant
	 * and one with a key a type 1 list, so a value picked from a list stays a list. Hierarchical
	 * values are type 1 with isHier, prompts type 2, objects type 3, and query on query 4, or 5
	 * for ALL correlation. An object or dictionary expression that cannot be found marks the
	 * filter invalid and skips that operand. Sub-query details come from buildJsComplexFilter
	 * instead.
	 */
	public void buildJsCompCondOperand(DataSource source, DataSourceElement dsElement,
			ComparisonCondition comparisonCondition, JSONObject jsfilterObj, Dictionary dictionary) throws Exception {

		List<Operand> operands = comparisonCondition.getOperands();

		JSONArray jsOperands = new JSONArray();
		jsfilterObj.put("operands", jsOperands);

		boolean isLOV = true;

		DataType dataType = getDataSrcEltDataType(dsElement);
		if (dsElement instanceof BusinessObject) {
			isLOV = ((BusinessObject) dsElement).isWithListOfValues();
		}
		jsfilterObj.put("withLOV", isLOV);

		for (Operand operand : operands) {
			JSONObject jsOperand = new JSONObject();
			if (operand instanceof ConstantOperand) {

				ConstantOperand constantOperand = (ConstantOperand) operand;
				if (constantOperand.getMembers().size() == 1) {
					AnswerValue ansVal = constantOperand.getMembers().get(0);

					if (ansVal.getKeyField() == null) {
						jsOperand.put("type", 0);
						buildJsConstantOperands((ConstantOperand) operand, jsOperand, dataType);
					} else {
						jsOperand.put("type", 1);
						buildJsLovOperands((ConstantOperand) operand, jsOperand, dataType);
					}
				} else {
					jsOperand.put("type", 1);
					buildJsLovOperands((ConstantOperand) operand, jsOperand, dataType);
				}
				jsOperand.put("isHier", false);
				int iDataType = getDataTypeFromBODataType(dataType);
				jsOperand.put("dataType", iDataType);
			} else if (operand instanceof HierarchicalConstantOperand) {
				jsOperand.put("type", 1);
				jsOperand.put("isHier", true);
				int iDataType = getDataTypeFromBODataType(dataType);
				jsOperand.put("dataType", iDataType);

				buildJsHierLovOperands((HierarchicalConstantOperand) operand, jsOperand, dataType);
			} else if (operand instanceof QueryPromptOperand) {
				// Operand based on a Query Prompt
				jsOperand.put("type", 2);
				int iDataType = getDataTypeFromBODataType(dataType);
				jsOperand.put("dataType", iDataType);
				buildJsQueryPromptOperand(source, dsElement, (QueryPromptOperand) operand, jsOperand);
			} else if (operand instanceof UniversePromptOperand) {
				// operand based on a Universe Prompt
				jsOperand.put("type", 2);

				buildJsUnvPromptOperand(source, dsElement, (UniversePromptOperand) operand, jsOperand);
			} else if (operand instanceof ObjectOperand) {
				// operand based on another object
				String objId = ((ObjectOperand) operand).getObjectIdentifier();
				DataSourceElement opDSElem = source.getDataSourceElement(objId);
				if (opDSElem == null) {
					jsfilterObj.put("invalidObj", true);
					continue;
				}
				jsOperand.put("type", 3);

				buildJsObjectOperand(objId, opDSElem.getName(), jsOperand);
			} else if (operand instanceof SubQueryOperand) {
				// sub-query operands are added without details

			} else if (operand instanceof DataProviderOperand) {
				// operand based on a Data Provider
				DataProviderOperand dataProviderOp = (DataProviderOperand) operand;
				CorrelationType corrType = comparisonCondition.getCorrelationType();
				if (corrType != CorrelationType.ALL) {
					jsOperand.put("type", 4);
				} else {
					jsOperand.put("type", 5);
				}
				Object queryOp = dictionary.getDPExpressionByID(dataProviderOp.getReferencedDPObject());
				if (queryOp == null) {
					jsfilterObj.put("invalidObj", true);
					continue;
				}
				buildJsQueryOnQueryOperand(dataProviderOp, jsOperand, dictionary, comparisonCondition);
			}
			jsOperands.put(jsOperand);
		}

	}

	/**
	 * Renders only the set operands of a set condition. Without period prompts, the set operand
	 * carries its dates through buildJsSetOperand. With any period prompt it becomes type 2 with
	 * the set operator, the comparison, type data and the prompt operands.
	 */
	public void buildJsSetCompCondOperand(DataSource source, BusinessSetAlias setAliasDSElement,
			ComparisonCondition comparisonCondition, JSONObject jsfilterObj, Dictionary dictionary) throws Exception {

		List<Operand> operands = comparisonCondition.getOperands();

		JSONArray jsOperands = new JSONArray();
		jsfilterObj.put("operands", jsOperands);

		jsfilterObj.put("withLOV", true);

		for (Operand operand : operands) {
			JSONObject jsOperand = new JSONObject();
			if (operand instanceof SetOperand) {
				SetOperand setOperand = (SetOperand) operand;
				PeriodQueryPromptOperand firstPromptPeriod = setOperand.getFirstPromptPeriod();
				PeriodQueryPromptOperand secondPromptPeriod = setOperand.getSecondPromptPeriod();
				if (firstPromptPeriod == null && secondPromptPeriod == null) {
					this.buildJsSetOperand(jsfilterObj, jsOperand, source, (SetComparisonCondition) comparisonCondition,
							setOperand);
				} else {
					jsOperand.put("type", 2);
					DataType dataType = getDataSrcEltDataType(setAliasDSElement);
					int iDataType = getDataTypeFromBODataType(dataType);
					jsOperand.put("dataType", iDataType);
					jsOperand.put("setOperator", setOperand.getSetOperator().getLiteral());
					jsOperand.put("operator", setOperand.getComparisonOperator().getLiteral());

					getDataTypeAndOtherInfoLegacy(setAliasDSElement, jsfilterObj);
					getObjectTypeLegacy(false, setAliasDSElement, jsfilterObj, null);
					BusinessSet bset = setAliasDSElement.getBusinessSet();
					SetType stype = bset.getSetType();
					jsfilterObj.put("setType", stype.getLiteral());

					buildJsSetQueryPromptTWOOperand(source, setAliasDSElement, setOperand, jsOperand);

				}

				jsOperands.put(jsOperand);
			}
		}

	}

	/**
	 * Fills the filter with the alias's identity, marks it PREDEFINED, then writes the set
	 * operand. Static sets get no operand details. MEMBERS_AT gives one Calendar operand with
	 * "start" and "end" date lists, and MEMBERS gives an empty first operand. Other operators give
	 * a Constant operand with one date, or a Calendar operand with period dates, under "selected".
	 * BETWEEN and NOT_BETWEEN add a second operand the same way. addSetCondition reads this layout
	 * back.
	 */
	private void buildJsSetOperand(JSONObject jsfilterObj, JSONObject jsOperand, DataSource source, SetComparisonCondition comparisonCondition,
			SetOperand setOperand) throws Exception {

		String setAliasId = comparisonCondition.getBusinessSetAliasIdentifier();
		BusinessSetAlias bsa = (BusinessSetAlias) source.getDataSourceElement(setAliasId);
		BusinessSet bset = bsa.getBusinessSet();

		jsfilterObj.put("Uuid", bsa.getIdentifier());
		jsfilterObj.put("name", bsa.getName());
		jsfilterObj.put("uniqueName", bsa.getName());
		jsfilterObj.put("path", bsa.getPath());
		jsfilterObj.put("condType", ConditionType.PREDEFINED.getValue());

		getDataTypeAndOtherInfo(bsa, jsfilterObj);
		getObjectType(bsa, jsfilterObj);

		SetType stype = bset.getSetType();
		jsfilterObj.put("setType", stype.getLiteral());

		JSONObject firstOperand = null;
		JSONObject secondOperand = null;

		if (stype != SetType.STATIC) {
			SetOperator setOperator = setOperand.getSetOperator();
			jsOperand.put("setOperator", setOperator.getLiteral());
			ComparisonOperator operator = setOperand.getComparisonOperator();
			jsOperand.put("operator", operator.getLiteral());

			firstOperand = new JSONObject();
			if (setOperator == SetOperator.MEMBERS_AT) {
				firstOperand.put("filterType", "Calendar");
				List<Date> dates = setOperand.getPeriodFirstDates();
				exportDates(firstOperand, "start", dates);

				dates = setOperand.getPeriodSecondDates();
				exportDates(firstOperand, "end", dates);
			} else if (setOperator != SetOperator.MEMBERS) {
				Date constantFirstDate = setOperand.getConstantFirstDate();
				firstOperand.put("filterType", constantFirstDate != null ? "Constant" : "Calendar");
				List<Date> dates = constantFirstDate != null ? new ArrayList<Date>() : setOperand.getPeriodFirstDates();
				if (constantFirstDate != null) {
					dates.add(constantFirstDate);
				}
				exportDates(firstOperand, "selected", dates);
			}

			if (operator == ComparisonOperator.BETWEEN || operator == ComparisonOperator.NOT_BETWEEN) {
				secondOperand = new JSONObject();
				Date constantSecondDate = setOperand.getConstantSecondDate();
				secondOperand.put("filterType", constantSecondDate != null ? "Constant" : "Calendar");
				List<Date> dates = constantSecondDate != null ? new ArrayList<Date>() : setOperand.getPeriodSecondDates();
				if (constantSecondDate != null) {
					dates.add(constantSecondDate);
				}
				exportDates(secondOperand, "selected", dates);
			}
		}
		if (firstOperand != null || secondOperand != null) {
			JSONArray operandsArr = new JSONArray();
			operandsArr.put(firstOperand);
			if (secondOperand != null) {
				operandsArr.put(secondOperand);
			}

			jsOperand.put("operands", operandsArr);
		}
	}

	/**
	 * Writes each date as {epoch, text}; safeList reads epoch first and falls back to parsing
	 * text.
	 */
	private void exportDates(JSONObject operand, String key, List<Date> dates) throws Exception {
		JSONArray selectedArr = new JSONArray();

		LocaleFormattings localeFormattings = getLocaleFormattings();
		for (Date aDate : dates) {
			JSONObject selectedObj = new JSONObject();
			selectedObj.put("epoch", aDate.getTime());
			selectedObj.put("text", localeFormattings.formatDateTime(aDate));
			selectedArr.put(selectedObj);
		}

		operand.put(key, selectedArr);
	}

	/**
	 * Without a cache, the data source is fetched on each call.
	 */
	public static void buildJsCondition(IContext ctx, DataProvider dataProvider, Condition condition,
			JSONObject jsfilterObj) throws JSONException {
		buildJsCondition(ctx, dataProvider, condition, jsfilterObj, null);
	}

	/**
	 * Writes the common condition header: Uuid, fixed reportFilter and fromInputForm flags, legacy
	 * type, data type, path, names and condType. A missing element marks the filter invalid, and
	 * an element that is not a business layer item gets no name. getDataSource picks the custom
	 * service itself for XLS, FHSQL and TXT, so passing the standard service is enough.
	 */
	public static void buildJsCondition(IContext ctx, DataProvider dataProvider, Condition condition,
			JSONObject jsfilterObj, HashMap<String, DataSource> dsList) throws JSONException {

		String itemId = condition.getItemIdentifier();

		jsfilterObj.put("Uuid", itemId);

		jsfilterObj.put("reportFilter", false);

		jsfilterObj.put("fromInputForm", false);

		DataProviderService dataProviderService = (DataProviderService)Core.getService(DataProviderContextualService.class, ctx);
		DataSource ds = getDataSource(dsList, dataProvider, dataProviderService, ctx);

		DataSourceElement objDSElem = ds.getDataSourceElement(itemId);
		String objName = null;
		String dsSubType = dataProvider.getDataSourceHeader().getDataSourceInfo().getDataSourceSubType();

		boolean isAuthUnv = "BICS_AUTHORED_UNIVERSE".equals(dsSubType);

		if (objDSElem instanceof BusinessLayerItem) {
			BusinessLayerItem blObj = (BusinessLayerItem) objDSElem;

			getObjectTypeLegacy(isAuthUnv, blObj, jsfilterObj, null);

			getDataType(blObj, jsfilterObj);

			getObjPath(blObj, jsfilterObj);

			objName = blObj.getName();
			jsfilterObj.put("name", objName);
			jsfilterObj.put("uniqueName", objName);
		} else if (objDSElem == null) {
			jsfilterObj.put("invalidObj", true);
		}
		ConditionType conditionType = condition.getConditionType();
		jsfilterObj.put("condType", conditionType.getValue());

	}

	/**
	 * Writes the same header as buildJsCondition, except that the object type goes through
	 * getObjectType and so follows IS_OPTIM, while data type and path keep the legacy names.
	 */
	public static void buildJsSetCondition(IContext ctx, DataProvider dataProvider,
			Condition condition, JSONObject jsfilterObj, HashMap<String, DataSource> dsList) throws JSONException {

		String itemId = condition.getItemIdentifier();

		jsfilterObj.put("Uuid", itemId);

		jsfilterObj.put("reportFilter", false);

		jsfilterObj.put("fromInputForm", false);

		DataProviderService dataProviderService = (DataProviderService)Core.getService(DataProviderContextualService.class, ctx);
		DataSource ds = getDataSource(dsList, dataProvider, dataProviderService, ctx);
		
		DataSourceElement objDSElem = ds.getDataSourceElement(itemId);
		String objName = null;
		String dsSubType = dataProvider.getDataSourceHeader().getDataSourceInfo().getDataSourceSubType();

		boolean isAuthUnv = "BICS_AUTHORED_UNIVERSE".equals(dsSubType);

		if (objDSElem instanceof BusinessLayerItem) {
			BusinessLayerItem blObj = (BusinessLayerItem) objDSElem;

			getObjectType(isAuthUnv, blObj, jsfilterObj, null);    

			getDataType(blObj, jsfilterObj);

			getObjPath(blObj, jsfilterObj);

			objName = blObj.getName();
			jsfilterObj.put("name", objName);
			jsfilterObj.put("uniqueName", objName);
		} else if (objDSElem == null) {
			jsfilterObj.put("invalidObj", true);
		}
		ConditionType conditionType = condition.getConditionType();
		jsfilterObj.put("condType", conditionType.getValue());

	}

	/**
	 * Renders one comparison condition. Set conditions are delegated, and a missing object marks
	 * the filter invalid and stops. Read-only kinds also get the operator list, their details and
	 * a "rofIndex" taken from the running "index" in previousObjAtSameLevel, which buildJsSubQuery
	 * starts at 0. The details are built first, so read-only filters nested in a sub-query take
	 * lower numbers: a rank inside a sub-query condition gets 0 and the sub-query condition gets
	 * 1.
	 */
	public void buildJsComparisonCondition(IContext ctx, DataProvider dataProvider,
			ComparisonCondition comparisonCondition, JSONObject jsfilterObj, JSONObject previousObjAtSameLevel,
			Dictionary dictionary) throws Exception {

		if (comparisonCondition instanceof SetComparisonCondition) {
			buildJsSetComparisonCondition(ctx, dataProvider, comparisonCondition, jsfilterObj, previousObjAtSameLevel, dictionary);
		} else {
			DataProviderService dataProviderService = (DataProviderService) Core.getService(DataProviderContextualService.class,
					ctx);

			DataSource ds = getDataSource(_dsList, dataProvider, dataProviderService, ctx);

			String identifier = comparisonCondition.getItemIdentifier();

			DataSourceElement objDSElement = ds.getDataSourceElement(identifier);

			if (objDSElement == null) {
				jsfilterObj.put("invalidObj", true);
				return;
			}

			buildJsCondition(ctx, dataProvider, comparisonCondition, jsfilterObj, _dsList);

			ComparisonOperator compareOperator = comparisonCondition.getComparisonOperator();
			jsfilterObj.put("compareOperator", compareOperator.getValue());

			ConditionType conditionType = comparisonCondition.getConditionType();

			if (conditionType == ConditionType.COMPARISON) {

				buildJsCompCondOperand(ds, objDSElement, comparisonCondition, jsfilterObj, dictionary);

			} else if (conditionType == ConditionType.PREDEFINED) {
				// nothing to be done here just complete jsfilterObj with what
				// is prepared so far

			} else if (conditionType == ConditionType.RANK || conditionType == ConditionType.PERCENT_RANK
					|| conditionType == ConditionType.SUB_QUERY) {
				if (conditionType == ConditionType.SUB_QUERY) {
					// For SUB_QUERY the operator is sent again as its SL datasource value, the
					// form addCondition parses for that type.
					com.sap.sl.datasource.ComparisonOperator slOperator = adaptOperatorQuerySpecToSL(compareOperator);
					jsfilterObj.put("compareOperator", slOperator.getValue());
				}
				JSONArray listFilter = getFilterOperators(ds, comparisonCondition.getItemIdentifier(),
						comparisonCondition.getConditionType());
				jsfilterObj.put("operatorArr", listFilter);

				buildJsComplexFilter(ctx, dataProvider, ds, comparisonCondition, jsfilterObj, previousObjAtSameLevel,
						dictionary);
				// getInt requires "index" to be present, and buildJsSubQuery always sets it.
				int rofIndex = previousObjAtSameLevel.getInt("index");
				jsfilterObj.put("rofIndex", rofIndex);
				rofIndex++;
				previousObjAtSameLevel.put("index", rofIndex);
			}

		}

	}

	/**
	 * Renders a set comparison condition from its business set alias, which must exist and be a
	 * BusinessSetAlias. A set without a subject business object marks the filter invalid. Operands
	 * and read-only handling follow the same rules as in buildJsComparisonCondition, including the
	 * shared "index" counter.
	 */
	public void buildJsSetComparisonCondition(IContext ctx, DataProvider dataProvider,
			ComparisonCondition comparisonCondition, JSONObject jsfilterObj, JSONObject previousObjAtSameLevel,
			Dictionary dictionary) throws Exception {

		DataProviderService dataProviderService = (DataProviderService) Core.getService(DataProviderContextualService.class,
				ctx);

		DataSource ds = getDataSource(_dsList, dataProvider, dataProviderService, ctx);

		String identifier = comparisonCondition.getItemIdentifier();

		String setAliasId = ((SetComparisonCondition) comparisonCondition).getBusinessSetAliasIdentifier();

		BusinessSetAlias setAliasDSElem = (BusinessSetAlias) ds.getDataSourceElement(setAliasId);

		BusinessSet bset = setAliasDSElem.getBusinessSet();
		String setAliasName = setAliasDSElem.getName();
		String setId = bset.getIdentifier();
		String setName = bset.getName();

		BusinessObject businessObject = setAliasDSElem.getBusinessSet().getSubjectBusinessObject();

		if (businessObject == null) {
			jsfilterObj.put("invalidObj", true);
			return;
		}
		jsfilterObj.put("Uuid", setAliasId);
		jsfilterObj.put("reportFilter", false);

		jsfilterObj.put("fromInputForm", false);

		jsfilterObj.put("name", setAliasName);
		jsfilterObj.put("uniqueName", setAliasName);

		String path = setAliasDSElem.getPath();
		jsfilterObj.put("path", path);

		String dsSubType = dataProvider.getDataSourceHeader().getDataSourceInfo().getDataSourceSubType();

		ComparisonOperator compareOperator = comparisonCondition.getComparisonOperator();
		jsfilterObj.put("compareOperator", compareOperator.getValue());

		ConditionType conditionType = comparisonCondition.getConditionType();

		jsfilterObj.put("condType", conditionType.getValue());

		if (conditionType == ConditionType.COMPARISON) {

			buildJsSetCompCondOperand(ds, setAliasDSElem, comparisonCondition, jsfilterObj, dictionary);

		} else if (conditionType == ConditionType.PREDEFINED) {
			// nothing to be done here just complete jsfilterObj with what is
			// prepared
			// so far

		} else if (conditionType == ConditionType.RANK || conditionType == ConditionType.PERCENT_RANK
				|| conditionType == ConditionType.SUB_QUERY) {
			if (conditionType == ConditionType.SUB_QUERY) {
				com.sap.sl.datasource.ComparisonOperator slOperator = adaptOperatorQuerySpecToSL(compareOperator);
				jsfilterObj.put("compareOperator", slOperator.getValue());
			}
			JSONArray listFilter = getFilterOperators(ds, comparisonCondition.getItemIdentifier(),
					comparisonCondition.getConditionType());
			jsfilterObj.put("operatorArr", listFilter);

			buildJsComplexFilter(ctx, dataProvider, ds, comparisonCondition, jsfilterObj, previousObjAtSameLevel, dictionary);
			int rofIndex = previousObjAtSameLevel.getInt("index");
			jsfilterObj.put("rofIndex", rofIndex);
			rofIndex++;
			previousObjAtSameLevel.put("index", rofIndex);
		}

	}
	
	/**
	 * Converts a condition tree node into filter JSON recursively. Data nodes become "item"
	 * objects, and operator nodes become "node" objects with their children under "items".
	 * "operator" (0 AND, 1 OR) is written only when there is more than one child. Predefined
	 * conditions get only the common header, and RankCondition nodes are only logged to standard
	 * output.
	 */
	public void buildJsFilterFromConditionTreeNode(IContext ctx, DataProvider dataProvider,
			ConditionTreeNode cTree, JSONObject jsonCondObj, JSONObject previousObjAtSameLevel,
			Dictionary dictionary) throws Exception {
		if (cTree instanceof ConditionDataNode) {
			ConditionDataNode dataNode = (ConditionDataNode) cTree;
			jsonCondObj.put("className", "item");
			Condition dataCondition = dataNode.getCondition();
			if (dataCondition instanceof ComparisonCondition) {
				ComparisonCondition comparisonCondition = (ComparisonCondition) dataCondition;
				buildJsComparisonCondition(ctx, dataProvider, comparisonCondition, jsonCondObj, previousObjAtSameLevel,
						dictionary);
				
			} else if (dataCondition instanceof PredefinedCondition) {
				PredefinedCondition predefinedCondition = (PredefinedCondition) dataCondition;
				buildJsCondition(ctx, dataProvider, predefinedCondition, jsonCondObj, _dsList);
			} else if (dataCondition instanceof RankCondition) {
				System.out.println("RankCondition");
			}
		} else if (cTree instanceof ConditionOperatorNode) {
			ConditionOperatorNode operatorNode = (ConditionOperatorNode) cTree;
			jsonCondObj.put("className", "node");
			java.util.List<ConditionTreeNode> listOfNodes = operatorNode.getChildren();
			if (listOfNodes.size() > 1) {
				LogicalOperator logicalOperator = operatorNode.getLogicalOperator();
				if (logicalOperator == LogicalOperator.AND) {
					jsonCondObj.put("operator", 0);
				}
				else if (logicalOperator == LogicalOperator.OR) {
					jsonCondObj.put("operator", 1);
				}
			}
			
			
	
			JSONArray opTreeItems = new JSONArray();
			for (ConditionTreeNode childTreeNode : listOfNodes) {
				JSONObject jsonChildNodeObj = new JSONObject();
				buildJsFilterFromConditionTreeNode(ctx, dataProvider, childTreeNode, jsonChildNodeObj, previousObjAtSameLevel, dictionary);
				opTreeItems.put(jsonChildNodeObj);
			}
			
			if(opTreeItems.length()>0)
				jsonCondObj.put("items", opTreeItems);

		}
	}
	
	/**
	 * Writes one leaf query: result objects with dictionary ids from this provider's expressions,
	 * the condition tree as "filter", and drill scope objects as "scopeArr". The query is marked
	 * invalid when its top filter object is, or when a scope object cannot be found, in which case
	 * that scope object is left out.
	 */
	public void buildJsSubQueryFromBOQuery(BOQuery boQuery, IContext ctx,
			DataProvider dataProvider, JSONObject jsonSubQueryObj, JSONObject previousObjAtSameLevel, 
			IDocumentInstance doc) throws Exception {

		Dictionary dictionary = DSLServicesHelper.getDictionaryService(ctx)
				.getDictionary(DSLServicesHelper.getWorkspace(ctx, doc));

		List existingSubQueryExpressions = dictionary.getExpressions().get(dataProvider.getID());
		
		buildJsResultObjArrFromBOQuery(boQuery, ctx, dataProvider, jsonSubQueryObj, existingSubQueryExpressions);

		ConditionTreeNode cTree = boQuery.getConditionPart().getConditionTree();
		if (cTree != null) {
			JSONObject condTreeJSonObj = new JSONObject();
			buildJsFilterFromConditionTreeNode(ctx, dataProvider, cTree, condTreeJSonObj, previousObjAtSameLevel, dictionary);
			
			if(condTreeJSonObj.length()>0){
				
				jsonSubQueryObj.put("filter", condTreeJSonObj);
				
				// Only the top-level invalidObj flag is copied up; flags on nested items stay
				// where they are.
				if(condTreeJSonObj.has("invalidObj"))
					jsonSubQueryObj.put("invalidObj", true);
			}
			
		}
		
		List<DrillScopeObject> scopeObjects = boQuery.getDrillScopeObjects();
		if(scopeObjects!=null && scopeObjects.size()!=0){
			JSONArray scopeObjArr = new JSONArray();
			DataProviderService dataProviderService = (DataProviderService)Core.getService(
					DataProviderContextualService.class, ctx);
			DataSource ds = getDataSource(_dsList, dataProvider, dataProviderService, ctx);
			for (DrillScopeObject drillScopeObject : scopeObjects) {
				String identifier = drillScopeObject.getIdentifier();
				DataSourceElement objDSElement = ds.getDataSourceElement(identifier);
				
				if (objDSElement == null) {
					jsonSubQueryObj.put("invalidObj", true);
					continue;
				}
				JSONObject scopeObjJSonObj = new JSONObject();
				scopeObjJSonObj.put("Uuid", identifier);
				String objName = objDSElement.getName();
				scopeObjJSonObj.put("name", objName);
				scopeObjArr.put(scopeObjJSonObj);
			}
			
			if(scopeObjArr.length()>0){
				jsonSubQueryObj.put("scopeArr", scopeObjArr);
			}
		}
		
	}





	/**
	 * Converts the query tree. Data nodes become type 0 leaves, and operator nodes become type 1,
	 * 2 or 3 for UNION, MINUS and INTERSECT, the codes buildSubQuerySpecTree reads, with their
	 * children in order under "items". jsonIndex is shared by the whole tree, so "rofIndex"
	 * numbers run across all queries of the provider.
	 */
	public void buildJsSubQueryFromQueryTreeNode(IContext context, DataProvider dp, QueryTreeNode node, JSONObject json, JSONObject jsonIndex, IDocumentInstance document) throws Exception {
		if (node instanceof QueryDataNode) {

			json.put("type", 0);
			// This is leaf node

			QueryDataNode dataNode = (QueryDataNode) node;

			// get the queries and pass them into target json
			buildJsSubQueryFromBOQuery(dataNode.getBOQuery(), context, dp, json, jsonIndex, document);

		} else if (node instanceof QueryOperatorNode) {

			QueryOperatorNode opNode = (QueryOperatorNode) node;
			QueryOperator queryOp = opNode.getQueryOperator();

			if (queryOp == QueryOperator.UNION) {
				json.put("type", 1);
			} else if (queryOp == QueryOperator.MINUS) {
				json.put("type", 2);
			} else if (queryOp == QueryOperator.INTERSECT) {
				json.put("type", 3);
			}

			List children = opNode.getChildren();

			JSONArray items = new JSONArray();
			json.put("items", items);

			for (QueryTreeNode current : (List<QueryTreeNode>) children) {
				JSONObject subJson = new JSONObject();
				buildJsSubQueryFromQueryTreeNode(context, dp, current, subJson, jsonIndex, document);

				items.put(subJson);
			}
		}
	}

	/**
	 * Requires a header with data source info.
	 */
	public static DataSourceType getDataSourceType(DataSource ds) {
		DataSourceHeader dsh = ds.getHeader();

		return dsh.getDataSourceInfo().getDataSourceType();
	}

	private String getDataSourceSubType(DataSourceHeader dsh) {
		return dsh.getDataSourceInfo().getDataSourceSubType();
	}

	/**
	 * DIRECT_ACCESS sources prefer the description, then the long name, then the short name. Other
	 * sources use the short name when it is non-empty and otherwise the long name. For example a
	 * non-direct source with an empty short name and long name "Sales DB" gives "Sales DB".
	 */
	public static String getDataSourceName(DataSourceHeader dsh) {
		String name = dsh.getLongName();
		String shortName = dsh.getName();

		if (dsh.getDataSourceInfo().getDataSourceType() == DataSourceType.DIRECT_ACCESS) {
			String description = dsh.getDescription();

			if (description != null && description.length() > 0) {
				name = description;
			} else if (name != null && name.length() > 0) {
				// keep the long name
			} else {
				name = shortName;
			}

		} else {
			if (shortName != null && shortName.length() > 0) {
				name = shortName;
			}
		}

		return name;
	}

	/**
	 * Fills the client JSON for one data provider: its name and id, an "outline" with the data
	 * source name and type codes, then the query tree. The id is written both at the top and in
	 * "outline", where buildQuery reads it. A data source that cannot be loaded is rethrown as
	 * UniverseGenerationException. Any other failure is stored as "errorMsg", which makes
	 * buildQuery ignore this JSON later.
	 */
	@SuppressWarnings("restriction")
	public void buildJsSubQuery(IContext context, DataProvider dp, QueryTreeNode qtRoot, JSONObject json, IDocumentInstance document) throws JSONException, UniverseGenerationException {
		try {
			// fill json object and pass to client for JS process
			json.put("name", dp.getName());
			JSONObject outline = new JSONObject();

			String qpDPId = dp.getID();
			outline.put("qpDPId", qpDPId);
			json.put("qpDPId", qpDPId);

			DataProviderService dps = null;
			boolean isCustomDataProvider = false;

			// Excel, text and free-hand SQL data sources use the custom data provider service
			if (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.XLS || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.FHSQL ||
					dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.TXT) {
				dps = (DataProviderService) Core.getService(CustomDPContextualService.class, context);
				isCustomDataProvider = true;
			} else {
				// use the standard service for all other data sources
				dps = (DataProviderService) Core.getService(DataProviderContextualService.class, context);
			}

			if (_dumpQuerySpec) {
				dumpQuerySpec(dps.getQuerySpec(dp), "", false);
			}

			DataSource ds = null;
			try {
				ds = QueryHelper.getDataSource(_dsList, dp, dps, context);
			} catch (Exception e) {
				throw new UniverseGenerationException(e.getMessage(), e.getCause());
			}

			DataSourceHeader dsh = ds.getHeader();
			String name = "";
			if (isCustomDataProvider && (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.XLS || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.TXT)) {
				// In such case just make sure that we are using the original DataSource Name and not renaming it
				CustomDataSourceInfo customDataSourceInfo = (CustomDataSourceInfo) dsh.getDataSourceInfo();

				// XLS and TXT sources take their display name from a data source parameter rather
				// than from the header.
				name = (String) customDataSourceInfo.getDsParameters().get("ds.custom.reservedkey1");
			} else {
				name = QueryHelper.getDataSourceName(dsh);
			}
			outline.put("outlineName", name);

			DataSourceType dataSourceType = QueryHelper.getDataSourceType(ds);
			// Source type codes for the client: QT 0, DSL 1 (with subtype 5 for authored
			// universes), DIRECT_ACCESS 9 for the OLAP subtype and 2 otherwise, OPEN 9, PQUERY 3,
			// TXT 4, XLS 5, EXT 6, FHSQL 7. Any other type stays 0.
			int type = 0;
			int subType = -1;

			if (dataSourceType == DataSourceType.QT) {
				type = 0;
			} else if (dataSourceType == DataSourceType.DSL) {
				String dataSourceSubType = getDataSourceSubType(dsh);
				if ("BICS_AUTHORED_UNIVERSE".equals(dataSourceSubType)) {
					type = 1;
					subType = 5;
				} else {
					type = 1;
				}
			} else if (dataSourceType == DataSourceType.DIRECT_ACCESS) {
				String dataSourceSubType = getDataSourceSubType(dsh);
				if ("DirectOlapAccess".equals(dataSourceSubType)) {
					type = 9;
				} else {
					type = 2;
				}
			} else if (dataSourceType == DataSourceType.OPEN) {
				type = 9;
			} else if (dataSourceType == DataSourceType.PQUERY) {
				type = 3;
			} else if (dataSourceType == DataSourceType.TXT) {
				type = 4;
			} else if (dataSourceType == DataSourceType.EXT) {
				type = 6;
			} else if (dataSourceType == DataSourceType.XLS) {
				type = 5;
			} else if (dataSourceType == DataSourceType.FHSQL) {
				type = 7;
			}

			outline.put("dataSourceType", type);
			if (subType != -1) {
				outline.put("dataSourceSubType", subType);
			}

			json.put("outline", outline);

			JSONObject jsonIndex = new JSONObject();
			// Starts the read-only filter counter used for "rofIndex".
			jsonIndex.put("index", 0);
			buildJsSubQueryFromQueryTreeNode(context, dp, qtRoot, json, jsonIndex, document);

			ds = null;
			dps = null;
		} catch (Exception e) {
			if (e instanceof UniverseGenerationException) {
				throw new UniverseGenerationException(e.getMessage(), e.getCause());
			} else {
				// report the error in the query instead of failing
				json.put("errorMsg", e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Uses no data source cache.
	 */
	public static void buildJsSubQueryProperties(IContext context, DataProvider dp, JSONObject json) throws JSONException {
		buildJsSubQueryProperties(context, dp, json, null);
	}

	/**
	 * Writes the query panel "properties" object from the query parameters and fills in defaults
	 * for unset values. The sampling mode RANDOM_AND_REPEATABLE sets both sampling flags, and
	 * RANDOM sets only the size flag. The sample size defaults to 500.
	 */
	public static void buildJsSubQueryProperties(IContext context, DataProvider dp, JSONObject json, HashMap<String, DataSource> dsList) throws JSONException {
		JSONObject jsonProperties = new JSONObject();

		// maximum of rows to retrieve
		boolean isMaxRowsRetrieved = false;
		int maxRowsRetrievedValue = 0;

		// Maximum time to retrieve
		boolean isMaxRetrievalTimeInSeconds = false;
		int maxRetrievalTimeInSecondsValue = 0;

		// extract the sampling
		boolean isSetSampleFixed = false;
		boolean isSetSampleSize = false;
		int sampleSizeValue = 0;

		// isEnableQueryStripping
		boolean isEnableQueryStripping = false;

		// isDuplicateRows
		boolean isDuplicateRows = false;

		// isRetrieveEmptyRows
		boolean isRetrieveEmptyRows = false;

		// isDeleteTrailingBlanks
		boolean isDeleteTrailingBlanks = false;

		// isResetContextOnRefresh
		boolean isResetContextOnRefresh = false;

		// is DP refreshable ?
		boolean isRefreshable = true;

		DataProviderService dps = (DataProviderService) Core.getService(DataProviderContextualService.class, context);
		// The same contextual service is cast to both interfaces.
		RemoteDataProviderService rdps = (RemoteDataProviderService) Core.getService(DataProviderContextualService.class, context);

		QuerySpec querySpec = dps.getQuerySpec(dp);
		DataSource ds = QueryHelper.getDataSource(dsList, dp, dps, context);

		QueryParameters qp = querySpec.getQueryParameters();

		// QP limit
		IntQueryProperty qp_maxRows = qp.getMaxRowsRetrievedProperty();
		isMaxRowsRetrieved = qp_maxRows.isActivated();
		maxRowsRetrievedValue = qp_maxRows.getValue();
		// An inactive max rows value of 0 or less becomes the data source's limit, or 5000 when
		// that limit is also 0 or less.
		if (maxRowsRetrievedValue <= 0 && isMaxRowsRetrieved == false) {
			int defaultLimit = ds.getMaxRowsRetrieved();
			if (defaultLimit <= 0) {
				// default limit when the data source defines none
				maxRowsRetrievedValue = 5000;
			} else {
				maxRowsRetrievedValue = defaultLimit;
			}
		}

		// QP limit time
		IntQueryProperty qp_maxTime = qp.getMaxRetrievalTimeInSecondsProperty();
		isMaxRetrievalTimeInSeconds = qp_maxTime.isActivated();
		maxRetrievalTimeInSecondsValue = qp_maxTime.getValue();

		// A max time of 0 or less becomes the source's time, or 600 when that is also 0 or less,
		// whether or not the limit is activated.
		if (maxRetrievalTimeInSecondsValue <= 0) {
			int defaultTime = ds.getMaxRetrievalTime();
			if (defaultTime <= 0) {
				maxRetrievalTimeInSecondsValue = 600;
			} else {
				maxRetrievalTimeInSecondsValue = defaultTime;
			}
		}

		// QP sampling
		SamplingMode sm = qp.getSamplingMode();
		if (sm.equals(SamplingMode.RANDOM_AND_REPEATABLE)) {
			isSetSampleFixed = true;
			isSetSampleSize = true;
		} else if (sm.equals(SamplingMode.RANDOM)) {
			isSetSampleFixed = false;
			isSetSampleSize = true;
		}

		sampleSizeValue = qp.getSampleSize();
		if (sampleSizeValue <= 0) {
			sampleSizeValue = 500;
		}

		isEnableQueryStripping = qp.getStripQueryProperty() != null ? qp.getStripQueryProperty().isActivated() : false;
		isDuplicateRows = qp.getDuplicatedRowsProperty().isValue();
		// The property says whether empty rows are removed, so the client flag is its negation.
		isRetrieveEmptyRows = qp.getRemoveEmptyRowsProperty().isValue() ? false : true;
		isDeleteTrailingBlanks = qp.getRightTrim().isActivated();
		isResetContextOnRefresh = qp.getResetContextOnRefreshProperty().isValue();

		DPEditOptions ep = rdps.getEditOptions(dp);
		isRefreshable = ep.isRefreshable();

		// fill the properties
		jsonProperties.put("isMaxRowsRetrieved", isMaxRowsRetrieved);
		jsonProperties.put("maxRowsRetrievedValue", maxRowsRetrievedValue);

		jsonProperties.put("isMaxRetrievalTimeInSeconds", isMaxRetrievalTimeInSeconds);
		jsonProperties.put("maxRetrievalTimeInSeconds", maxRetrievalTimeInSecondsValue);

		jsonProperties.put("isSetSampleFixed", isSetSampleFixed);
		jsonProperties.put("isSetSampleSize", isSetSampleSize);
		jsonProperties.put("sampleSize", sampleSizeValue);

		jsonProperties.put("isEnableQueryStripping", isEnableQueryStripping);
		jsonProperties.put("isDuplicateRows", isDuplicateRows);
		jsonProperties.put("isRetrieveEmptyRows", isRetrieveEmptyRows);
		jsonProperties.put("isDeleteTrailingBlanks", isDeleteTrailingBlanks);
		jsonProperties.put("isResetContextOnRefresh", isResetContextOnRefresh);

		jsonProperties.put("isRefreshable", isRefreshable);

		// attach to the query
		json.put("properties", jsonProperties);
	}

	/**
	 * Defaults to refreshable when the edit options cannot be read or are null.
	 */
	public static boolean isDPRefreshable(IContext context, DataProvider dp) {
		boolean isRefreshable = true;

		RemoteDataProviderService rdps = (RemoteDataProviderService) Core.getService(DataProviderContextualService.class, context);

		DPEditOptions ep = null;
		try {
			ep = rdps.getEditOptions(dp);
		} catch (Exception e) {

		}
		if (ep != null) {
			isRefreshable = ep.isRefreshable();
		}

		return isRefreshable;
	}

	/**
	 * Reads edit options from the query properties first, then from the provider's edit options;
	 * refreshable defaults to true when neither is available.
	 */
	@SuppressWarnings("restriction")
	public boolean isCDPRefreshable(DataProviderService dps, DataProvider dp) {
		boolean isRefreshable = true;
		CustomDataProviderService cdps = (CustomDataProviderService) dps;

		CustomDPEditOptions ep = null;
		CDPQueryProperties cdpqps = null;
		try {
			// first try to get from  query property
			cdpqps = cdps.getQueryProperties(dp, CustomDataProviderState.Existing);
		} catch (Exception e)  {

		}
		if (cdpqps != null) {
			ep  = cdpqps.getDpEditOptions();
		}

		// if cannot get from QueryProperty, try the old way
		if (ep == null) {
			try {
				ep = cdps.getDPEditOptions(dp, CustomDataProviderState.Existing);
			} catch (Exception e)  {

			}
		}

		if (ep != null) {
			isRefreshable = ep.isRefreshable();
		}
		return isRefreshable;
	}

	/**
	 * True only when the max rows property exists and is activated; its value is not consulted.
	 */
	public boolean isMaxRowMode(DataProviderService dps, DataProvider dp) {
		CustomDataProviderService cdps = (CustomDataProviderService) dps;
		QueryParameters qp = cdps.getQueryParameters(dp);

		// QP limit
		int maxRowsRetrievedValue = 0;

		IntQueryProperty qp_maxRows = qp.getMaxRowsRetrievedProperty();
		if (qp_maxRows != null) {
			if (qp_maxRows.isActivated()) {
				maxRowsRetrievedValue = qp_maxRows.getValue();
			}

		}

		// check if we may use MaxRow mode
		if (qp_maxRows != null) {
			if (qp_maxRows.isActivated()) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Returns the max rows value only when the property exists and is activated, otherwise 0.
	 */
	public int getMaxRow(DataProviderService dps, DataProvider dp) {
		CustomDataProviderService cdps = (CustomDataProviderService) dps;
		QueryParameters qp = cdps.getQueryParameters(dp);

		// QP limit
		int maxRowsRetrievedValue = 0;

		IntQueryProperty qp_maxRows = qp.getMaxRowsRetrievedProperty();
		if (qp_maxRows != null) {
			if (qp_maxRows.isActivated()) {
				maxRowsRetrievedValue = qp_maxRows.getValue();
			}

		}

		return maxRowsRetrievedValue;
	}

	/**
	 * True only when the max time property exists and is activated.
	 */
	public boolean isMaxTimeMode(DataProviderService dps, DataProvider dp) {
		CustomDataProviderService cdps = (CustomDataProviderService) dps;
		QueryParameters qp = cdps.getQueryParameters(dp);

		// Maximum time to retrieve
		int maxRetrievalTimeInSecondsValue = 0;

		// QP limit time
		IntQueryProperty qp_maxTime = qp.getMaxRetrievalTimeInSecondsProperty();
		if (qp_maxTime != null) {
			if (qp_maxTime.isActivated()) {
				maxRetrievalTimeInSecondsValue = qp_maxTime.getValue();
			}
		}

		if (qp_maxTime != null) {
			if (qp_maxTime.isActivated()) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Returns the max time in seconds only when the property exists and is activated, otherwise 0.
	 */
	public int getMaxTime(DataProviderService dps, DataProvider dp) {
		CustomDataProviderService cdps = (CustomDataProviderService) dps;
		QueryParameters qp = cdps.getQueryParameters(dp);

		// Maximum time to retrieve
		int maxRetrievalTimeInSecondsValue = 0;

		// QP limit time
		IntQueryProperty qp_maxTime = qp.getMaxRetrievalTimeInSecondsProperty();
		if (qp_maxTime != null) {
			if (qp_maxTime.isActivated()) {
				maxRetrievalTimeInSecondsValue = qp_maxTime.getValue();
			}
		}

		return maxRetrievalTimeInSecondsValue;

	}

	/**
	 * Builds the JSON for one data provider from its saved QuerySpec. XLS and TXT sources add
	 * "cdpRefreshable". FHSQL sources add "fhsqlRefreshable" and the row and time limit modes,
	 * with their values only when active, under the keys buildQuery reads back.
	 */
	public JSONObject buildJsQuery(IContext context, IDocumentInstance document, DataProvider dp) throws JSONException, UniverseGenerationException {
		JSONObject json = new JSONObject();

		DataProviderService dps = null;

		// Excel and text data sources use the custom data provider service
		if (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.XLS || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.TXT) {
			dps = (DataProviderService) Core.getService(CustomDPContextualService.class, context);
			json.put("cdpRefreshable", isCDPRefreshable(dps, dp));
		} else if (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.FHSQL){
			dps = (DataProviderService) Core.getService(CustomDPContextualService.class, context);
			json.put("fhsqlRefreshable", isCDPRefreshable(dps, dp));
			boolean isMaxRowMode = isMaxRowMode(dps, dp);
			json.put("maxRowMode", isMaxRowMode);
			if (isMaxRowMode)
				json.put("maxRows", getMaxRow(dps, dp));
			boolean isMaxTimeMode = isMaxTimeMode(dps, dp);
			json.put("maxTimeMode", isMaxTimeMode);
			if (isMaxTimeMode)
				json.put("maxTimes", getMaxTime(dps, dp));
		} else {
			// use the standard service for all other data sources
			dps = (DataProviderService) Core.getService(DataProviderContextualService.class, context);
		}

		buildJsSubQuery(context, dp, dps.getQuerySpec(dp).getQueriesTree(), json, document);

		return json;
	}

	/**
	 * Same as the returning overload, but fills the caller's object so that object can be kept
	 * even when the build fails.
	 */
	public void buildJsQuery(IContext context, IDocumentInstance document, DataProvider dp, JSONObject json) throws JSONException, UniverseGenerationException {
		DataProviderService dps = null;

		// Excel and text data sources use the custom data provider service
		if (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.XLS || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.TXT) {
			dps = (DataProviderService) Core.getService(CustomDPContextualService.class, context);
			json.put("cdpRefreshable", isCDPRefreshable(dps, dp));
		} else if (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.FHSQL){
			dps = (DataProviderService) Core.getService(CustomDPContextualService.class, context);
			json.put("fhsqlRefreshable", isCDPRefreshable(dps, dp));
			boolean isMaxRowMode = isMaxRowMode(dps, dp);
			json.put("maxRowMode", isMaxRowMode);
			if (isMaxRowMode)
				json.put("maxRows", getMaxRow(dps, dp));
			boolean isMaxTimeMode = isMaxTimeMode(dps, dp);
			json.put("maxTimeMode", isMaxTimeMode);
			if (isMaxTimeMode)
				json.put("maxTimes", getMaxTime(dps, dp));
		} else {
			// use the standard service for all other data sources
			dps = (DataProviderService) Core.getService(DataProviderContextualService.class, context);
		}

		buildJsSubQuery(context, dp, dps.getQuerySpec(dp).getQueriesTree(), json, document);
	}

	/**
	 * Renders qs instead of the provider's saved spec, without refresh or limit information.
	 */
	public JSONObject buildJsQuery(IContext context, IDocumentInstance document, DataProvider dp, QuerySpec qs) throws JSONException, UniverseGenerationException {
		JSONObject json = new JSONObject();

		buildJsSubQuery(context, dp, qs.getQueriesTree(), json, document);

		return json;
	}

	/**
	 * Renders every provider in order with a fresh data source cache, so providers on the same
	 * source share one fetch; the cache is cleared and dropped afterwards.
	 */
	public JSONArray buildJsQueries(IContext context, IDocumentInstance document, List<DataProvider> allDps) throws JSONException, UniverseGenerationException {
		JSONArray queries = new JSONArray();

		_dsList = new HashMap<String, DataSource>();
		for (DataProvider aDp : allDps) {
			JSONObject json = buildJsQuery(context, document, aDp);
			queries.put(json);
		}

		_dsList.clear();
		_dsList = null;

		return queries;
	}

	/**
	 * Like the returning overload, but a failing provider still adds its JSON with "errorMsg" and
	 * the loop goes on. After the cache is dropped, the exception from the last failure is
	 * rethrown.
	 */
	public void buildJsQueries(IContext context, IDocumentInstance document, List<DataProvider> allDps, JSONArray queries) throws JSONException, UniverseGenerationException {
		UniverseGenerationException finalException = null;

		_dsList = new HashMap<String, DataSource>();
		for (DataProvider aDp : allDps) {
			JSONObject json = new JSONObject();

			try {
				buildJsQuery(context, document, aDp, json);
				queries.put(json);
			} catch (Exception e) {
				finalException = new UniverseGenerationException(e.getMessage(), e.getCause());
				json.put("errorMsg", e.getLocalizedMessage());
				// put the json object in any case so the error reaches the client
				queries.put(json);
			}
		}

		_dsList.clear();
		_dsList = null;

		if (finalException != null) {
			throw finalException;
		}
	}

	/**
	 * Renders the same qs for every provider, without a cache.
	 */
	public JSONArray buildJsQueries(IContext context, IDocumentInstance document, List<DataProvider> allDps, QuerySpec qs) throws JSONException, UniverseGenerationException {
		JSONArray queries = new JSONArray();

		for (DataProvider aDp : allDps) {
			JSONObject json = buildJsQuery(context, document, aDp, qs);
			queries.put(json);
		}

		return queries;
	}

	/**
	 * Returns the first context parameter whose id and name both match ignoring case, or null.
	 */
	public static ContextParameter getContextParameterByIdName(List<Parameter> parameters, String id, String name) {
		for (Parameter parameter : parameters) {
			if (parameter instanceof ContextParameter && parameter.getIdentifier().equalsIgnoreCase(id) && parameter.getName().equalsIgnoreCase(name)) {
				return (ContextParameter) parameter;
			}
		}
		return null;
	}

	/**
	 * Chooses the page to redirect to while parameters are still needed. Context parameters take
	 * precedence and lead to the context page, with paramName "yes" and iReportID "0". Otherwise
	 * other parameters lead to the prompts page with paramName "yes" and domHome ".parent". With
	 * no needed parameters the result is null.
	 */
	public static String getRedirectOnParameters(RequestWrapper rw, List<Parameter> neededParameters, String paramName) throws Exception {
		String redirectToPage = null;
		if (neededParameters.size() > 0) {

			if (Parameters.getContextParameters(neededParameters).size() > 0) {
				rw.setQueryParameter(paramName, "yes");
				rw.setQueryParameter("iReportID", "0");
				// redirect to the context prompts page
				redirectToPage = "getContextsInfos.jsp";
			} else {
				if (Parameters.getNonContextParameters(neededParameters).size() > 0) {
					rw.setQueryParameter(paramName, "yes");
					rw.setQueryParameter("domHome", ".parent");
					// redirect to the normal prompts page
					redirectToPage = "getPrompts.jsp";
				}
			}
		}
		return redirectToPage;
	}

	public static String getPreviewRedirectOnParameters(RequestWrapper rw, IContext context, DataProvider dp) throws Exception {
		return getRedirectOnParameters(rw, DSLServicesHelper.getParameterService(context).getNeededParameters(dp), "fromQPPreview");
	}

	public static String getRunQueriesRedirectOnParameters(RequestWrapper rw, IContext context, Workspace ws) throws Exception {
		return getRedirectOnParameters(rw, DSLServicesHelper.getParameterService(context).getNeededParameters(ws), "fromRunQuery");
	}

	/**
	 * Asks for the plan with the requested optimisation and retries unoptimised when that fails or
	 * returns null; an exception from the retry propagates.
	 */
	public static QueryExecutionPlan getQueryExecutionPlan(DataProviderService pDPService, DataProvider pDataProvider, boolean optimised) throws Exception {
		QueryExecutionPlan qep = null;
		boolean bError = false;

		try {
			qep = pDPService.getQueryExecutionPlan(pDataProvider, optimised);
		} catch (Exception e) {
			bError = true;
		}

		if (qep == null || bError) {
			qep = pDPService.getQueryExecutionPlan(pDataProvider, false);
		}

		return qep;
	}

	/**
	 * Turns a query execution plan into JSON. A native query root gives {"script"} and an operator
	 * root gives {"node", "children"}; a null plan gives an empty object.
	 */
	public static JSONObject buildScripts(QueryExecutionPlan qep) throws JSONException {
		JSONObject json = new JSONObject();

		if (qep == null) {
			return json;
		}

		QueryExecutionPlanNode qepn = qep.getQueryExecPlanTree();
		if (qepn instanceof NativeQueryNode) {
			NativeQueryNode nqn = (NativeQueryNode) qepn;
			json.put("script", nqn.getNativeQueryString());
		} else if (qepn instanceof OperatorNode) {
			OperatorNode on = (OperatorNode) qepn;

			json.put("node", on.getOperatorType().getName());
			iterScripts(on, json);
		}

		return json;
	}

	/**
	 * Adds one child object per native query or operator node, in order, recursing for operators;
	 * other node kinds are left out. "children" is written only when there is at least one child.
	 */
	static JSONArray iterScripts(OperatorNode onParent, JSONObject jsonParent) throws JSONException {
		JSONArray children = new JSONArray();

		Iterator<QueryExecutionPlanNode> it = onParent.getChildren().iterator();

		while (it.hasNext()) {
			JSONObject child = new JSONObject();
			QueryExecutionPlanNode qepn = it.next();

			if (qepn instanceof NativeQueryNode) {
				NativeQueryNode nqn = (NativeQueryNode) qepn;
				child.put("script", nqn.getNativeQueryString());
				children.put(child);
			} else if (qepn instanceof OperatorNode) {
				OperatorNode on = (OperatorNode) qepn;
				child.put("node", on.getOperatorType().getName());
				iterScripts(on, child);
				children.put(child);
			}

			jsonParent.put("children", children);
		}

		return children;
	}
    /**
     * JSON keys shared by the script, query property and SAP variable methods below.
     */
    private static final String CONSTANT = "Constant";
    private static final String CUSTOM_SCRIPT = "customScript";
    private static final String MAX_RETRIEVAL_TIME = "maxRetrievalTime";
    private static final String MAX_RETRIEVAL_TIME_INPUT = "maxRetrievalTimeInput";
    private static final String MAX_ROWS_RETRIEVED = "maxRowsRetrieved";
    private static final String MAX_ROWS_RETRIEVED_VALUE = "maxRowsRetrievedValue";
    private static final String SAP_KEYDATE = "isKeydate";
    private static final String SAP_LAST_AVAILABLE = "lastAvailable";
    private static final String SET = "set";
    private static final String SET_OPERAND = "setOperand";
    private static final String VALUES = "values";

    /**
     * Writes edited scripts back into the plan, preferring "customScript" over "script" for each
     * native node. Operator children are matched by position to the "children" array, which
     * buildScripts produced in the same order.
     */
    public static void setScripts(QueryExecutionPlan queryPlan, JSONObject scriptObj) throws Exception {
        QueryExecutionPlanNode node = queryPlan.getQueryExecPlanTree();
        if (node instanceof NativeQueryNode) {
            String script;
            if (scriptObj.has(CUSTOM_SCRIPT)) {
                script = scriptObj.getString(CUSTOM_SCRIPT);
            } else {
                script = scriptObj.getString("script");
            }
            ((NativeQueryNode) node).setNativeQueryString(script);
        } else if (node instanceof OperatorNode) {
            iterSetScripts((OperatorNode) node, scriptObj.getJSONArray("children"));
        }
    }

    /**
     * count tracks the child position; a JSON array shorter than the children list throws a
     * JSONException.
     */
    static void iterSetScripts(OperatorNode parent, JSONArray array) throws Exception {
        int count = 0;
        for (QueryExecutionPlanNode child : parent.getChildren()) {
            JSONObject scriptObj = array.getJSONObject(count);
            if (child instanceof NativeQueryNode) {
                String script;
                if (scriptObj.has(CUSTOM_SCRIPT)) {
                    script = scriptObj.getString(CUSTOM_SCRIPT);
                } else {
                    script = scriptObj.getString("script");
                }
                ((NativeQueryNode) child).setNativeQueryString(script);
            } else if (child instanceof OperatorNode) {
                iterSetScripts((OperatorNode) child, scriptObj.getJSONArray("children"));
            }
            count++;
        }
    }

    /**
     * True when any native query node anywhere in the plan is marked custom; a null plan gives
     * false.
     */
    public static boolean isCustomSql(QueryExecutionPlan queryPlan) {
        if (queryPlan == null) {
            return false;
        }
        TreeIterator<EObject> iter = queryPlan.eAllContents();
        while (iter.hasNext()) {
            EObject object = iter.next();
            if ((object instanceof NativeQueryNode) && ((NativeQueryNode) object).isCustom()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the top-level children of the plan's script tree, or returns 1 when there are none,
     * as for a single native query or a null plan.
     */
    public static int getFluxCount(QueryExecutionPlan queryPlan) throws JSONException {
        JSONObject scriptObj = buildScripts(queryPlan);
        if (scriptObj.has("children")) {
            return scriptObj.getJSONArray("children").length();
        }
        return 1;
    }

    /**
     * Applies the client's query properties to the provider's query spec and saves it. Each
     * property changes only when its key is present, and a missing value key sets 0. Sampling is
     * NONE when "sampleResultSet" is false, RANDOM unless "sampleFixed" is true, and otherwise
     * RANDOM_AND_REPEATABLE. Boolean properties set value and activation together. The edit
     * permission is applied to every provider in dps, and refreshable goes through the edit
     * options.
     */
    public static void updateQueryProperties(IContext ctx, DataProvider dp, List<DataProvider> dps, JSONObject dpProperties) throws Exception {
        DataProviderService dataProviderService = (DataProviderService) Core.getService(DataProviderContextualService.class, ctx);
        RemoteDataProviderService remoteDpService = (RemoteDataProviderService) Core.getService(DataProviderContextualService.class, ctx);
        QuerySpec querySpec = dataProviderService.getQuerySpec(dp);
        QueryParameters qparams = querySpec.getQueryParameters();
        int qRowsRetrieved;
        if (dpProperties.has(MAX_ROWS_RETRIEVED)) {
            qparams.getMaxRowsRetrievedProperty().setActivated(dpProperties.getBoolean(MAX_ROWS_RETRIEVED));
            qRowsRetrieved = 0;
            if (dpProperties.has(MAX_ROWS_RETRIEVED_VALUE)) {
                qRowsRetrieved = dpProperties.getInt(MAX_ROWS_RETRIEVED_VALUE);
            }
            qparams.getMaxRowsRetrievedProperty().setValue(qRowsRetrieved);
        }
        if (dpProperties.has(MAX_RETRIEVAL_TIME)) {
            qparams.getMaxRetrievalTimeInSecondsProperty().setActivated(dpProperties.getBoolean(MAX_RETRIEVAL_TIME));
            // The same local variable holds the time limit here and the sample size below.
            qRowsRetrieved = 0;
            if (dpProperties.has(MAX_RETRIEVAL_TIME_INPUT)) {
                qRowsRetrieved = dpProperties.getInt(MAX_RETRIEVAL_TIME_INPUT);
            }
            qparams.getMaxRetrievalTimeInSecondsProperty().setValue(qRowsRetrieved);
        }
        SamplingMode sMode;
        if (dpProperties.has("sampleResultSet")) {
            if (!dpProperties.getBoolean("sampleResultSet")) {
                sMode = SamplingMode.NONE;
            } else if (!dpProperties.has("sampleFixed") || !dpProperties.getBoolean("sampleFixed")) {
                sMode = SamplingMode.RANDOM;
            } else {
                sMode = SamplingMode.RANDOM_AND_REPEATABLE;
            }
            qparams.setSamplingMode(sMode);
            qRowsRetrieved = 0;
            if (dpProperties.has("sampleSizeInput")) {
                qRowsRetrieved = dpProperties.getInt("sampleSizeInput");
            }
            qparams.setSampleSize(qRowsRetrieved);
        }
        if (dpProperties.has("duplicateRows")) {
            qparams.getDuplicatedRowsProperty().setValue(dpProperties.getBoolean("duplicateRows"));
            qparams.getDuplicatedRowsProperty().setActivated(dpProperties.getBoolean("duplicateRows"));
        }
        if (dpProperties.has("removeEmptyRows")) {
            qparams.getRemoveEmptyRowsProperty().setValue(dpProperties.getBoolean("removeEmptyRows"));
            qparams.getRemoveEmptyRowsProperty().setActivated(dpProperties.getBoolean("removeEmptyRows"));
        }
        if (dpProperties.has("deleteTrailingBlanks")) {
            qparams.getRightTrim().setValue(dpProperties.getBoolean("deleteTrailingBlanks"));
            qparams.getRightTrim().setActivated(dpProperties.getBoolean("deleteTrailingBlanks"));
        }
        if (dpProperties.has("queryStripping")) {
            // A missing query stripping property is created before it is set.
            if (qparams.getStripQueryProperty() == null) {
                qparams.setStripQueryProperty(QueryspecFactory.eINSTANCE.createBooleanQueryProperty());
            }
            if (qparams.getStripQueryProperty() != null) {
                qparams.getStripQueryProperty().setValue(dpProperties.getBoolean("queryStripping"));
                qparams.getStripQueryProperty().setActivated(dpProperties.getBoolean("queryStripping"));
            }
        }
        if (dpProperties.has("resetContextOnRefresh")) {
            qparams.getResetContextOnRefreshProperty().setValue(dpProperties.getBoolean("resetContextOnRefresh"));
            qparams.getResetContextOnRefreshProperty().setActivated(dpProperties.getBoolean("resetContextOnRefresh"));
        }
        if (dpProperties.has("allowOtherUserToEditQuery")) {
            updateIsAllowOtherUserToEditQuery(ctx, dps, dpProperties.getBoolean("allowOtherUserToEditQuery"));
        }
        if (dpProperties.has("refreshable")) {
            DPEditOptions options = remoteDpService.getEditOptions(dp);
            if (options != null) {
                options.setRefreshable(dpProperties.getBoolean("refreshable"));
            }
            remoteDpService.setEditOptions(dp, options);
        }
        dataProviderService.setQuerySpec(dp, querySpec);
    }

    /**
     * Sets the flag that lets other users edit the query, value and activation alike, on the query
     * spec of each provider. Any failure is rethrown as a new Exception whose message is the
     * method name.
     */
    public static void updateIsAllowOtherUserToEditQuery(IContext ctx, List<DataProvider> dps, boolean value) throws Exception {
        DataProviderService dataProviderService = (DataProviderService) Core.getService(DataProviderContextualService.class, ctx);
        for (DataProvider dp : dps) {
            QuerySpec querySpec = dataProviderService.getQuerySpec(dp);
            try {
                QueryParameters qp = querySpec.getQueryParameters();
                qp.getAllowOtherUserToEditQueryProperty().setValue(value);
                qp.getAllowOtherUserToEditQueryProperty().setActivated(value);
            } catch (Exception e) {
                throw new Exception("updateIsAllowOtherUserToEditQuery");
            }
        }
    }

    /**
     * Consumes a cancel request: the "cancel" action state is reset to "ALIVE", so only the first
     * check after a cancel returns true.
     */
    public static boolean isCancelQuery(ViewerInstance vi) {
        boolean isCancel = false;
        String msgCancel = vi.getActionState();
        if (msgCancel != null && msgCancel.equals("cancel")) {
            isCancel = true;
            vi.setActionState("ALIVE");
        }
        return isCancel;
    }

    /**
     * Returns the first entry whose "id" equals id, or null; every entry must be a JSON object.
     */
    public static JSONObject getJsSapVar(JSONArray aVar, String id) throws Exception {
        JSONObject jObj = null;
        int size = aVar.length();
        for (int i = 0; i < size; i++) {
            jObj = (JSONObject) aVar.get(i);
            if (id.equals(jObj.getString("id"))) {
                return jObj;
            }
        }
        return null;
    }

    /**
     * Builds answers for SAP variables from the client's JSON text. Prompt parameters that are not
     * variables are skipped, and every other parameter with a matching JSON entry gets at most one
     * answer. A key date marked "lastAvailable" is answered with today's date formatted in the
     * helper's locale. Values are used when non-empty, or when empty and the parameter's selection
     * type is SKIPPED. Only the first answer from addParameterAnswers is kept, marked definitive
     * from "isDefinitive". The result is null when there is no JSON, no parameter or no answer.
     */
    public static List<Answer> getSapBwVariableAnswerList(List<Parameter> parameters, String jsonSapVariables, PromptHelper helper) throws Exception {
        List<Answer> result = null;
        if (jsonSapVariables != null && parameters.size() != 0) {
            JSONArray lSapVariables = new JSONArray(jsonSapVariables);
            result = new ArrayList<Answer>();
            List<Answer> answersTmp = new ArrayList<Answer>();
            for (Parameter parameter : parameters) {
                if ((parameter instanceof PromptParameter) && !((PromptParameter) parameter).isVariable()) {
                    continue;
                }
                answersTmp.clear();
                JSONObject jsVar = getJsSapVar(lSapVariables, parameter.getIdentifier());
                if (jsVar != null) {
                    boolean isKeyDate = jsVar.optBoolean(SAP_KEYDATE);
                    JSONArray values = null;
                    if (isKeyDate) {
                        if (jsVar.getBoolean(SAP_LAST_AVAILABLE)) {
                            // last available key date: answer with the current date
                            Date today = new Date();
                            String keyDate = helper.getLocaleFormattings().formatDateTime(today);
                            values = new JSONArray();
                            JSONObject varKeyDate = new JSONObject();
                            varKeyDate.put("caption", keyDate);
                            values.put(varKeyDate);
                        } else {
                            values = jsVar.getJSONArray(VALUES);
                        }
                    } else {
                        values = jsVar.getJSONArray(VALUES);
                    }
                    if (values != null && (values.length() != 0 || (values.length() == 0 && parameter.getAnswerInformation().getSelectionType() == SelectionType.SKIPPED))) {
                        helper.addParameterAnswers(parameter, values, answersTmp);
                        // get(0) needs addParameterAnswers to have added at least one answer.
                        Answer lAnswer = answersTmp.get(0);
                        if (lAnswer != null) {
                            lAnswer.setDefinitive(jsVar.optBoolean("isDefinitive"));
                            result.add(lAnswer);
                        }
                    }
                }
            }
            if (result.size() <= 0) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns the provider's data source, using the cache when it holds one for the header key.
     * XLS, FHSQL and TXT sources are always fetched through the custom service, whatever service
     * is passed. The fetched source is stored whenever a cache is given, even an empty one.
     */
    public static DataSource getDataSource(HashMap<String, DataSource> dsList, DataProvider dp, DataProviderService dataProviderService, IContext ctx) {
        String dspKey = dp.getDataSourceHeader().getKey();
        DataSource ds = null;
        if (!(dsList == null || dsList.size() == 0)) {
            ds = dsList.get(dspKey);
            if (ds != null) {
                return ds;
            }
        }
        if (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.XLS || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.FHSQL || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.TXT) {
            ds = ((DataProviderService) Core.getService(CustomDPContextualService.class, ctx)).getDataSource(dp);
        } else {
            ds = dataProviderService.getDataSource(dp);
        }
        if (dsList != null) {
            dsList.put(dspKey, ds);
        }
        return ds;
    }

    /**
     * Builds a business set condition from "set", the inverse of buildJsSetOperand. The condition
     * targets the set's subject business object with IN_LIST. The real comparison lives in the set
     * operand, read from "set.operator" with "InList" as the default. MEMBERS_AT reads start and
     * end lists from the first operand, and MEMBERS reads no dates. Other operators read the first
     * operand's "selected" dates as a constant or as calendar periods. BETWEEN and NOT_BETWEEN
     * read the second operand the same way.
     */
    private void addSetCondition(BOQuery boquery, ConditionOperatorNode logicOperator, JSONObject conditionsObj, DataSource ds) throws JSONException {
        JSONObject setObj = conditionsObj.getJSONObject(SET);
        BusinessSetAlias businessSet = (BusinessSetAlias) ds.getDataSourceElement(conditionsObj.getString("Uuid"));
        SetComparisonCondition setCondition = QuerySpecFactoryHelper.addSetComparisonConditionNode(boquery, logicOperator);
        SetOperand setOperand = OperandFactory.createSetOperand(setCondition);
        setCondition.setItemIdentifier(businessSet.getBusinessSet().getSubjectBusinessObject().getIdentifier());
        setCondition.setBusinessSetAliasIdentifier(businessSet.getIdentifier());
        setCondition.setItemName(businessSet.getName());
        setCondition.setComparisonOperator(ComparisonOperator.IN_LIST);
        setCondition.getOperands().add(setOperand);
        SetOperator setOp = SetOperator.getByName(setObj.getString("setOperator"));
        setOperand.setSetOperator(setOp);
        ComparisonOperator compOp = ComparisonOperator.getByName(setObj.optString("operator", "InList"));
        setOperand.setComparisonOperator(compOp);
        if (setOp == SetOperator.MEMBERS_AT) {
            setOperand.getPeriodFirstDates().clear();
            setOperand.getPeriodSecondDates().clear();
            JSONObject period = getSetOperand(setObj, 0);
            setOperand.getPeriodFirstDates().addAll(safeList(period, "start"));
            setOperand.getPeriodSecondDates().addAll(safeList(period, "end"));
        } else if (setOp != SetOperator.MEMBERS) {
            JSONObject date = getSetOperand(setObj, 0);
            List<Date> values = safeList(date, "selected");
            // A Constant filter uses only the first date and leaves the constant unchanged when
            // the list is empty. A Calendar filter replaces the period list and clears the
            // constant.
            if (CONSTANT.equals(date.getString("filterType"))) {
                if (!values.isEmpty()) {
                    setOperand.setConstantFirstDate(values.get(0));
                }
            } else {
                setOperand.getPeriodFirstDates().clear();
                setOperand.getPeriodFirstDates().addAll(values);
                setOperand.setConstantFirstDate(null);
            }
        }
        if (compOp == ComparisonOperator.BETWEEN || compOp == ComparisonOperator.NOT_BETWEEN) {
            JSONObject date = getSetOperand(setObj, 1);
            List<Date> values = safeList(date, "selected");
            if (CONSTANT.equals(date.getString("filterType"))) {
                if (!values.isEmpty()) {
                    setOperand.setConstantSecondDate(values.get(0));
                }
            } else {
                setOperand.getPeriodSecondDates().clear();
                setOperand.getPeriodSecondDates().addAll(values);
                setOperand.setConstantSecondDate(null);
            }
        }
    }

    /**
     * Builds a set comparison condition for a comparison item that has "set". It takes the set
     * operator and the comparison from "set.setOperand", falling back to MEMBERS_AT and IN_LIST.
     * addOperandInComparisonCondition adds its prompt operands afterwards in period mode.
     */
    private SetComparisonCondition addSetComparisonCondition(BOQuery boquery, ConditionOperatorNode logicOperator, JSONObject jsCondition, DataSource ds) throws JSONException {
        JSONObject jsSet = jsCondition.getJSONObject(SET);
        BusinessSetAlias businessSet = (BusinessSetAlias) ds.getDataSourceElement(jsCondition.getString("Uuid"));
        SetComparisonCondition setCondition = QuerySpecFactoryHelper.addSetComparisonConditionNode(boquery, logicOperator);
        SetOperand setOperand = OperandFactory.createSetOperand(setCondition);
        setCondition.setItemIdentifier(businessSet.getBusinessSet().getSubjectBusinessObject().getIdentifier());
        setCondition.setBusinessSetAliasIdentifier(businessSet.getIdentifier());
        setCondition.setItemName(businessSet.getName());
        setCondition.setComparisonOperator(ComparisonOperator.IN_LIST);
        JSONObject jsSetOperand = jsSet.getJSONObject(SET_OPERAND);
        String jsSetOperator = null;
        if (jsSetOperand != null) {
            jsSetOperator = jsSetOperand.getString("setOperator");
        }
        String setOperator = jsSetOperator != null ? jsSetOperator : SetOperator.MEMBERS_AT.getLiteral();
        String comparisonOperator = null;
        if (jsSetOperand != null) {
            comparisonOperator = jsSetOperand.getString("operator");
        }
        ComparisonOperator compOp = ComparisonOperator.getByName(comparisonOperator != null ? comparisonOperator : ComparisonOperator.IN_LIST.getLiteral());
        setOperand.setSetOperator(SetOperator.getByName(setOperator));
        setOperand.setComparisonOperator(compOp);
        return setCondition;
    }

    /**
     * Index 0 is the first set operand and index 1 the second, as buildJsSetOperand writes them.
     */
    private JSONObject getSetOperand(JSONObject set, int index) throws JSONException {
        return set.getJSONArray("operands").getJSONObject(index);
    }

    /**
     * Reads a date list. A non-zero "epoch" is used as is; otherwise "text" is parsed with the
     * locale and skipped when parsing fails, so the result can be shorter than the array. A
     * missing key throws a JSONException.
     */
    private List<Date> safeList(JSONObject jOperand, String key) throws JSONException {
        List<Date> result = new ArrayList<Date>();
        JSONArray dateArray = jOperand.getJSONArray(key);
        for (int i = 0; i < dateArray.length(); i++) {
            JSONObject jsDate = dateArray.getJSONObject(i);
            long epoch = jsDate.optLong("epoch", 0);
            if (epoch != 0) {
                Date date = new Date();
                date.setTime(epoch);
                result.add(date);
            } else {
                try {
                    result.add(getLocaleFormattings().parseDate(jsDate.getString("text")));
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Releases the data source cache when the helper is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        if (this._dsList != null) {
            this._dsList.clear();
        }
        this._dsList = null;
        super.finalize();
    }
}
