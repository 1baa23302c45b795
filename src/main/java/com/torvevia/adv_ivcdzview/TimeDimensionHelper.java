package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.context.IContext;
import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.common.CommonFactory;
import com.sap.sl.common.Property;
import com.sap.sl.common.PropertyBag;
import com.sap.sl.dictionary.AttributeExpression;
import com.sap.sl.dictionary.DictionaryExpression;
import com.sap.sl.dictionary.DictionaryFactory;
import com.sap.sl.dictionary.TimeAttributeExpression;
import com.sap.sl.dictionary.TimeDimensionModel;
import com.sap.sl.dictionary.TimeDimensionModelProperties;
import com.sap.sl.dictionary.TimeDimensionModelSpecification;
import com.sap.sl.dictionary.TimeLevel;
import com.sap.sl.dictionary.TimeProperties;
import com.sap.sl.dictionary.impl.TimeAttributeExpressionImpl;
import com.sap.sl.dictionary.impl.TimeDimensionModelImpl;
import com.sap.sl.dictionary.service.DictionaryService;
import com.sap.sl.dictionary.util.DictionaryExpressionHelper;
import com.sap.sl.workspace.Workspace;
import com.sap.webi.client.toolkit.services.DSLServicesHelper;
import com.sap.webi.client.toolkit.services.ServicesHelper;
import com.sap.webi.client.toolkit.util.LocaleFormattings;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * 
 * Time Dimension Helper
 * 
 */
public class TimeDimensionHelper
{
	/**
	 * Creates the new time dimension associate to a dictionary
	 * 
	 * @param clientContext The context to get the workspace and dictionary
	 *            services
	 * @param documentInstance The document to get the workspace
	 * @param dictName The dimension summary, which the time dimension is be
	 *            created for
	 * @param timeDimension A JSON object that contains properties of the time
	 *            dimension
	 * @return True if result dictionary expression is time expression
	 * @throws IOException
	 */
	public static boolean createTimeDimension(IContext clientContext, IDocumentInstance documentInstance, String dictName, JSONObject timeDimension, DHTMLLogger clientLogger) throws IOException, ParseException, JSONException
	{	
		// All JSON keys except timeDimDesc are required. A missing key throws JSONException while
		// the spec is being built, before anything is added to the workspace.
		clientLogger.info("createTimeDimension");
		
		/* get a instance of the dictionary service */
		DictionaryService dicService = DSLServicesHelper.getDictionaryService(clientContext);
		
		/* get a instance of the workspace */
		Workspace ws = DSLServicesHelper.getWorkspace(clientContext, documentInstance);

		/* retrieve the Dictionary from the Workspace and get the DictionaryExpression embedded in it */
		DictionaryExpression expression = dicService.getDictionary(ws).getDictionaryExpressionByID(dictName);
		
		/* creates the list of time dimensions models */
		List<TimeDimensionModelSpecification> tmlSpecs = createTimeDimensionModelSpecificationList(timeDimension);
	
		/* add the new time model passing the models specification list */
		dicService.addTimeModels(ws, expression, tmlSpecs);
	
		// Read after the models are added, so the flag reflects the expression as changed.
		return expression.isTime();
	}

