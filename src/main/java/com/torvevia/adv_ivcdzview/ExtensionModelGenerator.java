/*
 * Builds a JSON object whose "extensions" array describes the extensions available to the viewer.
 * Entries come from two sources, in order. First come the configuration elements registered in the
 * platform extension registry for one extension point. Then, when a session was supplied, come the
 * external extensions listed on the first WebIntelligence application object found in the CMS.
 * Each registry entry copies its attributes and is then given a localized title and description,
 * taken from its extension class or else from a JSON declaration fetched over HTTP from this
 * server. The language code stored in the instance selects which localized strings are used.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.sdk.plugin.desktop.webintelligence.IWebIntelligence;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.webi.client.toolkit.extension.ExtensionProperties;
import com.sap.webi.client.toolkit.extension.IExtension;
import com.sap.webi.client.toolkit.logger.WILogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <Code>ExtensionModelGenerator</Code> creates a json model describing the
 * custom extensions.  
 *
 */
public class ExtensionModelGenerator {

	/**
	 * Language code used as the key into each declaration's "languages" object and passed to
	 * extension classes.
	 */
	private String lang;
	/**
	 * Stays null with the one-argument constructor, and then the CMS external extensions are
	 * skipped.
	 */
	private IEnterpriseSession es;

	public ExtensionModelGenerator(String lang) {
		this.lang = lang;
	}

	public ExtensionModelGenerator(IEnterpriseSession es, String lang) {
		this.es = es;
		this.lang = lang;
	}

	/**
	 * gets the json representation of the extension model
	 * 
	 * @return the root json object holding the "extensions" array
	 * @throws JSONException
	 */
	public JSONObject getJSonModel(HttpServletRequest request)
			throws JSONException {
		// The model is rebuilt on every call; nothing is cached between calls.
		return createJSONRoot(request);
	}

	/**
	 * get the custom element json model
	 * 
	 * @return the "extensions" array, or an empty array
	 * @throws JSONException
	 */
	public JSONArray getCustomElementJSonModel(HttpServletRequest request)
			throws JSONException {
		JSONArray customElementArray = new JSONArray();
		JSONObject root = getJSonModel(request);
		// createJSONRoot puts the "extensions" key before returning, so this normally returns the
		// built array rather than the empty default.
		if (root.has("extensions")) {
			customElementArray = root.getJSONArray("extensions");
		}
		return customElementArray;
	}

