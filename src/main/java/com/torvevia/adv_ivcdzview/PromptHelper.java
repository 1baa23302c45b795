package com.torvevia.adv_ivcdzview;

import com.torvevia.dsl.commons.util.Pair;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.toolbox.services.ServiceProvider;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.common.CommonFactory;
import com.sap.sl.common.Field;
import com.sap.sl.common.FieldType;
import com.sap.sl.common.SortOrder;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.lov.LovColumn;
import com.sap.sl.lov.LovProperties;
import com.sap.sl.lov.LovProvider;
import com.sap.sl.lov.LovProviderSettings;
import com.sap.sl.lov.LovValues;
import com.sap.sl.lov.MemberInterval;
import com.sap.sl.lov.SortSettings;
import com.sap.sl.lov.impl.LovProviderImpl;
import com.sap.sl.lov.impl.MemberSelectionMode;
import com.sap.sl.lov.impl.RemoteLovProperties;
import com.sap.sl.lov.service.LovService;
import com.sap.sl.member.Member;
import com.sap.sl.member.MemberFactory;
import com.sap.sl.parameter.Answer;
import com.sap.sl.parameter.AnswerInformation;
import com.sap.sl.parameter.AnswerLovInformation;
import com.sap.sl.parameter.AnswerType;
import com.sap.sl.parameter.AnswerValue;
import com.sap.sl.parameter.ComplexAnswer;
import com.sap.sl.parameter.ContextParameter;
import com.sap.sl.parameter.DataType;
import com.sap.sl.parameter.ErrorAnswer;
import com.sap.sl.parameter.FlatValue;
import com.sap.sl.parameter.HierarchicalValue;
import com.sap.sl.parameter.Interval;
import com.sap.sl.parameter.IntervalAnswer;
import com.sap.sl.parameter.MultiValueAnswer;
import com.sap.sl.parameter.Parameter;
import com.sap.sl.parameter.ParameterFactory;
import com.sap.sl.parameter.ParameterHelper;
import com.sap.sl.parameter.ParameterProvider;
import com.sap.sl.parameter.PromptParameter;
import com.sap.sl.parameter.Range;
import com.sap.sl.parameter.RangeOperator;
import com.sap.sl.parameter.SapBwKeyDateVariable;
import com.sap.sl.parameter.SapBwRegularVariable;
import com.sap.sl.parameter.SapBwVariable;
import com.sap.sl.parameter.SapBwVariableObjectType;
import com.sap.sl.parameter.SelectionType;
import com.sap.sl.parameter.SingleValueAnswer;
import com.sap.sl.parameter.SkippedAnswer;
import com.sap.sl.parameter.service.ParameterService;
import com.sap.sl.queryexecutionplan.util.ParameterAnswerFactory;
import com.sap.sl.sdk.parameter.service.ParameterContextualService;
import com.sap.sl.sdk.workspace.service.WorkspaceContextualService;
import com.sap.sl.workspace.Workspace;
import com.sap.sl.workspace.service.WorkspaceService;
import com.sap.webi.client.toolkit.prompts.LOVHelper;
import com.sap.webi.client.toolkit.services.DSLServicesHelper;
import com.sap.webi.client.toolkit.services.ServicesHelper;
import com.sap.webi.client.toolkit.util.LocaleFormattings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.eclipse.emf.common.util.EList;

/**
 * Helper class to handle prompt services.
 * 
 * Main actions are:
 * - Converting parameter to JSONObject (prompt info)
 * - Converting lovProvider to JSONObject (prompt lov info)
 * - Converting lovProvider/Parameter to JSONArray (lov values)
 * - Answering parameters
 *
 */
public class PromptHelper {

    /**
     * The logger.
     */
    private final static DHTMLLogger _logger = DHTMLLogger.getLogger("com.torvevia.dhtml.PromptHelper");

    private final static String QPPROMPTLOV_ID = "QP_PROMPT_LOV";

    /**
     * Constant for null values
     */
    public static final String NULL_VALUE = "[NULL_VALUE]";
    
    /**
     * Context to run the prompt commands.
     */
    private IContext _context;
    /**
     * Lov Service.
     */
    private LovService _lovService;
    /**
     * Null value label
     */
    private String _nullValueLabel;
    /**
     * Empty label.
     */
    private String _emptyLabel;
    /**
     * Value separator for return string values.
     */
    private String _valueSep = ";";
    /**
     * User locale.
     */ 
    private Locale _locale;
    /**
     * Locale formatting
     */
    private LocaleFormattings _lf;
    /**
     * Chunk size.
     */
    private int _chunkSize = 0;
    /**
     * The ParameterProvider currently handled by the PromptHelper.
     */
    private ParameterProvider _provider;
    /**
     * The workspace that the parameter holder belongs to.
     */
    private Workspace _workspace;
    /**
     * Hashmap that map the Lov id with the prompt that has the first lov instance
     */
    private HashMap<String,Parameter> _lovPromptMap;

    /**
     * Constructor.
     * @param context current context
     * @param valueSep value separator
     * @param emptyLabel empty label in case the key is empty.
     * @param locale user locale
     * @param nullValueLabel label for NULL values
     * @param workspace current workspace
     */
    public PromptHelper(IContext context, String valueSep, String emptyLabel, Locale locale, String nullValueLabel, Workspace workspace) {
        // A null empty label turns off the empty-label substitution, and a null nullValueLabel
        // drops the NULL entry from lov values.
        _valueSep = valueSep;
        _context = context;
        _lovService = DSLServicesHelper.getLovService(_context);
        _emptyLabel = emptyLabel;
        _locale = locale;
        _nullValueLabel = nullValueLabel;
        _workspace = workspace;
    }
    
    /**
     * Constructor.
     * @param context current context
     * @param valueSep value separator
     * @param emptyLabel empty label in case the key is empty.
     * @param locale user locale
     * @param workspace current workspace
     */
    public PromptHelper(IContext context, String valueSep, String emptyLabel, Locale locale, Workspace workspace) {
        _valueSep = valueSep;
        _context = context;
        _lovService = DSLServicesHelper.getLovService(_context);
        _emptyLabel = emptyLabel;
        _locale = locale;
        _nullValueLabel = null;
        _workspace = workspace;
    }

    /**
     * Constructor.
     * @param context current context
     * @param valueSep value separator
     * @param emptyLabel empty label in case the key is empty.
     * @param locale user locale
     */
    public PromptHelper(IContext context, String valueSep, String emptyLabel, Locale locale) {
        _valueSep = valueSep;
        _context = context;
        _lovService = DSLServicesHelper.getLovService(_context);
        _emptyLabel = emptyLabel;
        _locale = locale;
        _nullValueLabel = null;
    }
    
    /**
     * Constructor.
     * @param context current context
     * @param valueSep value separator
     * @param emptyLabel empty label in case the key is empty.
     */
    public PromptHelper(IContext context, String valueSep, String emptyLabel) {
        _valueSep = valueSep;
        _context = context;
        _lovService = DSLServicesHelper.getLovService(_context);
        _emptyLabel = emptyLabel;
        _nullValueLabel = null;
    }

    /**
     * Constructor.
     * @param context current context
     * @param valueSep value separator
     */
    public PromptHelper(IContext context, String valueSep) {
        _valueSep = valueSep;
        _context = context;
        _lovService = DSLServicesHelper.getLovService(_context);
        _nullValueLabel = null;
    }

    /**
     * Constructor.
     * @param context current context
     */
    public PromptHelper(IContext context) {
        // The value separator stays ";" and the empty label, locale and workspace stay null.
        _context = context;
        _lovService = DSLServicesHelper.getLovService(_context);
        _nullValueLabel = null;
    }

    public String getValueSep() {
        return _valueSep;
    }

    public void setValueSep(String valueSep) {
        _valueSep = valueSep;
    }

    public String getEmptyLabel() {
        return _emptyLabel;
    }

    public void setEmptyLabel(String emptyLabel) {
        _emptyLabel = emptyLabel;
    }

    public String getNullValueLabel() {
        return _nullValueLabel;
    }

    public void setNullValueLabel(String nullValueLabel) {
        _nullValueLabel = nullValueLabel;
    }

    public LovService getLovService() {
        return _lovService;
    }
    
    public Workspace getWorkspace() {
        return _workspace;
    }
    
    public void setWorkspace(Workspace value) {
        _workspace = value;
    }

    /**
     * Return the prompt info of all prompts of the passed workspace.
     * @param workspace workspace containing data providers with prompts to retrieve
     * @return all prompt info of the workspace in an array, or null if the workspace could not be prepared
     * @throws Exception
     * @see promptInfo(ParameterProvider, Parameter)
     */
    public JSONArray promptInfoList(Workspace workspace) throws Exception {
        JSONArray promptInfoArr = null;
        WorkspaceService workspaceSvc = (WorkspaceService)Core.getService(WorkspaceContextualService.class, _context);
        List<DataProvider> dpList = workspaceSvc.getDataProviders(workspace);
        _logger.debug(dpList.size());
        // Returns null when the workspace cannot be prepared.
        if (workspaceSvc.prepare(workspace)) {
            promptInfoArr = new JSONArray();
            ParameterService parameterSvc = DSLServicesHelper.getParameterService(_context); 
            List<Parameter> parameters = parameterSvc.getNeededParameters(workspace);
            for (Parameter parameter : parameters) {
                // ignore hidden parameters
                if (parameter instanceof ContextParameter) {
                    continue;
                }
                JSONObject promptInfo = promptInfo(workspace, parameter);
                promptInfoArr.put(promptInfo);
            }
        }
        return promptInfoArr;
    }
    
    public JSONArray getPromptList(Workspace workspace, WorkspaceService workSpaceService) throws Exception {

        JSONArray promptArray = new JSONArray();

        List<DataProvider> dps = workSpaceService.getDataProviders(workspace);
        _logger.info("after workSpaceService.getDataProviders(workspace)-- workspace: " + workspace + ", workSpaceService:" + workSpaceService + ", dps:" + dps);
        // Unlike promptInfoList, a workspace that cannot be prepared gives an empty array.
        if (workSpaceService.prepare(workspace)) {

            ParameterService parameterSvc = (ParameterService)Core.getService(ParameterContextualService.class, _context);
            List<Parameter> parameters = parameterSvc.getNeededParameters(workspace);
            for (Parameter parameter : parameters) {

                // ignore hidden parameters
                if (parameter instanceof ContextParameter) {
                    continue;
                }

                JSONObject promptInfo = promptInfo(workspace, parameter);

                List<DataProvider> promptDps = getDataProviders(parameter, dps);
                if (promptDps.size() > 0) {
                    JSONArray promptDpArray = new JSONArray();
                    for (DataProvider dp : promptDps) {
                        promptDpArray.put(escapeHTML(dp.getName()));
                    }
                    promptInfo.put("dataproviders", promptDpArray);
                }


                JSONArray jPromptValues = null;
                boolean hasValues = false;

                jPromptValues = getPromptAnswerInfo(parameter);
                promptInfo.put("values", jPromptValues);
                if (jPromptValues.length() > 0) {
                    hasValues = true;
                }

                promptInfo.put("hasValues", hasValues);
                promptArray.put(promptInfo);
            }
        }

        return promptArray;
    }
    
    /**
     * Retrieve prompt info of the given parameter.
     * @param workspace parameter provider of the parameter
     * @param parameter parameter to retrieve
     * @return All prompt info in JSONObject with property.
     * <pre>
     * - id: id of the prompt
     * - name: prompt text
     * - escapedName: html escaped name
     * - isOptional: true if the prompt is optional
     * - isKeydate: true if the prompt is a key date parameter
     * - isSAPBwVariable: true if the prompt is a SAP BW variable
     * - isPromptParameterVariable: true if the prompt is a prompt parameter variable
     * - isHana: same as isPromptParameterVariable.
     * - isSAPRegularVariable: true if the prompt is a SAP BW variable, a regular variable or a prompt parameter variable
     * - inputFormat: time format if the parameter is a date / date time parameter
     * - dataType: -1, 0, 1, 2 or 3 value. \see getIntDataType
     * - type: 0 or 1 to indicate how to get the selected value
     * - answerType: Single, Multi, Interval, Complex or Skipped
     * - isMultipleEntries: true if prompt can contain multiple values
     * - isSkippedAnswer: true if answer type is skipped.
     * - isConstrained: true if prompt is constrained to values in its lov.
     * - isManualEntry: true if a value can be entered manually.
     * - isLovWithKey: true if the key field of a value is to be used for selection
     * - lovZoneInfo: if prompt has a lov, lov details (selection support, search, hierarchy, key, columns, levels)
     * - lov: empty lov object to be filled with the lov content</pre>
     * @throws Exception
     */
    public JSONObject promptInfo(ParameterProvider workspace, Parameter parameter) throws Exception {

        JSONObject promptInfo = new JSONObject();

        promptInfo.put("id", parameter.getIdentifier());
        promptInfo.put("name", parameter.getPromptText());
        promptInfo.put("escapedName", escapeHTML(parameter.getPromptText()));
        promptInfo.put("isOptional", parameter.isOptional());

        boolean isKeydate = false;
        if (parameter instanceof SapBwKeyDateVariable) {
            isKeydate = true;
        }
        promptInfo.put("isKeydate", isKeydate);

        boolean isSapBwRegularParam = false;
        if (parameter instanceof SapBwRegularVariable) {
            isSapBwRegularParam = true;
        }
        boolean isSAPBwVariable = false;
        isSAPBwVariable = parameter instanceof SapBwVariable;
        promptInfo.put("isSAPBwVariable", isSAPBwVariable);

        boolean isPromptParameterVariable = false;
        if ((parameter instanceof PromptParameter) && (((PromptParameter)parameter).isVariable())) {
            isPromptParameterVariable = true;
        }

        promptInfo.put("isPromptParameterVariable", isPromptParameterVariable);

        boolean isPromptParameterHana = false;
        if ((parameter instanceof PromptParameter) && (((PromptParameter)parameter).isVariable())) {
            isPromptParameterHana = true;
        }

        promptInfo.put("isHana", isPromptParameterHana);

        boolean isSAPRegularVariable = false;
        // True for SAP BW variables and for prompt parameters flagged as variable.
        isSAPRegularVariable = isSAPBwVariable || isSapBwRegularParam || isPromptParameterVariable;
        promptInfo.put("isSAPRegularVariable", isSAPRegularVariable);
        

        AnswerInformation answerInfo = parameter.getAnswerInformation();
        int dataTypeInt = getIntDataType(answerInfo.getDataType());
        String inputFormat = null;
        inputFormat = answerInfo.getInputMask();
        // Without an input mask, date (0) and date time (3) prompts get the locale pattern; date
        // time asks for the pattern with time.
        if (inputFormat == null && (dataTypeInt == 0 || dataTypeInt == 3)) {
            inputFormat = getLocaleFormattings().getPattern(answerInfo.getDataType() == DataType.DATE_TIME);
        }
        promptInfo.put("inputFormat", inputFormat);
        promptInfo.put("dataType", dataTypeInt);

        AnswerType answerType = answerInfo.getAnswerType();
        boolean isMultipleEntries = answerInfo.isMultipleEntries();
        boolean isSkippedAnswer = false;
        isSkippedAnswer = answerType == AnswerType.SKIPPED;

        // extract selection type
        promptInfo.put("type", getValueSelectionType(answerType, isMultipleEntries));
        // extract answer type
        promptInfo.put("answerType", getAnswerType(answerType, isMultipleEntries));
        promptInfo.put("isMultipleEntries", isMultipleEntries);
        promptInfo.put("isSkippedAnswer", isSkippedAnswer);

        // is prompt constrained?
        promptInfo.put("isConstrained", answerInfo.isConstrainedToListOfValues());

        promptInfo.put("isManualEntry", isParameterManualEntry(parameter));

        // export lov information if any
        if (answerInfo.isWithListOfValues() && (answerInfo.getLovInformation() != null)) {
            LovProperties lovProperties = answerInfo.getLovInformation().getLovProperties();
            JSONObject lovInfo = new JSONObject();
            lovInfo.put("isAnyLevelSelectionSupported", lovProperties.isAnyLevelSelectionSupported());
            lovInfo.put("isCustomLevelSelectionSupported", lovProperties.isCustomLevelSelectionSupported());
            lovInfo.put("isLovDelegatedSearch", lovProperties.isDelegatedSearchMandatory());
            lovInfo.put("isHierarchical", lovProperties.isHierarchical());
            lovInfo.put("isRefreshable", lovProperties.isRefreshable());
            lovInfo.put("searchOnDBAllowed", lovProperties.isUserDelegatedSearchAllowed());
            lovInfo.put("searchInKeyAllowed", lovProperties.isUserSearchOnKeyAllowed());
            lovInfo.put("isWithKey", lovProperties.isWithKeyValues());
            lovInfo.put("isWithParameters", lovProperties.isWithParameters());
            lovInfo.put("columnBound", lovProperties.getColumnMappingIndex());
            lovInfo.put("levelCount", lovProperties.getLevelCount());
            lovInfo.put("levelMappingIndex", lovProperties.getLevelMappingIndex());

            promptInfo.put("isLovWithKey", lovProperties.isWithKeyValues());

            promptInfo.put("lovZoneInfo", lovInfo);
            promptInfo.put("lov", new JSONObject());
        }

        return promptInfo;
    }