    /**
     * updates the time dimension selected
     * 
     * @param clientContext The context to get the workspace and dictionary
     *            services
     * @param documentInstance The document to get the workspace
     * @param dictName The dimension summary from this get the time dimension for
     *            the update
     * @param timeDimension A JSON object with the new properties
     * @return True if result dictionary expression is time expression
     * @throws IOException
     */
    public static boolean updateTimeDimension(IContext clientContext,
    		IDocumentInstance documentInstance, String dictName,
    		String timeModelId, JSONObject timeDimension, DHTMLLogger clientLogger)
    		throws IOException, ParseException, JSONException
    {
    	clientLogger.info("updateTimeDimension");
    	
        /* get a instance of the dictionary service */
        DictionaryService dicService = DSLServicesHelper
                .getDictionaryService(clientContext);

        /* get a instance of the workspace */
        Workspace ws = DSLServicesHelper
                .getWorkspace(clientContext, documentInstance);

        /* retrieve the Dictionary from the Workspace and get the DictionaryExpression embedded in it */
        DictionaryExpression expression = dicService.getDictionary(ws).getDictionaryExpressionByID(dictName);

        /* get the time model for updating properties */
        TimeDimensionModel model = null;   
        Iterator it = expression.getTimeProperties().getTimeDimensionModels().iterator();
        
        while (it.hasNext()) 
        {
			model = (TimeDimensionModel) it.next();
			if(model.getID().equals(timeModelId))
			{
				// Only the first model whose ID matches is updated, in place; the break stops the
				// scan there.
				updateTimeModel(model, timeDimension);
				break;
			}
		}

        /* creates a list with the time dimension model */
        List<TimeDimensionModelSpecification> timeModels = new ArrayList<TimeDimensionModelSpecification>();
        // The spec is built from the model after its in-place update, so updateTimeModels receives
        // the new values.
        timeModels.add(DictionaryExpressionHelper.getTimeDimensionModelSpecification(model));

        /* update the time model passing the time dimension model specification list */
        dicService.updateTimeModels(ws, expression, timeModels);

        /* update the workspace status (dirty) */
        ServicesHelper.getReportElementHelperService().synchronizeWorkspaceStatus(clientContext, documentInstance);
        
        return expression.isTime();
    }
    
    /**
     * deletes a time dimension associated to a dictionary 
     *
     * @param clientContext The context to get the workspace and dictionary services
     * @param documentInstance The document to get the workspace 
     * @param dictName The dictionary name containing the time dimension to remove
     * @return True if result dictionary expression is time expression
     * @throws IOException
     */
    public static boolean removeTimeDimension(IContext clientContext,
			IDocumentInstance documentInstance, String dictName,
			String timeModelId, DHTMLLogger clientLogger)
			throws IOException, ParseException, JSONException
	{
    	clientLogger.info("removeTimeDimension");
    	
        /* get a instance of the dictionary service */
        DictionaryService dicService = DSLServicesHelper
                .getDictionaryService(clientContext);

        /* get a instance of the workspace */
        Workspace ws = DSLServicesHelper
                .getWorkspace(clientContext, documentInstance);

        /* retrieve the Dictionary from the Dictionary Service and get the DictionaryExpression embedded in it */
        DictionaryExpression expression = dicService.getDictionary(ws).getDictionaryExpressionByID(dictName);

        /* get the time model to remove */
        TimeDimensionModelSpecification timeModelSpec = null;
        
        List<TimeDimensionModel> timeModels = expression.getTimeProperties().getTimeDimensionModels();
        for(TimeDimensionModel model :  timeModels)
        {
        	if(model.getID().equals(timeModelId))
        	{
        		// Only the first model with a matching ID is removed.
        		timeModelSpec = DictionaryExpressionHelper.getTimeDimensionModelSpecification(model);
                break;
        	}
        }
        
        /* remove a time model passing the dimension models specification list */
        if(timeModelSpec != null)
        {
        	// Reached only when an ID matched. Otherwise nothing is deleted, but the workspace
        	// status is still synchronized and isTime() is still returned.
        	List<TimeDimensionModelSpecification> tmModelSpecificationList = new ArrayList<TimeDimensionModelSpecification>();
            tmModelSpecificationList.add(timeModelSpec);
            dicService.deleteTimeModels(ws, expression, tmModelSpecificationList);
        }
        
        /* update the workspace status (dirty) */
        ServicesHelper.getReportElementHelperService().synchronizeWorkspaceStatus(clientContext, documentInstance);
        
        return expression.isTime();
    }
    
