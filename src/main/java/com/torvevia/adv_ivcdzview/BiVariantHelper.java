/*
 * Stores, lists, reads, updates and deletes business variant items in a remote repository, each
 * tied to a document by a "Document Id" property holding saved prompt answers. Incoming answers
 * arrive as JSON and a PromptHelper turns them into parameter Answer objects, one per needed
 * parameter of the workspace; these are then wrapped as StoredAnswer entries keyed by parameter
 * id. Reading works the other way: each stored answer becomes a JSON object with id, data type
 * code, answer type name, data provider and values. Captions are formatted with a
 * LocaleFormattings that is created once on demand. The constructor sets the context, workspace
 * and repository service that every other call relies on.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.common.CommonFactory;
import com.sap.sl.common.Field;
import com.sap.sl.common.PropertyBag;
import com.sap.sl.parameter.Answer;
import com.sap.sl.parameter.AnswerValue;
import com.sap.sl.parameter.ComplexAnswer;
import com.sap.sl.parameter.ContextParameter;
import com.sap.sl.parameter.DataType;
import com.sap.sl.parameter.FlatValue;
import com.sap.sl.parameter.HierarchicalValue;
import com.sap.sl.parameter.Interval;
import com.sap.sl.parameter.IntervalAnswer;
import com.sap.sl.parameter.MultiValueAnswer;
import com.sap.sl.parameter.Parameter;
import com.sap.sl.parameter.ParameterFactory;
import com.sap.sl.parameter.Range;
import com.sap.sl.parameter.RangeOperator;
import com.sap.sl.parameter.SelectionType;
import com.sap.sl.parameter.SingleValueAnswer;
import com.sap.sl.parameter.SkippedAnswer;
import com.sap.sl.parameter.service.ParameterService;
import com.sap.sl.queryexecutionplan.util.ParameterAnswerFactory;
import com.sap.sl.repository.item.BusinessVariantBrowsingCriterion;
import com.sap.sl.repository.item.BusinessVariantItem;
import com.sap.sl.repository.item.RepoitemFactory;
import com.sap.sl.repository.item.StoredAnswer;
import com.sap.sl.repository.item.info.CmsItemInfo;
import com.sap.sl.repository.item.info.RepositoryItemInfo;
import com.sap.sl.repository.item.info.RepositoryItemInfoFactory;
import com.sap.sl.sdk.parameter.service.ParameterContextualService;
import com.sap.sl.sdk.repository.service.RemoteRepositoryService;
import com.sap.sl.sdk.repository.service.RepositoryContextualService;
import com.sap.sl.workspace.Workspace;
import com.sap.webi.client.toolkit.prompts.LOVHelper;
import com.sap.webi.client.toolkit.util.LocaleFormattings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.emf.common.util.EList;

public class BiVariantHelper {

    private final static DHTMLLogger _logger = DHTMLLogger.getLogger("com.torvevia.dhtml.PromptHelper");

    /**
     * Property bag keys. The document id is always written as its decimal string, so document 42
     * is stored and matched as "42".
     */
    private final static String BI_VARIANT_DOCUMENT_ID_NAME = "Document Id";
    private final static String BI_VARIANT_PARAMETER_ID_NAME = "Parameter Id";

    private final static String BI_VARIANT_HIER_FLAG = "hierarchical";

	private int _chunkSize = 0;
	/**
	 * Passed to PromptHelper; the ";" default is always replaced by the constructor argument.
	 */
	private String _valueSep = ";";

    /**
     * Looked up once in the constructor and cast to the remote type; every repository call in this
     * class goes through it.
     */
    private RemoteRepositoryService _repositoryService = null;

    private IContext _context;
    private Locale _locale;
    /**
     * Null until getLocaleFormattings first builds it.
     */
    private LocaleFormattings _lf;

    private Workspace _workspace;

    private PromptHelper _promptHelper;

    /**
     * The PromptHelper gets the same arguments, so JSON-to-answer conversion uses the same
     * separator, date-time format, locale and workspace as this helper.
     */
    public BiVariantHelper( IContext context, String vs, String dateTimeFormat, Locale locale, Workspace ws )
    {
    	_promptHelper = new PromptHelper( context, vs, dateTimeFormat, locale, ws );
    	_valueSep = vs;
        _context = context;
        _locale = locale;
    	_repositoryService = (RemoteRepositoryService) Core.getService(RepositoryContextualService.class, _context);
        this._workspace = ws;
    }
    
    /**
     * Returns one JSON object with name, description and cuid per variant of the document, or an
     * empty array when none match.
     */
    public JSONArray getBiVariantList( int iDocumentId ) throws Exception
    {
        JSONArray list = new JSONArray();
        getAllBiVariant( iDocumentId, list );
        
        return list;
    }

    /**
     * Converts the JSON answers, creates the item in the repository and returns the CUID read back
     * from the created item.
     */
    public String saveBiVariant( String name, String strDesc, JSONArray jsonAnswers, int iDocumentId )
        throws Exception
    {
        BusinessVariantItem item = null;
        String result = null;
        
        try
        {
            item = buildBiVariant( name, strDesc, iDocumentId, jsonAnswers );
            result = saveInRepository( item, iDocumentId );
        }
        catch ( Exception e )
        {
            throw e;
        }

        return result;
    }

    /**
     * Fetches the variant by CUID and returns its stored answers in the JSON form built by
     * buildAnswer.
     */
    public JSONArray getBiVariant( String strCUID, String documentCuid )
        throws Exception
    {
        BusinessVariantItem bvItem = get( strCUID );
        return getAnswers( bvItem );
    }
    
    public void updateBiVariant( String strCUID, JSONArray jsonAnswers, int iDocumentId )
        throws Exception
    {
        updateBiVariantInRepository( strCUID, jsonAnswers, iDocumentId );
    }

    public void deleteBiVariant( String strCUID, int iDocumentId )
        throws Exception
    {
        deleteBiVariantInRepository( strCUID, iDocumentId );
    }    
    
    /**
     * The browsing criterion's property bag holds only the document id, so variants are selected
     * by that property; results are appended to jsonArray in the order the repository returns
     * them.
     */
    private void getAllBiVariant( int iDocumentId, JSONArray jsonArray )
        throws JSONException
    {
        BusinessVariantBrowsingCriterion browsingCriterion =
            RepoitemFactory.eINSTANCE.createBusinessVariantBrowsingCriterion();
        PropertyBag prop = CommonFactory.eINSTANCE.createPropertyBag();
        prop.setPropertyValue( BI_VARIANT_DOCUMENT_ID_NAME, Integer.toString( iDocumentId ) );
        browsingCriterion.setPropertyBag( prop );

        List<BusinessVariantItem> businessVariants = _repositoryService.browseBusinessVariantItems( _workspace, browsingCriterion, null );

        for ( BusinessVariantItem bvi : businessVariants )
        {
            addBusinessVariantItemInList( bvi, jsonArray );
        }
    }

    /**
     * Only items whose repository info is a CmsItemInfo are added, because the CUID comes from it;
     * items with no info or another info type are skipped without error.
     */
    private static void addBusinessVariantItemInList( BusinessVariantItem businessVariantItem, JSONArray jsonArray )
        throws JSONException
    {
        RepositoryItemInfo itemInfo = businessVariantItem.getRepositoryItemInfo();
        if ( itemInfo != null )
        {
            if ( itemInfo instanceof CmsItemInfo )
            {
                CmsItemInfo cmsInfo = (CmsItemInfo) itemInfo;
                JSONObject jsonItem = new JSONObject();
                jsonItem.put( "name", businessVariantItem.getName() );
                jsonItem.put( "description", businessVariantItem.getDescription() );
                jsonItem.put( "cuid", cmsInfo.getCuid() );
    
                jsonArray.put( jsonItem );
            }
        }
    }

    /**
     * Sends a new in-memory item carrying only the CUID, the document id and the freshly converted
     * answers; name and description are not set on it.
     */
    public void updateBiVariantInRepository( String strCUID, JSONArray jsonAnswers, int iDocumentId )
        throws Exception
    {
        List<StoredAnswer> storedAnswers = null;
        
        BusinessVariantItem bvItem = RepoitemFactory.eINSTANCE.createBusinessVariantItem();
        bvItem.setRepositoryItemInfo( RepositoryItemInfoFactory.INSTANCE.createCmsItemInfo( strCUID, null ) );
        
        PropertyBag prop = CommonFactory.eINSTANCE.createPropertyBag();
        prop.setPropertyValue( BI_VARIANT_DOCUMENT_ID_NAME, Integer.toString( iDocumentId ) );
        bvItem.setPropertyBag( prop );

        storedAnswers = buildAnswers( jsonAnswers );
        bvItem.getStoredAnswers().addAll( storedAnswers );

        _repositoryService.updateBusinessVariantItem( bvItem );
    }

    /**
     * The item to delete is identified by a CmsItemInfo holding the CUID, with the document id
     * attached in the same property bag form used when saving.
     */
    public void deleteBiVariantInRepository( String strCUID, int iDocumentId )
        throws Exception
    {
        BusinessVariantItem bvItem = RepoitemFactory.eINSTANCE.createBusinessVariantItem();
        bvItem.setRepositoryItemInfo( RepositoryItemInfoFactory.INSTANCE.createCmsItemInfo( strCUID, null ) );
        
        PropertyBag prop = CommonFactory.eINSTANCE.createPropertyBag();
        prop.setPropertyValue( BI_VARIANT_DOCUMENT_ID_NAME, Integer.toString( iDocumentId ) );
        bvItem.setPropertyBag( prop );

        _repositoryService.deleteBusinessVariantItem( bvItem );
    }
    
    /**
     * Answers are converted first, so a conversion failure throws before any item is built.
     */
    private BusinessVariantItem buildBiVariant( String name, String desc, int iDocumentId, JSONArray jsonAnswers )
        throws Exception
    {
        List<StoredAnswer> storedAnswers = buildAnswers( jsonAnswers );

        BusinessVariantItem item = RepoitemFactory.eINSTANCE.createBusinessVariantItem();
        item.setName( name );
        item.setDescription( desc );
        PropertyBag prop = CommonFactory.eINSTANCE.createPropertyBag();
        prop.setPropertyValue( BI_VARIANT_DOCUMENT_ID_NAME, Integer.toString( iDocumentId ) );
        item.setPropertyBag( prop );
        item.getStoredAnswers().addAll( storedAnswers);

        return item;
    }

    /**
     * Produces at most one StoredAnswer per needed parameter. A parameter is left out when it has
     * no JSON values or when converting them adds no answer.
     */
    private List<StoredAnswer> buildAnswers( JSONArray jsonAnswers )
        throws Exception
    {
        List<StoredAnswer> storedAnswers = new ArrayList<StoredAnswer>();

        ParameterService parameterService = (ParameterService) Core.getService( ParameterContextualService.class, _context );
        List<Parameter> neededParameters = parameterService.getNeededParameters( _workspace );

        for ( Parameter parameter : neededParameters )
        {
            // Because this is a break, every parameter after the first context parameter is
            // skipped as well, whatever its type.
            if (parameter instanceof ContextParameter) {
                // stop at the context parameters since they won't be persisted into BI variants
                break;
            }
            
            // A fresh list for each parameter, so get(0) below is this parameter's first answer;
            // any further answers the PromptHelper adds for it are not stored.
            List<Answer> answers = new ArrayList<Answer>();
            JSONArray jsonAnswer = _promptHelper.getPromptValues( jsonAnswers, parameter );
            if ( jsonAnswer != null ) {
                _promptHelper.addParameterAnswers( parameter, jsonAnswer, answers );
    
                if ( !answers.isEmpty() )
                {
                    Answer parameterAnswer = answers.get( 0 );
                    StoredAnswer storedAnswer = RepoitemFactory.eINSTANCE.createStoredAnswer();
                    PropertyBag prop = CommonFactory.eINSTANCE.createPropertyBag();
                    // buildAnswer later reads this value back as the JSON "id".
                    prop.setPropertyValue( BI_VARIANT_PARAMETER_ID_NAME, parameterAnswer.getParameterId() );
                    storedAnswer.setPropertyBag( prop );
                    storedAnswer.setAnswer( parameterAnswer );
                    storedAnswers.add( storedAnswer );
                }
            }
        }

        return storedAnswers;
    }
    
    /**
     * The CUID is read from the item after the create call, so that call must leave a CmsItemInfo
     * on the item or the cast fails.
     */
    private String saveInRepository( BusinessVariantItem item, int iDocumentId ) throws Exception
    {
		_repositoryService.createBusinessVariantItem( item );
    	return ((CmsItemInfo) item.getRepositoryItemInfo()).getCuid();
    }

    private BusinessVariantItem get( String cuid ) throws Exception
    {
    	// The lookup key carries only the CUID.
    	CmsItemInfo info = RepositoryItemInfoFactory.INSTANCE.createCmsItemInfo( cuid, null );
		return _repositoryService.getBusinessVariantItem( info );
    }

    /**
     * Keeps the stored order, with one JSON object per stored answer.
     */
    private JSONArray getAnswers( BusinessVariantItem item ) throws Exception
    {
    	JSONArray result = new JSONArray();

    	List<StoredAnswer> storedAnswers = item.getStoredAnswers();
    	
		for ( int i=0; i<storedAnswers.size(); i++ ) {
    		StoredAnswer answer = storedAnswers.get( i );
    		JSONObject response = buildAnswer( answer );
    		result.put( response );
    	}

    	return result;
    }

    /**
     * Example output for a single text value: {"id":..., "dataType":2, "answerType":"Single",
     * "values":[{"caption":..., "key":...}]}. "dataproviderInfo" is added only when the answer has
     * a data provider id. "values" is added only when getValues returns entries, so a skipped
     * answer has no values key.
     */
    private JSONObject buildAnswer( StoredAnswer storedAnswer ) throws Exception
    {
    	JSONObject answerInfo = new JSONObject();
    	
    	com.sap.sl.parameter.Answer answer = storedAnswer.getAnswer();
    	
    	// This literal must stay equal to BI_VARIANT_PARAMETER_ID_NAME, the key buildAnswers
    	// writes.
    	answerInfo.put( "id", storedAnswer.getPropertyBag().getPropertyValue( "Parameter Id" ) );
    	answerInfo.put( "dataType", getIntDataType( answer.getDataType() ) );
    	answerInfo.put( "answerType", getAnswerType( answer.getSelectionType() ) );

        if ( answer.getDpId() != null )
        {
            JSONArray dpInfoArray = new JSONArray();
            JSONObject dpInfo = new JSONObject();
            dpInfo.put("id", answer.getDpId() );
            dpInfoArray.put( dpInfo );
            answerInfo.put("dataproviderInfo", dpInfoArray );
        }

        JSONArray valuesArray = getValues( answer, answer.getDataType());
        if ( valuesArray.length() > 0 ) {
	        answerInfo.put( "values", valuesArray );
        }
        
        return answerInfo;
    }
    
    /**
     * Gives the name used in the JSON "answerType"; a null or unlisted type gives an empty string.
     */
    private String getAnswerType( SelectionType selectionType )
	{
		String strSelectType = "";
		
		if ( selectionType == SelectionType.SINGLE_VALUE ) {
			strSelectType = "Single";
		}
		else if ( selectionType == SelectionType.MULTI_VALUE ) {
			strSelectType = "Multi";
		}
		else if ( selectionType == SelectionType.INTERVAL ) {
			strSelectType = "Interval";
		}
		else if ( selectionType == SelectionType.COMPLEX ) {
			strSelectType = "Complex";
		}
		else if ( selectionType == SelectionType.SKIPPED ) {
			strSelectType = "Skipped";
		}

		return strSelectType;
	}

    /**
     * Code for the JSON "dataType": date and date-time both give 0, numeric gives 1 and text gives
     * 2. Null or any other type gives -1.
     */
    private int getIntDataType( DataType dataType )
	{
		int intDataType = -1;
		if ( null != dataType )
		{
			if ( dataType == DataType.DATE || dataType == DataType.DATE_TIME )
			{
				intDataType = 0;
			}
			else if ( dataType == DataType.NUMERIC )
			{
				intDataType = 1;
			}
			else if ( dataType == DataType.TEXT )
			{
				intDataType = 2;
			}
		}

		return intDataType;
	}
    
    /**
     * Returns an empty array for a null answer and for a SkippedAnswer.
     */
    private JSONArray getValues( com.sap.sl.parameter.Answer answer, DataType dataType ) throws Exception
    {
    	JSONArray values = new JSONArray();

    	if ( null != answer )
    	{
	        if ( answer instanceof SingleValueAnswer )
	        {
	        	SingleValueAnswer singleValueAnswer = (SingleValueAnswer) answer;
	            values.put( answerInfo( singleValueAnswer.getAnswerValue(), dataType ) );
	        }
	        else if ( answer instanceof MultiValueAnswer )
	        {
	        	// Set once any value is flat; a multi answer holding only hierarchical values
	        	// skips the key check below.
	        	boolean containsFlat = false;
	        	MultiValueAnswer multiValueAnswer = (MultiValueAnswer) answer;
	        	for ( AnswerValue answerValue : multiValueAnswer.getAnswerValues() ) {
	        		values.put( answerInfo( answerValue, dataType ) );
	        		if ( !containsFlat && answerValue instanceof FlatValue )
	        		{
	        			containsFlat = true;
	        		}
	        	}
	        	// when several flat values carry the key "()", drop that key from all of them
	    		if (containsFlat) {
	    			String keyName = "()";
	    			// Counts "()" keys and stops at the second. Example: keys "()", "()", "A" set
	    			// duplicated to true, both "()" keys are then removed and "A" stays. A lone
	    			// "()" key is kept.
	    			int flag = 0;
	    			boolean duplicated = false;
	    			for (int index = 0; index < values.length(); index++) {
	    				JSONObject answerInfo = values.getJSONObject(index);
	    				if (answerInfo.has("key")) {
					    	String currKey = answerInfo.getString("key");
						    if(keyName.equals(currKey)) {
						    	flag ++;
						    	if(flag > 1) {
						    	   duplicated = true;
						    	   break;
						    	 }
						    }										
					    }					
					}
					if (duplicated)
					{
						for(int index = 0; index < values.length(); index++)
						{
						    JSONObject answerInfo = values.getJSONObject(index);
						    if(answerInfo.has("key")) {
						    	String currKey = answerInfo.getString("key");
							    if(keyName.equals(currKey))
							    {
							    	answerInfo.remove("key");
							    }
						    }
						}
					}
	    		}
	        	
	        }
	        else if ( answer instanceof IntervalAnswer )
	        {
	        	// Always two entries, the low value first and then the high value.
	        	IntervalAnswer intervalAnswer = (IntervalAnswer) answer;
	        	Interval interval = intervalAnswer.getInterval();
	            values.put( answerInfo( interval.getLowValue(), dataType ) );
	            values.put( answerInfo( interval.getHighValue(), dataType ) );
	        }
	        else if ( answer instanceof ComplexAnswer )
	        {
	        	ComplexAnswer complexAnswer = (ComplexAnswer) answer;
	        	// One object per range: the low value's caption and key, the operator literal, and
	        	// a nested "highValue" object only when the range has a high value.
	        	for ( Range range : complexAnswer.getRanges() ) {
	        		RangeOperator rangeOperator = range.getRangeOperator();
	        		JSONObject rangeInfo = answerInfo( range.getLowValue(), dataType );
	        		rangeInfo.put( "operatorId", rangeOperator.getLiteral() );

                    AnswerValue highAnswerValue = range.getHighValue();

                    if ( highAnswerValue != null )
                    {
                        JSONObject highValueInfo =  answerInfo( highAnswerValue, dataType );
                        rangeInfo.put( "highValue", highValueInfo );
                    }

                    values.put( rangeInfo );
	        	}
	        }
	        else if ( answer instanceof SkippedAnswer )
	        {
	        }
    	}
    	
    	return values;
    }

    /**
     * Builds {caption, key} for a flat value and {caption, key, level, path} for a hierarchical
     * one. Any other value type gives {caption:""}, and null gives an empty object.
     */
    private JSONObject answerInfo( AnswerValue value, DataType dataType ) throws Exception
	{
    	JSONObject jsonAnswer = new JSONObject();
		LocaleFormattings lf = getLocaleFormattings();

		// Converts the parameter data type into the datasource data type that getCaptionString
		// takes.
		com.sap.sl.datasource.DataType toType = LOVHelper.adaptaType( dataType );
		
		if ( null != value )
		{
			if ( value instanceof FlatValue )
			{
				String captionVal = lf.getCaptionString( value, toType );
				String key = getKey( value.getKeyField() );
				// With no caption field, the key is used as the caption.
				if (value.getCaptionField() == null)
				{
					captionVal = key;
				}
				jsonAnswer.put( "caption", captionVal );
				jsonAnswer.put( "key", key );
			}
			else if ( value instanceof HierarchicalValue )
			{
				String key = null;
				String hierPath= "";

				HierarchicalValue hierValue = (HierarchicalValue) value;
				EList <FlatValue> valuePath = hierValue.getValuePath();
				
				JSONArray levels = new JSONArray();
				for ( FlatValue levelVal : valuePath )
				{
					JSONObject hierLevel = new JSONObject();

					String caption = lf.getCaptionString( levelVal, toType );
					hierLevel.put( "caption", caption );

					// Each ancestor caption is followed by a backslash, and the value's own
					// caption is appended last without one. Example: path captions "World" and
					// "Europe" with caption "France" give "World\Europe\France".
					hierPath += caption + "\\";
					hierLevel.put( "key", getKey( levelVal.getKeyField() ) );

					levels.put( hierLevel );
				}
				{
					String caption = lf.getCaptionString( value, toType );
					key = getKey( value.getKeyField() );

					// An empty or null caption falls back to the key when the key is non-empty.
					if ( (caption == null || caption.length() == 0 ) && (key != null && key.length() != 0) )
					{
						caption = key;
					}

					JSONObject hierLevel = new JSONObject();

					hierLevel.put( "caption", caption );
					hierLevel.put( "key", key );

					hierPath += caption; 
				}

				if ((hierPath == null || hierPath.equals("")) && key!= null )
				{
					hierPath = key;
				}
				jsonAnswer.put( "caption", hierPath );
				jsonAnswer.put( "key", key );

				// "level" is the value's depth; "path" lists the ancestors from valuePath, each
				// with its caption and key.
				jsonAnswer.put( "level", hierValue.getLevelDepth() );
				jsonAnswer.put( "path", levels );
			}
			else
			{
				jsonAnswer.put( "caption", "" );
			}
		}

		return jsonAnswer;
	}

	/**
	 * A null field gives a null key.
	 */
	private String getKey( Field keyField )
	{
		String val = null;
		if ( null != keyField ) {
			val = keyField.getValue();
		}
		return val;
	}

	/**
	 * Created on the first call and reused afterwards; uses the constructor locale, or the JVM
	 * default locale when that was null.
	 */
	public LocaleFormattings getLocaleFormattings()
    {
        if ( null == _lf )
        {
            if (  null != _locale )
            {
                _lf = new LocaleFormattings( _locale );
            }
            else
            {
                _lf = new LocaleFormattings( Locale.getDefault() );
            }
        }
        return _lf;
    }
	
    /**
     * Builds the answers of the needed parameters from the given prompt values.
     *
     * @param params the prompt values
     */
    public List<Answer> getAnswers( JSONArray params ) throws Exception
    {
        // Walks the needed parameters the same way buildAnswers does. Every answer the
        // PromptHelper adds is kept in one flat list; none is wrapped in a StoredAnswer or cut to
        // the first per parameter.
        List<Answer> answerList = new ArrayList<Answer>();
        
        ParameterService parameterService = null;

        parameterService = (ParameterService) Core.getService( ParameterContextualService.class, _context );

        List<Parameter> neededParameters = parameterService.getNeededParameters( _workspace );

        for ( Parameter parm : neededParameters )
        {
            if (parm instanceof ContextParameter) {
                // stop at the context parameters since they won't be persisted into BI variants
                break;
            }
            JSONArray jsonValues = _promptHelper.getPromptValues( params, parm );
            if ( jsonValues != null ) {
                _promptHelper.addParameterAnswers( parm, jsonValues, answerList );
            }
        }

        return answerList;
    }

	/**
	 * Create new Answer object of given type.
	 * 
	 * @param answerType
	 * @return the new answer
	 */
	public Answer createAnswer( SelectionType answerType, JSONObject answer ) {
		Answer result = null;
		// Only the single-value case reads the JSON; the other types are returned empty and ignore
		// it. A null answerType throws NullPointerException at the switch.
		switch (answerType) {
		case SINGLE_VALUE:
			result = createSingleValueAnswer( answer );
			break;
		case MULTI_VALUE:
			result = ParameterFactory.eINSTANCE.createMultiValueAnswer();
			break;
		case INTERVAL:
			result = ParameterFactory.eINSTANCE.createIntervalAnswer();
			break;
		case COMPLEX:
			result = ParameterFactory.eINSTANCE.createComplexAnswer();
			break;
		case SKIPPED:
			result = ParameterFactory.eINSTANCE.createSkippedAnswer();
			break;

		default:
			// Reached only by a SelectionType constant not listed above.
			throw new IllegalArgumentException(answerType.getName());
		}
		return result;
	}

	/**
	 * A missing "id" sets the parameter id to "undefined". A missing "dataproviderInfo" sets the
	 * data provider id to "undefined", while an empty array leaves it unset; only the first array
	 * entry is read.
	 */
	public Answer createSingleValueAnswer( JSONObject object )
	{
    	SingleValueAnswer answer = ParameterFactory.eINSTANCE.createSingleValueAnswer();

        try
        {
        	answer.setParameterId( object.getString( "id" ) );
        }
        catch ( JSONException e )
        {
        	answer.setParameterId("undefined");
        }

        try
        {
        	JSONArray dataproviderInfo = object.getJSONArray( "dataproviderInfo" );
        	if (dataproviderInfo.length() > 0) {
        		JSONObject dpInfo = (JSONObject) dataproviderInfo.get(0);
        		answer.setDpId( dpInfo.getString("id") );
        	}
        }
        catch  ( JSONException e )
        {
        	answer.setDpId("undefined");
        }

        boolean isHierarchical = false;

        JSONObject jsonAnswer = null;

        // Hierarchical is chosen by the presence of "isHierarchical" inside "lov", not by its
        // value, so {"isHierarchical":false} still counts.
        if ( object.has( "lov" ) )
        {
            try
            {
                jsonAnswer = object.getJSONObject( "lov" );
                if ( jsonAnswer.has( "isHierarchical" ) )
                {
                    isHierarchical = true;
                }
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }
        }

        // Without "lov", jsonAnswer stays null and getStringValue returns null for both caption
        // and key, so a flat value with null caption and key is built.
        if ( isHierarchical )
        {
            answer.setAnswerValue( ParameterAnswerFactory.createHierarchicalValue( getStringValue( jsonAnswer, "caption" ), getStringValue( jsonAnswer, "key" ) ) );
        }
        else
        {
            answer.setAnswerValue( ParameterAnswerFactory.createFlatValue( getStringValue( jsonAnswer, "caption" ), getStringValue( jsonAnswer, "key" ) ) );
        }

        return answer;
    }

	/**
	 * Any failure yields null, including a missing key or a null json, whose NullPointerException
	 * is caught as well.
	 */
	public String getStringValue( JSONObject json, String key )
	{
		String val = null;
		try
		{
			val = json.getString( key );
		}
		catch ( Exception exc )
		{
		}

		return val;
	}
}