    /**
     * Build the prompt info used for a query panel prompt lov.
     * @param lovProvider lov provider of the prompt
     * @param dataType data type of the lov values
     * @return prompt info in JSONObject (id, name, escapedName, isOptional, isKeydate, isSAPRegularVariable,
     * inputFormat, dataType, type, answerType, isConstrained and an empty lov object).
     * @throws Exception
     */
    public JSONObject promptInfo(LovProvider lovProvider, DataType dataType) throws Exception {

        JSONObject promptInfo = new JSONObject();

        promptInfo.put("id", QPPROMPTLOV_ID);
        promptInfo.put("name", "");
        promptInfo.put("escapedName", "");
        promptInfo.put("isOptional", false);
        promptInfo.put("isKeydate", false);
        promptInfo.put("isSAPRegularVariable", false);

        int dataTypeInt = getIntDataType(dataType);
        String inputFormat = null;
        if (inputFormat == null && (dataTypeInt == 0 || dataTypeInt == 3)) {
            inputFormat = getLocaleFormattings().getPattern(dataType == DataType.DATE_TIME);
        }
        promptInfo.put("inputFormat", inputFormat);
        promptInfo.put("dataType", dataTypeInt);

        promptInfo.put("type", 0);
        promptInfo.put("answerType", "");
        promptInfo.put("isConstrained", false);
        promptInfo.put("lov", new JSONObject());

        return promptInfo;
    }


    /**
     * Retrieve prompt dependencies.
     * @param workspace provider containing the prompt to retrieve.
     * @param parameter parameter to be retrieved
     * @param level nested prompt hierarchy level.
     * @param groupIndex group index.
     * @param parentKey key of the parent prompt. 
     * @param dps data providers to be processed.
     * @param excludeDataSourceVariables true to skip the variables of the data source of the prompt
     * @return Returns the list of nested prompt info
     * \see promptInfo
     * @throws Exception
     */
    public List<JSONObject> getAllDependencies(ParameterProvider workspace, Parameter parameter, int level, int groupIndex, String parentKey, List<DataProvider> dps, boolean excludeDataSourceVariables) throws Exception {

        // get workspace parameter dependencies (nested prompts)

        List<JSONObject> allDependencies = new ArrayList<JSONObject>();
        getDependencies(workspace, parameter, allDependencies, level, groupIndex, parentKey, dps, excludeDataSourceVariables);

        return allDependencies;
    }



    public List<JSONObject> getAllDependencies(ParameterProvider workspace, LovProvider lovProvider, int level, int groupIndex, String parentKey, List<DataProvider> dps, boolean excludeDataSourceVariables) throws Exception {

        // get workspace parameter dependencies (nested prompts)
        List<JSONObject> allDependencies = new ArrayList<JSONObject>();

        ParameterService parameterSvc = DSLServicesHelper.getParameterService(_context);
        List<Parameter> parameters = parameterSvc.getNeededParameters(lovProvider);
        if (parameters != null) {
        
            List<Parameter> datasourceVariables = null;
            if (excludeDataSourceVariables) {
                DataProvider dp = null;
                // getRelatedPrompt returns null unless getLovProvider recorded a prompt for this
                // lov id, so with excludeDataSourceVariables set that call must come first.
                String dpId = getRelatedPrompt(lovProvider.getLovID()).getDpId();
                for(DataProvider lookForDP: dps) {
                    if (lookForDP.getID().equalsIgnoreCase(dpId)) {
                        dp = lookForDP;
                        datasourceVariables=dp.getDataSourceHeader().getParameters();
                    }
                }
            }
        
            
            int groupIdx = 0;
            for (Parameter parameter : parameters) {   
                if (datasourceVariables !=null) {
                    if (containsParameter(datasourceVariables, parameter)==true) {
                        continue;
                    }
                }
                // Only kept parameters are counted, so keys under parentKey stay contiguous, as in
                // "1-1", "1-2".
                groupIdx++;
                allDependencies.add(getNestedPromptInfo(workspace, parameter, allDependencies, level, groupIndex, parentKey, groupIdx, dps, excludeDataSourceVariables));
            }
        }
        
        return allDependencies;
    }

    private boolean containsParameter(List<Parameter>lp, Parameter p) {
        
        for (Parameter lookup:lp) {
            // Identifiers compare case-insensitively.
            if (p.getIdentifier().equalsIgnoreCase(lookup.getIdentifier())) {
                return true;
            }
        }
        return false;
        
    }

    /**
     * Retrieve given prompt dependencies. Prompt info of every dependency is added to allDependencies.
     * @param workspace provider containing the prompt to retrieve.
     * @param parameter parameter to be retrieved
     * @param allDependencies list of all dependencies. This will contain the updated list of all dependencies, including those for this parameter.
     * @param level nested prompt hierarchy level.
     * @param groupIndex group index.
     * @param parentKey key of the parent prompt. 
     * @param dps data providers to be processed.
     * @param excludeDataSourceVariables true to skip the variables of the data source of the prompt
     * @return Returns the number of direct dependencies added for this prompt.
     * \see promptInfo
     * @throws Exception
     */

    private int getDependencies(ParameterProvider workspace, Parameter parameter, List<JSONObject> allDependencies, int level, int groupIndex, String parentKey, List<DataProvider> dps, boolean excludeDataSourceVariables) throws Exception {

        int groupIdx = 0;
        List<Parameter> dependencies = parameter.getDependencies();
        if (dependencies != null) {
        
            List<Parameter> datasourceVariables = null;
            // Data provider ids compare case-insensitively. If several match, the variables of the
            // last one are used; with no match the list stays null and nothing is excluded.
            if (excludeDataSourceVariables) {
                DataProvider dp = null;
                String dpId = parameter.getDpId();
                for(DataProvider lookForDP: dps) {
                    if (lookForDP.getID().equalsIgnoreCase(dpId)) {
                        dp = lookForDP;
                        datasourceVariables=dp.getDataSourceHeader().getParameters();
                    }
                }
            }
        
            
            for (Parameter dependency : dependencies) {   
                if (datasourceVariables !=null) {
                    if (containsParameter(datasourceVariables, dependency)==true) {
                        continue;
                    }
                }
                
                // Only kept dependencies are counted, so keys stay gapless. With parent key "2",
                // the kept dependencies get "2-1" and "2-2" even when an excluded variable sits
                // between them.
                groupIdx++;
                // The argument is evaluated first, and getNestedPromptInfo adds the dependency's
                // own dependencies to the list before this add runs, so the list is filled
                // children first. For a prompt with dependency A (which has A1) and dependency B,
                // the order is A1, A, B.
                allDependencies.add(getNestedPromptInfo(workspace, dependency, allDependencies, level, groupIndex, parentKey, groupIdx, dps, excludeDataSourceVariables));
            }
        }

        // The number of direct dependencies kept, which getNestedPromptInfo turns into hasNP.
        return groupIdx;
    }

    /** Retrieve nested prompt (i.e get unique prompt within the dependencies).
     */
    private void retrieveNestedPrompts(Parameter parameter, List<Parameter> parameters) throws Exception {
        // get workspace parameter dependencies (nested prompts)
        List<Parameter> dependencies = parameter.getDependencies();
        if (dependencies != null) {
            for (Parameter dependency : dependencies) {   
                // skip context parameters
                if (dependency instanceof ContextParameter) {
                    continue;
                }
                // Identifiers already in the list are skipped, so prompts shared by several
                // branches are added once and a loop of dependencies does not recurse forever.
                boolean exist = false;
                for (Parameter param : parameters) {
                    if (param.getIdentifier().equals(dependency.getIdentifier())) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    // Each dependency is added before its own dependencies, giving depth-first
                    // pre-order.
                    parameters.add(dependency);
                    retrieveNestedPrompts(dependency, parameters);
                }
            }
        }
    }

    /**
     * Retrieve data for the given nested prompt.
     * @param workspace workspace containing the nested prompt.
     * @param parameter parameter to retrieve the info.
     * @param allDependencies list of all dependencies to be updated
     * @param level level of the nested prompt
     * @param groupIndex index of the group
     * @param parentKey id of the parent prompt
     * @param groupIdx group index
     * @param dps list of data providers
     * @return Nested prompt info.
     * \see promptInfo
     * @throws Exception
     */
    private JSONObject getNestedPromptInfo(ParameterProvider workspace, Parameter parameter, List<JSONObject> allDependencies, int level, int groupIndex, String parentKey, int groupIdx, List<DataProvider> dps, boolean excludeDataSourceVariables) throws Exception {
        JSONObject nestedPromptInfo = promptInfo(workspace, parameter);
        // Keys chain the one-based positions: the second dependency of a prompt keyed "1-3" is
        // keyed "1-3-2", one level deeper.
        String key = parentKey + "-" + groupIdx;
        nestedPromptInfo.put("key", key);
        nestedPromptInfo.put("parentKey", parentKey);
        nestedPromptInfo.put("level", level);
        nestedPromptInfo.put("isGrouped", true);
        nestedPromptInfo.put("groupIndex", groupIndex);
        boolean hasValues = false;

        JSONArray jPromptValues = getPromptAnswerInfo(parameter);
        nestedPromptInfo.put("values", jPromptValues);
        if (jPromptValues.length() > 0) {
            hasValues = true;
        }
        nestedPromptInfo.put("hasValues", hasValues);



        nestedPromptInfo.put("hasDefinitiveAnswer", getIsDefinitiveAnswer(parameter));

        LovProvider lovProvider = null;

        // Get lov info
        if (nestedPromptInfo.has("lov")) {
            JSONObject lov = nestedPromptInfo.getJSONObject("lov");
            if (lov != null) {
                // Open the Lov
                
                lovProvider = getLov(workspace, parameter);
                if(lovProvider != null) {
                    promptLovInfo(lovProvider, lov);
                }         
            }
        }


        List<DataProvider> promptDps = getDataProviders(parameter, dps);
        nestedPromptInfo.put("dataproviders", getDPList(promptDps));
        nestedPromptInfo.put("dataproviderInfo", getDPInfosList(promptDps));

        // Recurses with level + 1 and this prompt's key as parent key. The dependencies land in
        // allDependencies before this prompt is added by the caller.
        boolean isParentPrompt = getDependencies(workspace, parameter, allDependencies, level + 1, groupIndex, key, dps, excludeDataSourceVariables) > 0;
        nestedPromptInfo.put("hasNP", isParentPrompt);

        return nestedPromptInfo;
    }

    /**
     * The previous answer wins over the default; without either, the result is false.
     */
    public boolean getIsDefinitiveAnswer(Parameter parameter) {
        boolean isDefinitive = false;
        Answer answer = parameter.getAnswerInformation().getPreviousAnswer();
        if (answer == null) {
            answer = parameter.getAnswerInformation().getDefaultAnswer();
        }
        if (answer != null) {
            isDefinitive = answer.isDefinitive();
        }
        return isDefinitive;
    }

    /**
     * Retrieve Prompt answers using the parameters of the query
     * 
     * @param parameter         prompt parameter
     * @param req               Prompt parameters (sPV:[[{index:prompt_index, values:[{id,key,caption, level, operatorId,
     *                          highValue}]}]]
     * @param index             prompt_index
     * @return the prompt answers
     * @throws Exception
     */
    public JSONArray getPromptAnswerInfo(Parameter parameter, RequestWrapper req, int index) throws Exception {
        JSONArray answerInfos = new JSONArray();
        String promptValues = req.getQueryParameter("sPV", false, "");

        // Hierarchical prompts ignore the request values and use the stored answers.
        if (!promptValues.equals("") && !isHierarchical(parameter)) {
            JSONArray jPromptValues = new JSONArray(promptValues);
            JSONArray jAnswerValues = getPromptValues(jPromptValues, parameter.getIdentifier());
            if (jAnswerValues != null && jAnswerValues.length() > 0) {
                for (int i = 0; i < jAnswerValues.length(); i++) {
                    JSONObject jAnswerValue = new JSONObject();
                    JSONObject aInfo = (JSONObject) jAnswerValues.get(i);

                    String caption = getStringValue(aInfo, "caption");
                    jAnswerValue.put("caption", caption);
                    String key = getStringValue(aInfo, "key");
                    jAnswerValue.put("key", key);
                    String level = getStringValue(aInfo, "level");
                    jAnswerValue.put("level", level);
                    String path = getStringValue(aInfo, "path");
                    jAnswerValue.put("path", path);
                    String operator = getStringValue(aInfo, "operatorId");
                    jAnswerValue.put("operatorId", operator);
                    if (aInfo.has("highValue")) {
                        JSONObject highValue = aInfo.getJSONObject("highValue");
                        jAnswerValue.put("highValue", highValue);
                    }
                    // Date check flags come from the prompt entry, not from the value, and are
                    // copied onto every value; isDateValid is copied only when false.
                    JSONObject sPValue = getSelectedPromptValue(jPromptValues, parameter.getIdentifier());
                    if (sPValue != null) {
                        if (sPValue.has("isDateValid") && (!sPValue.getBoolean("isDateValid"))) {
                            jAnswerValue.put("isDateValid", false);
                        }
                        if (sPValue.has("isDateChecked")) {
                            jAnswerValue.put("isDateChecked", sPValue.getBoolean("isDateChecked"));
                        }
                        if (sPValue.has("checkDate")) {
                            jAnswerValue.put("checkDate", sPValue.getBoolean("checkDate"));
                        }
                    }

                    answerInfos.put(jAnswerValue);
                }
            } else {
                // When the request holds no values for this prompt, the stored previous or default
                // answer is used.
                answerInfos = getPromptAnswerInfo(parameter);
            }
        } else {
            answerInfos = getPromptAnswerInfo(parameter);
        }
        return answerInfos;
    }

