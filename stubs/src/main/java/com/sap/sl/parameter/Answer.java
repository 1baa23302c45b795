// Stand-in of the platform: an answer to a parameter
package com.sap.sl.parameter;

public class Answer {
    private Parameter parameter;
    private boolean definitive;

    public Parameter getParameter() { return parameter; }

    public void setParameter(Parameter value) { parameter = value; }

    public boolean isDefinitive() { return definitive; }

    public void setDefinitive(boolean value) { definitive = value; }
}
