// Stand-in of the platform: an expression of a report dictionary.
package com.torvevia.rebean.wi;

public interface ReportExpression {
}