    /**
     * Depth-first search of the prompt tree by id through the deps arrays; returns the first match
     * or null.
     */
    private JSONObject getSelectedPromptValue(JSONArray promptValues, String promptID) throws Exception {
        JSONObject sPValue = null;
        for (int j = 0; j < promptValues.length(); j++) {
            JSONObject prompt = (JSONObject) promptValues.get(j);
            if (promptID.equals(prompt.getString("id"))) {
                sPValue = prompt;
                break;
            }
            if (prompt.has("deps")) {
                sPValue = getSelectedPromptValue(prompt.getJSONArray("deps"), promptID);
                if (sPValue != null) {
                    break;
                }
            }
        }
        return sPValue;
    }

    public JSONArray getKeyDateAnswerInfo(Parameter p, RequestWrapper req) throws Exception {

        JSONArray answerInfos = new JSONArray();

        String promptKeyDate = req.getQueryParameter("keyDate", false, "");

        if (!promptKeyDate.equals("") && !isHierarchical(p)) {
            JSONArray jPromptValues = new JSONArray(promptKeyDate);

            JSONArray jAnswerValues = getPromptValues(jPromptValues, p);

            // When keyDate is set but holds no values for this prompt, an empty array is returned
            // without falling back to stored answers.
            if (jAnswerValues != null && jAnswerValues.length() > 0) {
                for (int i = 0; i < jAnswerValues.length(); i++) {

                    JSONObject jAnswerValue = new JSONObject();

                    JSONObject aInfo = (JSONObject) jAnswerValues.get(i);

                    String caption = getStringValue(aInfo, "caption");

                    jAnswerValue.put("caption", caption);

                    answerInfos.put(jAnswerValue);
                }
            }
        } else {
            answerInfos = getPromptAnswerInfo(p);
        }

        return answerInfos;
    }

    /**
     * Retrieves the prompt answer (default and previous values).
     * 
     * @param parameter
     *            prompt parameters
     * @return the parameter values (if filled).
     * @throws Exception
     */
    public JSONArray getPromptAnswerInfo(Parameter parameter) throws Exception {
        return getPromptAnswerInfo(parameter, true, false);

    }

    /**
     * Retrieves the prompt answer (default and previous values).
     * 
     * @param parameter
     *            prompt parameters
     * @param withDefault:
     *            true to take the default value of the parameter if the
     *            previous value is not set. Otherwise only the previous value is considered.
     * @return the parameter values (if filled).
     * @throws Exception
     */
    public JSONArray getPromptAnswerInfo(Parameter parameter, boolean withDefault) throws Exception {
        return getPromptAnswerInfo(parameter, withDefault, false);
    }

    /**
     * Retrieve the prompt answer (default and previous values).
     * 
     * @param parameter
     *            prompt parameters
     * @param withDefault:
     *            true to take the default value if the previous value is not set
     * @param onlyDefault:
     *            together with withDefault, true to get only the default values
     * @return the parameter values (if filled).
     * @throws Exception
     */
    public JSONArray getPromptAnswerInfo(Parameter parameter, boolean withDefault, boolean onlyDefault) throws Exception {
        JSONArray answerInfos = new JSONArray();
        DataType dataType = parameter.getAnswerInformation().getDataType();

        boolean isManualEntryParameter = isParameterManualEntry(parameter);
        Answer answer = parameter.getAnswerInformation().getPreviousAnswer();

        // onlyDefault replaces a previous answer with the default only when withDefault is also
        // true; on its own it has no effect. (true, false) gives the previous answer or else the
        // default, (false, any) gives only the previous answer, and (true, true) gives only the
        // default.
        if ((answer == null && withDefault) || (withDefault && onlyDefault)) {
            answer = parameter.getAnswerInformation().getDefaultAnswer();
        }

        if (answer != null) {

            if (answer instanceof SingleValueAnswer) {

                answerInfos.put(answerInfo(((SingleValueAnswer) answer).getAnswerValue(), dataType, isManualEntryParameter));

            } else if (answer instanceof MultiValueAnswer) {
                boolean hasFlatValue = false;
                Iterator<AnswerValue> values = ((MultiValueAnswer) answer).getAnswerValues().iterator();
                while (values.hasNext()) {
                    AnswerValue value = values.next();

                    answerInfos.put(answerInfo(value, dataType, isManualEntryParameter));

                    if (hasFlatValue == false && value instanceof FlatValue) {
                        hasFlatValue = true;
                    }
                }
                // Flat values whose key is "()" keep it only when there is just one such value.
                // With two or more, the key is removed from all of them.
                if (hasFlatValue) {
                    String duplicateKey = "()";
                    int count = 0;
                    boolean removeKey = false;
                    for (int i = 0; i < answerInfos.length(); i++) {
                        JSONObject answerInfo = answerInfos.getJSONObject(i);
                        if (answerInfo.has("key") && duplicateKey.equals(answerInfo.getString("key"))) {
                            count++;
                            if (count > 1) {
                                removeKey = true;
                                break;
                            }
                        }
                    }
                    if (removeKey == true) {
                        for (int i = 0; i < answerInfos.length(); i++) {
                            JSONObject answerInfo = answerInfos.getJSONObject(i);
                            if (answerInfo.has("key") && duplicateKey.equals(answerInfo.getString("key"))) {

                                answerInfos.getJSONObject(i).remove("key");
                            }
                        }
                    }

                    return answerInfos;
                }
            } else if (answer instanceof IntervalAnswer) {

                Interval interval = ((IntervalAnswer) answer).getInterval();

                // An interval always yields two entries, low first, then high.
                JSONObject minInfo = answerInfo(interval.getLowValue(), dataType, isManualEntryParameter);
                answerInfos.put(minInfo);

                JSONObject maxInfo = answerInfo(interval.getHighValue(), dataType, isManualEntryParameter);
                answerInfos.put(maxInfo);

            } else if (answer instanceof ComplexAnswer) {

                Iterator<Range> ranges = ((ComplexAnswer) answer).getRanges().iterator();

                while (ranges.hasNext()) {
                    Range range = ranges.next();

                    RangeOperator rangeOperator = range.getRangeOperator();

                    JSONObject minInfo = answerInfo(range.getLowValue(), dataType, isManualEntryParameter);
                    // Each range gives one entry carrying the operator literal. A two-bound range
                    // nests its high value under highValue.
                    minInfo.put("operatorId", rangeOperator.getLiteral());

                    AnswerValue highValue = range.getHighValue();
                    if (highValue != null) {
                        JSONObject maxInfo = answerInfo(highValue, dataType, isManualEntryParameter);
                        minInfo.put("highValue", maxInfo);
                    }
                    answerInfos.put(minInfo);
                }

            } else if (answer instanceof SkippedAnswer) {

            }

        }

        return answerInfos;
    }

    private JSONObject answerInfo(AnswerValue answerValue, DataType dataType, boolean isManualEntryParameter) throws Exception {

        JSONObject answerInfo = new JSONObject();

        LocaleFormattings lf = getLocaleFormattings();
        com.sap.sl.datasource.DataType dt = LOVHelper.adaptaType(dataType);

        // A null value yields an empty object.
        if (answerValue != null) {
            if (answerValue instanceof FlatValue) {
                String caption = lf.getCaptionString(answerValue, dt);
                String key = getKey(answerValue.getKeyField());
                // A flat value without caption field shows its key. An empty caption shows the
                // empty label when one is set.
                if ((answerValue.getCaptionField() == null) && (key != null)) {
                    caption = key;
                }
                if ((getEmptyLabel() != null) && (answerValue.getCaptionField() != null && answerValue.getCaptionField().getValue() != null && (answerValue.getCaptionField().getValue()).equals(""))) {
                    caption = getEmptyLabel();
                }

                answerInfo.put("caption", caption);
                answerInfo.put("key", key);
            } else if (answerValue instanceof HierarchicalValue) {

                // Represent the complete path in a caption
                JSONObject pathInfo = null;
                String path = "";
                HierarchicalValue hAnswerValue = (HierarchicalValue) answerValue;

                EList<FlatValue> values = hAnswerValue.getValuePath();

                JSONArray pathInfos = new JSONArray();

                Iterator<FlatValue> lov = values.iterator();
                while (lov.hasNext()) {
                    FlatValue value = lov.next();
                    pathInfo = new JSONObject();
                    String caption = lf.getCaptionString(value, dt);
                    pathInfo.put("caption", caption);
                    // The caption is the path captions joined by backslashes plus the leaf
                    // caption. Path Europe, France with leaf Paris gives "Europe\France\Paris";
                    // createHierarchicalAnswer cuts it back to the leaf.
                    path += caption + "\\"; 
                    String key = getKey(value.getKeyField());
                    pathInfo.put("key", key);
                    // The caption field of each path value is read without a null check, so every
                    // path value needs one.
                    int type = getIntFieldType(value.getCaptionField().getType());
                    pathInfo.put("dataType", type);
                    pathInfos.put(pathInfo);
                }

                // Add path value
                String caption = lf.getCaptionString(answerValue, dt);

                String key = getKey(answerValue.getKeyField());
                // A leaf without caption, or with an empty one, shows its key, but only for manual
                // entry parameters.
                if ((answerValue.getCaptionField() == null || ((answerValue.getCaptionField() != null) && ((answerValue.getCaptionField().getValue() != null) && (answerValue.getCaptionField().getValue().equalsIgnoreCase(""))))) && (answerValue.getKeyField() != null)) {
                    if (isManualEntryParameter) {
                        caption = key;
                    }
                }
                JSONObject answerValueInfo = new JSONObject();

                answerValueInfo.put("caption", caption);
                answerValueInfo.put("key", key);

                answerInfo.put("caption", (path+caption));
                answerInfo.put("key", key);
                answerInfo.put("level", hAnswerValue.getLevelDepth());
                answerInfo.put("path", pathInfos);

            } else {
                // Any other value type gets an empty caption and no key.
                answerInfo.put("caption", "");
            }

        }

        return answerInfo;
    }

    public void promptLovInfo(LovProvider lovProvider, JSONObject promptLov) throws Exception {
        promptLov.put("id", (lovProvider.getLovInfo()).getObjectID());
        promptLov.put("isKindOfHierarchy", lovProvider.isKindOfHierarchy());
        LovProperties lovProperties = lovProvider.getLovProperties();
        if (lovProperties != null) {
            // Set to false only when absent, so a true set by the caller survives; getLovValues
            // adds chunks only when it is false.
            if (!promptLov.has("getHierarcChunkValues")) {
                promptLov.put("getHierarcChunkValues", false);
            }
            promptLov.put("isHierarchical", lovProperties.isHierarchical());
            promptLov.put("isLovDelegatedSearch", lovProperties.isDelegatedSearchMandatory());
            promptLov.put("isRefreshable", lovProperties.isRefreshable());
            promptLov.put("searchInKeyAllowed", lovProperties.isUserSearchOnKeyAllowed());
            promptLov.put("searchOnDBAllowed", lovProperties.isUserDelegatedSearchAllowed());
            promptLov.put("isWithKey", lovProperties.isWithKeyValues());
            // hierarchical data source lovs only show the search when some search is allowed
            boolean showSearch = true;
            // Hierarchical data source lovs show the search only when some kind of search is
            // allowed; all others always show it.
            if (isDataSourceLov(lovProvider) && lovProvider.isKindOfHierarchy()) {
                showSearch = lovProperties.isDelegatedSearchMandatory() || lovProperties.isUserDelegatedSearchAllowed() || lovProperties.isUserSearchOnKeyAllowed();
            }
            promptLov.put("showSearch", showSearch);
        }

    }

    public void answerContextWithPreviousOrDefaultValues(ParameterProvider workspace, List<Parameter> parameters, ParameterService parameterService) throws Exception {
        ArrayList<Answer> parametersAnswer = new ArrayList<Answer>();
        for (Parameter parameter : parameters) {
            if (parameter instanceof ContextParameter) {
                if (parameter.getAnswerInformation().getPreviousAnswer() != null) {
                    parametersAnswer.add(parameter.getAnswerInformation().getPreviousAnswer());
                } else if (parameter.getAnswerInformation().getDefaultAnswer() != null) {
                    parametersAnswer.add(parameter.getAnswerInformation().getDefaultAnswer());
                }
            }
        }

        // provideAnswers is skipped when nothing was collected.
        if (parametersAnswer.size() > 0) {
            parameterService.provideAnswers(workspace, parametersAnswer);
        }

    }

    public void answerDefinitiveAnswerWithPreviousOrDefaultValues(ParameterProvider workspace, List<Parameter> parameters, ParameterService parameterService) throws Exception {
        ArrayList<Answer> parametersAnswer = new ArrayList<Answer>();
        for (Parameter parameter : parameters) {
            if (getIsDefinitiveAnswer(parameter)) {
                if (parameter.getAnswerInformation().getPreviousAnswer() != null) {
                    parametersAnswer.add(parameter.getAnswerInformation().getPreviousAnswer());
                } else if (parameter.getAnswerInformation().getDefaultAnswer() != null) {
                    parametersAnswer.add(parameter.getAnswerInformation().getDefaultAnswer());
                }
            }
        }

        if (parametersAnswer.size() > 0) {
            parameterService.provideAnswers(workspace, parametersAnswer);
        }

    }

    public static void answerKeyDateWithPreviousOrDefaultValues(ParameterProvider workspace, List<Parameter> parameters, ParameterService parameterService) throws Exception {
        ArrayList<Answer> parametersAnswer = new ArrayList<Answer>();
        for (Parameter parameter : parameters) {
            if (parameter instanceof SapBwKeyDateVariable) {
                if (parameter.getAnswerInformation().getPreviousAnswer() != null) {
                    parametersAnswer.add(parameter.getAnswerInformation().getPreviousAnswer());
                } else if (parameter.getAnswerInformation().getDefaultAnswer() != null) {
                    parametersAnswer.add(parameter.getAnswerInformation().getDefaultAnswer());
                } else if (parameter.isOptional()) {
                    parametersAnswer.add(ParameterAnswerFactory.createSkippedAnswer(parameter));
                }
            }
        }

        if (parametersAnswer.size() > 0) {
            parameterService.provideAnswers(workspace, parametersAnswer);
        }

    }

    public static boolean isParameterHasAnswer(Parameter parameter) throws Exception {
        boolean hasAnswer = false;
        Answer answer = parameter.getAnswerInformation().getPreviousAnswer();

        if (answer == null) {
            answer = parameter.getAnswerInformation().getDefaultAnswer();
        }

        if (answer != null) {
            hasAnswer = true;
        }

        return hasAnswer;
    }

    public static List<Parameter> removeKeyDateWithoutAnswerFromParameters(List<Parameter> parameters) throws Exception {
        List<Parameter> parameterList = new ArrayList<Parameter>();
        // Keeps the original order and drops only key date variables with neither previous nor
        // default answer.
        for (ListIterator<Parameter> it = parameters.listIterator(); it.hasNext();) {
            Parameter parameter = it.next();
            if (!(parameter instanceof SapBwKeyDateVariable)) {
                parameterList.add(parameter);
            }

            if ((parameter instanceof SapBwKeyDateVariable) && isParameterHasAnswer((parameter))) {
                parameterList.add(parameter);
            }
        }
        return parameterList;
    }

