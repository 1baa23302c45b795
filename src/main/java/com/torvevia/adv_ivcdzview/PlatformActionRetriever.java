/*
 * Reads platform data for a document through an enterprise session. One part is the client actions
 * registered for its viewer, returned as a JSON model of inbox, email, FTP and history entries.
 * The other is the chain of folders that contain the document. getJSonModel wraps
 * getJSONPlatformActions and returns null instead of throwing. getDocumentFolders walks parent
 * links in the InfoStore one query at a time.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.sdk.plugin.desktop.clientaction.IClientActionCore;
import com.torvevia.webutil.clientaction.query.ActionQueryHelper;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.sap.json.JSONObject;
import com.sap.webi.client.toolkit.logger.WILogger;

import java.util.Map;

public class PlatformActionRetriever extends PlatformBridge {
	
	public JSONObject getJSonModel(IEnterpriseSession entSession, String dcuid ,String viewerkind) {
		JSONObject registeredObject = null;
		try {
			registeredObject = getJSONPlatformActions(entSession,dcuid,viewerkind);
		} catch (Exception e) {
			WILogger.error(this, e, "creatJSONRoot - Error");
		}
		return registeredObject;
	}

	public JSONObject getJSONPlatformActions(IEnterpriseSession entSession,String dcuid, String viewerkind)
			throws Exception {
		
		JSONObject ret = new JSONObject();
		
		Map<ActionQueryHelper.ViewerActionType, IClientActionCore> actionMap = null;
		try{
			// A non-numeric dcuid or a lookup failure is logged and leaves actionMap null, giving
			// a result with only empty type keys and sendEnabled false.
			actionMap = ActionQueryHelper.getObjectViewerActions(Integer.parseInt(dcuid), viewerkind, entSession);
		}catch(Exception ex){
			WILogger.info("_entSession:" + entSession);
			WILogger.info("actionMap = ActionQueryHelper.getObjectViewerAction message:" + ex.getMessage() + ", cause:" + ex. getCause());
		}
		
		// Type keys are always present and empty when the action is missing, whereas URL, title
		// and the other keys appear only for actions found.
		ret.put("inboxActionType","");
		ret.put("emailActionType","");
		ret.put("ftpActionType", "");
		ret.put("historyActionType","");
		// Becomes true when an inbox, email or FTP action exists; the history action does not
		// affect it.
		boolean sendEnabled = false;
		if(null != actionMap ){
			
			IClientActionCore inboxAction = actionMap.get(ActionQueryHelper.ViewerActionType.SEND_TO_INBOX);
			IClientActionCore emailAction = actionMap.get(ActionQueryHelper.ViewerActionType.SEND_TO_EMAIL);
			IClientActionCore ftpAction = actionMap.get(ActionQueryHelper.ViewerActionType.SEND_TO_FTP);
			IClientActionCore historyAction = actionMap.get(ActionQueryHelper.ViewerActionType.HISTORY);
			
			if(null != inboxAction){
				sendEnabled = true;
				ret.put("inboxActionURL",inboxAction.getUrl());
				ret.put("inboxActionTitle",inboxAction.getTitle());
				ret.put("inboxActionId",inboxAction.getID());
				ret.put("inboxActionType",inboxAction.getType());	
				ret.put("inboxActionIconUrl",inboxAction.getIconUrl());
				ret.put("inboxActionContext",inboxAction.getContextPath());	
			}
			
			if(null != emailAction){
				sendEnabled = true;
				ret.put("emailActionURL", emailAction.getUrl());
				ret.put("emailActionTitle", emailAction.getTitle());
				ret.put("emailActionId", emailAction.getID());
				ret.put("emailActionType", emailAction.getType());
				ret.put("emailActionIconUrl", emailAction.getIconUrl());
				ret.put("emailActionContext", emailAction.getContextPath());
			}
			
			if(null != ftpAction){
				sendEnabled = true;
				ret.put("ftpActionURL",ftpAction.getUrl());
				ret.put("ftpActionTitle",ftpAction.getTitle());
				ret.put("ftpActionId",ftpAction.getID());
				ret.put("ftpActionType",ftpAction.getType());
				ret.put("ftpActionIconUrl",ftpAction.getIconUrl());
				ret.put("ftpActionContext",ftpAction.getContextPath());	
			}
			
			if(null != historyAction){
				ret.put("historyActionURL",historyAction.getUrl());
				ret.put("historyActionTitle",historyAction.getTitle());
				ret.put("historyActionId",historyAction.getID());
				ret.put("historyActionType",historyAction.getType());
				ret.put("historyActionIconUrl",historyAction.getIconUrl());
				ret.put("historyActionContext",historyAction.getContextPath());	
			}
		}
		
		ret.put("sendEnabled",sendEnabled);
		
		return ret;
	}

	
	
	// Returns the CUIDs of the document's parent folders, separated by "|".
	public String getDocumentFolders(IEnterpriseSession entSession, String dcuid)
			throws Exception {
		
		StringBuffer sbFolders = new StringBuffer();
		
		// only numeric ids are put into the query
		if (dcuid == null || !dcuid.trim().matches("-?\\d+"))
		{
			return sbFolders.toString();
		}
		
		IInfoStore infoStore = (IInfoStore)entSession.getService("InfoStore");
		
		// This first query only yields the document's parent CUID; the loop climbs from there.
		String hql = "SELECT SI_PARENT_CUID FROM CI_INFOOBJECTS WHERE SI_ID = " + dcuid.trim();
		IInfoObjects infoObjs = infoStore.query(hql);
		if ((infoObjs == null) || (infoObjs.size() <= 0))
		{
			// A missing document gives an empty string, as a non-numeric id does.
			return sbFolders.toString();
		}
		
		IInfoObject infoObj = infoObjs.get(0);
		String parentCUID = infoObj.getParentCUID();
		
		String sSIKind = "Folder";
		// Continues while the last object was a folder or a Webi document, capped at 1000 steps;
		// an empty result, an exception or any other kind stops it. Example: a document in folder
		// B inside folder A, whose parent is of another kind, yields B|A, nearest first.
		for (int nDepth = 0; (sSIKind.equals("Folder")) && (nDepth < 1000); nDepth++)
		{
			String query = "SELECT SI_KIND, SI_CUID, SI_PARENT_CUID FROM CI_INFOOBJECTS WHERE SI_CUID = '" + parentCUID + "'";
			try
			{
				IInfoObjects infoObjsOfFolders = infoStore.query(query);
				if ((infoObjsOfFolders == null) || (infoObjsOfFolders.size() <= 0))
				{
					sSIKind = "";
				}
				else
				{
					IInfoObject infoObjOfFolder = infoObjsOfFolders.get(0);
					sSIKind = infoObjOfFolder.getKind();
					if (sSIKind.equalsIgnoreCase("Folder"))
					{
						String sCUID = infoObjOfFolder.getCUID();
						if (sbFolders.length() > 0) {
							sbFolders.append("|");
						}
						sbFolders.append(sCUID);
					}
					else if (sSIKind.equalsIgnoreCase("Webi"))
					{
						// A Webi object is not listed, and resetting the kind keeps the loop
						// climbing to its parent.
						sSIKind = "Folder";
					}
					parentCUID = infoObjOfFolder.getParentCUID();
				}
			}
			catch (Exception e)
			{
				// A failed query ends the walk and keeps the folders found so far.
				sSIKind = "";
			}
		}
		return sbFolders.toString();
	}

}
