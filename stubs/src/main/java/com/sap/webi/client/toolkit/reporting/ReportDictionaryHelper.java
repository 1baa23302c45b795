// Stand-in of the platform: ReportDictionaryHelper
package com.sap.webi.client.toolkit.reporting;

public class ReportDictionaryHelper {
}