    public void answerKeydateOlapUniverse(ParameterProvider workspace, List<Parameter> parameters, ParameterService parameterService, JSONArray promptsValues, String olapUniverse) throws Exception {
        ArrayList<Answer> parametersAnswer = new ArrayList<Answer>();
        for (Parameter parameter : parameters) {
            if (parameter instanceof SapBwKeyDateVariable) {
                // Check the answer of the parameter
                JSONArray answers = getPromptValues(promptsValues, parameter);
                // An empty values array still goes to addParameterAnswers, which handles optional
                // parameters without values.
                if (answers != null) {
                    addParameterAnswers(parameter, answers, parametersAnswer);
                    // For BCA, store the previous answer again in the answer information
                    if (olapUniverse != null) {
                        if (olapUniverse.equals("BCA")) {
                            Answer previousanswer = parameter.getAnswerInformation().getPreviousAnswer();
                            parameter.getAnswerInformation().setPreviousAnswer(previousanswer);
                        }
                    }

                }
            }
        }

        if (parametersAnswer.size() > 0) {
            parameterService.provideAnswers(workspace, parametersAnswer);
        }
    }

    public static boolean hasContext(List<Parameter> parameters) throws Exception {

        for (Parameter parameter : parameters) {
            if (parameter instanceof ContextParameter) {
                return true;

            }
        }
        return false;
    }

    public static boolean hasKeyDate(List<Parameter> parameters) throws Exception {

        for (Parameter parameter : parameters) {
            if (parameter instanceof SapBwKeyDateVariable) {
                return true;

            }
        }
        return false;
    }

    public boolean isDataSourceLov(LovProvider lov) {
        boolean isDataSourceLov = false;
        if (lov != null) {
            switch (lov.getLovInfo().getLovType()) {
                case DATASOURCE:
                case LOV_OBJECT:
                    isDataSourceLov = true;
                    break;
                default:
                    isDataSourceLov = false;
                    break;
            }
        }
        return isDataSourceLov;
    }


    
    /**
     * Returns the corresponding lov provider of the specified parameter. 
     * @param parameterProvider The provider of the parameter.
     * @param parameter The parameter to be queried. 
     * @return A provider for accessing LOVs. Can be null. 
     */
    public LovProvider getLov(ParameterProvider parameterProvider, Parameter parameter) {
        LovProvider lovProvider = null;
        if (parameterProvider != null) {
            try {
                // A holder that is neither a workspace, a data provider nor a lov provider gives
                // null.
                if (parameterProvider instanceof Workspace) {
                    lovProvider = _lovService.open(((Workspace)parameterProvider), parameter);
                } else if (parameterProvider instanceof DataProvider) {
                    lovProvider = _lovService.open((DataProvider)parameterProvider, parameter);
                } else if (parameterProvider instanceof LovProvider) {
                    lovProvider = (LovProvider)parameterProvider;
                }
            } catch (Exception e) {
                // Any failure to open means no lov, and null is returned.
                _logger.debug("Prompt does not have lov");
            }
        }
        return lovProvider;
    }

    /**
     * Closes the specified Lov provider. 
     * @param lovProvider The lov to be closed. 
     */
    public void closeLov(LovProvider lovProvider) {
        try {
            _lovService.close(lovProvider);            
        } catch(Exception e) {
            _logger.debug("Cannot close LovProvider: " + e.getMessage());
        }
    }
    
    /**
     * Finds the LOV provider corresponding the the specified lovId and key path. The data source is the specified parameter holder. 
     * @param parameterProvider The Parameter holder. In the case of a LOV target this is a instance of LOV provider. 
     * @param lovId The LOV object id. 
     * @param keyPath The key path for the lov in the prompt tree (ex. 1-1-2 for lov on parameter on level 3 root index 1)
     * @return the Lov or null if not found. 
     * @throws Exception
     */
    public LovProvider getLovProvider(ParameterProvider parameterProvider, String lovId, String keyPath) throws Exception {
        _provider = parameterProvider;
        LovProvider lovProvider = null;
        Parameter targetParameter = null;
        // The key path holds one-based positions separated by dashes. The first position picks a
        // root prompt among the non-context parameters, and each further one picks a dependency of
        // the prompt picked before. For "3-2" on a workspace, the target is the second dependency
        // of the third visible prompt.
        String[] levels = keyPath.split("-");
        int startIdx = 0;
        // A lov provider as holder adds one leading segment to the path, so reading starts at the
        // second segment and "1-3-2" resolves like "3-2".
        if (parameterProvider instanceof LovProvider) {
            startIdx = 1;
        }
        // find the parameter where the target lov is on
        List<Parameter> parameters = DSLServicesHelper.getParameterService(_context).getNeededParameters(parameterProvider);
        if (parameters.size() == 0 && parameterProvider instanceof Workspace) { // only required variable are returned in getNeededParameters. So we need to get the list by this.
            WorkspaceService workspaceService = DSLServicesHelper.getWorkspaceService(_context);
            parameters = workspaceService.getParametersList(((Workspace)parameterProvider));
        }
        
        if (parameters != null && levels.length > startIdx) {
            // Segments must be decimal integers; any other text makes Integer.parseInt throw
            // NumberFormatException.
            int rootIdx = Integer.parseInt(levels[startIdx]) - 1;
            int idx = 0;
            // Retrieve the parameter
            for (Parameter parameter : parameters) {

                // ignore hidden parameters
                if (parameter instanceof ContextParameter) {
                    continue;
                }
                if (idx == rootIdx) {
                    targetParameter = parameter;
                    break;
                }
                idx++;
            }
            // A prompt without a dependency list ends the walk early, so the deepest prompt
            // reached so far becomes the target.
            for (int i = startIdx + 1; i < levels.length; i++) {
                int dependencyIdx = Integer.parseInt(levels[i]) - 1;
                List<Parameter> dependencies = targetParameter.getDependencies();
                if (dependencies == null) {
                    break;
                }
                // The dependency index is not range-checked; a segment larger than the dependency
                // count makes get throw.
                targetParameter = dependencies.get(dependencyIdx);
            }

            if (targetParameter != null) {
                LovProvider tmpLov = null;
                // when using straight injected parameters, the lov will be opened on from the datasource
                // not the data provider. So the data provider will be null on the target prompt. In this case
                // we need to retrieve the id of the xdt and get all xdt and get the corresponding data provider.
                if (parameterProvider instanceof LovProvider) {
                    if (targetParameter.getDpId() != null) {
                        tmpLov = getLov(_workspace, targetParameter);
                    } else {
                        // get the xdt id of the target (daisychaining)
                        List <DataProvider> allDataProviders = DSLServicesHelper.getWorkspaceService(_context).getDataProviders(_workspace);
                        String xdtId= ((LovProvider)parameterProvider).getLovInfo().getSourceID();
                        //get the corresponding data provider based on the xdt id
                        DataProvider tmpDp = findDataProviderByID(allDataProviders, xdtId);
                        tmpLov = getLov(tmpDp, targetParameter);
                    }
                } else {
                    tmpLov = getLov(parameterProvider, targetParameter);
                }
                // The opened lov must carry the requested object id; otherwise null is returned
                // and no related prompt is recorded.
                if (tmpLov != null && lovId.equals( tmpLov.getLovInfo().getObjectID())) {
                    lovProvider = tmpLov;
                    // Records the prompt for this lov id. setNestedPrompts and the lov variant of
                    // getAllDependencies read it back, so this call has to happen before them.
                    appendRelatedPrompt(lovId, targetParameter);
                }
            }
        }
        return lovProvider;
    }
    
    /**
     * Saves the related prompt, i.e. prompt with the first lov instance having the lovId. 
     * @param lovId The LOV id. 
     * @param parameter The corresponding prompt. 
     */
    private void appendRelatedPrompt(String lovId, Parameter parameter) {
        if (_lovPromptMap == null) {
            _lovPromptMap = new HashMap<String, Parameter>();
        }
        // A later call for the same lov id replaces the stored prompt.
        _lovPromptMap.put(lovId, parameter);
    }
    /**
     * Returns the prompt corresponding to the specified lov id. 
     * @param lovId The lov id to be queried. 
     * @return The corresponding prompt. 
     */
    public Parameter getRelatedPrompt(String lovId) {
        Parameter parameter = null;
        if (_lovPromptMap != null && _lovPromptMap.containsKey(lovId)) {
            parameter = _lovPromptMap.get(lovId);
        }
        return parameter;
    }
    
    /**
     * Retrieve the chunk captions of the lov values.
     * @param lovProvider lov provider to be processed.
     * @param children members having for parent members in this list.
     * @return captions of the chunks ("first...last").
     * @throws Exception
     */
    public JSONArray getChunkLovValues(LovProvider lovProvider, List<Member> children) throws Exception {
        // Only the captions; the start indexes are dropped.
        return getChunkLovValueIndexes(lovProvider, children, null)[0];
    }

    /**
     * Retrieve the chunk captions of the lov values.
     * @param lovProvider lov provider to be processed.
     * @param children members having for parent members in this list.
     * @param dt data type used to format the captions.
     * @return captions of the chunks ("first...last").
     * @throws Exception
     */
    public JSONArray getChunkLovValues(LovProvider lovProvider, List<Member> children, com.sap.sl.datasource.DataType dt) throws Exception {
        return getChunkLovValueIndexes(lovProvider, children, dt)[0];
    }

    /**
     * Retrieve the chunks of the lov values.
     * @param lovProvider lov provider to be processed.
     * @param children members having for parent members in this list.
     * @param dt data type used to format the captions.
     * @return captions of the chunks in the first array and the corresponding start index in the second array.
     * @throws Exception
     */
    private JSONArray[] getChunkLovValueIndexes(LovProvider lovProvider, List<Member> children, com.sap.sl.datasource.DataType dt) throws Exception {
        JSONArray[] chunkValuesAndIndexes = new JSONArray[2];
        JSONArray chunkValues = new JSONArray();
        JSONArray chunkIndexes = new JSONArray();
        LocaleFormattings lf = getLocaleFormattings();
        // Null intervals give the single "..." placeholder and no start index.
        List<MemberInterval> intervals = _lovService.getIntervals(lovProvider, children, getChunkSize());
        if (intervals != null) {
            for (MemberInterval interval : intervals) {
                String low = lf.formatField(interval.getStartValue().getCaptionField(), dt);
                Member highMem = interval.getEndValue();
                String high = lf.formatField(highMem.getCaptionField(), dt);
                // Each chunk shows its first and last captions, such as "Aachen...Berlin". Its
                // start index sits at the same position in the second array.
                chunkValues.put(low + "..." + high);
                chunkIndexes.put(interval.getStartIndex());
            }
        } else {
            // order to put ...string in ui
            chunkValues.put("...");
        }
        chunkValuesAndIndexes[0] = chunkValues;
        chunkValuesAndIndexes[1] = chunkIndexes;
        return chunkValuesAndIndexes;
    }

    /**
     * Retrieve a specified set of LOV.
     * @param lovProvider LOV provider to retrieve the list of values.
     * @param startIndex start index.
     * @param children members having those members as parent.
     * @return LOV values of the pointed Lov
     * \see getLovValues(LovProvider lovProvider, 
     *         int startIndex, 
     *         List<Member> members, 
     *         JSONObject lov, 
     *         com.sap.sl.datasource.DataType dt, 
     *         boolean skipNullValue)
     * @throws Exception
     */

    public JSONArray getLovValues(LovProvider lovProvider, int startIndex, List<Member> children) throws Exception {
        return getLovValues(lovProvider, startIndex, children, null, null);
    }

    public JSONArray getLovValues(LovProvider lovProvider, int startIndex, List<Member> children, com.sap.sl.datasource.DataType dt) throws Exception {
        return getLovValues(lovProvider, startIndex, children, null, dt);
    }

    public JSONArray getLovValues(LovProvider lovProvider, int startIndex, List<Member> children, JSONObject lov) throws Exception {
        return getLovValues(lovProvider, startIndex, children, lov, null);
    }

    public JSONArray getLovValues(LovProvider lovProvider, int startIndex, List<Member> children, JSONObject lov, com.sap.sl.datasource.DataType dt) throws Exception {
        return getLovValues(lovProvider, startIndex, children, lov, dt, false);
    }

    /**
     * Retrieve a specified set of LOV.
     * @param lovProvider LOV provider to retrieve the list of values.
     * @param startIndex start index.
     * @param children members having those members as parent.
     * @param lov LOV value object to be exported; nothing is retrieved if null
     * @param dt user data type for caption
     * @param skipNullValue true to not append the NULL value entry
     * @return LOV values of the pointed Lov
     * @throws Exception
     */
    public JSONArray getLovValues(LovProvider lovProvider, int startIndex, List<Member> children, JSONObject lov, com.sap.sl.datasource.DataType dt, boolean skipNullValue) throws Exception {

        JSONArray jLovArray = new JSONArray();
        LocaleFormattings lf = getLocaleFormattings();

        // Without a lov object nothing is read and an empty array is returned.
        if (lov != null) {
            LovProviderSettings lovSettings = lovProvider.getLovProviderSettings();
            LovValues lovValues = null;
            LovProperties lovProperties = lovProvider.getLovProperties();
            // Non-refreshable lovs and child lookups always force a refresh of the values read
            // below.
            if ((lovProperties != null && !lovProperties.isRefreshable()) || children != null) {
                lovSettings.setForceRefresh(true);
            }

            // Reads at most getChunkSize() members starting at startIndex, under the given parents
            // when children is not null.
            lovValues = _lovService.getLovValues((lovProvider), children, startIndex, getChunkSize());
            if (lovValues != null) {

                final List<Member> lovMembers = lovValues.getMembers();

                // Column properties
                final SortSettings sortSettings = lovProvider.getLovProviderSettings().getSortSettings();
                final int sortedColumnIndex = sortSettings.getSortedColumnIndex();

                int nbColumn = 1;
                JSONArray jLovColumns = new JSONArray();
                List<LovColumn> lovColumns = _lovService.getColumns(lovProvider);
                if (lovColumns != null) {
                    final int nbColumns = lovColumns.size();
                    nbColumn = nbColumns;
                    for (int i = 0; i < nbColumns; i++) {
                        LovColumn column = lovColumns.get(i);
                        JSONObject jLovColumn = new JSONObject();
                        jLovColumn.put("title", column.getCaption() != null ? column.getCaption() : "");
                        int sortType = -1;
                        if (i == sortedColumnIndex) {
                            if (sortSettings.getSortOrder() == SortOrder.ASCENDING) {
                                sortType = 0;
                            } else if (sortSettings.getSortOrder() == SortOrder.DESCENDING) {
                                sortType = 1;
                            }
                        }
                        jLovColumn.put("sortType", sortType);// -1,1,0
                        jLovColumns.put(jLovColumn);
                    }
                }

                else {
                    JSONObject jLovColumn = new JSONObject();
                    jLovColumn.put("title", "");
                    jLovColumn.put("sortType", -1);
                    jLovColumns.put(jLovColumn);
                }

                lov.put("columns", jLovColumns);

                // a bound column to return the value with key when 'with key' in place
                int boundColumn = 0;
                // With a single column the caption always goes to column 0; the mapped column
                // index is used only when there are several columns.
                if (nbColumn > 1 && (lovProperties != null)) {
                    boundColumn = lovProperties.getColumnMappingIndex();
                }
                lov.put("columnBound", boundColumn);

                // Values of the members

                for (Member member : lovMembers) {
                    // value

                    JSONObject value = new JSONObject();

                    JSONArray jRow = new JSONArray();
                    int k = 0;
                    // Each row has nbColumn cells. The bound column gets the member caption and
                    // the other columns take the member properties in order. With 3 columns and
                    // bound column 1, cell 0 is property 0, cell 1 is the caption and cell 2 is
                    // property 1.
                    for (int j = 0; j < nbColumn; j++) {

                        if (boundColumn == j) { // Add the information for return and the caption rendering index
                            Field captionField = member.getCaptionField();
                            String caption = lf.formatField(captionField, toDataType(captionField.getType()));
                            value.put("caption", caption);

                            // The lov data type is taken from the caption only when the bound
                            // column is the first. Otherwise hierarchical values get the text code
                            // 2.
                            int type = 2;
                            if (j == 0) {
                                type = getIntFieldType(captionField.getType());
                                lov.put("dataType", type);
                            }
                            String key = getKey(member.getKeyField());
                            value.put("key", key);

                            if (lovProperties != null && lovProperties.isHierarchical()) {
                                value.put("dataType", type);
                            }

                            value.put("hasChild", member.isWithChildren());
                            int childrenCount = member.getChildrenCount();
                            value.put("childrenCount", childrenCount);
                            int levelIndex = member.getLevelIndex();
                            value.put("levelIndex", levelIndex);
                            String levelUuid = member.getLevelIdentifier();
                            value.put("levelUuid", levelUuid);
                            if (LOVHelper.isOverfetchMember(member)) {
                                value.put("overfetch", true);
                            }
                            if (LOVHelper.isVirtualnodeMember(member)) {
                                value.put("virtualnode", true);
                            }

                            // An empty caption is shown as the empty label, but value.caption
                            // keeps the empty string, so an answer built from it keeps the real
                            // value.
                            if (caption.length() == 0 && _emptyLabel != null) {
                                jRow.put(_emptyLabel);
                            } else {

                                // caption uses the user data type if given, the field type otherwise
                                if (dt != null) {
                                    jRow.put(lf.formatField(captionField, dt));
                                } else {
                                    jRow.put(lf.formatField(captionField, toDataType(captionField.getType())));
                                }

                            }
                        } else {
                            Field field = member.getProperties().get(k).getField();

                            if (dt != null) {

                                jRow.put(lf.formatField(field, dt));
                            } else {
                                jRow.put(lf.formatField(field, toDataType(field.getType())));
                            }
                            k++;
                        }
                    }
                    JSONObject lovValueObject = new JSONObject();
                    lovValueObject.put("value", value);
                    lovValueObject.put("row", jRow);
                    jLovArray.put(lovValueObject);

                }

                // The NULL entry comes after the members, so it is the last row of every chunk
                // read. Its value caption is the NULL_VALUE marker, while the row shows the label.
                if (_nullValueLabel != null && skipNullValue == false) {
                    JSONArray jRow = new JSONArray();
                    jRow.put(_nullValueLabel);
                    JSONObject nullValue = new JSONObject();

                    nullValue.put("caption", NULL_VALUE);

                    nullValue.put("childrenCount", 0);
                    nullValue.put("hasChild", false);
                    nullValue.put("levelIndex", 0);
                    nullValue.put("levelUuid", "");

                    JSONObject lovValueObject = new JSONObject();
                    lovValueObject.put("value", nullValue);
                    lovValueObject.put("row", jRow);
                    jLovArray.put(lovValueObject);

                }
                // chunks only when getHierarcChunkValues is set to false
                if (lov.has("getHierarcChunkValues") && !lov.getBoolean("getHierarcChunkValues")) {
                    // no need to pass up the 'chunk' when it is just "..."/ all to click
                    JSONArray[] chunksAndChunkStarts = getChunkLovValueIndexes(lovProvider, children, dt);
                    // Chunks are sent only when there are at least two, so a single chunk or the
                    // lone "..." placeholder is left out.
                    if (chunksAndChunkStarts[0].length() > 1) {
                        lov.put("chunks", chunksAndChunkStarts[0]);
                    }
                    if (chunksAndChunkStarts[1].length() > 1) {
                        lov.put("chunkIndexes", chunksAndChunkStarts[1]);
                    }
                }

                lov.put("isPartialResult", lovValues.isPartialResult());

            }
            if (lovProperties != null) {
                lov.put("isWithKey", lovProperties.isWithKeyValues());
            }
            String lastRefreshDate = lovProvider.getFormattedLastRefreshDate();
            if (lastRefreshDate != null) {
                lov.put("lastRefreshDate", lastRefreshDate);
            }
        }
        return jLovArray;

    }

