/*
 * Static helpers that reach the InstanceManager stored in the HTTP session and move instance 0's
 * primary document between that manager and plain session attributes. pullDocumentState copies a
 * document from the session into instance 0, and pushDocumentState copies it out to the session
 * and cleans the instance. When no publicationSchedulingMap attribute exists, a push followed by a
 * pull with the same token restores the document.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class InstanceManagerHelper {   
	
	public static ViewerInstance  getViewerInstanceFromStorageToken(String  storageToken, HttpSession session){
		ViewerInstance ret=null;   
		// A null token or no manager in the session gives null; otherwise the result is the first
		// instance whose primary token matches, and secondary tokens are ignored.
		if (storageToken != null) {
			InstanceManager im = (InstanceManager) session.getAttribute(ViewerTools.SessionInstanceManager);
			if (im != null) {
				List<ViewerInstance> l = im.getInstanceList();
				for (int i = 0; i < l.size(); i++) {
					ViewerInstance ivar = l.get(i);
					if (ivar != null) {
						if(storageToken.equals(ivar.getStorageToken())) {
							ret = ivar;
							break;
						}
					}
				}
			}
		}
		return ret;
	}

	public static InstanceManager getInstanceManager(HttpSession session) {
		return (InstanceManager) session.getAttribute(ViewerTools.SessionInstanceManager);
	}

	// pull the iDocument from the session and add it into the viewer instance manager under viewer instance id =0
	public static void pullDocumentState(String storageToken, HttpSession session) {
		InstanceManager im = getInstanceManager(session);
		// Both pull and push expect a manager in the session; instance 0 always exists in a fresh
		// manager.
		ViewerInstance vi = im.getViewerInstance(0);
		// When the scheduling map is present the curSentry attributes are not consulted, even if
		// no key matches.
		if(session.getAttribute("publicationSchedulingMap") != null){
			Map<String,IDocumentInstance> pushIDocMap = (Map<String,IDocumentInstance>) session.getAttribute("publicationSchedulingMap");
			Iterator<Map.Entry<String,IDocumentInstance>> it = pushIDocMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, IDocumentInstance> entry = it.next();
				String key = entry.getKey();
				// Keys match ignoring case, while curSentry below must match exactly.
				if(key.equalsIgnoreCase(storageToken)){
					IDocumentInstance piDoc = entry.getValue();
					vi.setDocumentInstance(piDoc);
					vi.setStorageToken(storageToken);				
					vi.setViewerState(InstanceManager.ViewerStateAlive);
					break;
				}
			}
			
		}else{
			if(session.getAttribute("curSentry") != null){
				String curSentry = (String) session.getAttribute("curSentry");
				if(curSentry.equals(storageToken)){
					IDocumentInstance curIDoc = (IDocumentInstance) session.getAttribute("curIDoc");
					vi.setDocumentInstance(curIDoc);
					vi.setStorageToken(storageToken);				
					vi.setViewerState(InstanceManager.ViewerStateAlive);
				}
			}
		}
	}
	
	// push the iDocument to the session from viewer instance manager under viewer instance id =0
	public static void pushDocumentState(HttpSession session){
		InstanceManager im = getInstanceManager(session);
		ViewerInstance vi = im.getViewerInstance(0);
		// Token and document are read before cleanInstance runs, so the session keeps the values
		// the instance held before cleaning.
		session.setAttribute("curSentry", vi.getStorageToken());
		session.setAttribute("curIDoc", vi.getDocumentInstance());
		vi.cleanInstance();
	}
	

}
