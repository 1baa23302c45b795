/*
 * Fetches drill filters or freeze-header infos for a document through the matching service. Both
 * public overloads pass their own service, plus null for the other, into one private static
 * synchronized getList. The two kinds of lookup therefore share a single class-wide lock and run
 * one at a time.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.model.viewing.drill.IDrillElement;
import com.torvevia.rebean.wi.services.IReportEngineDrillService;
import com.torvevia.rebean.wi.toolbox.model.IFreezeHeaderInfo;
import com.torvevia.rebean.wi.toolbox.services.IFreezeHeaderService;
import com.torvevia.sdk.core.context.IContext;

import java.util.List;

public class SynchronizeRomParsing
{
	public static List<IDrillElement> getList(IContext clientContext, IDocumentInstance documentInstance, String dataProviderName, IReportEngineDrillService drillService)
	{
		return (List<IDrillElement>) getList(clientContext, documentInstance, dataProviderName, drillService, null);
	}
	
	public static List<IFreezeHeaderInfo> getList(IContext clientContext, IDocumentInstance documentInstance, String reportIndex, IFreezeHeaderService freezerService)
	{
		return (List<IFreezeHeaderInfo>) getList(clientContext, documentInstance, reportIndex, null, freezerService);
	}
	
	/**
	 * The drill service is checked first; if both services are null, the result is null.
	 */
	private synchronized static List<?> getList(IContext clientContext, IDocumentInstance documentInstance, String param, IReportEngineDrillService drillService, IFreezeHeaderService freezerService)
	{
		if (drillService != null)
		{
			return drillService.getDrillFilters(clientContext, documentInstance, param);
		}
		else
		{
			if (freezerService != null)
			{	
				// For freeze headers, param carries the report index as text, so "2" becomes 2;
				// non-numeric text throws NumberFormatException.
				int reportIndex = Integer.parseInt(param);
				return freezerService.getFreezeHeaderInfos(clientContext, documentInstance, reportIndex);
			}
		}
		
		return null;
	}
}