    /**
     * Return the max number of LOV values retrievable per chunk read
     * @return chunk size
     * @throws Exception
     */
    public int getChunkSize() throws Exception {
        // 0 means the size has not been read yet. The configured batch size is then fetched once
        // and kept; if the configuration gives 0, it is fetched again on every call.
        if (_chunkSize == 0) {
            _chunkSize = ServicesHelper.getConfigurationService().getDefaultBatchSize(_context);
        }
        return _chunkSize;
    }

    /**
     * Answers the nested prompts of the lov provider with the answers contained in jsPromptValues.
     * @param lovProvider lov provider to be answered.
     * @param jsPromptValues answers of the prompts as a JSON array string.
     * @throws Exception
     */
    public void setNestedPrompts(LovProvider lovProvider, String jsPromptValues) throws Exception, NestedPromptException {
        // transform the json response to Javascript object
        JSONArray promptsValues = new JSONArray(jsPromptValues);
        if (promptsValues != null) {

            // Answer nested prompt
            Parameter relatedPrompt = getRelatedPrompt(lovProvider.getLovInfo().getObjectID());
            // The lov provider must be a LovProviderImpl. Its data provider becomes the holder
            // whose prompts are listed below and the target of the extra SAP BW answers.
            _provider = ((LovProviderImpl)lovProvider).getDataProvider();
            // for each related prompt and the related all nested prompts and common
            // parameters.
            List<Answer> answers = new ArrayList<Answer>();
            List<Parameter> nestedPrompts = null;
            boolean hasVariables=false;
            List<Parameter> workspaceprompts = null;
            //check if workspace has variables, then get only variables for filling
            if(_provider !=null && _provider instanceof Workspace) {
                WorkspaceService workspaceService = DSLServicesHelper.getWorkspaceService(_context);
                workspaceprompts = workspaceService.getParametersList((Workspace) _provider);
            }
            if(workspaceprompts == null && _provider !=null && (_provider instanceof DataProvider)){
                workspaceprompts = DSLServicesHelper.getParameterService(_context).getNeededParameters(_provider);
            }
            if(workspaceprompts != null) {
                for(Parameter parameter:workspaceprompts) {
                     // A prompt parameter flagged as variable, or a SAP BW variable whose object
                     // type value is not 0, switches to answering every prompt of the holder.
                     if(parameter instanceof PromptParameter && ((PromptParameter) parameter).isVariable()){
                         hasVariables=true;
                         break;
                     }
                     else if (parameter instanceof SapBwVariable && ((SapBwVariable) parameter).getSapBwVariableObjectType().getValue() !=0) {
                         hasVariables=true;
                         break;
                     }
                 }
            }

            //if yes, get all variables and fill it
            if (hasVariables) {
                // With variables, every prompt of the holder is answered. Otherwise only the
                // nested tree of the related prompt is answered, or the needed parameters of the
                // lov when no related prompt was recorded.
                nestedPrompts = workspaceprompts;
            }
            else if (relatedPrompt != null) {
                nestedPrompts = new ArrayList<Parameter>();
                retrieveNestedPrompts(relatedPrompt, nestedPrompts);
            }
            else {
                ParameterService paramSvc = DSLServicesHelper.getParameterService(_context);
                nestedPrompts = paramSvc.getNeededParameters(lovProvider);
            }
            // Get for All sub prompt
            // for each nested prompts
            if (nestedPrompts != null) {
                for (Parameter parameter : nestedPrompts) {
                    if (parameter instanceof ContextParameter) {
                        continue;
                    }
                    // On related prompt in a tree no need to answer id its children

                    if (relatedPrompt != null) {
                        // The related prompt is the one whose lov is being filled, so it is not
                        // answered here.
                        if (parameter.getIdentifier().equals(relatedPrompt.getIdentifier())) {
                            continue;
                        }
                    }
                    // check if the nested prompt has value
                    JSONArray jAnswerValues = getPromptValues(promptsValues, parameter.getIdentifier());
                    // A prompt found with an empty values array is handled like a missing one.
                    if (jAnswerValues != null && jAnswerValues.length() > 0) {
                        addParameterAnswers(parameter, jAnswerValues, answers);
                    } else if (parameter.isOptional()) {
                      answers.add(ParameterAnswerFactory.createSkippedAnswer(parameter));
                    }

                    else {
                        // Without variables, one mandatory prompt lacking values discards every
                        // answer gathered so far and stops the loop. With variables, that prompt
                        // is only left unanswered.
                        if (!parameter.isOptional() && hasVariables == false) {
                            // If there are mandatory nested prompt with no value, clear all the answers
                            answers.clear();
                            break;
                        }
                    }
                }
            }

        
            // isSapBwVar returns false for null, so without a related prompt this step is off.
            boolean isNeedToAppendRegularVariables = relatedPrompt instanceof PromptParameter && isSapBwVar((PromptParameter) relatedPrompt);
            boolean isSapRegularVar = relatedPrompt instanceof SapBwVariable;

            // All the SAP BW variable parameters are also answered with the values provided from the LOV zone.
            if (_provider != null && (isNeedToAppendRegularVariables || isSapRegularVar)) {
                // Retrieve all sapbw variable and add the value.

                List<Parameter> params = DSLServicesHelper.getParameterService(_context).getNeededParameters(_provider);

                // relatedPrompt is not null here, because both flags need it to be an instance of
                // a parameter type.
                appendExtraSAPRegularVariableAnswers(relatedPrompt.getIdentifier(), answers, promptsValues, params);

            }

            // Answers are sent even when the list is empty, as long as nested prompts exist and no
            // variable is involved. This includes the case where a mandatory prompt cleared the
            // list.
            if (answers.size() > 0 || (!isSapRegularVar && !isNeedToAppendRegularVariables && nestedPrompts != null && nestedPrompts.size()>0 && hasVariables == false)) {
                try {
                    DSLServicesHelper.getParameterService(_context).provideAnswers(lovProvider, answers);
                }
                catch (Exception e) {
                    // Without variables, the failure is rethrown as NestedPromptException with the
                    // original message and cause. With variables, the original exception
                    // propagates.
                    if(hasVariables == false) {
                        throw new NestedPromptException(e.getMessage(),e.getCause());
                    }
                    throw e;
                }
            }
        }
    }

    /**
     * Answers the nested prompts of the parameter (or the needed parameters of the lov provider
     * if parameter is null) with their previous answers.
     */
    public void setNestedPrompts(LovProvider lovProvider, Parameter parameter) throws Exception {

        ParameterService paramSvc = DSLServicesHelper.getParameterService(_context);
        List<Parameter> nestedPrompts = null;

        if (parameter != null) {
            nestedPrompts = parameter.getDependencies();
        } else {
            nestedPrompts = paramSvc.getNeededParameters(lovProvider);
        }

        if (nestedPrompts != null) {

            List<Answer> answers = new ArrayList<Answer>();

            for (Parameter p : nestedPrompts) {
                // check if prompt has a value that has been previously answered
                Answer previousAnswer = p.getAnswerInformation().getPreviousAnswer();
                // Only previous answers are replayed here; defaults are not used.
                if (previousAnswer != null) {
                    answers.add(previousAnswer);
                }
            }

            if (answers.size() > 0) {
                paramSvc.provideAnswers(lovProvider, answers);
            }
        }
    }

    public void setVariablesAnswers(LovProvider lovProvider) throws Exception {
        ParameterService paramSvc = DSLServicesHelper.getParameterService(_context);
        List<Parameter> variables = null;
        variables = paramSvc.getNeededParameters(lovProvider);

        if (variables != null) {
            List<Answer> answers = new ArrayList<Answer>();
            for (Parameter parameter : variables) {
                if (((parameter instanceof PromptParameter) && (((PromptParameter) parameter).isVariable())) || (parameter instanceof SapBwVariable)) {

                    Answer answer = null;

                    answer = parameter.getAnswerInformation().getPreviousAnswer();
                    if (answer == null) {
                        answer = parameter.getAnswerInformation().getDefaultAnswer();
                    }
                    if (answer != null) {
                        answers.add(answer);
                    }
                    // Mandatory variables without a stored answer stay unanswered.
                    if (answer == null && parameter.isOptional()) {
                        answers.add(ParameterAnswerFactory.createSkippedAnswer(parameter));
                    }
                }

            }
            if (answers.size() > 0) {
                paramSvc.provideAnswers(lovProvider, answers);

            }
        }

    }

    // return the ContextParameter based on id and name as returned by dsl.
    public ContextParameter getContextParameterByIdName(List<ContextParameter> contextParameters, String promptId, String promptName) { 
        ContextParameter contextParameter = null; 
        // An entry matching both id and name wins. Otherwise the first entry matching the id is
        // kept; both compare case-insensitively.
        for (ContextParameter parameter : contextParameters) { 
            String name = parameter.getName(); 
            String identifier = parameter.getIdentifier(); 
            // the name may be null or differ: the first with the id is then used
            if (identifier.equalsIgnoreCase(promptId) && parameter.getName()!=null && name.equalsIgnoreCase(promptName)) { 
                contextParameter = parameter; 
                break; 
            } 
            else if (contextParameter == null && identifier.equalsIgnoreCase(promptId)) {
                contextParameter =parameter; 
            }
                   
        } 
        return contextParameter; 
    }

    public void setParameterContexts(List<ContextParameter> contexts, JSONArray jContexts, ParameterProvider workspace) throws Exception {
        ParameterService paramSvc = DSLServicesHelper.getParameterService(_context);
        List<Answer> answers = new ArrayList<Answer>();
        for (int i = 0; i < jContexts.length(); i++) {
            JSONObject jContext = jContexts.getJSONObject(i);
            ContextParameter ctx = getContextParameterByIdName(contexts, jContext.getString("id"), jContext.getString("name"));

            // Entries whose id matches no context are ignored.
            if (ctx != null) {
                JSONArray chosenValues = jContext.getJSONArray("arrChosen");
                MultiValueAnswer answer = ParameterAnswerFactory.createMultiAnswer(ctx);
                for (int j = 0; j < chosenValues.length(); j++) {
                    JSONObject chosenValue = chosenValues.getJSONObject(j);
                    // Each chosen entry becomes a flat value with its name as caption and its id
                    // as key.
                    answer.getAnswerValues().add(ParameterAnswerFactory.createFlatValue(chosenValue.getString("name"), chosenValue.getString("id")));

                }
                answers.add(answer);
            }
        }
        // provideAnswers runs even when no context matched and the list is empty.
        paramSvc.provideAnswers(workspace, answers);
    }

    // Update the sap bw variable value with the answered values from the look up.
    private void appendExtraSAPRegularVariableAnswers(String promptID, List<Answer> answers, JSONArray promptsValues, List<Parameter> parameters) throws Exception {

        for (Parameter parameter : parameters) {
            String id = parameter.getIdentifier();

            // The related prompt and its dependencies are skipped. Dependencies are searched only
            // under the other SAP BW variables.
            if (parameter instanceof SapBwVariable && (id.equals(promptID) == false)) {

                JSONArray jAnswerValues = getPromptValues(promptsValues, id);
                if (jAnswerValues != null && jAnswerValues.length() > 0) {
                    addParameterAnswers(parameter, jAnswerValues, answers);
                } else if (parameter.isOptional()) {
                    answers.add(ParameterAnswerFactory.createSkippedAnswer(parameter));
                }

                EList<Parameter> tmpDependencies = parameter.getDependencies();

                if (tmpDependencies != null) {
                    appendExtraSAPRegularVariableAnswers(promptID, answers, promptsValues, tmpDependencies);

                }
            }
        }
    }

    public boolean isSapBwVar(PromptParameter parameter) throws Exception {
        if (parameter == null) {
            return false;
        } else {
            return parameter.isVariable();
        }

    }

