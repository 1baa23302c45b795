/*
 * Caches browsing sessions keyed by repository item, along with a list of repository nodes, so
 * callers can reuse them instead of opening new ones. Callers store sessions with putSession and
 * read them back through getters typed to the session kind they expect. clearCache drops the node
 * list and closes each cached session through the matching service obtained from Core for the
 * given context, then empties the map. Both fields are transient, so after deserialization the map
 * starts empty and the node list is null.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import com.sap.sl.olap.regular.RegularOlapBrowsingSession;
import com.sap.sl.olap.sapbw.SapBwBrowsingSession;
import com.sap.sl.olap.sapbw.service.SapBwBrowsingService;
import com.sap.sl.relational.browsing.RelationalBrowsingSession;
import com.sap.sl.relational.browsing.service.RelationalBrowsingService;
import com.sap.sl.repository.item.RepositoryItem;
import com.sap.sl.repository.item.RepositoryNode;
import com.sap.sl.sdk.olap.regular.service.RegularOlapBrowsingContextualService;
import com.sap.sl.sdk.olap.sapbw.service.SapBwBrowsingContextualService;
import com.sap.sl.sdk.relational.browsing.service.RelationalBrowsingContextualService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BexBrowsingSingleton implements Serializable
{
	/**
	 * Keys are repository items and values are session objects of any of the three kinds, stored
	 * through putSession and read through the typed getters.
	 */
	transient HashMap<Object,Object> sessionMap;
	  
	  
	  /**
	   * list of SAPBW repository nodes within singleton
	   */
	  private transient List<RepositoryNode> repositoryNodes = null;

	  public List<RepositoryNode> getRepositoryNodes()
	  {
	    return repositoryNodes;
	  }
	  
	  public void setRepositoryNodes(List<RepositoryNode> nodes)
	  {
	    repositoryNodes = nodes;
	  }
	  
	  public BexBrowsingSingleton()
	  {
		  sessionMap = new HashMap<Object,Object>();
	  }
	  
	  /**
	   * Deserialization does not restore transient fields, so without this the map would be null
	   * and every getter would throw NullPointerException.
	   */
	  private Object readResolve()
	  {
		  sessionMap = new HashMap<Object,Object>();
		  return this;
	  }
	  
	  public SapBwBrowsingSession getSapBwBrowsingSession(RepositoryItem repositoryItem)
	  {
		  SapBwBrowsingSession sapBwBrowsingSession = null;
		  
		  // A missing key yields null, but a key whose value is another session type throws
		  // ClassCastException at the cast.
		  if(sessionMap.containsKey(repositoryItem))
		  {			  
			  sapBwBrowsingSession = (SapBwBrowsingSession)sessionMap.get(repositoryItem);
		  }
		  
		  return sapBwBrowsingSession;
	  }

	  public RelationalBrowsingSession getRelationalBrowsingSession(RepositoryItem repositoryItem)
	  {
		  RelationalBrowsingSession relationalBrowsingSession = null;
		  
		  if(sessionMap.containsKey(repositoryItem))
		  {			  
			  relationalBrowsingSession = (RelationalBrowsingSession)sessionMap.get(repositoryItem);
		  }
		  
		  return relationalBrowsingSession;
	  }

	  public RegularOlapBrowsingSession getRegularOlapBrowsingSession(RepositoryItem repositoryItem)
	  {
		  RegularOlapBrowsingSession regularOlapBrowsingSession = null;
		  
		  if(sessionMap.containsKey(repositoryItem))
		  {			  
			  regularOlapBrowsingSession = (RegularOlapBrowsingSession)sessionMap.get(repositoryItem);
		  }
		  
		  return regularOlapBrowsingSession;
	  }
	  
	  /**
	   * Replaces any earlier session for the same item without closing it, so that session is no
	   * longer reachable for clearCache.
	   */
	  public void putSession(RepositoryItem repositoryItem,Object obj){			  
		 sessionMap.put(repositoryItem, obj);
	  }
	  
	  public void clearCache(IContext context)
	  {
		  //null the list
		  repositoryNodes = null;
		    
		  Object obj;
		  Iterator<Map.Entry<Object, Object>> iterator = sessionMap.entrySet().iterator();
		  //call close session on all open sessions and then empty the HashMap
		  while(iterator.hasNext())
		  {
			  obj = iterator.next().getValue();
			  // The checks are separate ifs, so an object matching several session types is closed
			  // by each matching service; each service is looked up again for every entry.
			  if(obj instanceof SapBwBrowsingSession)
			  {
				  SapBwBrowsingService browsingSvc = Core.getService(SapBwBrowsingContextualService.class, context);
				  SapBwBrowsingSession session=(SapBwBrowsingSession) obj;
				  browsingSvc.closeSession(session);
			  }
			  if(obj instanceof RegularOlapBrowsingSession)
			  {
				  RegularOlapBrowsingContextualService regularBrowsingSvc = Core.getService(RegularOlapBrowsingContextualService.class, context);
				  RegularOlapBrowsingSession session=(RegularOlapBrowsingSession) obj;
				  regularBrowsingSvc.closeSession(session);
			  }
			  if(obj instanceof RelationalBrowsingSession)
			  {
				  RelationalBrowsingSession session=(RelationalBrowsingSession) obj;
				  RelationalBrowsingService  relationalBrowsingservice = Core.getService(RelationalBrowsingContextualService.class, context);
				  relationalBrowsingservice.closeSession(session);
			  }
		  }
		  // Runs only after the loop, so if any closeSession call throws, all map entries remain
		  // while the node list is already null.
		  sessionMap.clear();
	  }

	  
}