    /**
     * private function that updates the model properties
     * 
     * @param model A Time Dimension Model containing the old properties
     * @param timeDimension A JSON object containing the new properties
     * @throws JSONException
     */
    private static void updateTimeModel(TimeDimensionModel model, JSONObject timeDimension) throws JSONException
    {
        // startDate and endDate must be present even when hasRangeDate is false, because getString
        // throws JSONException on a missing key. Only timeDimDesc falls back to an empty string.
        String dimensionName = timeDimension.getString("timeDimName");
        String timeDimDesc = timeDimension.optString("timeDimDesc","");
        boolean additionalAtt = timeDimension.getBoolean("additionalAtt");
        boolean hasRangeDate = timeDimension.getBoolean("hasRangeDate");
        String startDate = timeDimension.getString("startDate");
        String endDate = timeDimension.getString("endDate");
        String yearStart = timeDimension.getString("yearStart");
        String dayStart = timeDimension.getString("dayStart");
        JSONArray levels = timeDimension.getJSONArray("levels");
        
        /* update view properties */
        model.setID(model.getID());
        model.setName(dimensionName);
        model.setDescription(timeDimDesc);
        model.setDisplayAdditionalAttributes(additionalAtt);
        
        /* create properties bag */
        PropertyBag pb = CommonFactory.eINSTANCE.createPropertyBag();
        
        // update date and time selection properties
        pb.setPropertyValue(TimeDimensionModelProperties.FIRST_DAY_OF_WEEK.getLiteral(), dayStart);
        pb.setPropertyValue(TimeDimensionModelProperties.FIRST_MONTH_OF_YEAR.getLiteral(), yearStart);
        
        if (hasRangeDate)
        {
        	// An empty date string leaves that bound unset, so a range can have only a start or
        	// only an end.
        	if(!startDate.equalsIgnoreCase(""))
        	    pb.setPropertyValue(TimeDimensionModelProperties.START_DATE.getLiteral(),startDate);
        	    
        	if(!endDate.equalsIgnoreCase(""))
        	    pb.setPropertyValue(TimeDimensionModelProperties.END_DATE.getLiteral(),endDate);
        }

        // The new bag replaces the old one as a whole. A date bound not sent in this request is
        // dropped from the model.
        model.setPropertyBag(pb);
        
        /* Parser the property values */
        Map <TimeLevel, String> attributes = new TreeMap<TimeLevel, String>();
        
        // Each entry's sKey is compared with every TimeLevel value, and an entry that matches none
        // is skipped. sKey must be a JSON string, since a number never equals the String returned
        // by getValue().
        for(int j=0; j < levels.length(); j++)
    	{
    		JSONObject levelObj = levels.getJSONObject(j);
    		List<TimeLevel> timeLevels = TimeLevel.VALUES;
    		
    		for(TimeLevel timeLevel : timeLevels)
    		{
    			String levelNo = timeLevel.getValue();
    			if(levelObj.get("sKey").equals(levelNo))
    			{
    				// A repeated level keeps the last sValue. The TreeMap orders attributes by
    				// TimeLevel's natural order, not by their order in levels.
    				attributes.put(timeLevel, levelObj.get("sValue").toString());
    				break;
    			}
    		}
    	}
        
        /* update time level list */
        TimeAttributeExpressionImpl timeAttributeImpl = null;
        // The model's own internal list is cleared and rebuilt, so any level missing from levels
        // is removed. The cast requires the model to be a TimeDimensionModelImpl.
        List<TimeAttributeExpression> timeAttributes = ((TimeDimensionModelImpl)model).getInternalAttributes();
        timeAttributes.clear();
        
        for (Map.Entry<TimeLevel, String> entry : attributes.entrySet())
		{
			TimeLevel key = entry.getKey();
			String value = entry.getValue();
			
			timeAttributeImpl = (TimeAttributeExpressionImpl) DictionaryFactory.eINSTANCE.createTimeAttributeExpression();
			timeAttributeImpl.setTimeLevel(key);
			timeAttributeImpl.setName(value);
			
			timeAttributes.add(timeAttributeImpl);
		}
    }
    
