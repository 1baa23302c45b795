// Stand-in of the platform: the dictionary of a report's expressions.
package com.torvevia.rebean.wi;

public interface ReportDictionary {
    Object getChild(String name);

    Object createFormula(String formula);
}
