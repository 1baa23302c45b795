// Stand-in of the platform: a prompt
package com.sap.sl.parameter;

public interface PromptParameter extends Parameter {
    boolean isVariable();
}