    /**
     * private function that create the time dimension model
     * 
     * @param timeDimension The time dimension properties, in json format
     * @return The time dimension model specification
     * @throws JSONException
     */
    private static List<TimeDimensionModelSpecification> createTimeDimensionModelSpecificationList(JSONObject timeDimension) throws JSONException
    {
    	// Same required keys and defaults as updateTimeModel; a missing key throws JSONException.
    	String dimensionName = timeDimension.getString("timeDimName");
        String timeDimDesc = timeDimension.optString("timeDimDesc","");
        boolean additionalAtt = timeDimension.getBoolean("additionalAtt");
        boolean hasRangeDate = timeDimension.getBoolean("hasRangeDate");
        String startDate = timeDimension.getString("startDate");
        String endDate = timeDimension.getString("endDate");
        String yearStart = timeDimension.getString("yearStart");
        String dayStart = timeDimension.getString("dayStart");
        JSONArray levels = timeDimension.getJSONArray("levels");
    	
        List<TimeDimensionModelSpecification> tmSpecificationList = new ArrayList<TimeDimensionModelSpecification>();

        /* instantiate time dimension model specification */
        TimeDimensionModelSpecification timeModelSpec = DictionaryFactory.eINSTANCE.createTimeDimensionModelSpecification();
        timeModelSpec.setName(dimensionName);
        timeModelSpec.setDisplayAdditionalAttributes(additionalAtt); // to show additional attributes, this must be set to true

        timeModelSpec.setDescription(timeDimDesc);
        
        /* set properties bag */
        PropertyBag pb = CommonFactory.eINSTANCE.createPropertyBag();
        
        // update date and time selection properties
        pb.setPropertyValue(TimeDimensionModelProperties.FIRST_DAY_OF_WEEK.getLiteral(), dayStart);
        pb.setPropertyValue(TimeDimensionModelProperties.FIRST_MONTH_OF_YEAR.getLiteral(), yearStart);
        
        if (hasRangeDate)
        {
        	if(!startDate.equalsIgnoreCase(""))
        	    pb.setPropertyValue(TimeDimensionModelProperties.START_DATE.getLiteral(),startDate);
        	    
        	if(!endDate.equalsIgnoreCase(""))
        	    pb.setPropertyValue(TimeDimensionModelProperties.END_DATE.getLiteral(),endDate);
        }

        timeModelSpec.setPropertyBag(pb);
        // The spec is put in the list before its attributes are filled. The list holds the same
        // object, so the attributes added below still reach the caller.
        tmSpecificationList.add(timeModelSpec);
        
        /* Parser the property values */
        Map <TimeLevel, String> attributes = new TreeMap<TimeLevel, String>();
        
        for(int j=0; j < levels.length(); j++)
    	{
    		JSONObject levelObj = levels.getJSONObject(j);
    		List<TimeLevel> timeLevels = TimeLevel.VALUES;
    		
    		for(TimeLevel timeLevel : timeLevels)
    		{
    			String levelNo = timeLevel.getValue();
    			if(levelObj.get("sKey").equals(levelNo))
    			{
    				attributes.put(timeLevel, levelObj.get("sValue").toString());
    				break;
    			}
    		}
    	}
        
        /* creating the time level attributes */
        TimeAttributeExpressionImpl timeAttributeImpl = null;
        
        // Casts the spec to the model implementation to reach its internal attribute list. This
        // requires the factory to return a TimeDimensionModelImpl.
        List<TimeAttributeExpression> timeAttributes = ((TimeDimensionModelImpl)timeModelSpec).getInternalAttributes();
        
        for (Map.Entry<TimeLevel, String> entry : attributes.entrySet())
		{
			TimeLevel key = entry.getKey();
			String value = entry.getValue();
			
			timeAttributeImpl = (TimeAttributeExpressionImpl) DictionaryFactory.eINSTANCE.createTimeAttributeExpression();
			timeAttributeImpl.setTimeLevel(key);
			timeAttributeImpl.setName(value);
			
			timeAttributes.add(timeAttributeImpl);
		}
  
        return tmSpecificationList;
    }
    