	/**
	 * create the root json object
	 * 
	 * @return the root json object holding the "extensions" array
	 * @throws JSONException
	 */
	private JSONObject createJSONRoot(HttpServletRequest request)
			throws JSONException {
		WILogger.debug(this, new String[] { "--> creatJSONRoot" });
		WILogger
				.debug(
						this,
						new String[] { "create a json object based on the available extension" });
		JSONObject root = new JSONObject();
		ExtensionHelper eh = new ExtensionHelper();
		JSONArray customElementArray = new JSONArray();
		IConfigurationElement[] availableExtensions = getAvailableExtensions();
		try {
			for (int i = 0; i < availableExtensions.length; i++) {
				IConfigurationElement ice = availableExtensions[i];
				JSONObject extension = new JSONObject();
				String attributeNames[] = ice.getAttributeNames();
				for (int j = 0; j < attributeNames.length; j++) {
					String name = attributeNames[j];
					// Empty attribute names are skipped so the JSON never gets a "" key.
					if (!name.equals("")) {
						extension.put(name, ice.getAttribute(name));
					}
				}
				// A failure anywhere in this enrichment is caught per extension below, so the
				// entry is still added with its raw attributes.
				try {
					ExtensionProperties ep = null;
					// Check if the extension contains the 'class' attribute
					if (ice.getAttribute(ExtensionHelper.CLASS_ATTRIBUTE) != null) {
						IExtension executableExtension = (IExtension) ice
								.createExecutableExtension(ExtensionHelper.CLASS_ATTRIBUTE);
						// try to get the properties from the extension
						if (executableExtension != null) {
							try {
								ep = executableExtension.getExtensionProperties(lang);
							} catch (Exception e) {
								WILogger.error(this, new String[] { "extension "
										+ ice
												.getAttribute(ExtensionHelper.ID_ATTRIBUTE)
										+ " does not provide properties." });
							}
						}
					}
					if (ep == null) {
						// we try to get the properties from the declaration
						// file
						String declaration = ice
								.getAttribute(ExtensionHelper.JSON_ATTRIBUTE);
						if (declaration != null) {
							// Doubled backslashes are replaced before single ones so the path
							// forms URL segments. For example, a\\b\c.json becomes a/b/c.json.
							declaration = ViewerTools.replace(declaration,
									"\\\\", "/", true);
							declaration = ViewerTools.replace(declaration,
									"\\", "/", true);
							// the server's own address, not the host that the request names
							String path = new java.net.URL(request.getScheme(), request.getLocalAddr(), request.getLocalPort(), request.getRequestURI()).toString();
							// The server URL is cut just before the ANALYTICALREPORTING_PATH
							// marker and rebuilt as base, marker, "extension/", provider, name and
							// declaration, with the last three URI-encoded. If the marker is
							// absent, nothing is fetched and ep stays null.
							int apIndex = path
									.indexOf(ExtensionHelper.ANALYTICALREPORTING_PATH);
							if (apIndex >= 0) {
								path = path.substring(0, apIndex);
								StringBuilder surl = new StringBuilder(path);
								surl.append(
										ExtensionHelper.ANALYTICALREPORTING_PATH)
										.append("extension/")
										.append(ViewerTools
												.encodeURIComponent(ice
														.getAttribute(ExtensionHelper.PROVIDER_ATTRIBUTE)));
								surl.append("/")
										.append(ViewerTools
												.encodeURIComponent(ice
														.getAttribute(ExtensionHelper.NAME_ATTRIBUTE)))
										.append("/")
										.append(ViewerTools
												.encodeURIComponent(declaration));
								InputStream is = null;
								BufferedReader reader = null;
								try {
									is = eh
											.getJsonDeclarationContent(surl
													.toString());
									JSONObject oJSON = null;
									StringBuffer sb = new StringBuffer();
									reader = new BufferedReader(
											new InputStreamReader(is,
													"UTF-8"));
									String inputline;
									while ((inputline = reader.readLine()) != null) {
										sb.append(inputline);
									}
									oJSON = new JSONObject(sb.toString());
									if (oJSON != null && oJSON.has("properties")) {
										JSONObject jsonProperties = oJSON
												.getJSONObject("properties");
										if (jsonProperties
												.has("languages")) {
											JSONObject languages = jsonProperties
													.getJSONObject("languages");
											// Only an entry for the exact language code is used,
											// with no fallback to another language. A title is
											// required, while a missing description becomes an
											// empty string through optString.
											if (languages.has(lang)) {
												JSONObject langProperties = languages
														.getJSONObject(lang);
												if (langProperties.has("title")) {
													ep = new ExtensionProperties();
													ep.setTitle(langProperties
															.getString("title"));
													ep.setDescription(langProperties
															.optString("description"));
												}
											}
										}
									}
								} catch (Throwable e) {
									WILogger
											.error(
													this,
													new String[] { "cannot load properties from "
															+ surl
																	.toString()
															+ ". Error: "
															+ e.getMessage() });
								} finally {
									if (is != null) {
										is.close();
									}
									if (reader != null) {
										reader.close();
									}
								}
							}
						}
					}
					// Property keys overwrite attributes of the same name, so a localized "title"
					// replaces a declared one.
					if (ep != null) {
						Properties properties = ep.getProperties();
						Enumeration<?> keys = properties.keys();
						while (keys.hasMoreElements()) {
							String key = (String) keys.nextElement();
							extension.put(key, properties.getProperty(key));
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				customElementArray.put(extension);
			}
			
			// get the list of external extensions from CMS
			if (es != null) {
				IInfoStore infostore = (IInfoStore) es
						.getService("InfoStore");
				IInfoObjects coll = infostore
						.query("SELECT SI_ID, SI_CUID, SI_WEBI_APPLICATION_PROPERTIES FROM CI_APPOBJECTS WHERE SI_KIND='WebIntelligence'");
				if (coll != null) {
					// Only the first WebIntelligence application object returned is read. Its
					// external extensions are appended after all registry entries.
					if (coll.size() > 0) {
						IWebIntelligence document = (IWebIntelligence) coll
								.get(0);

						ExternalExtensions lee = new ExternalExtensions(document);
						if (lee != null) {
							List<ExternalExtension> la = lee.getList();
							for (ExternalExtension ee : la) {
								JSONObject jsonExtension = new JSONObject();
								// go through the attributes and store them in the json
								
								Element ele = ee.getDomElement();
								NamedNodeMap nnm = ele.getAttributes();
								int max = nnm.getLength();
								for (int i = 0; max > i; i++) {
									Node nn = nnm.item(i);
									String nname = nn.getNodeName();
									String nvalue = nn.getNodeValue();

									// Attributes with empty values, such as the blanks set on a
									// newly created ExternalExtension element, are left out. Names
									// are lowercased with a fixed English locale, so "PROXYSERVER"
									// becomes "proxyserver" whatever the server locale.
									if (!"".equals(nvalue))
										jsonExtension.put(nname.toLowerCase(Locale.ENGLISH), nvalue);
								}
								
								// The loader receives the lowercased attribute object just built.
								// Unlike the registry path, title and description are each copied
								// only if present, and neither is required.
								JSONObject declaration = eh.loadExternalExtensionDeclaration(jsonExtension);
								if (declaration != null) {
									if (declaration.has("properties")) {
										JSONObject jsonProperties = declaration
												.getJSONObject("properties");
										if (jsonProperties
												.has("languages")) {
											JSONObject languages = jsonProperties
													.getJSONObject("languages");
											if (languages.has(lang)) {
												JSONObject langProperties = languages
														.getJSONObject(lang);
												if (langProperties.has("title")) {
													jsonExtension.put("title", langProperties.get("title"));
												}
												if (langProperties.has("description")) {
													jsonExtension.put("description", langProperties.get("description"));
												}
											}
										}
									}
								}
								
								
								customElementArray.put(jsonExtension);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		root.put("extensions", customElementArray);
		WILogger.debug(this, new String[] { "<-- creatJSONRoot" });
		return root;
	}

	/**
	 * Extension point whose configuration elements form the registry half of the model.
	 */
	private static String WEBIAPPLICATION_EXT_POINT_ID = "com.torvevia.webpath.AnalyticalReporting.webiApplication";

	/**
	 * Static, so it can be used without an instance. It returns every configuration element
	 * contributed to the extension point, in registry order.
	 */
	public static IConfigurationElement[] getAvailableExtensions() {
		IExtensionRegistry reg = RegistryFactory.getRegistry();
		IConfigurationElement[] extensions = reg
				.getConfigurationElementsFor(WEBIAPPLICATION_EXT_POINT_ID);
		return extensions;
	}
}
