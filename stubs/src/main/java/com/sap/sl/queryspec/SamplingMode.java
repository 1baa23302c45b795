// Stand-in of the platform: the sampling of a query
package com.sap.sl.queryspec;

public enum SamplingMode {
    NONE, RANDOM, RANDOM_AND_REPEATABLE;
}
