// Stand-in of the platform: a prompt defined in a universe
package com.sap.sl.datasource;

public interface Prompt {
    String getIdentifier();

    String getQuestion();
}
