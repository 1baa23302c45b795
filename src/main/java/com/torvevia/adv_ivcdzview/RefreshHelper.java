/*
 * Runs the drill service's filter-integrity check on a document, logging and swallowing any
 * exception so callers never see a failure.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.context.IContext;
import com.sap.webi.client.toolkit.services.ServicesHelper;

import java.io.Serializable;

public class RefreshHelper implements Serializable{
    private static final long serialVersionUID = 1L;   
    private static final DHTMLLogger _logger = DHTMLLogger.getLogger("com.torvevia.dhtml.RefreshHelper");    
     
    public void checkFiltersIntegrity(IContext context, IDocumentInstance iDoc){
        try{	           	    	
	    	ServicesHelper.getReportEngineDrillService().checkFiltersIntegrity(context, iDoc);
        } catch(Exception e){   
        	// Only the message is logged, without the stack trace.
        	_logger.error(e.getMessage());
        }
    }

}
