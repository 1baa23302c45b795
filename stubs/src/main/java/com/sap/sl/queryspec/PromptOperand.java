// Stand-in of the platform: a prompt operand
package com.sap.sl.queryspec;

public interface PromptOperand extends Operand {
    boolean isOptional();

    void setOptional(boolean value);

    boolean isFree();

    void setFree(boolean value);

    int getUserPosition();

    void setUserPosition(int value);

    boolean isSetUserPosition();
}
