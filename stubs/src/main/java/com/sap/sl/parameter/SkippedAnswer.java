// Stand-in of the platform: a parameter left unanswered
package com.sap.sl.parameter;

public class SkippedAnswer extends Answer {

}