    /**
     * Adds to answers the answer built for the parameter from the given JSON values.
     * An optional parameter without values is answered with a skipped answer
     * (or an empty single answer for a key date variable).
     */
    public void addParameterAnswers(Parameter parameter, JSONArray jAnswerValues, List<Answer> answers) throws Exception {
        AnswerType answerType = parameter.getAnswerInformation().getAnswerType();

        boolean isSAPBwVariable = parameter instanceof SapBwVariable;
        boolean isPromptParameterHana = false;
        isPromptParameterHana = (parameter instanceof PromptParameter) && (((PromptParameter)parameter).isVariable());

        boolean isMultipleEntries = parameter.getAnswerInformation().isMultipleEntries();

        // looking for from the first token
        if (jAnswerValues.length() > 0) {

            if (answerType == AnswerType.SINGLE_VALUE && isMultipleEntries == false) {

                JSONObject answerValue = null;
                // check if the prompt has hierarchical values
                boolean isHierarchical = isHierarchical(parameter);

                // Only the first value is used for a single answer; further values are ignored.
                answerValue = (JSONObject) jAnswerValues.get(0);
                if (isHierarchical) {
                    answers.add(ParameterAnswerFactory.createSingleAnswer(parameter, createHierarchicalAnswer(parameter, answerValue)));
                } else {
                    String caption = getStringValue(answerValue, "caption");
                    String pkey = getStringValue(answerValue, "key");

                    // An empty caption on an optional parameter gives a skipped answer, while a
                    // mandatory parameter is answered even with an empty caption.
                    if ((caption != null && !caption.equals("")) || !parameter.isOptional()) {
                        SingleValueAnswer answer;
                        // A caption equal to the empty label stands for the empty string and keeps
                        // the sent key.
                        if (caption.equals(_emptyLabel)) {
                            answer = ParameterAnswerFactory.createSingleAnswer(parameter, "", pkey);
                        } else {
                            answer = createAnswer(parameter, answerValue);
                        }
                        answers.add(answer);
                    } else {
                        answers.add(ParameterAnswerFactory.createSkippedAnswer(parameter));
                    }
                }

            } else if (answerType == AnswerType.SINGLE_VALUE && isMultipleEntries == true) {
                MultiValueAnswer multiAnswer = ParameterAnswerFactory.createMultiAnswer(parameter);
                boolean isHierarchical = isHierarchical(parameter);
                boolean isSkipped = false;

                // looking for from the first token

                for (int i = 0; i < jAnswerValues.length(); i++) {

                    JSONObject jAnswerValue = (JSONObject) jAnswerValues.get(i);
                    if (isHierarchical) {
                        multiAnswer.getAnswerValues().add(createHierarchicalAnswer(parameter, jAnswerValue));

                    } else {
                        String caption = getStringValue(jAnswerValue, "caption");
                        String pkey = getStringValue(jAnswerValue, "key");

                        // A value without caption on an optional parameter skips the whole
                        // parameter, dropping values already added.
                        if (caption == null && parameter.isOptional()) {
                            isSkipped = true;
                            break;
                        }

                        if (caption.equals(_emptyLabel)) {
                            ParameterAnswerFactory.addValue(multiAnswer, "", pkey);
                        } else {
                            addValueAnswer(multiAnswer, jAnswerValue, parameter);
                        }
                    }
                }
                if (isSkipped == false) {
                    answers.add(multiAnswer);
                } else {
                    answers.add(ParameterAnswerFactory.createSkippedAnswer(parameter));
                }

            } else if (answerType == AnswerType.COMPLEX || (answerType == AnswerType.INTERVAL && isMultipleEntries == true)) {
                List<Range> ranges = new ArrayList<Range>();
                boolean isHierarchical = isHierarchical(parameter);

                for (int i = 0; i < jAnswerValues.length(); i = i + 1) {
                    JSONObject jAnswerValue = jAnswerValues.getJSONObject(i);
                    String caption = getStringValue(jAnswerValue, "caption");

                    // Here the empty label is compared case-insensitively, unlike in the single
                    // and multi branches.
                    if (caption != null && !caption.equals("") && caption.equalsIgnoreCase(_emptyLabel)) {
                        caption = "";
                    }

                    String key = getStringValue(jAnswerValue, "key");

                    // Manual entry values sent without key get the caption as key and are flagged
                    // as manual entry.
                    if (isParameterManualEntry(parameter)) {
                        if (key == null) {
                            jAnswerValue.put("key", caption);
                            jAnswerValue.put("manualEntry", true);
                        }
                    }

                    Range range = ParameterFactory.eINSTANCE.createRange();
                    // A missing operatorId means Equal.
                    RangeOperator operator = RangeOperator.getByName(jAnswerValue.optString("operatorId", "Equal"));

                    AnswerValue lowAnswer = createAnswerValue(jAnswerValue, parameter, isHierarchical);
                    range.setLowValue(lowAnswer);
                    // A between operator without highValue is turned into Equal on the low value
                    // only.
                    if (operator == RangeOperator.BETWEEN || operator == RangeOperator.NOT_BETWEEN) {

                        if (jAnswerValue.has("highValue")) {
                            AnswerValue highAnswer = createAnswerValue(jAnswerValue.getJSONObject("highValue"), parameter, isHierarchical);
                            range.setHighValue(highAnswer);
                        } else {
                            operator = RangeOperator.EQUAL;
                        }
                    }
                    range.setRangeOperator(operator);

                    ranges.add(range);
                }
                answers.add(ParameterAnswerFactory.createComplexAnswer(parameter, ranges));

            } else if (answerType == AnswerType.INTERVAL) {
                IntervalAnswer answer = null;

                boolean isHierarchical = isHierarchical(parameter);
                boolean isSkipped = false;
                // Exactly two values with non-blank captions are needed. Any other count or a
                // blank caption gives a skipped answer, even for a mandatory parameter.
                if (jAnswerValues.length() == 2 && isValidRange(jAnswerValues)) {
                    // setting the user input values into intervalAnswer
                    AnswerValue lowAnswer = null;

                    AnswerValue highAnswer = null;

                    AnswerValue values[] = new AnswerValue[2];
                    for (int i = 0; i < jAnswerValues.length(); i++) {
                        JSONObject jAnswerValue = (JSONObject) jAnswerValues.get(i);

                        if (isHierarchical) {
                            values[i] = createHierarchicalAnswer(parameter, jAnswerValue);
                        } else {
                            String caption = getStringValue(jAnswerValue, "caption");
                            String key = getStringValue(jAnswerValue, "key");

                            if (isParameterManualEntry(parameter)) {
                                if (key == null) {
                                    jAnswerValue.put("key", caption);
                                    jAnswerValue.put("manualEntry", true);
                                }
                            }

                            // One blank caption on an optional parameter skips the whole interval.
                            if ((caption == null || caption.equals("")) && parameter.isOptional()) {
                                isSkipped = true;
                                break;
                            }

                            if (caption.equals(_emptyLabel)) {
                                values[i] = ParameterHelper.createFlatValue("", key);
                            } else {
                                int dataType = getIntDataType(parameter.getAnswerInformation().getDataType());
                                // With the date code 0, SAP BW and HANA variables fall back to
                                // text when the date does not parse; for other parameters
                                // createMember throws.
                                Member member = createMember(jAnswerValue, dataType, isSAPBwVariable || isPromptParameterHana);
                                values[i] = ParameterHelper.createFlatValue(member);
                            }
                        }
                    }
                    lowAnswer = values[0];
                    highAnswer = values[1];

                    answer = ParameterAnswerFactory.createIntervalAnswer(parameter, lowAnswer, highAnswer);
                } else {
                    isSkipped = true;
                }
                if (isSkipped == false) {
                    answers.add(answer);
                } else {
                    answers.add(ParameterAnswerFactory.createSkippedAnswer(parameter));
                }
            }
        } 
        else if (parameter.isOptional()) {
            int objectType = 0;
            boolean isKeyDate = false;
            
            if (parameter instanceof SapBwVariable) {
                // Optional key date BW variables get a single answer with empty caption and key
                // instead of a skipped answer.
                objectType = ((SapBwVariable) parameter).getSapBwVariableObjectType() == SapBwVariableObjectType.KEY_DATE? 1 : 0;
                isKeyDate =  (objectType == 1) ? true : false;
            }
            
            Answer ans = null;
            if (isKeyDate == true) {
                ans =  ParameterAnswerFactory.createSingleAnswer(parameter, "", "");
            } 
            else {
                ans = ParameterAnswerFactory.createSkippedAnswer(parameter);
            }
            answers.add(ans);
        }
    }

    private AnswerValue createAnswerValue(JSONObject jvalue, Parameter parameter, boolean isHierarchical) throws Exception {
        AnswerValue answerValue = null;
        if (isHierarchical) {
            answerValue = createHierarchicalAnswer(parameter, jvalue);
        } else {
            String caption = getStringValue(jvalue, "caption");
            String pkey = getStringValue(jvalue, "key");
            if (caption != null || !parameter.isOptional()) {
                if (caption.equals(_emptyLabel)) {
                    answerValue = ParameterAnswerFactory.createFlatValue("", pkey);
                } else {
                    Pair<Field, Field> fields = getFields(parameter, jvalue);
                    answerValue = ParameterAnswerFactory.createFlatValue(fields.getFirst(), fields.getSecond());
                    
                }
            }
            
        }
        return answerValue;
    }

    public boolean isKeyDate(Parameter parameter) {
        boolean keyDate = false;
        if (parameter instanceof SapBwVariable) {
            keyDate = ((SapBwVariable) parameter).getSapBwVariableObjectType().getValue() == 0;
        }
        return keyDate;
    }

    public static boolean isParameterKeyDate(Parameter parameter) {
        boolean keyDate = false;
        if (parameter instanceof SapBwVariable) {
            keyDate = ((SapBwVariable) parameter).getSapBwVariableObjectType().getValue() == 0;
        }
        return keyDate;
    }

