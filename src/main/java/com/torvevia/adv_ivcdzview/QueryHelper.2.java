package com.torvevia.adv_ivcdzview;

import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.cdp.customdatasource.CDPResultObject;
import com.sap.sl.common.CommonFactory;
import com.sap.sl.common.Field;
import com.sap.sl.datasource.Attribute;
import com.sap.sl.datasource.BusinessLayerItem;
import com.sap.sl.datasource.BusinessObject;
import com.sap.sl.datasource.BusinessSet;
import com.sap.sl.datasource.BusinessSetAlias;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasource.DataSourceElement;
import com.sap.sl.datasource.DataType;
import com.sap.sl.datasource.Hierarchy;
import com.sap.sl.datasource.Measure;
import com.sap.sl.datasource.Period;
import com.sap.sl.datasource.SetType;
import com.sap.sl.datasource.TreeNode;
import com.sap.sl.datasource.impl.FolderNodeImpl;
import com.sap.sl.datasource.impl.ItemNodeImpl;
import com.sap.sl.datasource.impl.PerspectiveImpl;
import com.sap.sl.datasourceinfo.DataSourceType;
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
import com.sap.webi.client.toolkit.util.LocaleFormattings;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;
import org.eclipse.emf.ecore.EObject;

public class QueryHelper {
	/**
	 * Selects the compressed output of the item properties instead of the legacy one.
	 */
	private static boolean IS_OPTIM = true; // check to optimise data processing
	
	private static Vector<CDPResultObject> vLinkedDim = new Vector<CDPResultObject>();
	
	public void getDataTypeAndOtherInfo(BusinessLayerItem node, JSONObject objProperty) throws JSONException
	{
		if (IS_OPTIM)
			getDataTypeAndOtherInfoOptim(node, objProperty);
		else 
			getDataTypeAndOtherInfoLegacy(node, objProperty);
	}
	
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
			JSONObject objSien = new JSONObject();
			BusinessSet sienItem = ((BusinessSetAlias)node).getBusinessSet();
			String setType = null;
			
