package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.ConditionPrompt;
import com.torvevia.rebean.wi.FilterCondition;
import com.torvevia.rebean.wi.FilterContainer;
import com.torvevia.rebean.wi.FilterObject;
import com.torvevia.rebean.wi.LogicalOperator;
import com.torvevia.rebean.wi.Operator;
import com.torvevia.rebean.wi.ReportDictionary;
import com.torvevia.rebean.wi.ReportExpression;

import java.util.StringTokenizer;

/**
 * Rebuilds a filter tree inside a FilterContainer from its string form.
 */
public class FilterDecoder {
    ReportDictionary dic;
    // Correspond l'index de l'opérateur mappé sur le tableau de javascript à
    // l'objet 'Operator' correspondant
    private Operator[] operatorMapper = { Operator.EQUAL,
    // 0 : Equal To
            Operator.NOT_EQUAL, // 1 : Not Equal To
            Operator.GREATER, // 2 : Greater Than
            Operator.GREATER_OR_EQUAL, // 3 : Greater Or Equal To
            Operator.LESS, // 4 : Less Than
            Operator.LESS_OR_EQUAL, // 5 : Less Or Equal To
            Operator.BETWEEN, // 6 : Between
            Operator.NOT_BETWEEN, // 7 : Not Between
            Operator.IN_LIST, // 8 : In List
            Operator.NOT_IN_LIST, // 9 : Not In List
            Operator.IS_NULL, // 10 : Is Null
            Operator.NOT_IS_NULL, // 11 : Is Not Null
            Operator.LIKE, // 12 : Like
            Operator.NOT_LIKE, // 13 : Not Like
            Operator.BOTH, // 14 : Both
            Operator.EXCEPT, // 15 : Except
    };

    public FilterDecoder(ReportDictionary d) {
        this.dic = d;
    }

    /** Lance le decodage du filtre*/
    public void decode(FilterContainer container, String[] filter) {
        // filter[0] chooses the root operator: "true" gives AND and any other value gives OR.
        // filter[1] holds the serialized list of sub-filters, so filter needs at least two
        // entries.
        boolean isFilterAnd = filter[0].equals("true"); // Correspond à un filtre 'ET' ou 'OU'

        // On traite tout d'abord l'élément racine qui contrôle les sousfiltres
        container.setOperator(isFilterAnd ? LogicalOperator.AND : LogicalOperator.OR);

        // Log
        for (int i = 0; i < filter.length; i++)
            System.out.println("filtres : " + filter[i]);
        System.out.println("parent node : " + filter[0] + " isFilterAnd ="+ isFilterAnd);
        // On lance le decodage sous filtre par sous filtre
        decodeSubFilter(ViewerTools.convertStringToArray(filter[1]), container);
    }

    /**
     * Vérifie si une chaine contenu un objet interne défini dans le filtre
     */
    private boolean isNode(String in) {
        // A first attribute of "true" or "false" marks a nested group. Every other value is taken
        // as a simple filter type.
        if (in.equals("true") || in.equals("false")) 
            return true;
        return false;
    }

    /**
     * Decode les filtres externes. Chekless arguments : 1. String[] filters :
     * tableau des opérateurs
     */
    private void decodeSubFilter(String[] filters, FilterContainer container) {
        // A list holding one empty string means the container has no sub-filters.
        if (filters.length == 1 && filters[0].equals("")) return;
        // On parcourt chaque sous filtre
        for (int i = 0; i < filters.length; i++) {
            String strCurrentSubFilter = filters[i];
            String[] strCurrentSubFilterAttr = ViewerTools.convertStringToArray(strCurrentSubFilter);

            if (isNode(strCurrentSubFilterAttr[0])) {
                boolean isFilterAnd = strCurrentSubFilterAttr[0].equals("true");
                LogicalOperator operator = isFilterAnd ? LogicalOperator.AND : LogicalOperator.OR;
                System.out.println("node : " + strCurrentSubFilterAttr[0] + " isFilterAnd =" + isFilterAnd);
                // Each nested group becomes a child container of the current one and is decoded
                // recursively, to any depth.
                FilterContainer newContainer = (FilterContainer) container.createFilterConditionContainer(operator);
                decodeSubFilter(ViewerTools.convertStringToArray(strCurrentSubFilterAttr[1]), newContainer);

            } else {
                // C'est un filtre simple
                System.out.println("filtre : " + strCurrentSubFilter);
                decodeFilterAttr(strCurrentSubFilterAttr, container);
            }
        }
    }