    /**
     * fetches the properties of a time dimension 
     * 
     * @param clientContext The context to get the workspace and dictionary services
     * @param documentInstance The document to get the workspace 
     * @param dictName The dictionary name containing the time dimension
     * @param timeModelId The time model ID to identify the time dimension to analyze
     * @param clientLocale The client locale to format properly date values
     * @return JSONArray Object with the time dimension properties
     * @throws Exception
     */
    public static JSONArray getTimeDimensionProperties(IContext clientContext, IDocumentInstance documentInstance, String dictName, String timeModelId, Locale clientLocale, DHTMLLogger clientLogger) throws Exception
    {
    	// A null client locale falls back to the JVM default locale for formatting the dates.
    	clientLogger.info("getTimeDimensionProperties");
        /* get a instance of the dictionary service */
        DictionaryService dicService = DSLServicesHelper.getDictionaryService(clientContext);
        
        /* get a instance of the workspace */
        Workspace ws = DSLServicesHelper.getWorkspace(clientContext, documentInstance);

        /* retrieve the Dictionary from the Workspace and get the DictionaryExpression embedded in it */
        DictionaryExpression expression = dicService.getDictionary(ws).getDictionaryExpressionByID(dictName);
        
        /* initializing time properties */
    	LocaleFormattings localeFormat = null;
    	
    	/* format dates to the client locale */
    	if(clientLocale != null)
    	    localeFormat = new LocaleFormattings(clientLocale);
    	else 
    		localeFormat = new LocaleFormattings(Locale.getDefault());
    	
        return getTimeDimensionProperties(expression, timeModelId, localeFormat);
    }
    