			switch (sienItem.getSetType())
			{
			case STATIC:
				setType = SetType.STATIC.getLiteral();
				break;
			case CALENDAR:
				setType = SetType.CALENDAR.getLiteral();
				List<Period> listPeriod = sienItem.getCalendar().getPeriods();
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
					objSien.put("periods", jsArrPeriod);
				}
				break;
			}
			if (setType != null) //if not, then perhaps that's new type, so do not send the data as maybe code is not responding to that type
			{
				objSien.put("setType", setType);
			}
			
			objProperty.put("forResult", false);
			objProperty.put("forFilter", true);
			objProperty.put("dataType", 2);
			objProperty.put("set", objSien);
		}
	}
	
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
			JSONObject objSien = new JSONObject();
			BusinessSet sienItem = ((BusinessSetAlias)node).getBusinessSet();

			String setType = null;
			
			switch (sienItem.getSetType())
			{
			case STATIC:
				setType = SetType.STATIC.getLiteral();
				break;
			case CALENDAR:
				setType = SetType.CALENDAR.getLiteral();
				List<Period> listPeriod = sienItem.getCalendar().getPeriods();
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
					objSien.put("periods", jsArrPeriod);
				}
				break;
			}
			if (setType != null) //if not, then perhaps that's new type, so do not send the data as maybe code is not responding to that type
			{
				objSien.put("setType", setType);
			}
			
			compressVal.set(USERDATA_BOOL_PARAM.FORRESULT.getValue(), false);
			compressVal.set(USERDATA_BOOL_PARAM.FORFILTER.getValue(), true);
			objProperty.put(String.valueOf(USERDATA_PARAM.DATATYPE.getValue()), 2);
			objProperty.put("set", objSien);
		}
		
		// Set Boolean Param as a compressed value
		objProperty.put(USERDATA_BOOL_PARAM.getMSGName(), compressVal.toString());

	}
	
	
	private void addPeriodDate(JSONObject jsonObj, String label, long value)
	{
		if (value == 0)
		{
			return;
		}
		
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(value);
		try {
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

	public static void getObjDescription(BusinessLayerItem BItem, JSONObject objProperty) throws JSONException
	{
		if (BItem instanceof BusinessObject) 
		{
			objProperty.put("description", ((BusinessObject)BItem).getDescription());
		}
	}

	public static String getObjDescription(BusinessLayerItem BItem) throws JSONException
	{
		if (BItem instanceof BusinessObject) 
		{
			return ((BusinessObject)BItem).getDescription();
		}

		return "";
	}


	public static void getObjDescription(BusinessLayerItem BItem, JSONObject objProperty,TreeNode BTree) throws JSONException{
		String description = BItem.getDescription();

		if (description == null || description.isEmpty())
		{
			description = getBusinessItemDescription(BTree);
		}

		objProperty.put("description", (description != null)? description : "" );

	}

	public static String getObjDescription(BusinessLayerItem BItem,TreeNode BTree) throws JSONException{
		String description = BItem.getDescription();

		if (description == null || description.isEmpty())
		{
			description = getBusinessItemDescription(BTree);
		}

		return (description != null)? description : "";
	}
	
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

	public static String getBusinessItemPath(TreeNode node) 
	{	
		List<String> pathList = new ArrayList<String>();
		getBusinessItemPath(pathList, node);
		Collections.reverse(pathList);
		return createBusinessItemPath( pathList.toArray(new String[pathList.size()]));
	}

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

	public static void getObjLinkedType(DataSource dataSource, BusinessLayerItem BItem, JSONObject objProperty) throws JSONException {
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
						break;
					}
				}

				objProperty.put("associated", (linkedDim!=null)? linkedDim.getId() : "err" );
			}
		}
	}
	 
    

	public static boolean isBlob(BusinessLayerItem BItem) throws JSONException
	{
		if (BItem instanceof BusinessObject)
		{
            BusinessObject BObj = (BusinessObject) BItem;
            return (DataType.BLOB == BObj.getDataType()); 
        }
		return false;
	}

    public static void getDataType(BusinessLayerItem BItem, JSONObject objProperty) throws JSONException
    {
        if (BItem instanceof BusinessObject)
        {
            BusinessObject BObj = (BusinessObject) BItem;
            objProperty.put("dataType", getDataTypeFromBODataType(getDataType(BObj))); 
        }
    }

	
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

	
    public static void setMemberSetExpression (List<com.sap.sl.queryspec.SetExpression> SetExpressionList ,JSONObject memObj) throws JSONException
    {
    	
    	int querySetType = memObj.getInt("querySetType");
    	String name = memObj.getString("name");
        
    	int distance = -1;
    	String uuid = null;
    	String hierarchyUUID = null;
    	int hierarchyLevel = 0;
    	JSONArray path = null;
    	
        if (querySetType == 17 || querySetType == 18 || querySetType == 12 || querySetType == 13 || querySetType == 14 || querySetType == 15)
    	{
    		distance = memObj.getInt("distance");
    	}
    	
        if (querySetType != 16 && querySetType != 17 && querySetType != 18)
        {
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
				hierarchyLevel = path.length() - 1;	
			}
    	}
	    
    	SetExpression mem = null;
    	
    	switch (querySetType) {

    		case 0:
    		case 1:
	    		{
	    			mem = SetExpressionFactory.createMember(hierarchyUUID, uuid, name);
	    		}
	    		break;
    		case 2:
    		case 3:
    		    {
    		    	mem = SetExpressionFactory.createChildren(hierarchyUUID, uuid, name, hierarchyLevel);
    		    }
    			break;
    		case 4:
    		case 5:
    			{
	    			mem = SetExpressionFactory.createAllDescendants(hierarchyUUID, uuid, name, hierarchyLevel);
    			}	
    			break;
    		case 6:
    		case 7:
    			{
    				mem = SetExpressionFactory.createParent(hierarchyUUID, uuid, name, hierarchyLevel);
    			}
    			break;
    		case 8:
    		case 9:
    			{
    				mem = SetExpressionFactory.createAscendants(hierarchyUUID, uuid, name, -1 , hierarchyLevel);
    			}
    			break;
    		case 10:
    		case 11:
    			{
    				mem = SetExpressionFactory.createSiblings(hierarchyUUID, uuid, name, hierarchyLevel);
    			}
    			break;
    		case 12: //levels descendants
    		case 13: 
                	mem = SetExpressionFactory.createDescendantsByLevel(hierarchyUUID, uuid, name, distance,hierarchyLevel);
    			break;
    		case 14: //descendants by distance
    		case 15:
    				
    				mem = SetExpressionFactory.createDescendantsByDistance(hierarchyUUID, uuid, name, distance,hierarchyLevel);
    			
    			break;
    
    		case 16:
    			{
    				mem = SetExpressionFactory.createHierarchyMembers();
    				((MemberSetExpression) mem).setMemberCaption(name);
    			}
    			break;
    		case 17:
    			{
    				mem = SetExpressionFactory.createHierarchyMembersByLevel(distance);
    				((MemberSetExpression) mem).setMemberCaption(name);
    			}
    			break;
    		case 18:
    			{
    				mem = SetExpressionFactory.createHierarchyMembersByDistance(distance);
    				((MemberSetExpression) mem).setMemberCaption(name);
    			}
    			break;
    	}
    	
    	if (mem != null){
    		
    		//set the "in path" members
            if (path != null && querySetType != 16 && querySetType != 17 && querySetType != 18)
            {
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
    		if (querySetType == 1   ||
    			querySetType == 3   ||
    			querySetType == 5   ||
    			querySetType == 7   ||
    			querySetType == 9   ||
    			querySetType == 11  ||
    			querySetType == 15  ||
    			querySetType == 13)
    		{
    			((SetExpression)mem).setExcluded(true);
    		}
    		SetExpressionList.add(mem);
    	}
    	
    }

    /* Create a BOE LevelSet SetExpression */
    public static void setLevelSetExpression(List<com.sap.sl.queryspec.SetExpression> SetExpressionList ,JSONObject memObj) throws JSONException
    {
    	int querySetType = memObj.getInt("querySetType");
	    String uuid =  memObj.getString("key");
	    
	    LevelSetExpression mem = null;

    	switch (querySetType)
    	{
    		case 19:
    		case 20:
    			{
    				mem = SetExpressionFactory.createLevelMembers(uuid);
    			}
        }
    	
    	if (querySetType == 20 && mem != null){
    		mem.setExcluded(true);
    	}
    	
    	if (mem != null)
    		SetExpressionList.add(mem);
    }
    
    /* Create a BOE NamedSet SetExpression */
    public static void setNamedSetExpression(List<com.sap.sl.queryspec.SetExpression> SetExpressionList ,JSONObject memObj) throws JSONException
    {
    	int querySetType = memObj.getInt("querySetType");
    	String name = memObj.getString("name");
	    String uuid =  memObj.getString("key");
	    
	    SetExpression mem = null;

    	switch (querySetType) {
    	    case 21 : 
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
    	int querySetType = memObj.getInt("querySetType");
    	String name = memObj.getString("name");
	    String uuid = memObj.getString("key");
	    
	    SetExpression mem = null;
	    switch (querySetType) {
	    case 22: 
	    	mem = SetExpressionFactory.createCalculatedMember(uuid);
	    }
	    
	    if (mem != null)
	    		SetExpressionList.add(mem);
    }
    	 
    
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
				boolean isBICSAuthored = ds.getHeader().getDataSourceInfo().getDataSourceSubType().equals("BICS_AUTHORED_UNIVERSE");
				boolean isBICSConfigured = (ds.getHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.DIRECT_ACCESS) ? true : false;
				// relative depth applies to BICS authored universes, and to direct access ones when a max depth is given
				if (isBICSAuthored)
				{
					DataSourceElement dsli = ds.getDataSourceElement(Uuid);
					if (dsli instanceof Hierarchy && ((Hierarchy) dsli).isAllowsMemberSelectionCompletion())
					{
						resultMS = MemberSelectionFactory.createMemberSelectionWithRelativeDepth(Uuid, ((Hierarchy) dsli).getMaxDepth());
					}
				}
				if (!isBICSAuthored && isBICSConfigured)
				{
					DataSourceElement dsli = ds.getDataSourceElement(Uuid);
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
	
	public static Field createFieldOnDataType(String data, int type, LocaleFormattings localeFormattings) throws Exception
	{
		Field field = CommonFactory.eINSTANCE.createField();
		
		if ((type == 0) || (type == 3) || (type == 6) || (type == 14))
		{
			try		
			{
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
	
	public Field createFieldOnDataType(String data, int type) throws Exception
	{
		return createFieldOnDataType(data, type, this.getLocaleFormattings());
	}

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

}
