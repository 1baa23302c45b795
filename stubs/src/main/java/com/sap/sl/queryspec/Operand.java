// Stand-in of the platform: an operand of a condition
package com.sap.sl.queryspec;

public interface Operand {

}