    /**
     * Decode d'un filtre simple Chekless arguments : 1. String[] filterAttr :
     * tableau de strig contenant les attributs du filtre
     */
    private void decodeFilterAttr(String[] filterAttr, FilterContainer container) {
        // Variable suivant les types de filtres
        String oper = "";
        int operIndex = 0;
        String filObjID = "";
        String strValue1 = "";
        String strValue2 = "";
        String promptAttr = "";
        String strCurrValue = "";
        int nPromptDataType = 0;

        // Traitement des valeurs
        String strType = filterAttr[0];
        // A simple filter needs seven attributes: type, operator index, object ID, first value,
        // second value, prompt attribute and prompt data type. Non-numeric entries at positions 1
        // or 6 throw NumberFormatException.
        operIndex = Integer.parseInt(filterAttr[1]);
        filObjID = filterAttr[2];
        strValue1 = filterAttr[3];
        strValue2 = filterAttr[4];
        promptAttr = filterAttr[5];
        nPromptDataType = Integer.parseInt(filterAttr[6]);

        // #####################################################
        if (strType.equals("4")) {
            // Pré condition
            // !!!!!!!!!!!!!!!!!!!!!!!! A Completer !!!!!!!!!!!!!!!!!!!!!!!!!!
        }
        // #####################################################
        else {
            Operator operator = null;
            FilterCondition cond = null;
            ReportExpression repChild = dic.getChild(filObjID);
            // An object ID missing from the dictionary adds nothing to the container.
            if (repChild != null) {
                FilterObject obj = container.createFilterObject(repChild);

                // Type "0" keeps the filter object without a condition. For other types the
                // operator index must lie in 0 to 15, in the order of operatorMapper, or the
                // lookup throws. IS_NULL and NOT_IS_NULL get a condition with no operands.
                if (strType.compareTo("0") != 0) {
                    // Renvoit l'objet 'Operator' correspondant au numero
                    // d'opérateur
                    operator = operatorMapper[operIndex];
                    // Crée le conteneur correspondant à l'opérateur
                    cond = obj.createFilterCondition(operator);

                    // #####################################################
                    // Ajout dans le conteneur d'une condition sup si l'opérateur ne
                    // nécessite pas d'opérandes
                    if (operator != Operator.IS_NULL && operator != Operator.NOT_IS_NULL) {

                        // #####################################################
                        // Valeur constante
                        if (strType.compareTo("1") == 0) {
                            System.out.println("oper1 :" + strValue1 + " oper2 :" + strValue2);

                            if (operator == Operator.IN_LIST || operator == Operator.NOT_IN_LIST) {
                                // List values are separated by ';'. StringTokenizer skips empty
                                // tokens, so "a;;b" gives two constants and an empty value gives
                                // none.
                                StringTokenizer st = new StringTokenizer(strValue1,";");
                                while (st.hasMoreTokens()) {
                                    cond.createFilterConditionConstant(st.nextToken());
                                }
                            } else {
                                cond.createFilterConditionConstant(strValue1);
                            }

                            // These three operators take a second operand from strValue2.
                            if ((operator == Operator.BETWEEN) || (operator == Operator.NOT_BETWEEN) || (operator == Operator.BOTH)) {
                                cond.createFilterConditionConstant(strValue2);
                            }

                        }
                        // #####################################################
                        // Valeur provenant d'un prompt
                        else {
                            // Any type other than "0", "1" and "4" is decoded as a prompt, and the
                            // first value becomes the prompt text.
                            boolean hasLov = true;

                            // Ajout de l'opérande de type prompt
                            ConditionPrompt pmt = cond.createConditionPrompt(strValue1);
                            pmt.hasLOV(hasLov);
                            pmt.setConstrained(true);

                            // Utilise 2 arguments pour certains opérateurs
                            if ((operator == Operator.BETWEEN) || (operator == Operator.NOT_BETWEEN) || (operator == Operator.BOTH)) {
                                // The second prompt of a two-operand operator gets the same
                                // list-of-values and constraint settings as the first.
                                ConditionPrompt pmt2 = cond.createConditionPrompt(strValue2);
                                pmt2.hasLOV(hasLov);
                                pmt2.setConstrained(true);
                            }
                        }
                    }
                }

            }
        }
    }
}
