package com.torvevia.adv_ivcdzview;

import com.crystaldecisions.sdk.exception.SDKException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps one EXTERNALEXTENSION DOM element. Every getter and setter reads or writes that element's
 * attributes directly, so changes land in the owning document.
 */
public class ExternalExtension {
	
	// xml tags
	
	public static final String TAG_EXTERNALEXTENSION = "EXTERNALEXTENSION";
	
	// xml attributes
	
	public static final String ATT_ID = "ID";
	public static final String ATT_NAME = "NAME";
	public static final String ATT_PROVIDER = "PROVIDER";
	public static final String ATT_VERSION = "VERSION";
	public static final String ATT_URL = "URL";
	/**
	 * The lower-case names match the JSON keys that ExtensionModelGenerator derives from these
	 * attributes by lower-casing them.
	 */
	public static final String att_url = "url";
	public static final String ATT_PROXYSERVER = "PROXYSERVER";
	public static final String att_proxyserver = "proxyserver";
	public static final String ATT_PROXYPORT = "PROXYPORT";
	public static final String att_proxyport = "proxyport";
	public static final String ATT_AUTHENTICATION = "AUTHENTICATION";
	public static final String att_authentication = "authentication";
	public static final String ATT_USER = "USER";
	public static final String att_user = "user";
	public static final String ATT_PWD = "PWD";
	public static final String att_pwd = "pwd";


	private Document m_docXML;

	/**
	 * The creation of the ExternalExtension element. It might be existing (nNode != null) or not create XML element.
	 * 
	 * @param docXML    containing XML document.
	 * @param nNode      existing node, or null to create a new element.
	 * 
	 * @throws SDKException.InvalidArg
	 */
	public ExternalExtension(Document docXML, Node nNode) throws SDKException {
		// The document is required even when an existing node is passed, although it is only used
		// to create a new element.
		if (docXML == null) {
			throw new SDKException.InvalidArg();
		}
		m_docXML = docXML;

		if (nNode != null) {
			// The node must be an Element; any other node type fails here with a
			// ClassCastException.
			m_element = (Element) nNode;
		} else {
			// createElement does not attach the new element to the document; inserting it is left
			// to the caller.
			m_element = m_docXML.createElement(TAG_EXTERNALEXTENSION);
			
			// All ten attributes exist from the start, each empty. The model generator skips empty
			// values, so an untouched element contributes no keys.
			m_element.setAttribute(ATT_ID,"");
			m_element.setAttribute(ATT_NAME,"");
			m_element.setAttribute(ATT_PROVIDER,"");
			m_element.setAttribute(ATT_VERSION,"");
			m_element.setAttribute(ATT_URL,"");
			m_element.setAttribute(ATT_PROXYSERVER,"");
			m_element.setAttribute(ATT_PROXYPORT,"");
			m_element.setAttribute(ATT_AUTHENTICATION,"");
			m_element.setAttribute(ATT_USER,"");
			m_element.setAttribute(ATT_PWD,"");
		}
	}

	private Element m_element;

	/**
	 * return the ID attribute.
	 * @return the ID attribute value
	 */
	public String getId() {
		// DOM getAttribute returns "" both for an empty attribute and for a missing one, so the
		// getters never return null.
		return m_element.getAttribute(ATT_ID);
	}

	/**
	 * Sets the ID attribute.
	 */
	public void setId(String strId) {
		m_element.setAttribute(ATT_ID,strId);
	}
	
	/**
	 * return the NAME attribute.
	 * @return the NAME attribute value
	 */
	public String getName() {
		return m_element.getAttribute(ATT_NAME);
	}

	/**
	 * Sets the NAME attribute.
	 */
	public void setName(String strName) {
		m_element.setAttribute(ATT_NAME,strName);
	}

	/**
	 * return the PROVIDER attribute.
	 * @return the PROVIDER attribute value
	 */
	public String getProvider() {
		return m_element.getAttribute(ATT_PROVIDER);
	}

	/**
	 * Sets the PROVIDER attribute.
	 */
	public void setProvider(String strProvider) {
		m_element.setAttribute(ATT_PROVIDER,strProvider);
	}

	/**
	 * return the VERSION attribute.
	 * @return the VERSION attribute value
	 */
	public String getVersion() {
		return m_element.getAttribute(ATT_VERSION);
	}

	/**
	 * Sets the VERSION attribute.
	 */
	public void setVersion(String strVersion) {
		m_element.setAttribute(ATT_VERSION,strVersion);
	}

	/**
	 * return the URL attribute.
	 * @return the URL attribute value
	 */
	public String getURL() {
		return m_element.getAttribute(ATT_URL);
	}

	/**
	 * Sets the URL attribute.
	 */
	public void setURL(String strURL) {
		m_element.setAttribute(ATT_URL,strURL);
	}

	/**
	 * return the PROXYSERVER attribute.
	 * @return the PROXYSERVER attribute value
	 */
	public String getProxyServer() {
		return m_element.getAttribute(ATT_PROXYSERVER);
	}

	/**
	 * Sets the PROXYSERVER attribute.
	 */
	public void setProxyServer(String strProxyServer) {
		m_element.setAttribute(ATT_PROXYSERVER,strProxyServer);
	}

	/**
	 * return the PROXYPORT attribute.
	 * @return the PROXYPORT attribute value
	 */
	public String getProxyPort() {
		return m_element.getAttribute(ATT_PROXYPORT);
	}

	/**
	 * Sets the PROXYPORT attribute.
	 */
	public void setProxyPort(String strProxyPort) {
		m_element.setAttribute(ATT_PROXYPORT,strProxyPort);
	}

	/**
	 * return the AUTHENTICATION attribute.
	 * @return the AUTHENTICATION attribute value
	 */
	public String getAuthentication() {
		return m_element.getAttribute(ATT_AUTHENTICATION);
	}

	/**
	 * Sets the AUTHENTICATION attribute.
	 */
	public void setAuthentication(String strAuthentication) {
		m_element.setAttribute(ATT_AUTHENTICATION,strAuthentication);
	}

	/**
	 * return the USER attribute.
	 * @return the USER attribute value
	 */
	public String getAuthenticationUser() {
		return m_element.getAttribute(ATT_USER);
	}

	/**
	 * Sets the USER attribute.
	 */
	public void setAuthenticationUser(String strUser) {
		m_element.setAttribute(ATT_USER,strUser);
	}

	/**
	 * return the PWD attribute.
	 * @return the PWD attribute value
	 */
	public String getAuthenticationPassword() {
		return m_element.getAttribute(ATT_PWD);
	}

	/**
	 * Sets the PWD attribute.
	 */
	public void setAuthenticationPassword(String strPWD) {
		m_element.setAttribute(ATT_PWD,strPWD);
	}

	/**
	 * get the XML element of this object.
	 * @return the element
	 */
	public Element getDomElement() {
		return m_element;
	}


}
