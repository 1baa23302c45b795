/*
 * Wraps the shared object services and the repository folder and category managers for one user
 * context, and turns their results into JSON trees for a client. Service calls go through two
 * service objects that both constructors fetch from ServicesHelper. Folder and category create or
 * delete calls need the managers, which only the two-argument constructor fills in. The listing
 * methods build nodes with the keys name, cuid, folderId, folderType, soRootFolderType, treeMode,
 * description and hasChildItems, and add childsFolders and childsDocuments when a node has
 * children. The linked-object methods read a document's links, compare versions with the server,
 * or refresh, link and unlink them.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.model.reportspec.sharedobject.IWebILinkedSOInfo;
import com.torvevia.sdk.core.context.IContext;
import com.sap.json.JSONArray;
import com.sap.json.JSONObject;
import com.sap.sharedobjects.component.webi.IWebISharedObjectInfo;
import com.sap.sharedobjects.component.webi.impl.WebISharedObjectInfo;
import com.sap.sharedobjects.webi.IWebISharedObjectDocumentService;
import com.sap.sharedobjects.webi.IWebISharedObjectManagementService;
import com.sap.webi.client.toolkit.SessionContext;
import com.sap.webi.client.toolkit.repository.CategoryInfo;
import com.sap.webi.client.toolkit.repository.CategoryManager;
import com.sap.webi.client.toolkit.repository.DocumentFolderInfo;
import com.sap.webi.client.toolkit.repository.FolderInfo;
import com.sap.webi.client.toolkit.repository.FolderManager;
import com.sap.webi.client.toolkit.repository.ItemSpecInfo;
import com.sap.webi.client.toolkit.repository.ResourceManager;
import com.sap.webi.client.toolkit.services.ServicesHelper;
import com.sap.webi.client.toolkit.util.LocaleFormattings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SharedObjectHelper {

	private static final DHTMLLogger _logger = DHTMLLogger.getLogger("com.torvevia.dhtml.SharedObjectHelper");

	/**
	 * Folder-type codes that are written as folderType and soRootFolderType in the JSON nodes.
	 * getAllCategoryTree puts 24 or 25 on the two category roots and 3 or 2 on their descendants;
	 * the other listing methods write whatever code the caller passes.
	 */
	public static final int PERSONAL_CATEGORIES_FOLDERS = 2;

	public static final int PUBLIC_CATEGORIES_FOLDERS = 3;

	public static final int PUBLIC_FOLDERS = 4;

	public static final int PERSONAL_FOLDERS = 5;

	public static final int INBOX_FOLDERS = 6;
	
	public static final int UNIVERSE_FOLDERS = 7;
	
	public static final int HOME_FOLDERS = 20;

	public static final int ROOT_PUBLIC_FOLDERS = 21;

	public static final int ROOT_PERSONAL_FOLDERS = 22;

	public static final int HOME_CATEGORIES_FOLDERS = 23;

	public static final int ROOT_PUBLIC_CATEGORIES_FOLDERS = 24;

	public static final int ROOT_PERSONAL_CATEGORIES_FOLDERS = 25;

	/**
	 * Context passed as the first argument to every service call here, except in
	 * getNormalizedSharedObjectLinks, which takes its own context argument.
	 */
	private IContext _context;

	private IWebISharedObjectManagementService _sharedObjectManagementService;

	private IWebISharedObjectDocumentService _sharedObjectDocumentService;

	/**
	 * The resource manager and the two managers taken from it stay null under the one-argument
	 * constructor. deleteFolder, createFolder, deleteCategory, deleteCategoryFolder and
	 * createCategoryFolder dereference these fields and would throw NullPointerException there.
	 */
	private ResourceManager _resourceManager;

	private FolderManager _folderManager;

	private CategoryManager _categoryManager;

	/**
	 * Full setup: both services, plus the folder and category managers taken from the session
	 * user's resource manager, in that order, since the managers come from the resource manager.
	 */
	public SharedObjectHelper(IContext context, SessionContext sessionContext) {
		_context = context;
		_sharedObjectManagementService = ServicesHelper.getWebISharedObjectManagementService();
		_sharedObjectDocumentService = ServicesHelper.getWebISharedObjectDocumentService();
		_resourceManager = sessionContext.getUserSession().getResourceManager();
		_folderManager = _resourceManager.getFolderManager();
		_categoryManager = _resourceManager.getCategoryManager();
	}

	/**
	 * Lighter setup for callers that only need the shared object services; the tree builders that
	 * take a CategoryManager argument also work, because they never touch the fields.
	 */
	public SharedObjectHelper(IContext context) {
		_context = context;
		_sharedObjectManagementService = ServicesHelper.getWebISharedObjectManagementService();
		_sharedObjectDocumentService = ServicesHelper.getWebISharedObjectDocumentService();
		_resourceManager = null;
		_folderManager = null;
		_categoryManager = null;
	}

	/**
	 * Searches a single folder by name with the caller's comparison mode. The folder id is boxed
	 * into a one-element array because find takes a list of origins.
	 */
	public List<IWebISharedObjectInfo> findSharedObjectInFolder(String name, int folderId, IWebISharedObjectManagementService.FindComparison comparison) throws Exception {
		_logger.info("--> SharedObjectHelper::findSharedObjectInFolder()");
		try {
			IWebISharedObjectManagementService.FindCriteria findCriteria = IWebISharedObjectManagementService.FindCriteria.NAME;
			Integer[] folderIds = { folderId };
			return _sharedObjectManagementService.find(_context, IWebISharedObjectManagementService.FindOrigin.FOLDER, folderIds, findCriteria, name, comparison, false);
		} catch (Exception e) {
			e.printStackTrace();
			_logger.info("SharedObjectHelper::findSharedObjectInFolder() Error for shared object: " + name + " in folder :" + folderId);
			throw e;
		}
	}

	/**
	 * Each referencing-document string becomes an object with one key. For example ["Q1", "Q2"]
	 * gives [{"name":"Q1"},{"name":"Q2"}]. A null or empty result gives an empty array, not null.
	 */
	public JSONArray getDocumentsLinkedToASharedObject(String cuid) throws Exception {
		_logger.info("--> SharedObjectHelper::getDocumentsLinkedToASharedObject()");
		JSONArray jsonArrayDocuments = new JSONArray();
		List<String> listDocument = null;
		try {
			listDocument = _sharedObjectManagementService.getReferencingDocuments(_context, cuid);
			if (listDocument != null && listDocument.size() > 0) {
				for (int i = 0; i < listDocument.size(); i++) {
					JSONObject jsonDocument = new JSONObject();
					jsonDocument.put("name", listDocument.get(i));
					jsonArrayDocuments.put(jsonDocument);
				}
			}
			return jsonArrayDocuments;
		} catch (Exception e) {
			e.printStackTrace();
			_logger.info("SharedObjectHelper::getDocumentsLinkedToASharedObject() Error for shared object: " + cuid);
			throw e;
		}
	}

	/**
	 * Exports sharedObject from document into the container containerId. updateDoc is inverted
	 * before it is passed on, so updateDoc=true reaches exportSharedObject as false. All the other
	 * flags and values go through unchanged.
	 */
	public void saveSharedObject(IDocumentInstance document, IWebISharedObjectInfo sharedObject, boolean updateDoc, int containerId, int typeSave, String typeContent,
			boolean soupdate, boolean keepInstanceData) throws Exception {
		_logger.info("--> SharedObjectHelper::saveSharedObject()");
		try {
			_sharedObjectManagementService.exportSharedObject(_context, document, sharedObject, containerId, typeSave, typeContent, !updateDoc, soupdate, keepInstanceData);
		} catch (Exception e) {
			e.printStackTrace();
			// The log line reads the name and folder id from sharedObject, so the handler itself
			// throws NullPointerException when sharedObject is null.
			_logger.info("SharedObjectHelper::saveSharedObject() Error for shared object: " + sharedObject.getSharedObjectName() + " in folder :"
					+ sharedObject.getSharedObjectFolderId());
			throw e;
		}
	}

	public IWebISharedObjectInfo getSharedObject(String cuid) throws Exception {
		_logger.info("--> SharedObjectHelper::getSharedObject()");
		try {
			return _sharedObjectManagementService.getSharedObjectInfo(_context, cuid);
		} catch (Exception e) {
			e.printStackTrace();
			_logger.info("SharedObjectHelper::saveSharedObject() Error for shared object: " + cuid);
			throw e;
		}
	}

	public void deleteSharedObject(String cuid) throws Exception {
		_logger.info("--> SharedObjectHelper::deleteSharedObject()");
		try {
			_sharedObjectManagementService.deleteSharedObject(_context, cuid);
		} catch (Exception e) {
			e.printStackTrace();
			_logger.info("SharedObjectHelper::deleteSharedObject() Error for shared object cuid: " + cuid);
			throw e;
		}
	}

	/**
	 * The move is sent as an update. A fresh info object carries only the CUID and the destination
	 * folder id, and no other property is set before updateSharedObject.
	 */
	public void moveSharedObject(String cuid, int folderDestId) throws Exception {
		_logger.info("--> SharedObjectHelper::moveSharedObject()");
		try {
			WebISharedObjectInfo sharedObjectInfo = new WebISharedObjectInfo();
			sharedObjectInfo.setSharedObjectCuID(cuid);
			sharedObjectInfo.setSharedObjectFolderId(folderDestId);
			_sharedObjectManagementService.updateSharedObject(_context, sharedObjectInfo);
		} catch (Exception e) {
			e.printStackTrace();
			_logger.info("SharedObjectHelper::moveSharedObject() Error for shared object cuid: " + cuid);
			throw e;
		}
	}

	/**
	 * Sends one update that carries the CUID, name, description, keywords and both category id
	 * lists exactly as given, null values included.
	 */
	public void updateSharedObjectProperties(String cuid, String name, String description, String keywords, List<Integer> personalCategories, List<Integer> corporateCategories) throws Exception {
		_logger.info("--> SharedObjectHelper::updateSharedObjectProperties()");
		try {
			WebISharedObjectInfo newSharedObjectInfo = new WebISharedObjectInfo();
			newSharedObjectInfo.setSharedObjectCuID(cuid);
			newSharedObjectInfo.setSharedObjectDescription(description);

			newSharedObjectInfo.setSharedObjectName(name);
			newSharedObjectInfo.setSharedObjectKeyword(keywords);

			newSharedObjectInfo.setPersonalCategoryIDs(personalCategories);
			newSharedObjectInfo.setCorporateCategoryIDs(corporateCategories);
			_sharedObjectManagementService.updateSharedObject(_context, newSharedObjectInfo);

		} catch (Exception e) {
			e.printStackTrace();
			_logger.info("SharedObjectHelper::updateSharedObjectProperties() Error for shared object cuid: " + cuid);
			throw e;
		}
	}

	/**
	 * Only logs entry; the arguments are not used.
	 */
	public void updateSharedObjectCategories(String cuid, Integer[] personalCategories, Integer[] corporateCategories) throws Exception {

		_logger.info("--> SharedObjectHelper::updateSharedObjectCategories()");
	}

	/**
	 * Builds the copy request from the source CUID and the target folder. The name is set only
	 * when newName is non-null, so passing null leaves it unset on the request. Returns the info
	 * object that the service gives back for the copy.
	 */
	public IWebISharedObjectInfo copySharedObject(String cuid, int targetFolderId, String newName) throws Exception {
		_logger.info("--> SharedObjectHelper::copySharedObject()");
		try {
			WebISharedObjectInfo info = new WebISharedObjectInfo();
			info.setSharedObjectCuID(cuid);
			if (newName != null) {
				info.setSharedObjectName(newName);
			}
			info.setSharedObjectFolderId(targetFolderId);
			return _sharedObjectManagementService.copySharedObject(_context, info);

		} catch (Exception e) {
			e.printStackTrace();
			_logger.info("SharedObjectHelper::copySharedObject() Error for shared object cuid: " + cuid);
			throw e;
		}

	}

	/**
	 * The item is addressed by its own id, not by its parent, and the folder manager receives the
	 * request with action 1.
	 */
	public void deleteFolder(int itemId, int itemType) throws Exception {
		_logger.info("--> SharedObjectHelper::deleteFolder()");
		ItemSpecInfo specInfo = new ItemSpecInfo();
		specInfo.setItemId(itemId);
		specInfo.setType(itemType);
		// 1 = delete
		specInfo.setAction(1);
		_folderManager.manageFolder(specInfo);
	}

	/**
	 * Same request as deleteFolder (action 1, item id and type), but routed to the category
	 * manager.
	 */
	public void deleteCategory(int itemId, int itemType) throws Exception {
		_logger.info("--> SharedObjectHelper::deleteCategory()");
		ItemSpecInfo itemSpecInfo = new ItemSpecInfo();
		itemSpecInfo.setItemId(itemId);
		itemSpecInfo.setType(itemType);
		itemSpecInfo.setAction(1);
		_categoryManager.manageCategory(itemSpecInfo);
	}

	/**
	 * Unlike the delete methods, itemId is used as the parent id under which the new folder is
	 * created. Whatever int manageFolder returns is passed back unchanged.
	 */
	public int createFolder(int itemId, int itemType, String itemNewName) throws Exception {
		_logger.info("--> SharedObjectHelper::createFolder()");
		ItemSpecInfo info = new ItemSpecInfo();
		info.setParentId(itemId);
		info.setType(itemType);
		info.setNewName(itemNewName);
		// 0 = create
		info.setAction(0);
		return _folderManager.manageFolder(info);
	}

	/**
	 * Its body is the same as deleteCategory: action 1 sent to the category manager for the given
	 * id and type.
	 */
	public void deleteCategoryFolder(int itemId, int itemType) throws Exception {
		_logger.info("--> SharedObjectHelper::deleteFolder()");
		ItemSpecInfo specInfo = new ItemSpecInfo();
		specInfo.setItemId(itemId);
		specInfo.setType(itemType);
		specInfo.setAction(1);
		_categoryManager.manageCategory(specInfo);
	}

	/**
	 * Category-side twin of createFolder: action 0, with itemId as the parent. The setter order
	 * has no effect because the request is only sent on the final line.
	 */
	public int createCategoryFolder(int itemId, int itemType, String itemNewName) throws Exception {
		_logger.info("--> SharedObjectHelper::createCategoryFolder()");
		ItemSpecInfo info = new ItemSpecInfo();
		info.setAction(0);
		info.setNewName(itemNewName);
		info.setParentId(itemId);
		info.setType(itemType);
		return _categoryManager.manageCategory(info);
	}

	// return true if at least one SO in document is out of date
	public boolean needUpdateSO(IDocumentInstance documentInstance) throws Exception {
		// Works in two passes. It collects each linked CUID with the version stored in the
		// document, then asks the server for the current versions of those CUIDs in one call. For
		// example, local {A:3, B:5} against server {A:3, B:6} returns true at B, because 5 < 6.
		_logger.info("--> SharedObjectHelper::needUpdateSO()");

		// A null document counts as needing no update.
		if (null == documentInstance)
			return false;

		boolean needUpdate = false;
		List<IWebILinkedSOInfo> linkedSharedObjects = _sharedObjectDocumentService.getLinkedSharedObjects(_context, documentInstance);
		// With no links, the server is never queried and the result stays false.
		if (linkedSharedObjects.size() > 0) {
			String[] cuids = new String[linkedSharedObjects.size()];
			Map<String, Integer> linkedSharedObjectVersions = new HashMap<String, Integer>();
			for (int i = 0; i < linkedSharedObjects.size(); i++) {
				cuids[i] = linkedSharedObjects.get(i).getSharedObjectCuID();
				// If the same CUID is linked twice, the map keeps the version from the later
				// entry, while the array lists the CUID twice.
				linkedSharedObjectVersions.put(cuids[i], linkedSharedObjects.get(i).getSharedObjectVersion());
			}
			Map<String, Integer> serverLinkedSharedObjectVersions = _sharedObjectManagementService.getSharedObjectServerVersion(_context, cuids);
			for (Map.Entry<String, Integer> entry : serverLinkedSharedObjectVersions.entrySet()) {
				if (linkedSharedObjectVersions.get(entry.getKey()) < entry.getValue()) {
					needUpdate = true;
					// Stops at the first stale object; the order depends on the server map's entry
					// order.
					break;
				}
			}
		}
		return needUpdate;
	}

	// return the SO from document if a one with specified name exists or null otherwise
	public IWebILinkedSOInfo getSOFromDoc(IDocumentInstance documentInstance, String SOname) throws Exception {
		// Returns the first link in list order whose name matches exactly and case-sensitively, so
		// an earlier duplicate name hides any later one. SOname must be non-null, because equals
		// is called on it.
		_logger.info("--> SharedObjectHelper::getSOFromDoc()");

		if (null == documentInstance) {
			return null;
		}

		List<IWebILinkedSOInfo> linkedSharedObjects = _sharedObjectDocumentService.getLinkedSharedObjects(_context, documentInstance);
		if (linkedSharedObjects.size() > 0) {
			for (int i = 0; i < linkedSharedObjects.size(); i++) {
				if (SOname.equals(linkedSharedObjects.get(i).getSharedObjectName())) {
					return linkedSharedObjects.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Calls updateLinkedReportElements once per link entry in list order, so a CUID that appears
	 * twice is refreshed twice. Does nothing for a null document.
	 */
	public void updateAllSO(IDocumentInstance documentInstance) throws Exception {
		_logger.info("--> SharedObjectHelper::updateAllSO()");

		if (null == documentInstance)
			return;

		List<IWebILinkedSOInfo> linkedSharedObjects = _sharedObjectDocumentService.getLinkedSharedObjects(_context, documentInstance);
		if (linkedSharedObjects.size() > 0) {
			for (int i = 0; i < linkedSharedObjects.size(); i++) {
				_sharedObjectManagementService.updateLinkedReportElements(_context, documentInstance, linkedSharedObjects.get(i).getSharedObjectCuID());
			}
		}

		return;
	}

	/**
	 * Refreshes the elements linked to a single CUID. A null document or CUID returns quietly
	 * instead of reaching the service.
	 */
	public void updateSO(IDocumentInstance documentInstance, String forCuid) throws Exception {
		_logger.info("--> SharedObjectHelper::updateSO()");

		if (null == documentInstance || null == forCuid)
			return;

		_sharedObjectManagementService.updateLinkedReportElements(_context, documentInstance, forCuid);

		return;
	}


	/**
	 * Formats the shared object name of one report element as a suffix. For example, a linked
	 * object named Sales gives " [Sales]", and an element without a link gives "". It reaches the
	 * document service through ServicesHelper instead of the cached field.
	 */
	public String getSOName(IDocumentInstance documentInstance,int reportIndex, int eltID) throws Exception {
		String prefix = " [";
		String suffix = "]";
		String name = "";
		IWebILinkedSOInfo soFromReportElement = ServicesHelper.getWebISharedObjectDocumentService().getSOFromReportElement(_context,documentInstance, reportIndex, eltID);
		if(soFromReportElement != null) {
			name = soFromReportElement.getSharedObjectName();
		}
		// Also leaves an empty name unwrapped, so callers can append the result without checking.
		if(!name.equals("")) {
			name = prefix + name + suffix;
		}
		return name;
	}
	
	/**
	 * Same overload name as the name-based lookup, but it resolves the link from a report index
	 * and element id.
	 */
	public IWebILinkedSOInfo getSOFromDoc(IDocumentInstance documentInstance, int reportIndex, int eltId) throws Exception {
		return ServicesHelper.getWebISharedObjectDocumentService().getSOFromReportElement(_context,documentInstance, reportIndex, eltId);
	}
	
	/**
	 * Reduces the document's links to one per CUID, keeping the highest version. For example A v2,
	 * A v4, A v3 gives A v4. On equal versions the entry seen first stays, because the check is a
	 * strict >.
	 */
	public List<IWebILinkedSOInfo> getNormalizedSharedObjectLinks(IContext context, IDocumentInstance documentInstance) {

		List<IWebILinkedSOInfo> links = ServicesHelper.getWebISharedObjectDocumentService().getLinkedSharedObjects(context, documentInstance);
		Map<String, IWebILinkedSOInfo> normalizedLinks = new HashMap<String, IWebILinkedSOInfo>();
		for (IWebILinkedSOInfo linkedSOInfo : links) {
			String key = linkedSOInfo.getSharedObjectCuID();
			if (normalizedLinks.containsKey(key)) {
				IWebILinkedSOInfo existing = normalizedLinks.get(key);
				if (linkedSOInfo.getSharedObjectVersion() > existing.getSharedObjectVersion()) {
					normalizedLinks.remove(existing);
					normalizedLinks.put(key, linkedSOInfo);
				}
			} else {

				normalizedLinks.put(key, linkedSOInfo);
			}
		}
		// Returns a new list built from the map's values, so the order follows HashMap iteration,
		// not the document's link order.
		return new ArrayList<IWebILinkedSOInfo>(normalizedLinks.values());
	}

	/**
	 * Builds one folder node with its direct children one level deep. Child folders carry the same
	 * rootFolderType as the parent and are only summaries, and the shared objects come from a
	 * search of this folder alone. Both childsFolders and childsDocuments are added only when
	 * hasChildItems is true. A null folderItemInfo returns an empty object.
	 */
	public JSONObject getFolderItems(IDocumentInstance document, DocumentFolderInfo folderItemInfo, int rootFolderType, int treeMode) throws Exception {
		_logger.info("--> SharedObjectHelper::getFolderItems()");
		JSONObject folderJson = new JSONObject();
		if (folderItemInfo != null) {
			folderJson.put("name", folderItemInfo.name());
			folderJson.put("cuid", folderItemInfo.cuid());
			folderJson.put("folderId", folderItemInfo.id());
			folderJson.put("folderType", rootFolderType);
			folderJson.put("soRootFolderType", rootFolderType);

			folderJson.put("description", folderItemInfo.description());
			folderJson.put("treeMode", treeMode);
			folderJson.put("hasChildItems", folderItemInfo.hasChildItems());
			if (folderItemInfo.hasChildItems()) {
				List<FolderInfo> folderList = folderItemInfo.getChildFolders();
				JSONArray childFolderJsonArray = new JSONArray();
				// Sorts the list from getChildFolders in place by name, ignoring case, so "beta"
				// comes before "Zeta". The null checks place a null entry before a non-null one.
				Collections.sort(folderList, new Comparator<FolderInfo>() {
					public int compare(FolderInfo doc1, FolderInfo doc2) {
						if (doc1 == null && doc2 != null) {
							return -1;
						} else if (doc2 == null) {
							return 1;
						}
						return doc1.name().compareToIgnoreCase(doc2.name());
					}

				});
				for (int i = 0; i < folderList.size(); i++) {
					JSONObject folderItemJson = new JSONObject();
					folderItemJson.put("name", folderList.get(i).name());
					folderItemJson.put("cuid", folderList.get(i).cuid());
					folderItemJson.put("folderId", folderList.get(i).id());
					folderItemJson.put("folderType", rootFolderType);
					folderItemJson.put("soRootFolderType", rootFolderType);
					folderItemJson.put("treeMode", treeMode);
					folderItemJson.put("description", folderList.get(i).description());
					folderItemJson.put("hasChildItems", folderList.get(i).hasChildItems());
					childFolderJsonArray.put(folderItemJson);
				}
				folderJson.put("childsFolders", childFolderJsonArray);
				Integer[] numArray = { folderItemInfo.id() };
				// The six-argument find searches by KEYWORD with the pattern "%" in this one
				// folder.
				List<IWebISharedObjectInfo> sharedObjectInfoList = _sharedObjectManagementService.find(_context, IWebISharedObjectManagementService.FindOrigin.FOLDER, numArray,
						IWebISharedObjectManagementService.FindCriteria.KEYWORD, "%", false);
				// Also sorted in place by name, ignoring case, using the same null ordering as the
				// folders.
				Collections.sort(sharedObjectInfoList, new Comparator<IWebISharedObjectInfo>() {
					public int compare(IWebISharedObjectInfo doc1, IWebISharedObjectInfo doc2) {
						if (doc1 == null && doc2 != null) {
							return -1;
						} else if (doc2 == null) {
							return 1;
						}
						return doc1.getSharedObjectName().compareToIgnoreCase(doc2.getSharedObjectName());
					}

				});
				JSONArray docJsonArray = new JSONArray();
				for (int i = 0; i < sharedObjectInfoList.size(); i++) {
					JSONObject documentItemJson = new JSONObject();
					documentItemJson.put("name", sharedObjectInfoList.get(i).getSharedObjectName());
					documentItemJson.put("cuid", sharedObjectInfoList.get(i).getSharedObjectCuID());
					documentItemJson.put("description", sharedObjectInfoList.get(i).getSharedObjectDescription());
					documentItemJson.put("locDescription", sharedObjectInfoList.get(i).getSharedObjectLocalizedDescription());
					documentItemJson.put("version", sharedObjectInfoList.get(i).getSharedObjectVersion());
					documentItemJson.put("author", sharedObjectInfoList.get(i).getSharedObjectOwner());
					// The document locale and its formatter are rebuilt for each shared object,
					// and both dates are written as short dates in that locale, not as raw Date
					// values.
					Locale locale = LocaleHelper.getDocumentLocale(_context, document);
					LocaleFormattings localFormat = new LocaleFormattings(locale);
					Date createdTime = sharedObjectInfoList.get(i).getSharedObjectCreationDate();
					Date lastEditTime = sharedObjectInfoList.get(i).getSharedObjectLastUpdate();
					String creationTime  = localFormat.getShortDate(createdTime);
					String lastEdit = localFormat.getShortDate(lastEditTime);
					documentItemJson.put("creationTime", creationTime);
					documentItemJson.put("lastEditTime", lastEdit);
					documentItemJson.put("keywords", sharedObjectInfoList.get(i).getSharedObjectKeyword());
					docJsonArray.put(documentItemJson);
				}
				folderJson.put("childsDocuments", docJsonArray);
			}
		}
		return folderJson;
	}
	
	/**
	 * Non-recursive shortcut: recursiveSearch is fixed to false.
	 */
	public JSONObject getCategoryFolderItems(IDocumentInstance document, CategoryInfo categoryInfo, int rootFolderType, int treeMode) throws Exception {
		return getCategoryFolderItems(document, categoryInfo, rootFolderType, treeMode, false);
		
	}
	
	
	/**
	 * Category counterpart of getFolderItems, with the same JSON keys. The sorts here use
	 * case-sensitive compareTo, so "Zeta" comes before "beta" because uppercase letters have lower
	 * char values. Shared objects are found under FindOrigin.CATEGORY by NAME with "%", and
	 * recursiveSearch is passed through to find.
	 */
	public JSONObject getCategoryFolderItems(IDocumentInstance document, CategoryInfo categoryItemInfo, int rootFolderType, int treeMode, boolean recursiveSearch) throws Exception {
		_logger.info("--> SharedObjectHelper::getCategoryFolderItems()");
		JSONObject categoryJson = new JSONObject();
		if (categoryItemInfo != null) {
			categoryJson.put("name", categoryItemInfo.name());
			categoryJson.put("cuid", categoryItemInfo.cuid());
			categoryJson.put("folderId", categoryItemInfo.id());
			categoryJson.put("folderType", rootFolderType);
			categoryJson.put("soRootFolderType", rootFolderType);

			categoryJson.put("treeMode", treeMode);
			categoryJson.put("description", categoryItemInfo.description());
			categoryJson.put("hasChildItems", categoryItemInfo.hasChildItems());
			if (categoryItemInfo.hasChildItems()) {
				List<CategoryInfo> childCategoryInfo = categoryItemInfo.getChildCategories();
				Collections.sort(childCategoryInfo, new Comparator<CategoryInfo>() {
					public int compare(CategoryInfo doc1, CategoryInfo doc2) {
						return doc1.name().compareTo(doc2.name());
					}
				});
				JSONArray categoryJsonArray = new JSONArray();
				for (int i = 0; i < childCategoryInfo.size(); i++) {
					JSONObject categoryItemJson = new JSONObject();
					categoryItemJson.put("name", childCategoryInfo.get(i).name());
					categoryItemJson.put("cuid", childCategoryInfo.get(i).cuid());
					categoryItemJson.put("folderId", childCategoryInfo.get(i).id());
					categoryItemJson.put("folderType", rootFolderType);
					categoryItemJson.put("soRootFolderType", rootFolderType);
					categoryItemJson.put("treeMode", treeMode);
					categoryItemJson.put("description", childCategoryInfo.get(i).description());
					categoryItemJson.put("hasChildItems", childCategoryInfo.get(i).hasChildItems());
					categoryJsonArray.put(categoryItemJson);
				}
				categoryJson.put("childsFolders", categoryJsonArray);

				Integer[] numArray = { categoryItemInfo.id() };
				List<IWebISharedObjectInfo> sharedObjectInfoList = _sharedObjectManagementService.find(_context, IWebISharedObjectManagementService.FindOrigin.CATEGORY, numArray,
						IWebISharedObjectManagementService.FindCriteria.NAME, "%", recursiveSearch);

				Collections.sort(sharedObjectInfoList, new Comparator<IWebISharedObjectInfo>() {
					public int compare(IWebISharedObjectInfo doc1, IWebISharedObjectInfo doc2) {
						return doc1.getSharedObjectName().compareTo(doc2.getSharedObjectName());
					}
				});
				JSONArray docJsonArray = new JSONArray();
				for (int i = 0; i < sharedObjectInfoList.size(); i++) {
					JSONObject documentItemJson = new JSONObject();
					documentItemJson.put("name", sharedObjectInfoList.get(i).getSharedObjectName());
					documentItemJson.put("cuid", sharedObjectInfoList.get(i).getSharedObjectCuID());
					documentItemJson.put("description", sharedObjectInfoList.get(i).getSharedObjectDescription());
					documentItemJson.put("locDescription", sharedObjectInfoList.get(i).getSharedObjectLocalizedDescription());
					documentItemJson.put("version", sharedObjectInfoList.get(i).getSharedObjectVersion());
					documentItemJson.put("author", sharedObjectInfoList.get(i).getSharedObjectOwner());
					Locale locale = LocaleHelper.getDocumentLocale(_context, document);
					LocaleFormattings localFormat = new LocaleFormattings(locale);
					Date createdTime = sharedObjectInfoList.get(i).getSharedObjectCreationDate();
					Date lastEditTime = sharedObjectInfoList.get(i).getSharedObjectLastUpdate();
					String creationTime  = localFormat.getShortDate(createdTime);
					String lastEdit = localFormat.getShortDate(lastEditTime);
					documentItemJson.put("creationTime", creationTime);
					documentItemJson.put("lastEditTime", lastEdit);
					documentItemJson.put("keywords", sharedObjectInfoList.get(i).getSharedObjectKeyword());
					docJsonArray.put(documentItemJson);
				}
				categoryJson.put("childsDocuments", docJsonArray);
			}
		}
		return categoryJson;
	}

	/**
	 * Builds the whole subtree under folderId through recursion. It loads each child again through
	 * categoryManager by id and calls itself, so the nesting follows the category depth and each
	 * level with children issues its own find call. It uses the categoryManager argument, not the
	 * field. Children are left in the manager's order, unsorted, and document entries hold only
	 * name, cuid, descriptions and version.
	 */
	public JSONObject getCategoryItems(CategoryManager categoryManager, int folderId, int rootFolderType, int treeMode, boolean recursiveSearch) throws Exception {
		_logger.info("--> SharedObjectHelper::getCategoryItems()");
		JSONObject categoryJson = new JSONObject();
		CategoryInfo categoryInfo = categoryManager.getCategory(folderId);
		if (categoryInfo != null) {
			categoryJson.put("name", categoryInfo.name());
			categoryJson.put("cuid", categoryInfo.cuid());
			categoryJson.put("folderId", categoryInfo.id());
			categoryJson.put("folderType", rootFolderType);
			categoryJson.put("soRootFolderType", rootFolderType);

			categoryJson.put("treeMode", treeMode);
			categoryJson.put("description", categoryInfo.description());
			categoryJson.put("hasChildItems", categoryInfo.hasChildItems());
			if (categoryInfo.hasChildItems()) {
				List<CategoryInfo> childCategoryInfo = categoryInfo.getChildCategories();
				JSONArray categoryJsonArray = new JSONArray();
				for (int i = 0; i < childCategoryInfo.size(); i++) {
					// rootFolderType is passed down unchanged, so every descendant node carries
					// the caller's code.
					JSONObject folder = getCategoryItems(categoryManager, childCategoryInfo.get(i).id(), rootFolderType, treeMode, recursiveSearch);
					categoryJsonArray.put(folder);
				}
				categoryJson.put("childsFolders", categoryJsonArray);

				Integer[] numArray = { categoryInfo.id() };
				List<IWebISharedObjectInfo> sharedObjectInfoList = _sharedObjectManagementService.find(_context, IWebISharedObjectManagementService.FindOrigin.CATEGORY, numArray,
						IWebISharedObjectManagementService.FindCriteria.NAME, "%", recursiveSearch);

				JSONArray docJsonArray = new JSONArray();
				for (int i = 0; i < sharedObjectInfoList.size(); i++) {
					JSONObject documentItemJson = new JSONObject();
					documentItemJson.put("name", sharedObjectInfoList.get(i).getSharedObjectName());
					documentItemJson.put("cuid", sharedObjectInfoList.get(i).getSharedObjectCuID());
					documentItemJson.put("description", sharedObjectInfoList.get(i).getSharedObjectDescription());
					documentItemJson.put("locDescription", sharedObjectInfoList.get(i).getSharedObjectLocalizedDescription());
					documentItemJson.put("version", sharedObjectInfoList.get(i).getSharedObjectVersion());
					docJsonArray.put(documentItemJson);
				}
				categoryJson.put("childsDocuments", docJsonArray);
			}
		}
		return categoryJson;
	}

	/**
	 * Returns {"public": ..., "personal": ...}, where each root is built inline like
	 * getCategoryItems but typed as a root (24 or 25). Each subtree below a root is typed 3 or 2.
	 * A missing root leaves its key mapped to an empty object instead of being omitted.
	 */
	public JSONObject getAllCategoryTree(CategoryManager categoryManager, int treeMode) throws Exception {
		_logger.info("--> SharedObjectHelper::getAllCategoryTree()");
		JSONObject categoryJson = new JSONObject();
		JSONObject publicJson = new JSONObject();
		CategoryInfo publicCategory = categoryManager.getRootPublicCategory(true);
		// Fixed to false for both roots and every descendant, so each find call lists only the
		// shared objects directly in that category.
		boolean recursiveSearch = false;
		if (publicCategory != null) {
			publicJson.put("name", publicCategory.name());
			publicJson.put("cuid", publicCategory.cuid());
			publicJson.put("folderId", publicCategory.id());
			publicJson.put("folderType", SharedObjectHelper.ROOT_PUBLIC_CATEGORIES_FOLDERS);
			publicJson.put("soRootFolderType", SharedObjectHelper.ROOT_PUBLIC_CATEGORIES_FOLDERS);

			publicJson.put("treeMode", treeMode);
			publicJson.put("description", publicCategory.description());
			publicJson.put("hasChildItems", publicCategory.hasChildItems());
			if (publicCategory.hasChildItems()) {
				List<CategoryInfo> childCategoryInfo = publicCategory.getChildCategories();
				JSONArray categoryJsonArray = new JSONArray();
				for (int i = 0; i < childCategoryInfo.size(); i++) {
					JSONObject folder = getCategoryItems(categoryManager, childCategoryInfo.get(i).id(), SharedObjectHelper.PUBLIC_CATEGORIES_FOLDERS, treeMode, recursiveSearch);
					categoryJsonArray.put(folder);
				}
				publicJson.put("childsFolders", categoryJsonArray);

				Integer[] numArray = { publicCategory.id() };
				List<IWebISharedObjectInfo> sharedObjectInfoList = _sharedObjectManagementService.find(_context, IWebISharedObjectManagementService.FindOrigin.CATEGORY, numArray,
						IWebISharedObjectManagementService.FindCriteria.NAME, "%", recursiveSearch);

				JSONArray docJsonArray = new JSONArray();
				for (int i = 0; i < sharedObjectInfoList.size(); i++) {
					JSONObject documentItemJson = new JSONObject();
					documentItemJson.put("name", sharedObjectInfoList.get(i).getSharedObjectName());
					documentItemJson.put("cuid", sharedObjectInfoList.get(i).getSharedObjectCuID());
					documentItemJson.put("description", sharedObjectInfoList.get(i).getSharedObjectDescription());
					documentItemJson.put("locDescription", sharedObjectInfoList.get(i).getSharedObjectLocalizedDescription());
					documentItemJson.put("version", sharedObjectInfoList.get(i).getSharedObjectVersion());
					docJsonArray.put(documentItemJson);
				}
				publicJson.put("childsDocuments", docJsonArray);
			}
		}

		CategoryInfo personalCategory = categoryManager.getRootPersonalCategory(true);
		JSONObject personalJson = new JSONObject();
		if (personalCategory != null) {
			personalJson.put("name", personalCategory.name());
			personalJson.put("cuid", personalCategory.cuid());
			personalJson.put("folderId", personalCategory.id());
			personalJson.put("folderType", SharedObjectHelper.ROOT_PERSONAL_CATEGORIES_FOLDERS);
			personalJson.put("soRootFolderType", SharedObjectHelper.ROOT_PERSONAL_CATEGORIES_FOLDERS);

			personalJson.put("treeMode", treeMode);
			personalJson.put("description", personalCategory.description());
			personalJson.put("hasChildItems", personalCategory.hasChildItems());
			if (personalCategory.hasChildItems()) {
				List<CategoryInfo> childCategoryInfo = personalCategory.getChildCategories();
				JSONArray categoryJsonArray = new JSONArray();
				for (int i = 0; i < childCategoryInfo.size(); i++) {
					JSONObject folder = getCategoryItems(categoryManager, childCategoryInfo.get(i).id(), SharedObjectHelper.PERSONAL_CATEGORIES_FOLDERS, treeMode, recursiveSearch);
					categoryJsonArray.put(folder);
				}
				personalJson.put("childsFolders", categoryJsonArray);

				Integer[] numArray = { personalCategory.id() };
				List<IWebISharedObjectInfo> sharedObjectInfoList = _sharedObjectManagementService.find(_context, IWebISharedObjectManagementService.FindOrigin.CATEGORY, numArray,
						IWebISharedObjectManagementService.FindCriteria.NAME, "%", recursiveSearch);

				JSONArray docJsonArray = new JSONArray();
				for (int i = 0; i < sharedObjectInfoList.size(); i++) {
					JSONObject documentItemJson = new JSONObject();
					documentItemJson.put("name", sharedObjectInfoList.get(i).getSharedObjectName());
					documentItemJson.put("cuid", sharedObjectInfoList.get(i).getSharedObjectCuID());
					documentItemJson.put("description", sharedObjectInfoList.get(i).getSharedObjectDescription());
					documentItemJson.put("locDescription", sharedObjectInfoList.get(i).getSharedObjectLocalizedDescription());
					documentItemJson.put("version", sharedObjectInfoList.get(i).getSharedObjectVersion());
					docJsonArray.put(documentItemJson);
				}
				personalJson.put("childsDocuments", docJsonArray);
			}
		}
		categoryJson.put("public", publicJson);
		categoryJson.put("personal", personalJson);
		return categoryJson;
	}

	/**
	 * Unlinking goes through the document service, while link and updateSO use the management
	 * service. Null arguments return without a call.
	 */
	public void unlink(IDocumentInstance documentInstance, String forCuid) throws Exception {
		_logger.info("--> SharedObjectHelper::unlink()");

		if (null == documentInstance || null == forCuid)
			return;

		_sharedObjectDocumentService.unlinkSharedObject(_context, documentInstance, forCuid);

		return;
	}

	/**
	 * Its body is the same as updateSO: it calls updateLinkedReportElements for the CUID, and a
	 * null document or CUID returns early.
	 */
	public void link(IDocumentInstance documentInstance, String forCuid) throws Exception {
		_logger.info("--> SharedObjectHelper::link()");

		if (null == documentInstance || null == forCuid)
			return;

		_sharedObjectManagementService.updateLinkedReportElements(_context, documentInstance, forCuid);

		return;
	}

}
