/*
 * Builds a JSON array with one object per data provider. Each object holds the provider's name,
 * row count and ID, a numeric code for its data source type, whether change source is allowed, two
 * refresh flags and a provider-type code. An empty list gives an empty array.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.PersonalDataProvider;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.context.IContext;
import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.datasourceinfo.DataSourceType;
import com.sap.webi.client.toolkit.document.DocumentInstanceWrapper;
import com.sap.webi.client.toolkit.services.CDPServicesHelper;

import java.util.List;

public class DataProviderHelper
{
  /**
   * 
   * @param sdk_context sdk context
   * @param document document instance
   * @param dps list of data provider
   * @return a json array containing all the data provider information
   * @throws JSONException
   */

	public static JSONArray printDPs(IContext sdk_context,
			IDocumentInstance document, List<DataProvider> dps)
			throws JSONException {

		JSONArray dpsArray = new JSONArray();
		// The wrapper is created lazily, only when the first XLS or TXT provider is met, and is
		// then reused for the rest of the loop.
		DocumentInstanceWrapper docInstance = null;
		for (DataProvider dp : dps) {
			JSONObject dpJSON = new JSONObject();
			dpJSON.put("name", dp.getName());
			dpJSON.put("rows", dp.getRowCount());
			dpJSON.put("id", dp.getID());

			// Types not listed below keep code 0, the same code as QT and OPEN.
			int dsType = 0;
			DataSourceType dsi = dp.getDataSourceHeader().getDataSourceInfo()
					.getDataSourceType();

			// map the data source type to its client code; only QT, DSL, DIRECT_ACCESS and OPEN allow change source
			boolean changeSourceAllowed = false;
			if (dsi == DataSourceType.QT) {
				dsType = 0;
				changeSourceAllowed = true;
			} else if (dsi == DataSourceType.DSL) {
				dsType = 1;
				changeSourceAllowed = true;
			} else if (dsi == DataSourceType.DIRECT_ACCESS) {
				dsType = 2;
				changeSourceAllowed = true;
			} else if (dsi == DataSourceType.OPEN) {
				dsType = 0;
				changeSourceAllowed = true;
			} else if (dsi == DataSourceType.PQUERY) {
				dsType = 3;
			} else if (dsi == DataSourceType.TXT) {
				dsType = 4;
			} else if (dsi == DataSourceType.XLS) {
				dsType = 5;
			} else if (dsi == DataSourceType.EXT) {
				dsType = 6;
			} else if (dsi == DataSourceType.FHSQL) {
				dsType = 7;
			}
			dpJSON.put("dsType", dsType);

			// The XLS/TXT check comes first, so a PersonalDataProvider over an XLS source takes
			// that branch, keeps dpType 0 and stays refreshable. A PersonalDataProvider of any
			// other type gets refreshable false and dpType 1 with canRefreshDP left true. Every
			// other provider gets canRefreshDP equal to refreshable.
			boolean isDPRefreshable = QueryHelper
					.isDPRefreshable(sdk_context, dp);
			int dpType = 0;
			boolean canRefreshDP = true;

			// Check conditions for the refresh DP mechanism
			if (dsi == DataSourceType.XLS || dsi == DataSourceType.TXT) {

				if (docInstance == null)
					docInstance = new DocumentInstanceWrapper(document,
							sdk_context);

				canRefreshDP = CDPServicesHelper.canRefreshDataProvider(
						docInstance, dp);
			} // if
			else if (dp instanceof PersonalDataProvider) {
				isDPRefreshable = false;
				dpType = 1;
			} else {
				canRefreshDP = QueryHelper.isDPRefreshable(sdk_context, dp);
			} // else
			dpJSON.put("canRefreshDP", canRefreshDP);
			dpJSON.put("refreshable", isDPRefreshable);
			dpJSON.put("changeSourceAllowed", changeSourceAllowed);
			dpJSON.put("dpType", dpType);
			dpsArray.put(dpJSON);
		}
		
		return dpsArray;
	}


}
