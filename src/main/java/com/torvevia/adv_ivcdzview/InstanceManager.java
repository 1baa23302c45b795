/*
 * Keeps a per-session list of viewer instances. Each instance holds an opened document, its
 * storage token, an optional secondary document and token, and a state from the four constants
 * below. Callers create an instance with newViewerInstance, bind a document to it through
 * openDocument or one of the storage-token lookups, and release it with closeInstance. Token
 * lookups first reuse the document cached on the instance and ask the document instance management
 * service only on a miss, storing the fetched document back. Ids come from the list size at
 * creation, and entries are never removed here, so an id equals its list position.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.context.IContext;
import com.sap.webi.client.toolkit.services.ServicesHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class InstanceManager implements Serializable {   
    private static final long serialVersionUID = 1L;

    private static final DHTMLLogger _logger = DHTMLLogger.getLogger("com.torvevia.dhtml.InstanceManager");
 
    public static final String ViewerStateInt = "INIT";
    public static final String ViewerStateAlive = "ALIVE";
    public static final String ViewerStateClosed = "CLOSED";
    public static final String ViewerStateFailed = "FAILED";
    
    /**
     * Entries are only ever appended, so instance ids stay equal to their indexes; a closed
     * instance stays in the list.
     */
    private ArrayList<ViewerInstance> instanceList = new ArrayList<ViewerInstance>();
    
    /**
     * Optional; when it is unset, openDocument treats the formatting right as missing.
     */
    private UserSettings _userSettings;
    
    public InstanceManager(){                    
        // Instance 0 exists from the start, so the first newViewerInstance call gets id 1; unlike
        // later instances, its state is not set here.
        instanceList.add(new ViewerInstance(0));
    }
    
    public void setUserSettings(UserSettings aUserSettings){
        _userSettings = aUserSettings;
    }
    
    /**
     * Returns the live list rather than a copy, so callers' changes affect this manager.
     */
    public List<ViewerInstance> getInstanceList(){
    	return instanceList;
    }
    
    public ViewerInstance newViewerInstance() {
    	ViewerInstance ivar = null;
    	// Size used as the id: with only instance 0 present the size is 1, so the new instance
    	// gets id 1 and lands at index 1.
    	int id = instanceList.size();
    	ivar = new ViewerInstance(id);
    	ivar.setViewerState(ViewerStateInt);
    	instanceList.add(ivar);
    	
    	_logger.info("New instance created.");
    	
    	return ivar;
    }
    
    public ViewerInstance getViewerInstance(int id) {
    	ViewerInstance ret = null;
    	// Linear scan where the first matching id wins; a miss is logged and returns null rather
    	// than throwing.
    	for (ViewerInstance item : instanceList) {
    		if (item != null) {
	    		if (item.getViewerID() == id) {
	    			ret = item;
	    			break;
	    		}
    		}
    	}
    	if(ret == null){
    		_logger.info("cannot retreive viewer instance " + id);
    	}
    	return ret;    	
    }
     
    public ViewerInstance getViewerInstance(String id) {
    	// Integer.parseInt throws NumberFormatException for a null or non-numeric id, so every
    	// String-id method here passes that exception on.
    	return getViewerInstance(Integer.parseInt(id));
    }
    
    
    public void closeInstance(IContext context, String viewerID) {
    	
    	ViewerInstance vInstance = getViewerInstance(viewerID);
    	
    	if (vInstance != null) {
    		// The state is set before the document is released, so it reads closed even if closing
    		// fails.
    		vInstance.setViewerState(ViewerStateClosed);
    		
    		IDocumentInstance iDoc =  vInstance.getDocumentInstance();
    		if(iDoc != null){
    			int  documentID = vInstance.getDocumentId();
	    		try{
	    			ServicesHelper.getDocumentInstanceManagementService().closeDocument(context, iDoc);
	    			_logger.info("doc" + documentID + " is closed");
	    			
	    		} catch (Exception ex){
	    			// A failure to close is logged and swallowed, and the instance is still
	    			// cleaned below.
	    			ex.printStackTrace();
	    			_logger.error("Failed to clode the document " + documentID + ". Error: " + ex.getMessage());
	    		}
    		}
    		// clean instance info to be reused
    		vInstance.cleanInstance();
    	}
    }
    
    public IDocumentInstance openDocument(IContext context, int documentId, String viewerID) {
    	return openDocument(context, documentId, viewerID, null);
    }

    public IDocumentInstance openDocument(IContext context, int documentId, String viewerID, String localeToUse) {    	
        String editDocumentFormatting = null;    
        try{
	        // A failure reading the right is ignored and leaves the value null, which counts as
	        // not full below.
	        if(_userSettings != null){
	    	    editDocumentFormatting = _userSettings.getUserRight("EDIT_DOCUMENT_FORMATING");
	        }
        }catch(Exception e){
        }
    	
		HashMap<String, String> openOption = new HashMap<String, String>();
		// The document always opens without refreshing its data.
		openOption.put("SkipRefreshOnOpen", "true");
		if (localeToUse != null) {
			openOption.put("ContentLocaleOverride", localeToUse);
		}
        
		IDocumentInstance iDoc = ServicesHelper.getDocumentInstanceManagementService().openDocument(context, documentId, openOption);
        
		// Only the right value full keeps formats applied; null or any other value sets
		// NoApplyFormat on the opened document.
		if(!("full".equals(editDocumentFormatting))){
			Properties instanceRuntimeOptions = new Properties();
		    instanceRuntimeOptions.put("NoApplyFormat", "true");
		    ServicesHelper.getDocumentInstanceService().setDocumentRuntimeOptions(context, iDoc, instanceRuntimeOptions );
		}
    
		// This runs after the document is opened, so an unknown viewer id still returns the
		// document without recording it, and a non-numeric id throws with the document already
		// open.
		ViewerInstance vInstance = getViewerInstance(viewerID);
		if (vInstance != null) {
			vInstance.setDocumentInstance(iDoc);
			vInstance.setStorageToken(getStorageToken(context,iDoc));
			vInstance.setViewerState(ViewerStateAlive);
		}
    
        return iDoc;
    }
    
    
    public IDocumentInstance getDocumentFromStorageToken(IContext context, String storageToken, String viewerID) {
    	IDocumentInstance iDoc = null;
	    	if(storageToken != null){
	    		ViewerInstance vInstance = getViewerInstance(viewerID);
	    		if(vInstance != null){
					// The cached primary is tried first, then the cached secondary; for example, a
					// token equal to the secondary token returns the secondary document without a
					// service call.
					if(storageToken.equals(vInstance.getStorageToken())){				
						iDoc = vInstance.getDocumentInstance();
					}else if(storageToken.equals(vInstance.getSecondaryStorageToken())){
						iDoc = vInstance.getSecondaryDocumentInstance();
					}
					
					// On a miss, or when the matched slot holds no document, the service result
					// goes into the primary slot, even if the token matched the secondary one.
					if(iDoc == null){
						iDoc = ServicesHelper.getDocumentInstanceManagementService().getDocumentFromStorageToken(context, storageToken);
						vInstance.setDocumentInstance(iDoc);
						vInstance.setStorageToken(storageToken);
					}
	    		}else{
	    			// Unknown viewer: the document is fetched without being cached anywhere.
	    			iDoc = ServicesHelper.getDocumentInstanceManagementService().getDocumentFromStorageToken(context, storageToken);
	    		}
	    	}
        return iDoc;
    }
    
    public IDocumentInstance getSecondaryDocumentFromStorageToken(IContext context, String storageToken, String viewerID) {
    	IDocumentInstance iDoc = null;
	    	if(storageToken != null){
	    		ViewerInstance vInstance = getViewerInstance(viewerID);
	    		if(vInstance != null){
					if(storageToken.equals(vInstance.getSecondaryStorageToken())){				
						iDoc = vInstance.getSecondaryDocumentInstance();
					}	
					// Same fallback as above, but the result is stored in the secondary slot; the
					// primary slot is never consulted.
					if(iDoc == null){									
						iDoc = ServicesHelper.getDocumentInstanceManagementService().getDocumentFromStorageToken(context, storageToken);
						vInstance.setSecondaryDocumentInstance(iDoc);
						vInstance.setSecondaryStorageToken(storageToken);
					}
	    		}else{
	    			iDoc = ServicesHelper.getDocumentInstanceManagementService().getDocumentFromStorageToken(context, storageToken);
	    		}
	    	}
        return iDoc;
    }
    
    public IDocumentInstance resetInstanceDocumentFromStorageToken(IContext context, String storageToken, String viewerID) {
    	IDocumentInstance iDoc = null;
    	if(storageToken != null){
    		ViewerInstance vInstance = getViewerInstance(viewerID);
    		if(vInstance != null){
				// Unlike the lookup above, this always asks the service and overwrites the cached
				// primary document and token.
				iDoc = ServicesHelper.getDocumentInstanceManagementService().getDocumentFromStorageToken(context, storageToken);
				vInstance.setDocumentInstance(iDoc);
				vInstance.setStorageToken(storageToken);
    		}
    	}
        return iDoc;
    }
    
    
    // Detaches the document from the given viewer instance.
    public void cleanCurIDoc(String viewerID) {
    	ViewerInstance vInstance = getViewerInstance(viewerID);
    	if(vInstance!=null)
    	{
    		vInstance.setDocumentInstance(null);
    	}
    }
    
    /**
     * Replaces only the document; the stored token is left unchanged.
     */
    public void updateCurIDoc(IDocumentInstance iDoc, String viewerID) {
    	ViewerInstance vInstance = getViewerInstance(viewerID);
    	if(vInstance!=null)
    	{
    		vInstance.setDocumentInstance(iDoc);
    	}
    }
    
    public String getStorageToken(IContext context, IDocumentInstance iDoc, String viewerID) {
    	// The token is fetched before the instance is looked up, so it is returned even when the
    	// viewer id is unknown.
    	String token = getStorageToken(context,iDoc);
    	ViewerInstance vInstance = getViewerInstance(viewerID);
    	if(vInstance!=null)
    	{
    		vInstance.setDocumentInstance(iDoc);
    		vInstance.setStorageToken(token);
    	}
    	return token;
    }

    // Finds the number of alive viewer instance objects. 
    public int getNumberOfAliveInstances() {
    	int count = 0 ;    	
    	for (ViewerInstance item : instanceList) {
	    	if (item != null) {
	    		// Counts instances that hold a token and are not closed, so INIT and FAILED
	    		// instances with a token count too.
	    		if(item.getStorageToken() != null){
	    	       	if(!item.getViewerState().equals(ViewerStateClosed)){
	    				count++;
	    			}	    			
	    		}
	    	}
    	}
    	
    	return count;
    }
    
    
    private String getStorageToken(IContext context, IDocumentInstance iDoc){
        return ServicesHelper.getDocumentInstanceManagementService().getStorageToken(context, iDoc);
    }
    
    @Override
    public void finalize() throws Throwable{
    	instanceList = null;
    	super.finalize();
    }
}