    /**
     * fetches the time dimension of a dimension with the given model ID,
     * parser properties and push them into a json object 
     * 
     * @param dimension The dictionary containing the time dimensions to parser
     * @param timeModelId The ID of the time model whose properties are fetched
     * @param localeFormat The locale format used to parse and display properly dates
     * @return The matching time dimensions embedded in the dictionary, it includes the parser values in JSONObjects
     * @throws Exception
     */
    public static JSONArray getTimeDimensionProperties(DictionaryExpression dimension, String timeModelId, LocaleFormattings localeFormat) throws Exception
    {
    	// Returns an empty array when the dimension has no time properties or no models. Otherwise
    	// it holds one object per model whose ID equals timeModelId.
    	TimeProperties timeProperties = dimension.getTimeProperties();

    	JSONArray jsonTimeModels = new JSONArray();
    	
    	if(timeProperties != null)
    	{
	    	List<TimeDimensionModel> timeDimensionModels = timeProperties.getTimeDimensionModels();
	
	    	if (timeDimensionModels.isEmpty())
	    		return jsonTimeModels;
	
	    	for (TimeDimensionModel model : timeDimensionModels)
	    	{	   
	    		if(!model.getID().equals(timeModelId) )
	    			continue;
	    		   		
	    		boolean isDisplayAdditionalAttributes = model.isDisplayAdditionalAttributes();
	    		
		    	/* start parser properties */
		        JSONObject json = new JSONObject();
		        json.put("id", model.getID());
		        json.put("parentId", dimension.getID());
		        json.put("parentName", dimension.getName());
		        json.put("name", model.getName());
		        json.put("calendarId", model.getID());
		        json.put("calendarName", model.getName());
		        json.put("calendarDesc", model.getDescription());
		        json.put("dataType", ViewerTools.getWomDataEnum(dimension.getType()));
		        json.put("isCalendarDisplayAtt",isDisplayAdditionalAttributes);
		        json.put("isCalendar",true);
		        
		        /* parser time levels attributes */
		        List<TimeAttributeExpression> timeLevelAttributes = model.getAttributes();
		        JSONArray attCalendarArray = new JSONArray();
			
		        for (TimeAttributeExpression timeLevelAttribute : timeLevelAttributes)
		        {
		        	JSONObject attCalendarObjId = new JSONObject();
			    	
		        	/* check if is a standard time level */
		        	boolean isStandardTimLev = timeLevelAttribute.isSetTimeLevel();
		        	// isDisplayAddAtt is written for every attribute, but the other fields only
		        	// for standard time levels. A non-standard attribute therefore yields an
		        	// object with just this key.
		        	attCalendarObjId.put("isDisplayAddAtt", timeLevelAttribute.isDisplayAttribute());
		        	
		        	if(isStandardTimLev)
		        	{
		        	    TimeLevel timeLevel = timeLevelAttribute.getTimeLevel();
		        	    
			        	attCalendarObjId.put("isTimeLevel", true);
			        	attCalendarObjId.put("value", timeLevel.getValue());
			        	attCalendarObjId.put("name", timeLevelAttribute.getName());
			        	attCalendarObjId.put("qualification", ViewerTools.getWomKindEnum(timeLevelAttribute.getQualification()));
		
			            /* Get Business Type */
					    attCalendarObjId.put("type", timeLevelAttribute.getType());
				        attCalendarObjId.put("dataType", ViewerTools.getWomDataEnum(timeLevelAttribute.getType()));
				        
			        	attCalendarObjId.put("id", timeLevelAttribute.getID());
			        	attCalendarObjId.put("desc", timeLevelAttribute.getDescription());
			        	attCalendarObjId.put("kind", ViewerTools.getWomKindEnum(timeLevelAttribute.getQualification()));
			            
			            /* check if show additional attributes */
					    JSONArray attCalendarArray2 = new JSONArray();
			        	List<AttributeExpression> attribs = timeLevelAttribute.getAttributes();
	
			        	// Additional attributes are listed only when the model displays them and
			        	// the attribute has at least one. Otherwise no children key is written for
			        	// this level.
			        	if(isDisplayAdditionalAttributes && attribs != null && attribs.size() > 0)
			            {
			        		/* parsing additional properties */
				 			for (AttributeExpression attrib : attribs)  
				 			{
				        	    JSONObject attCalendarObjIdAtt = new JSONObject();
				        	    attCalendarObjIdAtt.put("isTimeLevelAtt", true);
				        	    attCalendarObjIdAtt.put("id", attrib.getID());
				        	    attCalendarObjIdAtt.put("name", attrib.getName());
				        	    attCalendarObjIdAtt.put("type", attrib.getType());
				        	    attCalendarObjIdAtt.put("dataType", ViewerTools.getWomDataEnum(attrib.getType()));
				        	    attCalendarObjIdAtt.put("description", attrib.getDescription());
				        	    attCalendarObjIdAtt.put("kind", ViewerTools.getWomKindEnum(attrib.getQualification()));
				        	    attCalendarArray2.put(attCalendarObjIdAtt);
				 			}
			 			
				 			attCalendarObjId.put("children", attCalendarArray2);
			            }
		        	}
		        
		        	attCalendarArray.put(attCalendarObjId);
		        }
		        
		        json.put("children", attCalendarArray);
		
		    	PropertyBag bag = (PropertyBag) model.getPropertyBag();
		    	
		    	if (bag != null)
		    	{
		    		List<Property> properties = bag.getProperties();
		    		JSONObject jsPro = new JSONObject();
		    		// Becomes true when either bound holds a value other than -1, so one bound
		    		// alone is enough.
		    		boolean hasRangeDate = false;
		    		
		    		for (Property prop : properties)
		    		{
		    			// Property names are matched case-insensitively. Any property other than
		    			// the two bounds is copied into properties unchanged, under its own name.
		    			if(prop.getName().equalsIgnoreCase(TimeDimensionModelProperties.START_DATE.getLiteral()))
		    			{
		    				if (!prop.getValue().equals("-1"))  //-1 means not set
		    				    hasRangeDate = true;
		    				else
		    					continue;
		    				
		    				// The value is epoch milliseconds; a non-numeric value throws
		    				// NumberFormatException. For example, 86400000 gives startDateMS
		    				// 86400000 and a startDate formatted from that instant in the client
		    				// locale.
		    				long ticks = Long.parseLong(prop.getValue());
						    Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
						    date.setTimeInMillis(ticks);
						    jsPro.put("startDate", localeFormat.formatDate(date.getTime()));
						    jsPro.put("startDateMS", ticks);
		    			}
		    			else
		    				if(prop.getName().equalsIgnoreCase(TimeDimensionModelProperties.END_DATE.getLiteral()))
			    			{
		    					if (!prop.getValue().equals("-1"))  //-1 means not set
		    					    hasRangeDate = true;
		    				    else
		    					continue;
		    					
		    					long ticks = Long.parseLong(prop.getValue());
							    Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
							    date.setTimeInMillis(ticks);
							    jsPro.put("endDate", localeFormat.formatDate(date.getTime()));
							    jsPro.put("endDateMS", ticks);
			    			}
		    				else
		    				    jsPro.put(prop.getName(), prop.getValue());
		    		}
		    		
		    		// hasRangeDate and properties are written only when the model has a property
		    		// bag.
		    		json.put("hasRangeDate",hasRangeDate);
		    		json.put("properties", jsPro);
		    	}
		    	
		        /* add time model properties to final array */
		    	jsonTimeModels.put(json);
	    	}
    	}
    	
    	return jsonTimeModels;
    }	
    
