// Stand-in of the platform: an answer the platform refused
package com.sap.sl.parameter;

public class ErrorAnswer extends Answer {

}