    /**
     * Only a two-element array with a blank caption returns false; other lengths and read failures
     * return true.
     */
    private boolean isValidRange(JSONArray params) {
        boolean hasAnswer = true;
        try {
            if (params.length() == 2) {
                for (int i = 0; i < params.length(); i++) {
                    JSONObject pAnswer = (JSONObject) params.get(i);
                    String caption = pAnswer.getString("caption");
                    if (caption == null || caption.equals("")) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            _logger.debug("Cannot validate range values");
        }
        return hasAnswer;
    }

    /**
     * Return true if the parameter is hierarchical, otherwise false.
     * @param parameter parameter to be retrieved
     * @return true if the parameter is hierarhical (i.e the underlying dimension is hierarchical), otherwise false.
     */
    public boolean isHierarchical(Parameter parameter) {
        boolean isHierarchical = false;
        try {
            AnswerLovInformation lovInfo = parameter.getAnswerInformation().getLovInformation();
            // same behavior for parameter and lov provider so we use lovproperties
            if (lovInfo != null) {
                LovProperties lovProperties = lovInfo.getLovProperties();
                if (lovProperties != null && lovProperties.isHierarchical()) {
                    isHierarchical = true;
                }
            }
        } catch (Exception e) {
            // Do not take into consideration this exception.
            isHierarchical = false;
        }
        return isHierarchical;
    }

    /**
     * Retrieve data providers info concerned by the prompt.
     * @param dps The dp list to export.
     * @return name, id and member selection mode of each data provider
     * @throws Exception
     */
    public JSONArray getDPInfosList(List<DataProvider> dps) throws Exception {
        JSONArray jDPInfos = new JSONArray();
        // An empty list gives an empty array; each entry carries name, id and the lov selection
        // mode of the data provider.
        if (dps.size() > 0) {
            Iterator<DataProvider> iter = dps.iterator();
            while (iter.hasNext()) {
                JSONObject jDPInfo = new JSONObject();
                DataProvider dp = iter.next();
                jDPInfo.put("name", dp.getName());
                jDPInfo.put("id", dp.getID());
                jDPInfo.put("memberSelectionMode", dp.getCapability().getLovSelectionMode());
                jDPInfos.put(jDPInfo);
            }
        }
        return jDPInfos;
    }

    /**
     * Retrieve data providers names concerned by the prompt.
     * @param dps The dp list to export.
     * @return The names of the data providers
     * @throws Exception
     */
    public JSONArray getDPList(List<DataProvider> dps) throws Exception {
        JSONArray jDPs = new JSONArray();
        if (dps.size() > 0) {
            Iterator<DataProvider> iter = dps.iterator();
            while (iter.hasNext()) {
                DataProvider dp = iter.next();
                jDPs.put(dp.getName());
            }
        }
        return jDPs;
    }

    /**
     * retrieve all dps where the prompt p is located in, using the dp links of the prompt.
     * @param p the prompt to test.
     * @param dps data providers to search.
     * @return the list of dps where the prompt has been found.
     */
    public List<DataProvider> getDataProviders(Parameter p, List<DataProvider> dps) {

        List<DataProvider> promptDPs = new ArrayList<DataProvider>();
        _logger.info("prompt:"+p);
        _logger.info("dps:"+dps);
        // ERROR CASE : In the following cases, simply abort the selection of DataProvider from any reason.
        if ((p == null) || (dps == null) || (dps.size() == 0)) {
            return promptDPs;
        }

        // ** Get the safe list of DPLinks

        List<String> dpLinks = null;

        try {
            dpLinks = p.getDpLink();
            // when no dp link is set, use the dp id of the prompt
            if((dpLinks != null) && (dpLinks.size()<=0)){
                dpLinks.add(p.getDpId());
            }

            _logger.info("dpLinks:"+dpLinks);

        }

        catch (NullPointerException e) {
            _logger.debug("getDataProviders ERROR : unable to retrieve the DPLink from the prompt");
            _logger.debug(e);
            return promptDPs;
        }


        if (dpLinks == null) {
            return promptDPs;
        }

        // Get Data Providers from dpLink info
        Iterator<String> refDataProviderID = dpLinks.iterator();
        while (refDataProviderID.hasNext()) {

            // ** Get the safe Prompt's DPLink

            String linkID = null;

            linkID = refDataProviderID.next();

            // ** Match the Prompt's DPLink with the current DataProviders' IDs

            String dpID = null;  // To track the Prompt's Data Provider ID

            Iterator<DataProvider> iter = dps.iterator();  // ** Data Provider

            while (iter.hasNext()) {
                DataProvider dp = iter.next();
                if (dp == null) {
                    _logger.debug("getDataProviders ERROR : null DataProvider found in the DP collection");
                    continue;
                }

                if (linkID == null) {
                    _logger.debug("getDataProviders ERROR : null DPLink found in the DPLinks collection");
                    continue;
                }

                dpID = null;

                try {
                    dpID = dp.getID();
                } catch (NullPointerException e) {
                    _logger.debug("getDataProviders ERROR : unable to retrieve the DP ID");
                    _logger.debug(e);
                    continue;
                }

                if (dpID == null) {
                    _logger.debug("getDataProviders ERROR : null DP ID");
                    continue;
                }

                // ** CASE 1 : Matching between Prompt's DPLink and DataProvider'ID was found.

                if (linkID.equals(dpID)) {
                    // Each link adds at most one data provider, the first with the same id; the
                    // result follows the order of the links.
                    promptDPs.add(dp);
                    break;
                }
            }
        }

        return promptDPs;
    }

    /**
     * Create a member from the JSONObject. \see createMember(JSONObject jvalue, int dataType, boolean allowStringFallback)
     * @param jvalue member set in the json format.
     * @param dataType type of the member
     * @return the created member. 
     * @throws Exception
     */
    public Member createMember(JSONObject jvalue, int dataType) throws Exception {
        return createMember(jvalue, dataType, false);
    }

    /**
     * Create a member from the JSONObject.
     * @param jvalue member set in the json fromat.
     * @param dataType type of the member
     * @param allowStringFallback fall back to string if the date conversion fails.
     * @throws Exception
     */
    public Member createMember(JSONObject jvalue, int dataType, boolean allowStringFallback) throws Exception {

        Member member = MemberFactory.eINSTANCE.createMember();

        LocaleFormattings lf = getLocaleFormattings();

        // Caption
        String caption = jvalue.getString("caption");
        Field field = CommonFactory.eINSTANCE.createField();

        // Only code 0 is parsed as a date; 3 and other codes take the later branches. Numeric
        // captions that checkDouble rejects stay strings.
        if (dataType == 0) {
            Date date = null;
            try {
                date = lf.parseDate(caption);
                field.setDateTime(date);
            } catch (Exception e) {
                if (allowStringFallback) {
                    field.setString(caption);
                } else {
                    throw e;
                }
            }
        } else if (dataType == 1 && lf.checkDouble(caption) != null) {
            Double value = lf.parseDouble(caption);
            field.setDouble(value);
        } else if (caption.equals(_emptyLabel)) {
            field.setString("");
        } else {
            field.setString(caption);
        }
        boolean ismanualEntryParameter = jvalue.has("manualEntry") ? jvalue.getBoolean("manualEntry") : false;

        // Manual entry members carry only the key; the caption field stays unset.
        if (ismanualEntryParameter == false) {
            member.setCaptionField(field);
        }
        // A missing key leaves the member without key field.
        try {
            // Key
            String key = jvalue.getString("key");
            Field keyField = CommonFactory.eINSTANCE.createField();
            keyField.setString(key);
            member.setKeyField(keyField);
        } catch (Exception e) {

        }

        return member;
    }

    public DataProvider findDataProviderByIndex(List<DataProvider> dataProviders, String sDPIndex) {
        DataProvider retDP = null;
        // Zero-based index; out of range gives null, and a non-numeric string throws
        // NumberFormatException.
        int dpIndex = Integer.parseInt(sDPIndex);
        if (dpIndex > -1 && dpIndex < dataProviders.size()) {
            retDP = dataProviders.get(dpIndex);
        }
        return retDP;
    }

    public DataProvider findDataProviderByID(List<DataProvider> dataProviders, String DPID) {
        DataProvider retDP = null;
        if (DPID != null) {
            Iterator<DataProvider> iter = dataProviders.iterator();
            while (iter.hasNext()) {
                DataProvider dp = iter.next();
                if (DPID.equals(dp.getID())) {
                    retDP = dp;
                    break;
                }
            }
        }
        return retDP;
    }

    /**
     * Single-value prompts with multiple entries map to "Multi"; other types give an empty string.
     */
    private String getAnswerType(AnswerType answerType, boolean multiAnswer) {
        String answerTypeString = "";
        if (answerType == AnswerType.SINGLE_VALUE) {
            answerTypeString = (multiAnswer ? "Multi" : "Single");
        } else if (answerType == AnswerType.INTERVAL) {
            answerTypeString = "Interval";
        } else if (answerType == AnswerType.COMPLEX) {
            answerTypeString = "Complex";
        } else if (answerType == AnswerType.SKIPPED) {
            answerTypeString = "Skipped";
        }

        return answerTypeString;
    }
    
    /**
     * 0 picks one value and 1 picks several. Single-entry single and complex answers give 0,
     * intervals give 1, and any multi-entry prompt gives 1.
     */
    private int getValueSelectionType(AnswerType answerType, boolean multiAnswer) {
        int type = 0;
        if (answerType == AnswerType.SINGLE_VALUE) {
            type = 0;
        } else if ((answerType == AnswerType.COMPLEX) && (!multiAnswer)) {
            type = 0;
        } else if ((answerType == AnswerType.COMPLEX) || (answerType == AnswerType.INTERVAL)) {
            type = 1;
        }

        if (multiAnswer) {
            type = 1;
        }

        return type;
    }
    
    public LocaleFormattings getLocaleFormattings() {
        // Created once. Without a locale the JVM default locale is used, and later formatting
        // keeps the locale chosen here.
        if (_lf == null) {
            if (_locale != null) {
                _lf = new LocaleFormattings(_locale);
            }
            else {
                _lf = new LocaleFormattings(Locale.getDefault());
            }
        }
        return _lf;
    }

    private String getKey(Field field) {
        // Key
        String retKey = null;
        if (field != null) {
            retKey = field.getValue();
        }
        return retKey;
    }

    /**
     * Codes used in the JSON: DATE 0, NUMERIC 1, TEXT 2, DATE_TIME 3; anything else, or null,
     * gives -1.
     */
    private int getIntDataType(DataType dataType) {
        // Data Type
        int retDataTypeInt = -1;
        if (dataType != null) {
            if (dataType == DataType.DATE) {
                retDataTypeInt = 0;
            } else if (dataType == DataType.DATE_TIME) {
                retDataTypeInt = 3;
            } else if (dataType == DataType.NUMERIC) {
                retDataTypeInt = 1;
            } else if (dataType == DataType.TEXT) {
                retDataTypeInt = 2;
            }
        }
        return retDataTypeInt;
    }

    /**
     * DATE 0, DOUBLE 1, STRING 2, others -1; fields have no separate date time code.
     */
    private int getIntFieldType(FieldType fieldType) {
        // Data Type
        int retFieldTypeInt = -1;
        if (fieldType != null) {
            if (fieldType == FieldType.DATE) {
                retFieldTypeInt = 0;
            } else if (fieldType == FieldType.DOUBLE) {
                retFieldTypeInt = 1;
            } else if (fieldType == FieldType.STRING) {
                retFieldTypeInt = 2;
            }
        }
        return retFieldTypeInt;
    }

    private com.sap.sl.datasource.DataType toDataType(FieldType ft) {
        // Date fields are formatted as date time. A null field type makes the switch throw
        // NullPointerException.
        switch (ft) {
            case STRING:
                return com.sap.sl.datasource.DataType.STRING;
            case DATE:
                return com.sap.sl.datasource.DataType.DATE_TIME;
            case DOUBLE:
                return com.sap.sl.datasource.DataType.NUMERIC;
            default:
                return com.sap.sl.datasource.DataType.STRING;
        }
    }

    private SingleValueAnswer createAnswer(Parameter parameter, JSONObject jvalue) throws Exception {
        Pair<Field, Field> fields = getFields(parameter, jvalue);
        return ParameterAnswerFactory.createSingleAnswer(parameter, fields.getFirst(), fields.getSecond());
    }

    private void addValueAnswer(MultiValueAnswer multiAnswer, JSONObject jvalue, Parameter parameter) throws Exception {
        Pair<Field, Field> fields = getFields(parameter, jvalue);
        ParameterAnswerFactory.addValue(multiAnswer, fields.getFirst(), fields.getSecond());
    }

    /**
     * Creates the Fields of a value.
     *
     * @param parameter The parameter.
     * @param jvalue The json value.
     * @return The Fields containing in a pair. The first member is the caption and the second is the key.
     */
    private Pair<Field, Field> getFields(Parameter parameter, JSONObject jvalue) {

        String caption = getStringValue(jvalue, "caption");
        String pkey = getStringValue(jvalue, "key");
        boolean isSapBwVariable = (parameter instanceof SapBwVariable);

        LocaleFormattings lf = getLocaleFormattings();
        Field captionField = null;
        Field keyField = null;

        // Manual entry values put the caption text in the key field and return a null caption
        // field; any sent key is ignored.
        if (isParameterManualEntry(parameter)) {
            keyField = CommonFactory.eINSTANCE.createField();
            keyField.setString(caption);
           
        } else {

            captionField = CommonFactory.eINSTANCE.createField();

            DataType promptType = parameter.getAnswerInformation().getDataType();
            if (promptType == DataType.DATE || promptType == DataType.DATE_TIME) {
                Date date = null;
                try {
                    // SAP BW variables use the strict date parsing
                    if(isSapBwVariable){
                        date = lf.parseDateStrict(caption); 
                    }
                    else{
                        date = lf.parseDate(caption);
                    }
                    captionField.setDateTime(date);
                } catch (Exception e) {
                    // An unparsable date is kept as text.
                    captionField.setString(caption);
                }
            } else if (promptType == DataType.NUMERIC && lf.checkDouble(caption) != null) {
                Double value = lf.parseDouble(caption);
                captionField.setDouble(value);
            } else {
                captionField.setString(caption);
            }

            if (pkey != null) {
                keyField = CommonFactory.eINSTANCE.createField();
                keyField.setString(pkey);
            }

        }
        return new Pair<Field, Field>(captionField, keyField);
    }

    // [{"caption":"Label 2",
    // "key":"2","level":"1","path":[{"caption":"Label 1","key":"1"}]}]

    private AnswerValue createHierarchicalAnswer(Parameter parameter, JSONObject jvalue) throws Exception {
        List<Member> valuePath = new ArrayList<Member>();
        boolean isManualEntryParameter = isParameterManualEntry(parameter);

        // Path
        if (jvalue.has("path")) {
            JSONArray path = jvalue.getJSONArray("path");
            JSONObject jPathvalue = null;
            for (int i = 0; i < path.length(); i++) {
                jPathvalue = (JSONObject) path.get(i);
                int type = 2;
                // Path members default to the text code 2 when no dataType was sent. A date path
                // member that does not parse makes createMember throw.
                if (jPathvalue.has("dataType")) {
                    type = jPathvalue.getInt("dataType");
                }
                Member pathMember = createMember(jPathvalue, type);
                valuePath.add(pathMember);
            }

        }

        // value - only leaf value is send in answer;
        String caption = jvalue.getString("caption");
        // Only the text after the last backslash is kept, which reverses the path caption built by
        // answerInfo: "Europe\France\Paris" becomes "Paris". A backslash at position 0 is left in
        // place.
        int index = caption.lastIndexOf("\\");
        if (index > 0) {
            caption = caption.substring(index + 1);
            // jvalue is changed in place; createMember below reads the shortened caption and any
            // added key.
            jvalue.put("caption", caption);
        }

        String pkey = getStringValue(jvalue, "key");

        // Manual entry values sent without key use the caption as key and leave the member without
        // a caption field.
        if (isManualEntryParameter) {
            if (pkey == null) {
                jvalue.put("key", caption);
                jvalue.put("manualEntry", true);
            }
        }

        DataType promptType = parameter.getAnswerInformation().getDataType();
        if (promptType == DataType.DATE || promptType == DataType.DATE_TIME) {

            // Dates are tried with code 0; a caption that does not parse is kept as text.
            try {
                Member member = createMember(jvalue, 0);
                valuePath.add(member);
            }

            catch (Exception e) {
                Member member = createMember(jvalue, 2); // No local format figured out, used as Text

                valuePath.add(member);
            }

        }

        else if (promptType == DataType.NUMERIC) {
            Member member = createMember(jvalue, 1);
            valuePath.add(member);
        }

        else {
            Member member = createMember(jvalue, 2);
            valuePath.add(member);
        }

        return ParameterHelper.createHierarchicalValue(valuePath);
    }

    /**
     * Manual entry means a SAP BW variable that is not limited to its lov and uses key values.
     */
    public static boolean isParameterManualEntry(Parameter parameter) {
        return ((parameter instanceof SapBwVariable) && (parameter.getAnswerInformation().isConstrainedToListOfValues() == false) && (parameter.getAnswerInformation().isWithKeyValues() == true));
    }

    /**
     * Retrieve the prompt values from the JSONArray, according to the prompt's index.
     * @param promptsValues prompt values as a JSONArray
     * @param promptIndex prompt index
     * @return value of the prompt whose index is index
     */
    public JSONArray getPromptValues(JSONArray promptsValues, int promptIndex) throws Exception {
        JSONArray promptValues = null;
        for (int i = 0; i < promptsValues.length(); i++) {
            JSONObject promptValue = (JSONObject) promptsValues.get(i);
            // Every entry needs an integer index, and the first entry with the wanted index wins.
            int index = promptValue.getInt("index");
            if (index == promptIndex) {
                promptValues = promptValue.getJSONArray("values");
                break;
            }
        }

        return promptValues;
    }
    
    public boolean arePromptsEquals(JSONObject promptValue, Parameter prompt) throws Exception {

        String id = promptValue.getString("id");

        if (!prompt.getIdentifier().equals(id)) {
            return false;
        }

        // Export the concerned DPs
        JSONArray jDPs = promptValue.getJSONArray("dataproviderInfo");

        // An empty dataproviderInfo array matches on the id alone.
        if (jDPs.length() <= 0) {
            return true;
        }

        boolean dpIsFound = true;

        // ** For each concerned DP

        for (int j = 0; j < jDPs.length(); j++) {

            JSONObject jDP = (JSONObject)jDPs.get(j);

            dpIsFound = false;
            List<String> refDataProviderIDs = prompt.getDpLink();
            if ((refDataProviderIDs != null) && (refDataProviderIDs.size() > 0)) {
                for (String dpID : refDataProviderIDs) {
                    if (jDP.getString("id").equals(dpID)) {
                        dpIsFound = true;
                        break;
                    }
                }
            } else { // no dp links: compare with the dp id of the prompt
                String dpId = prompt.getDpId();
                if ((dpId != null) && (!dpId.equals("")) && (jDP.optString("id") != null)) {
                    dpIsFound = jDP.optString("id").equals(dpId);
                } else {                    
                   // When the prompt has no dp id, any listed data provider matches.
                   dpIsFound = true;
                }
            }
             
            // Stop at the first data provider not linked to the prompt
            if (dpIsFound == false) {
                break;
            }
        }

        return dpIsFound;

    }
    /**
     * Retrieve the prompt values from the JSONArray, according to the prompt.
     * @param promptsValues prompt values as a JSONArray
     * @param prompt prompt to retreive the answer from.
     * @return values of the prompt, or null if not found
     */
    public JSONArray getPromptValues(JSONArray promptsValues, Parameter prompt) throws Exception {
        JSONArray promptValues = null;

        for (int i = 0; i < promptsValues.length(); i++) {

            JSONObject promptValue = (JSONObject) promptsValues.get(i);

            // Top-level entries are checked first; the dependency tree is searched only if none of
            // them matches.
            if(arePromptsEquals(promptValue, prompt) == false) {
                continue;
            }

            // A matching entry without values yields an empty array, so callers can tell "found
            // without values" from null, which means "not found".
            try {
                promptValues = promptValue.getJSONArray("values");
            } catch (JSONException e) {
                // No Value
                promptValues = new JSONArray();
            }
            break;
        }

        // Not found at top level: look into the dependencies
        if (promptValues == null) {
            promptValues = getPromptDependencyValues(promptsValues, prompt);
        }
        return promptValues;
    }
    /**
     * Retrieve the prompt values from the JSONArray, according to the prompt.
     * @param promptsValues prompt values as a JSONArray
     * @param promptId prompt id
     * @return values of the prompt whose id is promptId, or null if not found
     */
    public JSONArray getPromptValues(JSONArray promptsValues, String promptId) throws Exception {
        JSONArray promptValues = null;
        for (int i = 0; i < promptsValues.length(); i++) {
            JSONObject promptValue = (JSONObject) promptsValues.get(i);
            String id = promptValue.getString("id");
            // A matching entry without values yields an empty array; null means the id is nowhere
            // in the tree.
            if (promptId.equals(id)) {
                try {
                    promptValues = promptValue.getJSONArray("values");
                } catch (JSONException e) {
                    // No Value
                    promptValues = new JSONArray();
                }
                break;
            }

        }

        // Not found at top level: look into the dependencies
        if (promptValues == null) {
            promptValues = getPromptDependencyValues(promptsValues, promptId);
        }
        return promptValues;
    }

    private JSONArray getPromptDependencyValues(JSONArray promptsValues, Parameter prompt) throws Exception {
        JSONArray promptValues = null;
        for (int i = 0; i < promptsValues.length(); i++) {
            JSONObject promptValue = (JSONObject) promptsValues.get(i);

            if(arePromptsEquals(promptValue, prompt) == false) {
                try {
                    JSONArray promptDependValues = promptValue.getJSONArray("deps");
                    // Depth-first: the first match under deps wins, before later siblings are
                    // looked at.
                    if ((promptValues = getPromptDependencyValues(promptDependValues, prompt)) != null) return promptValues;

                } catch (JSONException e) {
                    // No dependencies
                }
                continue;
            }

            try {
                promptValues = promptValue.getJSONArray("values");
            } catch (JSONException e) {
                // No Value
                promptValues = new JSONArray();

            }
            break;
        }

        return promptValues;
    }
    /**
     * Gets the parameters value for the specified prompt.
     * 
     * @param promptsValues The json prompt values.
     * @param promptId The prompt id
     * @return the prompt value or null if not found.
     * @throws Exception For any errors. 
     */
    private JSONArray getPromptDependencyValues(JSONArray promptsValues, String promptId) throws Exception {
        JSONArray promptValues = null;
        for (int i = 0; i < promptsValues.length(); i++) {
            JSONObject promptValue = (JSONObject) promptsValues.get(i);
            String id = promptValue.getString("id");
            if(promptId.equals(id) == false) {
                try {
                    JSONArray promptDependValues = promptValue.getJSONArray("deps");
                    // Depth-first: the first match under deps wins, before later siblings are
                    // looked at.
                    if ((promptValues = getPromptDependencyValues(promptDependValues, promptId)) != null) return promptValues;
                } catch (JSONException e) {
                    // No dependencies
                }
                continue;
            }
            try {
                promptValues = promptValue.getJSONArray("values");
            } catch (JSONException e) {
                // No Value
                promptValues = new JSONArray();

            }

            // Not need the other values here. we take only the first for the nested prompts
            break;

        }
        return promptValues;
    }

    /**
     * Checks the dsparampromptonrefresh property of the document properties.
     * @param instance document instance
     * @return true if the property is "true" (default), otherwise false.
     */
    public boolean isPromptKeyDateOnRefresh(IDocumentInstance instance) {

        // A missing property counts as "true"; any other value, in any case, gives false.
        return (((ServiceProvider.getDocumentInstanceService()).getDocumentProperties(_context, instance)).getProperty("dsparampromptonrefresh", "true")).equalsIgnoreCase("true");
    }

    public static void appendSelectionModeInfo(LovProvider prov, JSONObject lov, Parameter parameter) throws Exception {

        if (parameter != null) {
            AnswerType answerType = AnswerType.SINGLE_VALUE;
            boolean multiAnswer = false;

            AnswerInformation answerInfo = parameter.getAnswerInformation();

            answerType = answerInfo.getAnswerType();
            multiAnswer = answerInfo.isMultipleEntries();

            appendSelectionModeInfo(prov, lov, answerType, multiAnswer);
        } else {
            appendSelectionModeInfo(prov, lov);
        }
    }
    
    public static void appendSelectionModeInfo(LovProvider prov, JSONObject lov, SelectionType type) throws Exception {
        AnswerType answerType = AnswerType.SINGLE_VALUE;
        boolean multiAnswer = false;
        // COMPLEX counts as multi-entry and INTERVAL as single-entry.
        switch (type) {
            case COMPLEX:
                answerType = AnswerType.COMPLEX;
                multiAnswer = true;
             break;
            case INTERVAL:
                answerType = AnswerType.INTERVAL;
                break;
            case MULTI_VALUE:
                answerType = AnswerType.SINGLE_VALUE;
                multiAnswer = true;
                break;
            default:
                answerType = AnswerType.SINGLE_VALUE;
                multiAnswer = false;
                break;
        }
        
        appendSelectionModeInfo(prov, lov, answerType, multiAnswer);
    }
    


    public static void appendSelectionModeInfo(LovProvider provider, JSONObject lov, AnswerType answerType, boolean multiAnswer) throws Exception {

        // selectMode is 0 for any level, 1 by default and 2 for custom levels. Remote lov
        // properties give their own mode; other lovs ask the provider for the given answer type.
        // Any failure gives 1.
        int mode = 1;
        try {
            if (provider.getLovProperties() instanceof RemoteLovProperties) {
                RemoteLovProperties remoteLovProperties = (RemoteLovProperties) provider.getLovProperties();
                if (remoteLovProperties.getMemberSelectionMode() == MemberSelectionMode.ANY) {
                    mode = 0;
                } else if (remoteLovProperties.getMemberSelectionMode() == MemberSelectionMode.CUSTOM) {
                    mode = 2;
                }
            } else if (provider.getLevelSelectionMode(answerType, multiAnswer) == com.sap.sl.parameter.MemberSelectionMode.ANY) {
                mode = 0;
            }

        } catch (Exception e) {
            mode = 1;
        }

        lov.put("selectMode", mode);
    }

    public static void appendSelectionModeInfo(LovProvider provider, JSONObject lov) throws Exception {

        // Unlike the four-argument variant, failures here propagate; other lovs give 0 when
        // any-level selection is supported.
        int mode = 1;
        if (provider.getLovProperties() instanceof RemoteLovProperties) {
            RemoteLovProperties remoteLovProperties = (RemoteLovProperties) provider.getLovProperties();
            if (remoteLovProperties.getMemberSelectionMode() == MemberSelectionMode.ANY) {
                mode = 0;
            } else if (remoteLovProperties.getMemberSelectionMode() == MemberSelectionMode.CUSTOM) {
                mode = 2;
            }
        } else {
            LovProperties lp = provider.getLovProperties();
            if (lp != null) {
                if (lp.isAnyLevelSelectionSupported()) {
                    mode = 0;
                }
            }
        }

        lov.put("selectMode", mode);
    }

    /**
     * Any failure to read the property as a string gives null, which callers treat as missing.
     */
    public String getStringValue(JSONObject jo, String property) {
        String retvalue = null;

        try {
            retvalue = jo.getString(property);
        } catch (Exception e) {
            // missing property: null is returned
        }

        return retvalue;
    }

    /**
     * Replaces space, &, <, > and both quote marks with entities; "a b<c" becomes "a&nbsp;b&lt;c".
     * Null is returned as is.
     */
    public static String escapeHTML(String s) {
        if (null == s)
            return s;

        int len = s.length();

        StringBuffer sb = new StringBuffer("");

        for (int n = 0; n < len; n++) {

            char c = s.charAt(n);

            switch (c) {

                case ' ':
                    sb.append("&nbsp;");
                    break;

                case '&':
                    sb.append("&amp;");
                    break;

                case '<':
                    sb.append("&lt;");
                    break;

                case '>':
                    sb.append("&gt;");
                    break;

                case '"':
                    sb.append("&quot;");
                    break;

                case '\'':
                    sb.append("&#39;");
                    break;

                default:
                    sb.append(c);
                    break;

            }

        }
        return sb.toString();

    }

    public static boolean isErrorAnswer(Answer answer) {

        boolean isErrorAnswer = false;
        if (answer == null) {

            return false;

        }

        if (answer instanceof ErrorAnswer) {

            isErrorAnswer = true;

        }

        return isErrorAnswer;

    }

    public static ErrorAnswer checkErrorAnswer(Parameter param) {
        ErrorAnswer ans = null;

        // The previous answer is checked first, then the default; it is returned only if it is an
        // error answer, otherwise null.
        Answer answer = param.getAnswerInformation().getPreviousAnswer();
        if (answer == null) {
            answer = param.getAnswerInformation().getDefaultAnswer();
        }

        if (isErrorAnswer(answer)) {
            ans = (ErrorAnswer) answer;
        }

        return ans;
    }

    public List<Answer> importDataSourceVariables(List<Parameter> parameters, JSONArray jparameters) throws Exception {
        List<Answer> parametersAnswer = new ArrayList<Answer>();
        // The output follows the order of jparameters. Entries without a matching parameter add
        // nothing, and a null parameter list gives an empty result.
        for (int i = 0; (parameters != null) && (i < jparameters.length()); i = i + 1) {

            JSONObject jprompt = jparameters.getJSONObject(i);
            String id = jprompt.getString("id");

            for (Parameter param : parameters) {
                if (!id.equals(param.getIdentifier())) {
                    continue; // look for the right variable and base on it to extract the prompt
                    // value
                }
                Answer answer = null;

                JSONArray jAnswerValues = jprompt.optJSONArray("values");

                if (jAnswerValues != null) {
                    List<Answer> parameterAnswers = new ArrayList<Answer>();
                    this.addParameterAnswers(param, jAnswerValues, parameterAnswers);
                    // A mandatory parameter sent with an empty values array gets no answer from
                    // addParameterAnswers and is skipped here instead.
                    if (!parameterAnswers.isEmpty()) {
                        answer = parameterAnswers.get(0);
                    } else {
                        answer = ParameterAnswerFactory.createSkippedAnswer(param);
                    }
                } else {
                    answer = ParameterAnswerFactory.createSkippedAnswer(param);
                }

                if (jprompt.has("setAsPrompt")) {
                    // setAsPrompt true makes the answer non-definitive, the inverse of what
                    // exportDataSourceVariables writes.
                    answer.setDefinitive(!jprompt.getBoolean("setAsPrompt"));
                }

                parametersAnswer.add(answer);
                break;
            }
        }
        return parametersAnswer;
    }

    public boolean hasMandatoryWithoutDefaultValues(List<Parameter> parameters) throws Exception {
        boolean retValue = false;
        if (parameters != null) {
            for (Parameter parameter : parameters) {

                if (parameter.getAnswerInformation() == null) {
                    continue;
                }

                // Only prompt parameters flagged as variable are checked. A mandatory one with
                // neither previous nor default answer gives true.
                if (((parameter instanceof PromptParameter) && (((PromptParameter) parameter).isVariable()))) {
                    if (!parameter.isOptional()) {

                        Answer answer = parameter.getAnswerInformation().getPreviousAnswer();
                        if (answer == null) {
                            answer = parameter.getAnswerInformation().getDefaultAnswer();
                        }
                        if (answer == null) {
                            return true;
                        }
                    }
                }
            }
        }
        return retValue;
    }

    public JSONArray exportDataSourceVariables(Workspace workspace, List<Parameter> parameters) throws Exception {
        JSONArray promptArray = new JSONArray();
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                JSONObject promptInfo = promptInfo(workspace, parameter);

                if (parameter.getAnswerInformation().isWithListOfValues()) {
                    AnswerLovInformation answerInfo = parameter.getAnswerInformation().getLovInformation();
                    if (answerInfo != null) {
                        promptInfo.put("lovID", answerInfo.getLovID());
                    }
                }

                JSONArray jPromptValues = getPromptAnswerInfo(parameter);
                promptInfo.put("values", jPromptValues);
                boolean hasValues = false;
                if (jPromptValues.length() > 0) {
                    hasValues = true;
                }

                promptInfo.put("hasValues", hasValues);
                // Retrieve default value and take then has prompt answer for replacing value on
                // the datasource variables
                JSONArray jPromptDefaultValues = getPromptAnswerInfo(parameter, true, true);
                if (jPromptDefaultValues != null) {
                    promptInfo.put("defaultAnswer", jPromptDefaultValues);
                }

                boolean isDefinitive = false;
                Answer answer = parameter.getAnswerInformation().getPreviousAnswer();
                if (answer == null) {
                    answer = parameter.getAnswerInformation().getDefaultAnswer();
                }
                if (answer != null) {
                    isDefinitive = answer.isDefinitive();
                }
                // The inverse of the definitive flag, read back by importDataSourceVariables.
                promptInfo.put("setAsPrompt", !isDefinitive);

                promptArray.put(promptInfo);
            }
        }
        return promptArray;
    }