    /**
     * fetches all time dimensions of a dictionary, 
     * parser properties and push them into a json object 
     * 
     * @param dimension The dictionary containing the time dimensions to parser
     * @param dpName The data provider name added to the time level attributes
     * @return All times dimensions embedded in the dictionary, it includes the parser values in JSONObjects
     * @throws JSONException
     */
    public static JSONArray getTimeDimensionProperties(DictionaryExpression dimension,  String dpName) throws JSONException
    {
    	// Unlike the ID-filtered overload, this lists every model and writes no parentName. It
    	// adds dpName and snapName to each level and additional attribute.
    	TimeProperties timeProperties = dimension.getTimeProperties();

    	JSONArray jsonTimeModels = new JSONArray();
    	
    	if(timeProperties != null)
    	{
	    	List<TimeDimensionModel> timeDimensionModels = timeProperties.getTimeDimensionModels();
	
	    	if (timeDimensionModels.isEmpty())
	    		return jsonTimeModels;
	
	    	for (TimeDimensionModel model : timeDimensionModels)
	    	{	    	
	    		boolean isDisplayAdditionalAttributes = model.isDisplayAdditionalAttributes();
	    		
		    	/* start parser properties */
		        JSONObject json = new JSONObject();
		        json.put("id", model.getID());
		        json.put("parentId", dimension.getID());
		        json.put("name", model.getName());
		        json.put("calendarId", model.getID());
		        json.put("calendarName", model.getName());
		        json.put("calendarDesc", model.getDescription());
		        json.put("dataType", ViewerTools.getWomDataEnum(dimension.getType()));
		        json.put("isCalendarDisplayAtt",isDisplayAdditionalAttributes);
		        json.put("isCalendar",true);
		        
		        /* parser time levels attributes */
		        List<TimeAttributeExpression> timeLevelAttributes = model.getAttributes();
		        JSONArray attCalendarArray = new JSONArray();
			
		        for (TimeAttributeExpression timeLevelAttribute : timeLevelAttributes)
		        {
		        	JSONObject attCalendarObjId = new JSONObject();
			    	
		        	/* check if is a standard time level */
		        	boolean isStandardTimLev = timeLevelAttribute.isSetTimeLevel();
		        	attCalendarObjId.put("isDisplayAddAtt", timeLevelAttribute.isDisplayAttribute());
		        	
		        	if(isStandardTimLev)
		        	{
		        	    TimeLevel timeLevel = timeLevelAttribute.getTimeLevel();
		        	    
			        	attCalendarObjId.put("isTimeLevel", true);
			        	attCalendarObjId.put("value", timeLevel.getValue());
			        	attCalendarObjId.put("name", timeLevelAttribute.getName());
			        	attCalendarObjId.put("qualification", ViewerTools.getWomKindEnum(timeLevelAttribute.getQualification()));
		
			            /* Get Business Type */
					    attCalendarObjId.put("type", timeLevelAttribute.getType());
				        attCalendarObjId.put("dataType", ViewerTools.getWomDataEnum(timeLevelAttribute.getType()));
				        
			        	attCalendarObjId.put("id", timeLevelAttribute.getID());
			        	attCalendarObjId.put("desc", timeLevelAttribute.getDescription());
			        	attCalendarObjId.put("kind", ViewerTools.getWomKindEnum(timeLevelAttribute.getQualification()));
			        	// A null dpName is written as an empty string, so the key is always
			        	// present.
			        	attCalendarObjId.put("dpName", dpName!=null?dpName:"");
			        	attCalendarObjId.put("snapName", timeLevelAttribute.getFormulaLanguageID().toString());
			        	
			            /* check if show additional attributes */
					    JSONArray attCalendarArray2 = new JSONArray();
			        	List<AttributeExpression> attribs = timeLevelAttribute.getAttributes();
	
			        	if(isDisplayAdditionalAttributes && attribs != null && attribs.size() > 0)
			            {
			        		/* parsing additional properties */
				 			for (AttributeExpression attrib : attribs)  
				 			{
				        	    JSONObject attCalendarObjIdAtt = new JSONObject();
				        	    attCalendarObjIdAtt.put("isTimeLevelAtt", true);
				        	    attCalendarObjIdAtt.put("id", attrib.getID());
				        	    attCalendarObjIdAtt.put("name", attrib.getName());
				        	    attCalendarObjIdAtt.put("type", attrib.getType());
				        	    attCalendarObjIdAtt.put("dataType", ViewerTools.getWomDataEnum(attrib.getType()));
				        	    attCalendarObjIdAtt.put("description", attrib.getDescription());
				        	    attCalendarObjIdAtt.put("kind", ViewerTools.getWomKindEnum(attrib.getQualification()));
				        	    attCalendarObjIdAtt.put("dpName", dpName!=null?dpName:"");
				        	    attCalendarObjIdAtt.put("snapName", attrib.getFormulaLanguageID().toString());
				        	    attCalendarArray2.put(attCalendarObjIdAtt);
				 			}
			 			
				 			attCalendarObjId.put("children", attCalendarArray2);
			            }
		        	}
		        
		        	attCalendarArray.put(attCalendarObjId);
		        }
		        
		        json.put("children", attCalendarArray);
		
		    	PropertyBag bag = (PropertyBag) model.getPropertyBag();
		    	
		    	if (bag != null)
		    	{
		    		List<Property> properties = bag.getProperties();
		    		
		    		// Properties are sent as an array of one-key objects, in bag order, with
		    		// values as stored. Date bounds are not formatted here.
		    		JSONArray jsonProperties = new JSONArray();
		    		for (Property prop : properties)
		    		{
		    			JSONObject objProperty = new JSONObject();
		    			objProperty.put(prop.getName(), prop.getValue());
		    			jsonProperties.put(objProperty);
		    		}
		    		
		    		json.put("properties", jsonProperties);
		    	}
		    	
		        /* add time model properties to final array */
		    	jsonTimeModels.put(json);
	    	}
    	}
    	
    	return jsonTimeModels;
    }	
}
