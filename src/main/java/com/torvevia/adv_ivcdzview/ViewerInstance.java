/*
 * Holds one viewer's state as a serializable bean: a viewer ID fixed at construction, a primary
 * and a secondary document instance each with its storage token, and several IDs and type and
 * state strings. Every setter stores its value as given except setViewerState, which refuses to
 * leave the CLOSED state. cleanInstance drops the document references, both tokens and the state,
 * which also lets the state change again; finalize calls it when the object is collected.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;

import java.io.Serializable;

public class ViewerInstance implements Serializable{
	private static final long serialVersionUID = 1L;	
	/**
	 * Has no setter, and the no-argument constructor leaves it at 0.
	 */
	private int viewerID;
	private String viewerState;
	private String storageToken;
	private String docType;
	private IDocumentInstance doc;
	private String actionState;
	private int occurrenceId;
	private int documentId;
	private String raylightSessionId;
	private String secondaryStorageToken;
	private IDocumentInstance secondaryDoc;
	private String UIRef;
    private String appKind;
	
	//default constructor
	public ViewerInstance(){
	}
	
	public ViewerInstance(int newID){
		viewerID = newID;
		return ;
	}
	
	public int getViewerID(){
		return viewerID;
	}
	
	public String getViewerState(){
		return viewerState;
	}
	
	/**
	 * Once the state is "CLOSED", later calls are ignored: CLOSED followed by "OPEN" stays CLOSED.
	 * The check is case-sensitive, and any other state, including null, is simply replaced.
	 */
	public void setViewerState(String newState){
		if ((viewerState == null) || (!viewerState.equals("CLOSED")))
			viewerState = newState;
		return;
	}
	
	public String getStorageToken(){
		return storageToken;
	}
	
	public void setStorageToken(String newSTK){
		storageToken = newSTK;
		return;
	}

	public String getDocType(){
		return docType;
	}
	
	public void setDocType(String newDocType){
		docType = newDocType;
		return;
	}

	public String getActionState(){
		return actionState;
	}

	public void setActionState(String newActionState){
		actionState = newActionState;
		return;
	}
	
	public IDocumentInstance getDocumentInstance(){
		return doc;
	}
	
	public void setDocumentInstance(IDocumentInstance newDoc){
		doc = newDoc;
		return;
	}

        public void setOccurrenceId(int newId){
		occurrenceId = newId;
		return;
	}
	
	public int getOccurrenceId(){
		return occurrenceId;
	}
        
        public void setDocumentId(int newId){
		documentId = newId;
		return;
	}
	
	public int getDocumentId(){
		return documentId;
	}
        
        public void setRaylightSessionId(String rlSessionId) {
                raylightSessionId = rlSessionId;
        }
        
        public String getRaylightSessionId(){
                return raylightSessionId;
        }
        
        public String getSecondaryStorageToken(){
                return secondaryStorageToken;
        }
        
        public void setSecondaryStorageToken(String newTK){
                secondaryStorageToken = newTK;
        }
        
        public IDocumentInstance getSecondaryDocumentInstance(){
                return secondaryDoc;
        }
        
        public void setSecondaryDocumentInstance(IDocumentInstance  newDoc){
            secondaryDoc = newDoc;
        }
        
        public String getUIRef(){
            return UIRef;
        }
        
        public void setUIRef(String paramRef){
            UIRef = paramRef;
        }
        
        public String getAppKind() {
            return appKind;
        }

        public void setAppKind(String appKind) {
            this.appKind = appKind;
        }
 
        /**
         * Leaves the viewer, occurrence and document IDs, action state, doc type, UIRef, appKind
         * and raylightSessionId untouched. Setting viewerState back to null lets setViewerState
         * change it again, even after CLOSED.
         */
        public void cleanInstance(){
                doc = null;
                viewerState = null;
                storageToken = null;
                secondaryStorageToken = null;
                secondaryDoc = null;
                return;
        }
	
	@Override
	public void finalize() throws Throwable {
            cleanInstance();
            super.finalize();
        }

}