    public void retrieveParameterInfo(Workspace workspace, JSONArray promptArray, Parameter parameter, int groupIndex, List<DataProvider> dps, Workspace promptWorkspace, boolean isLov, boolean isLovValues, boolean isPromptValues) throws Exception {
        retrieveParameterInfo(workspace, promptArray, parameter, groupIndex, dps, promptWorkspace, isLov, isLovValues, isPromptValues, true);
    }

    public void retrieveParameterInfo(Workspace workspace, JSONArray promptArray, Parameter parameter, int groupIndex, List<DataProvider> dps, Workspace promptWorkspace, boolean isLov, boolean isLovValues, boolean isPromptValues, boolean excludeDataSourceVariables) throws Exception {
        // The root prompt gets the group index as key at level 0; its dependencies get keys such
        // as "2-1".
        String key = Integer.toString(groupIndex);
        int level = 0;

        JSONObject promptInfo = promptInfo(promptWorkspace, parameter);

        promptInfo.put("key", key);
        promptInfo.put("level", level);
        promptInfo.put("groupIndex", groupIndex);

        // Export the concerned DPs
        if (dps != null) {
            List<DataProvider> promptDps = getDataProviders(parameter, dps);
            promptInfo.put("dataproviders", this.getDPList(promptDps));
            promptInfo.put("dataproviderInfo", this.getDPInfosList(promptDps));

            boolean hasNP = false;
            List<JSONObject> allDependencies = getAllDependencies(workspace, parameter, level + 1, groupIndex, key, dps, excludeDataSourceVariables);
            if (allDependencies.size() > 0) {

                hasNP = true;
                // Dependencies are appended before the root prompt info, which is added at the end
                // of this method. Each group therefore appears deepest first, with the root last.
                for (JSONObject pi : allDependencies) {
                    promptArray.put(pi);
                }
            }

            promptInfo.put("hasNP", hasNP);
        }

        JSONArray jPromptValues = new JSONArray();
        if (isPromptValues) {
            jPromptValues = getPromptAnswerInfo(parameter);
        }

        promptInfo.put("values", jPromptValues);
        boolean hasValues = false;
        if (jPromptValues.length() > 0) {
            hasValues = true;
        }

        promptInfo.put("hasValues", hasValues);
        promptInfo.put("hasDefinitiveAnswer", getIsDefinitiveAnswer(parameter));
        promptInfo.put("visible", true);

        if (isLov) {
            JSONObject lovInfo = promptInfo.optJSONObject("lov");
            if (lovInfo != null) {

                LovProvider lovProvider = getLov(promptWorkspace, parameter);
                if (lovProvider != null) {
                    this.promptLovInfo(lovProvider, lovInfo);
                }

                if (isLovValues) {

                    // ** Export lov

                    boolean isLovDelegatedSearch = false;
                    try {
                        isLovDelegatedSearch = lovInfo.getBoolean("isLovDelegatedSearch");
                    } catch (Exception e) {
                        // No big deal it means the property is not set
                    }

                    JSONArray jLovValues = new JSONArray();

                    // Values are not read for lovs with mandatory delegated search.
                    if (!isLovDelegatedSearch) {
                        try {
                            jLovValues = this.getLovValues(lovProvider, 0, null, lovInfo, LOVHelper.adaptaType(parameter.getAnswerInformation().getDataType()));
                        }

                        catch (Exception e) {
                            // No big deal; Lov values is not retrieved.

                        }
                    }

                    // A failed read leaves the values empty.
                    lovInfo.put("values", jLovValues);
                }
            }
        }
        promptArray.put(promptInfo);
    }
}
