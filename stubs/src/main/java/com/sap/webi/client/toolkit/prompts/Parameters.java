// Stand-in of the platform: Parameters
package com.sap.webi.client.toolkit.prompts;

public class Parameters {
}
