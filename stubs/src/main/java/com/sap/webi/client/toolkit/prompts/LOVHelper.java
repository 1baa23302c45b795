// Stand-in of the platform: LOVHelper
package com.sap.webi.client.toolkit.prompts;

public class LOVHelper {
}
