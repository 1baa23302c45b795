package com.torvevia.adv_ivcdzview;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.security.IUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *
 * This class gives access to Http request parameters
 * and check the parameters' values
 */
public class RequestWrapper {
	
	/**
	 * Set by onStart; null before that call and after finalize.
	 */
	private HttpServletRequest m_request = null;

	/** static variable holding the result of the setCharacterEncoding method existing */
	private static boolean s_SetCharacterEncodingMethodExists = true;

	// The ParamChecker contains the parameters' definitions and also check parameters
	private static ParamChecker s_paramChecker = new ParamChecker(getParamsMap());

	/**
	 * Holds the HttpServletRequest Class object; it stays null until the static block below loads
	 * it.
	 */
	static Class httpServletRequestClass;

	/**
	 * This static class initializer is used to initialize s_SetCharacterEncodingMethodExists and check if the setCharacterEncoding
	 * method exists
	 */
	static {
		// Reflexion is used to initialize the s_SetCharacterEncodingMethodExists variable to true if the method setCharacterEncoding
		// exists on javax.servlet.http.HttpServletRequest.
		Class httpServletRequest = (httpServletRequestClass != null) ? httpServletRequestClass
				: (httpServletRequestClass = classForName("javax.servlet.http.HttpServletRequest"));
		try {
			// "".getClass() is String.class, so this looks up setCharacterEncoding(String). Only
			// the absence of that method clears the flag.
			httpServletRequest.getMethod("setCharacterEncoding", new Class[] { "".getClass() });
		} catch (NoSuchMethodException e) {
			s_SetCharacterEncodingMethodExists = false;
		}
	}

	/**
	 * Sets the character encoding of the request when the setCharacterEncoding method is available at runtime;
	 * otherwise the request is returned unchanged.
	 * 
	 * @param request
	 *            HttpServletRequest that should be updated
	 * @param encoding
	 *            the character encoding to set
	 * @throws java.io.UnsupportedEncodingException
	 */
	public static HttpServletRequest setCharacterEncoding(HttpServletRequest request, String encoding)
			throws UnsupportedEncodingException {
		// When the method is absent, the encoding is not applied and no error is raised. Under the
		// servlet API it affects only parameters read after the call, so it has to run before the
		// first getQueryParameter.
		if (s_SetCharacterEncodingMethodExists)
			request.setCharacterEncoding(encoding);

		return request;
	}

	/**
	 * Acts on the request given to onStart. Before onStart, m_request is null and this throws a
	 * NullPointerException whenever the method exists.
	 */
	public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
		setCharacterEncoding(m_request, encoding);
	}

	/** Loads a stored query string (null loads nothing), URL-decoded first when it is encoded. */
	public void setQueryString(String query, boolean encoded) throws Exception {
		// The whole string is decoded before replaceQueryString splits it on "&" and "=", so an
		// encoded %26 or %3D inside a value becomes a separator.
		replaceQueryString(encoded && null != query ? URLDecoder.decode(query, "UTF-8") : query);
	}

	public void setQueryParameter(String parameter, String value) {
		// Overrides the HTTP parameter of that name in getQueryParameter. getQueryString emits it
		// only when the name is in the params map.
		m_request.setAttribute(parameter, value);
	}

	public void removeQueryParameter(String parameter) {
		// Stores the literal "null" instead of removing the attribute. getQueryParameter then
		// returns null and getQueryString drops the entry, whereas a removed attribute would let
		// the HTTP parameter of that name show through again.
		m_request.setAttribute(parameter, "null");
	}

	/** Constructor of the class */
	public RequestWrapper() {
	}

	/**
	 * Method called to update the request's attribute
	 * 
	 * @param request
	 *            The HttpServletRequest to analyse
	 */
	public void onStart(HttpServletRequest request) {
		// Every instance method works on this request, so onStart must run before any of them.
		m_request = request;
	}

	/**
	 * Extract the value for a parameter of the HTTP-request.
	 * 
	 * @param parameter
	 *            Name of the requested parameter
	 * @return Value of the parameter or null if the parameter is not on the request.
	 * @throws throws
	 *             an Exception when the value of the parameter is not a valid value.
	 */
	public String getQueryParameter(String parameter) throws Exception {
		String l_parameterValue = "";
		try {
			l_parameterValue = getQueryParameter(parameter, false, null);
		} catch (Exception e) {
			throw e;
		}
		return l_parameterValue;
	}

	/**
	 * Extract the value for a parameter of the HTTP-request.
	 * 
	 * @param parameter
	 *            Name of the requested parameter
	 * @param mandatory
	 *            <code>true</code> when the parameter is mandatory, <code>false</code> otherwise
	 * @return Value of the parameter or null if the parameter is not on the request and not mandatory.
	 * @throws throws
	 *             an Exception when the value of the parameter is not a valid value or a mandatory parameter is missing.
	 */
	public String getQueryParameter(String parameter, boolean mandatory) throws Exception {
		String l_parameterValue = "";
		try {
			l_parameterValue = getQueryParameter(parameter, mandatory, null);
		} catch (Exception e) {
			throw e;
		}
		return l_parameterValue;
	}

	/**
	 * Extract the value for a parameter of the HTTP-request.
	 * 
	 * @param parameter
	 *            Name of the requested parameter
	 * @param mandatory
	 *            <code>true</code> when the parameter is mandatory, <code>false</code> otherwise
	 * @param defaultValue
	 *            Default value for the parameter (maybe <code>null</code>)
	 * @return Value of the parameter or defaultValue if the parameter is not on the request and not mandatory.
	 * @throws throws
	 *             an Exception when the value of the parameter is not a valid value or a mandatory parameter is missing.
	 */
	public String getQueryParameter(String parameter, boolean mandatory, String defaultValue) throws Exception {
		String l_parameterValue = "";
		try {
			Object obj = m_request.getAttribute(parameter);

			// Attributes take precedence over HTTP parameters, so values set by setQueryParameter
			// or replaceQueryString hide the submitted ones. A non-String attribute under this
			// name fails the cast with a ClassCastException, which propagates.
			if (null == obj) {
				// The parameter is not an attribute; take it as an HTTP parameter
				l_parameterValue = m_request.getParameter(parameter);
			} else {
				// The parameter is an attribute; take it as the value
				l_parameterValue = (String) obj;
				// To deactivate a parameter, the attribute is set to "null"
				// In this case, the parameter is ignored
				if (l_parameterValue.equals("null"))
					l_parameterValue = null;
			}

			// An empty string counts as missing, both for the mandatory check and for applying the
			// default. A mandatory parameter never receives defaultValue.
			if (mandatory) {
				// The parameter must exist. If the parameter is not precised, an Exception is thrown.
				if (null == l_parameterValue || l_parameterValue.equals("")) {
					String exceptionMessage = ViewerTools
							.replace("Internal Error: Missing %PARAMETER% parameter", "%PARAMETER%", parameter, false);
					throw (new Exception(exceptionMessage));
				}
			} else {
				// The default applies only to an optional parameter whose value is null or empty.
				// With a null default, a null value stays null and an empty submitted value stays
				// "".
				if ((null == l_parameterValue || l_parameterValue.equals("")) && null != defaultValue) {
					l_parameterValue = defaultValue;
				}
			}

			// Check the parameter value
			s_paramChecker.verify(parameter, l_parameterValue);

			// Reached only when s_paramChecker.verify did not throw. The value it checked is the
			// final one, default included, and it may be null.
			return l_parameterValue;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Extract the values for a parameter of the HTTP-request.
	 * 
	 * @param parameter
	 *            Name of the requested parameter
	 * @return String array holding the values for the parameter
	 */
	public String[] getQueryParameterValues(String parameter) {
		// Reads HTTP parameters only. Attribute overrides and "null" removals made through this
		// wrapper are not seen here.
		return m_request.getParameterValues(parameter);
	}

	/**
	 * Method that build the query string. The parameters' attributes could be updated, so the parameters are recreated with the list of
	 * parameters
	 * 
	 * @return String - The query string
	 */
	public String getQueryString() {
		String l_queryString = m_request.getQueryString();
		try {
			Enumeration enumAttributes = m_request.getAttributeNames();
			// With no request attributes at all, the raw query string is returned unchanged,
			// possibly null.
			if (enumAttributes.hasMoreElements()) {
				Enumeration enumParams;
				Vector queryParams = new Vector();
				String key = "", value = "", queryString = "", str = "", baseUrl = "";
				int index = 0;
				// From a raw query, every segment holding '=' is kept whatever its name, and other
				// segments are left out of the rebuilt query.
				if (null != l_queryString) {
					String[] params = ViewerTools.split(l_queryString, "&");
					int iCount = params.length;
					for (int i = 0; i < iCount; i++) {
						str = params[i];
						if (str.indexOf('=') >= 0)
							queryParams.addElement(str);
						else if (i == iCount - 1 && str.indexOf('#') >= 0)
							baseUrl = str;
					}
				} else {
					// Without a query string, for example on a posted form, only parameters named
					// in the params map are rebuilt, each with the single value returned by
					// getParameter.
					enumParams = m_request.getParameterNames();
					while (enumParams.hasMoreElements()) {
						key = (String) enumParams.nextElement();
						if ((m_request.getParameter(key) != null)
								&& (isViewerParameter(key, m_request.getParameter(key).getClass().getName()))) {
							value = m_request.getParameter(key);
							queryParams.addElement(key + "=" + value);
						}
					}
				}
				while (enumAttributes.hasMoreElements()) {
					key = (String) enumAttributes.nextElement();
					// Only String attributes whose names are in the params map can override or
					// extend the query. A raw query segment whose name is not in the map keeps its
					// value even when its attribute was set to "null".
					if ((m_request.getAttribute(key) != null)
							&& (isViewerParameter(key, m_request.getAttribute(key).getClass().getName()))) {
						value = (String) m_request.getAttribute(key);
						if (null == value) { // All attributes that are null are
							// considered "destroyed" attributes
							continue;
						}
						// An attribute can be directly an HTTP parameter
						// In this case, the HTTP attributes are replaced by
						// the attribute
						// e.g. an HTTP parameter "lang=en_US" becomes
						// "lang=fr_FR"
						boolean flag = false;
						// Only the first entry with a matching name is replaced; later occurrences
						// of a repeated parameter keep their values.
						for (int i = 0; i < queryParams.size(); i++) {
							str = (String) queryParams.elementAt(i);
							index = str.indexOf('=');
							if (index >= 0) {
								if (key.equals(str.substring(0, index))) {
									queryParams.setElementAt(key + "=" + value, i);
									flag = true;
									break;
								}
							}
						}
						// Otherwise, the attribute needs to be added to the
						// query
						// e.g. the HTTP parameter is "bid=55"; a new attribute
						// "stopMethod=..." should be added to the query string
						if (flag == false)
							queryParams.addElement(key + "=" + value);
					}
				}
				// The queryParams vector now corresponds to the new query, as a
				// vector
				// (i.e. each element corresponds to a parameter)
				// Important: this method relies on the fact that the
				// cdz.ListOfParameters attribute
				// will have the same elements as the queryParams (in the same
				// order)
				// This means that the position of the HTTP parameters will be
				// set as the position
				// of the attribute having the same name
				// e.g. queryParams is "iH=460;iW=300;iReport=4" becomes
				// "iReport=4;iW=300;iH=460" because cdz.ListOfParameters is
				// "iReport;iW;iH"
				// Nevertheless, if there is no "cdz.ListOfParameters" attribute,
				// the HTTP parameters are kept as they are and the attributes
				// are already
				// on the query string
				int nbParams = queryParams.size();
				// Reorders queryParams to follow the names saved by replaceQueryString. For each
				// name i, the first entry j with that key is swapped into slot i. Example:
				// [iH=460, iW=300, iReport=4] with list [iReport, iW, iH] swaps slots 0 and 2 when
				// i=0, and i=1 and i=2 then match their own slots, giving iReport=4&iW=300&iH=460.
				String[] listOfParameters = (String[]) m_request.getAttribute("cdz.ListOfParameters");
				if (null != listOfParameters) {
					// Reordering is skipped entirely when the list names more parameters than
					// queryParams holds, so slot i always exists. A null slot in the list matches
					// no key and leaves that position as it is. Because the search restarts at 0,
					// a name listed twice pulls its entry back out of the earlier slot.
					if (listOfParameters.length <= nbParams) {
						for (int i = 0; i < listOfParameters.length; i++) {
							for (int j = 0; j < nbParams; j++) {
								str = (String) queryParams.elementAt(j);
								index = str.indexOf('=');
								if (index >= 0)
									str = str.substring(0, index);
								if (str.equals(listOfParameters[i])) {
									value = (String) queryParams.elementAt(i);
									queryParams.setElementAt(queryParams.elementAt(j), i);
									queryParams.setElementAt(value, j);
									break;
								}
							}
						}
					}
					listOfParameters = null;
				}

				// In the build of the query string, parameters set to "null"
				// are skipped
				index = 0;
				// Entries whose value is the literal "null" are left out, and "&" goes only
				// between kept entries. When every entry is "null" the result is the empty string.
				l_queryString = "";
				for (int i = 0; i < nbParams; i++) {
					// add the parameter to the query and append the "&"
					// separator between the parameters
					str = (String) queryParams.elementAt(i);
					index = str.indexOf('=');
					if (index >= 0) {
						if (!(str.substring(index + 1)).equals("null")) {
							if (!l_queryString.equals(""))
								l_queryString += "&";
							l_queryString += str;
						}
					}
				}
				queryParams = null;
			}
			enumAttributes = null;

		} catch (Exception e) {
			// On any exception the method still returns, with l_queryString holding either the raw
			// query or a partly built one.
			System.out.println("Error when calling getQueryString function");
			e.printStackTrace();
		}

		return l_queryString;
	}

	/**
	 * Replaces the parameters of the request by those of the given query. The former query parameters are set to "null" as
	 * attributes and the new ones are set as attributes, their order being kept in the cdz.ListOfParameters attribute.
	 * 
	 * @param query
	 *            The HTTP query string containing the parameters that should be set on the request
	 * @return The Http request updated
	 * @throws Exception
	 *             when the request could not be updated
	 */
	public HttpServletRequest replaceQueryString(String query) throws Exception {
		String[] listOfParameters;
		try {
			// A null query leaves the request untouched, including any earlier
			// cdz.ListOfParameters.
			if (null == query) { // Nothing to update
				return m_request;
			}
			String[] params;
			String key = "";
			String value = "";
			// The effective query is read before anything changes, so all its names can be marked
			// "null", and all posted parameter names are marked below. This marking must come
			// before the new attributes are set further down, or keys kept by the new query would
			// be reset to "null".
			String aQuery = getQueryString();
			if (null != aQuery) {
				params = ViewerTools.split(aQuery, "&");
				// Flush all parameters in the request to avoid to keep some
				// useless
				for (int i = 0; i < params.length; i++) {
					key = params[i];
					int index = params[i].indexOf('=');
					if (index >= 0) {
						key = params[i].substring(0, index);
					}
					// To remove the parameter from the request, the viewer
					// parameter is set to "null"
					// When building the query string, if
					// the viewer parameter is set to "null", then it will be
					// ignored
					m_request.setAttribute(key, "null");
				}
				params = null;
			}
			// and those of a posted form
			for (Enumeration names = m_request.getParameterNames(); names.hasMoreElements();)
				m_request.setAttribute((String) names.nextElement(), "null");
			aQuery = null;
			// Now, we flush the attributes to update the attributes with the
			// new query
			// For that, we set the new attributes with the new query
			params = ViewerTools.split(query, "&");
			// One slot per segment, index-aligned with params. A segment without '=' sets no
			// attribute and leaves its slot null, and the reordering in getQueryString passes over
			// it.
			listOfParameters = new String[params.length];
			int index;
			for (int i = 0; i < params.length; i++) {
				index = params[i].indexOf('=');
				if (index >= 0) {
					key = params[i].substring(0, index);
					value = params[i].substring(index + 1);
					// Overwrites the "null" set above for keys that the new query keeps. Keys
					// found only in the old query stay "null" and drop out of getQueryString.
					m_request.setAttribute(key, value);
					listOfParameters[i] = key;
				}
			}
			// The order of parameters are stored in the cdz.ListOfParameters
			// attribute
			// This attribute is used when building the query string
			m_request.setAttribute("cdz.ListOfParameters", listOfParameters);
			listOfParameters = null;
			params = null;
			key = null;
			value = null;
		} catch (Exception e) {
			System.out.println("Error when calling updateQueryString function");
			e.printStackTrace();
			// renvoie l'exception vers l'appelant
			throw e;
		}
		listOfParameters = null;

		return m_request;
	}

	/**
	 * return the cookie value for specified cookie name.
	 * 
	 * @param nameCookie
	 *            the cookie name (not null)
	 * @return the cookie value. if not found then return empty string.
	 */
	public String getCookieValue(String nameCookie) {
		String valCookie = "";

		// Returns "" when the name is null, the request has no cookies, no cookie matches, or the
		// matching cookie has a null value. The first cookie with that name wins.
		if (null != nameCookie && null != m_request.getCookies()) {
			Cookie wkCookie = null;
			Cookie[] cookies = m_request.getCookies();
			for (int i = 0; i < cookies.length; i++) {
				wkCookie = cookies[i];
				if (null != wkCookie && wkCookie.getName().equals(nameCookie)) {
					if (null != wkCookie.getValue())
						valCookie = wkCookie.getValue();
					break;
				}
			}
			wkCookie = null;
		}
		return valCookie;
	}

	/**
	 * check if the parameter name matched with the viewer param and the type of its value very well.
	 * 
	 * @param pKey
	 *            the parameter name
	 * @param pValueClass
	 *            the class of the parameter value
	 * @return true if parameter name and type are very well , false if is not a viewer parameter.
	 */
	private boolean isViewerParameter(String pKey, String pValueClass) {
		boolean existingParam = false;

		// The value class must be exactly java.lang.String. An empty pattern in the map still
		// counts as known, because only a null lookup marks a name as unknown.
		if (null != pKey && null != pValueClass) {
			if (pValueClass.equals("java.lang.String")) {
				if (getParamsMap().get(pKey) != null) {
					existingParam = true;
				}
			}
		}
		return existingParam;
	}

	/**
	 * Return the user locale if the user is logged onto the server or in session ; if the user is not logged in but the user chose a
	 * language returns the user chosen language, otherwise returns an empty string.	
	 * 
	 * @return the user locale as string in the format language_country or the user chosen language if any or an empty string
	 */
	public String getUserLocale() {
		String locale = null;
		// getSession() creates a session when the request has none.
		HttpSession session = m_request.getSession();

		// Only check for session if any entSession is set in the session.
		String entSessionName = (String) session.getAttribute("CDZ.ENTSESSION.NAME");
		// The enterprise session is found indirectly: CDZ.ENTSESSION.NAME holds the name of the
		// session attribute that stores it.
		if (entSessionName != null) {
			IEnterpriseSession enterpriseSession = (IEnterpriseSession) session.getAttribute(entSessionName);
			if (enterpriseSession != null) {
				Locale currLocale = null;
				try {
					IUserInfo userInfo = enterpriseSession.getUserInfo();
					// A user on the default locale, a null user info, or an exception from the
					// lookup all fall back to the request locale. toString then gives forms such
					// as "en_US" or "fr".
					if ((userInfo != null) && (!userInfo.isUserDefaultLocale())) {
						currLocale = userInfo.getLocale();
					}
				} catch (Exception e) {
					// ignored: the request locale is used instead
				}
				if (currLocale == null) {
					currLocale = m_request.getLocale();
				}
				locale = currLocale.toString();
			}
		}
		// Reached when there is no enterprise session. The language stored under CDZ.Language is
		// used instead, or "" when it is absent.
		if (locale == null) {
			// If there is no user locale, then use the user chosen language
			// if any, set by CDZ on a previous page
			locale = ((String) session.getAttribute("CDZ.Language"));
			if (locale == null) {
				locale = "";
			}
		}
		return locale;
	}

	/**
	 * finalize methode.
	 */
	public void finalize() {
		// Only drops the reference; the request itself is not changed.
		m_request = null;
	}

	/**
	 * build the static list of parameters.
	 * 
	 * @return hashM the list of parameters
	 */
	private static HashMap getParamsMap() {
		// Maps each accepted parameter name to the pattern handed to ParamChecker.
		// isViewerParameter uses the same keys to recognise names. A name put twice keeps its last
		// value.
		HashMap hashM = new HashMap();

		// all params
		hashM.put("sEntry" ,"" ); // the name of the entry window on repository
		hashM.put("entry" ,"" ); // the name of the entry window on repository [same as sEntry]
		hashM.put("name","" ); // the name of the entry window on repository
		hashM.put("docname" ,"" ); // the name of the document
		hashM.put("lang" ,"[a-zA-Z]{2}|[a-zA-Z]{2}_[a-zA-Z]{2}" ); // the ISO code for the current language
		hashM.put("skin" ,"[\\p{Alnum}-_]*" );
		hashM.put("id" ,"\\d*" ); // the report or service id to load
		hashM.put("docid" ,"\\d*" ); // the doc id to load
		hashM.put("kind" ,"[a-zA-Z]*" ); // the document kind
		hashM.put("doctype" ,"[a-zA-Z]*" ); // document type (used for document referencing)
		hashM.put("ViewType" ,"[a-zA-Z]*" );
		hashM.put("viewType" ,"[a-zA-Z]*" );
		hashM.put("bLaunchQP" ,"true|false" );
		hashM.put("bEmptyDoc" ,"true|false" );
		hashM.put("isNew" ,"true|false" );
		hashM.put("forceViewType" ,"[a-zA-Z]*" ); // the view type the client is forced to use
		hashM.put("entSession" ,"[\\p{Alnum}-_]*" ); // the name of the session holder in the HTTP session
		hashM.put("mode" ,"[\\p{Alnum}-_]*" ); // the report editor mode (design , preview)
		hashM.put("sRefresh" ,"yes|no" );
		hashM.put("repotype" ,"[\\p{Alnum}]*" ); // the type of the report (biview,analytic,crystal,etc)

		// Specific to dialog
		hashM.put("iventrystore" ,"" ); // the InfoObject to save
		hashM.put("sReportName" ,"" );

		// Viewing
		hashM.put("iViewerID" ,"\\d*" ); // the index of the current viewer part
		hashM.put("iReport" ,"\\d*" ); // the index of the current report
		hashM.put("iPage" ,"\\d*|first|previous|next|last" ); // the index of the request page
		hashM.put("PageNumber" ,"\\d*" ); // the index of the request page [same as iPage]
		hashM.put("nbPage" ,"\\d*|NaN" );
		hashM.put("sPageMode" ,"[a-zA-Z]*" );
		hashM.put("sReportMode" ,"[a-zA-Z]*" ); // the report mode (design, page , etc)
		hashM.put("zoom" ,"\\d*" ); // the zoom level
		hashM.put("isInteractive" ,"true|false" );
		hashM.put("sNewChartBid" ,"\\d*" );
		hashM.put("sBid" ,"\\d*" ); // BlockID
		hashM.put("bids" ,"[\\d,]*" ); // block ids
		hashM.put("sNEV" ,"yes|no" );

		// cancelling request
		hashM.put("sCancel" ,"[\\p{Alnum}]*" ); // the string to add at the end of the query to call in order to stop a long request
		hashM.put("noEvent" ,"[a-zA-Z]*" );
		hashM.put("iLevel" ,"\\d*" ); // the level index of a node in the rms
		hashM.put("sNodeID" ,"[\\p{Alnum}-_]*" ); // the nodeid used in rms
		hashM.put("lstNodes" ,"" );

		hashM.put("sCollapse" ,"yes|no" );
		hashM.put("sAppendRoot" ,"yes|no" );

		hashM.put("sUndoEnabled" ,"true|false" );

		// RMS Path
		hashM.put("sPath" ,"" );
		hashM.put("sRequestNewReport" ,"true|false" );
		hashM.put("sRSI" ,"true|false" );
		hashM.put("sRefreshRMNode" ,"yes|no" );
		hashM.put("sDrillAction" ,"yes|no" );

		// masPanel
		hashM.put("block" ,"" );
		hashM.put("action" ,"[\\p{Alnum}-_]*" ); // drill action
		hashM.put("iFromID" ,"" );
		hashM.put("iToID" ,"" );

		// Drillin
		hashM.put("useCustomPrompts" ,"[a-zA-Z]*" );
		hashM.put("iChunk" ,"\\d*" ); // selection
		hashM.put("iFilters" ,"" );
		hashM.put("iPrompt" ,"\\d*" ); // selection prompt pane
		hashM.put("iSelPrompt" ,"\\d*" ); // selection prompt order
		hashM.put("sApplyFormat" ,"true|false" ); // apply current design
		hashM.put("webApp" ,"[a-zA-Z]*" ); // the name of the default report web
		// app

		// Actions from the toolbar
		hashM.put("bViewSQL" ,"true|false" );
		hashM.put("sReloadLOV" ,"yes|no" ); // reload LOV [resize table action]
		hashM.put("sRebuildUI" ,"yes|no" );
		hashM.put("sNewDoc" ,"true|false" ); // EditQuery is called by a new document
		hashM.put("sParam1" ,"" ); // first parameter to pass to the edit query
		// interface
		hashM.put("sParam2" ,"" ); // second parameter to pass to the edit query
		// interface
		hashM.put("strDuplicateDP" ,"true|false" ); // retry with duplicate DP for
		// intemp
		// status

		// dialog
		hashM.put("defaultDocName" ,"" );
		hashM.put("defaultRepTitle" ,"" );
		hashM.put("bDuplicate" ,"true|false" ); // used for edit query
		hashM.put("sDPDuplicated" ,"" ); // intemp
		hashM.put("strDPName" ,"" ); // intemp
		hashM.put("strSetDefault" ,"[a-zA-Z]*" ); // intemp
		hashM.put("check_ckSetDefault" ,"[a-zA-Z]*" ); // intemp

		// dialog editQry
		hashM.put("cbCharDelimiter" ,".?" );
		hashM.put("cbColSep" ,".?|Tab" );
		hashM.put("cbCharset" ,"[^<>\"'%;()&+]*" ); // utilisé pour l'édition des
		// query via le menu
		hashM.put("txtCharset" ,"[^<>\"'%;()&+]*" ); // utilisé après apply
		// d'edit query
		hashM.put("strCkOptCharset" ,"[a-zA-Z]*" ); // intemp

		// formulaEditor
		hashM.put("forFilter" ,"true|false" ); // when condition for table or if
		// applys on cell's properties

		// Design
		hashM.put("sNewBlockType" ,"\\d*" );
		hashM.put("sNewBlockSubType" ,"\\d*" );
		hashM.put("sUnitIsInch" ,"true|false" );
		hashM.put("sX" ,"-?[\\d.Ee-]*" );
		hashM.put("sY" ,"-?[\\d.Ee-]*" );
		hashM.put("sRow" ,"\\d*" );
		hashM.put("sTarget" ,"[\\p{Alnum}]*" );
		hashM.put("sNewChartBid " ,"\\d*" );
		hashM.put("sNewCellType" ,"\\d*" );
		hashM.put("sNewVarIds" ,"" );
		hashM.put("sReason" ,"[\\p{Alnum}-_]*" );
		hashM.put("sAxisName" ,"[\\p{Alnum}]*" ); // used only for chart block
		// member selector
		hashM.put("sAxisIndex" ,"-?\\d*" ); // used only for chart block member
		// selector
		hashM.put("nZone" ,"-?\\d*" ); // add dimension to chart

		// GeoPicker
		hashM.put("alrtIDS" ,"[\\p{Alnum},;]*" );
		hashM.put("sBlockID" ,"\\d*" );
		hashM.put("iId" ,"\\d*" );
		hashM.put("iAction" ,"-?\\d*" );
		hashM.put("iAxis" ,"-?\\d*" );

		hashM.put("bAddTableHeader" ,"true|false" ); // add header in table editor:
		// repeatHead
		hashM.put("sBreaksProps" ,"" );
		hashM.put("iMove" ,"-?\\d*" ); // move

		// Block Data provider editing
		hashM.put("bWriteInHiddenFrame" ,"true|false" );
		hashM.put("sAction" ,"[\\p{Alnum}]*" );
		hashM.put("sTargetBid" ,"\\d*" ); // the target bid

		// WebiStrip
		hashM.put("customSortLOV" ,"" );
		hashM.put("delCS" ,"true|false" );

		hashM.put("bQueryDrillOnly" , "true|false");
		hashM.put("bUseQueryDrill" , "true|false");
		hashM.put("bEnhanced" ,"true|false" );
		hashM.put("bRefreshOnOpen" ,"true|false" );
		hashM.put("bMergeDimensions" ,"true|false" );
		hashM.put("bTrackChanges" ,"true|false" );
		hashM.put("bRegionalFormatting" ,"true|false" );

		hashM.put("sWait" ,"[a-zA-Z]*" );

		hashM.put("addFilter" ,"" ); // xml document for one or more filters to add
		// in the document
		hashM.put("removeFilter" ,"" ); // xml document for one or more filters to remove
		// from the document
		hashM.put("sFilter" ,"" ); // thin client filter

		// Blockeditor
		hashM.put("isBottom" ,"\\d*" );
		hashM.put("sOperator" ,"-?\\d*" );
		hashM.put("sOperands" ,"" );

		// Document filters
		hashM.put("filtBid" ,"\\d*" ); // the block containing the filter to add or
		// remove to the doc filter
		hashM.put("srcBid" ,"\\d*" ); // the source block which filters should appeared as the doc filters
		hashM.put("targetReportIndex" ,"-?\\d*" ); // the target reportindex where the doc filter should be added 
		hashM.put("command" ,"-?\\d*" ); // the operator to insert into the formula

		// SCTable
		hashM.put("filter" ,"" ); // xml document containing the blocks to use as filters 

		hashM.put("nameCell" ,"" );
		hashM.put("showWhenEmpty" ,"true|false" );

		// Cell
		hashM.put("wrapText" ,"true|false" );
		hashM.put("widthCheck" ,"true|false" );
		hashM.put("widthField" ,"-?[\\d.Ee-]*" );
		hashM.put("heightCheck" ,"true|false" );
		hashM.put("heightField" ,"-?[\\d.Ee-]*" );

		hashM.put("contentAs" ,"-?\\d*" );
		hashM.put("repeat" ,"true|false" );
		hashM.put("posH" ,"-?[\\d.Ee-]*" );
		hashM.put("posV" ,"-?[\\d.Ee-]*" );
		hashM.put("attachToH" ,"-?\\d*" );
		hashM.put("attachH" ,"-?\\d*" );
		hashM.put("attachToV" ,"-?\\d*" );
		hashM.put("attachV" ,"-?\\d*" );
		hashM.put("condDisplay" ,"true|false" );
		hashM.put("condDisplayTxt" ,"" );
		hashM.put("formatNb" ,"" );

		hashM.put("alignH" ,"-?\\d*" );
		hashM.put("alignV" ,"-?\\d*" );
		hashM.put("padTop" ,"-?[\\d.Ee-]*" );
		hashM.put("padLeft" ,"-?[\\d.Ee-]*" );

		hashM.put("fntName" ,"" );
		hashM.put("fntSize" ,"\\d*" );
		hashM.put("bold" ,"true|false" );
		hashM.put("italic" ,"true|false" );
		hashM.put("underline" ,"true|false" );
		hashM.put("strike" ,"true|false" );
		hashM.put("fgColor" ,"[\\d,-]*" );
		hashM.put("bgColor" ,"[\\d,-]*" );

		hashM.put("borderSize" ,"-?\\d*" );
		hashM.put("borderColor" ,"[\\d,-]*" );
		hashM.put("topBorderSize" ,"-?\\d*" );
		hashM.put("topBorderColor" ,"[\\d,-]*" );
		hashM.put("bottomBorderSize" ,"-?\\d*" );
		hashM.put("bottomBorderColor" ,"[\\d,-]*" );
		hashM.put("leftBorderSize" ,"-?\\d*" );
		hashM.put("leftBorderColor" ,"[\\d,-]*" );
		hashM.put("rightBorderSize" ,"-?\\d*" );
		hashM.put("rightBorderColor" ,"[\\d,-]*" );

		// ChartBlock
		hashM.put("unitIsInch" ,"true|false" );
		hashM.put("width" ,"-?[\\d.Ee-]*" );
		hashM.put("height" ,"-?[\\d.Ee-]*" );
		hashM.put("showWhenEmpty" ,"true|false" );

		hashM.put("chartTitleShow" ,"true|false" );
		hashM.put("chartTitle" ,"" );
		hashM.put("x_label" ,"true|false" );
		hashM.put("y_label" ,"true|false" );
		hashM.put("z_label" ,"true|false" );
		hashM.put("legend" ,"true|false" );
		hashM.put("posLegend" ,"-?\\d*" );
		hashM.put("dataValues" ,"true|false" );
		hashM.put("threeDLook" ,"true|false" );
		hashM.put("borderThick" ,"-?\\d*" );
		hashM.put("isPie" ,"true|false" );
		hashM.put("floor" ,"true|false" );
		hashM.put("floorColor" ,"[\\d,-]*" );
		hashM.put("leftWall" ,"true|false" );
		hashM.put("rightWall" ,"true|false" );
		hashM.put("primColor" ,"[\\d,-]*" );
		hashM.put("asPercent" ,"true|false" );

		hashM.put("x_frequency" ,"-?\\d*" );
		hashM.put("x_orientation" ,"-?\\d*" );
		hashM.put("x_grid" ,"true|false" );
		hashM.put("x_gridColor" ,"[\\d,-]*" );
		hashM.put("x_formatNb" ,"" );
		hashM.put("x_max_idx" ,"-?\\d*" );

		hashM.put("y_frequency" ,"-?\\d*" );
		hashM.put("hasMinValue" ,"true|false" );
		hashM.put("minValue" ,"-?[\\d.Ee-]*" );
		hashM.put("hasMaxValue" ,"true|false" );
		hashM.put("maxValue" ,"-?[\\d.Ee-]*" );
		hashM.put("logScale" ,"true|false" );
		hashM.put("y_orientation" ,"-?\\d*" );
		hashM.put("y_grid" ,"true|false" );
		hashM.put("y_gridColor" ,"[\\d,-]*" );
		hashM.put("y_formatNb" ,"" );
		hashM.put("y_max_idx" ,"-?\\d*" );

		hashM.put("z_frequency" ,"-?\\d*" );
		hashM.put("z_hasMinValue" ,"true|false" );
		hashM.put("z_minValue" ,"-?[\\d.Ee-]*" );
		hashM.put("z_hasMaxValue" ,"true|false" );
		hashM.put("z_maxValue" ,"-?[\\d.Ee-]*" );
		hashM.put("z_logScale" ,"true|false" );
		hashM.put("z_orientation" ,"-?\\d*" );
		hashM.put("z_grid" ,"true|false" );
		hashM.put("z_gridColor" ,"[\\d,-]*" );
		hashM.put("z_formatNb" ,"" );
		hashM.put("z_max_idx" ,"-?\\d*" );

		hashM.put("title_fntName" ,"" );
		hashM.put("title_fntSize" ,"\\d*" );
		hashM.put("title_bold" ,"\\d*" );
		hashM.put("title_italic" ,"\\d*" );
		hashM.put("title_underline" ,"\\d*" );
		hashM.put("title_strike" ,"\\d*" );
		hashM.put("title_alignH" ,"\\d*" );
		hashM.put("title_fgColor" ,"[\\d,-]*" );
		hashM.put("title_bgColor" ,"[\\d,-]*" );
		hashM.put("title_borderSize" ,"\\d*" );
		hashM.put("title_borderColor" ,"[\\d,-]*" );

		hashM.put("chartData_fntName" ,"" );
		hashM.put("chartData_fntSize" ,"\\d*" );
		hashM.put("chartData_bold" ,"\\d*" );
		hashM.put("chartData_italic" ,"\\d*" );
		hashM.put("chartData_underline" ,"\\d*" );
		hashM.put("chartData_strike" ,"\\d*" );
		hashM.put("chartData_alignH" ,"\\d*" );
		hashM.put("chartData_fgColor" ,"[\\d,-]*" );
		hashM.put("chartData_bgColor" ,"[\\d,-]*" );
		hashM.put("chartData_borderSize" ,"\\d*" );
		hashM.put("chartData_borderColor" ,"[\\d,-]*" );

		hashM.put("legendTitle_fntName" ,"" );
		hashM.put("legendTitle_fntSize" ,"\\d*" );
		hashM.put("legendTitle_bold" ,"\\d*" );
		hashM.put("legendTitle_italic" ,"\\d*" );
		hashM.put("legendTitle_underline" ,"\\d*" );
		hashM.put("legendTitle_strike" ,"\\d*" );
		hashM.put("legendTitle_alignH" ,"\\d*" );
		hashM.put("legendTitle_fgColor" ,"[\\d,-]*" );
		hashM.put("legendTitle_bgColor" ,"[\\d,-]*" );
		hashM.put("legendTitle_borderSize" ,"\\d*" );
		hashM.put("legendTitle_borderColor" ,"[\\d,-]*" );

		hashM.put("XAxisLabel_fntName" ,"" );
		hashM.put("XAxisLabel_fntSize" ,"\\d*" );
		hashM.put("XAxisLabel_bold" ,"\\d*" );
		hashM.put("XAxisLabel_italic" ,"\\d*" );
		hashM.put("XAxisLabel_underline" ,"\\d*" );
		hashM.put("XAxisLabel_strike" ,"\\d*" );
		hashM.put("XAxisLabel_alignH" ,"\\d*" );
		hashM.put("XAxisLabel_fgColor" ,"[\\d,-]*" );
		hashM.put("XAxisLabel_bgColor" ,"[\\d,-]*" );
		hashM.put("XAxisLabel_borderSize" ,"\\d*" );
		hashM.put("XAxisLabel_borderColor" ,"[\\d,-]*" );

		hashM.put("YAxisLabel_fntName" ,"" );
		hashM.put("YAxisLabel_fntSize" ,"\\d*" );
		hashM.put("YAxisLabel_bold" ,"\\d*" );
		hashM.put("YAxisLabel_italic" ,"\\d*" );
		hashM.put("YAxisLabel_underline" ,"\\d*" );
		hashM.put("YAxisLabel_strike" ,"\\d*" );
		hashM.put("YAxisLabel_alignH" ,"\\d*" );
		hashM.put("YAxisLabel_fgColor" ,"[\\d,-]*" );
		hashM.put("YAxisLabel_bgColor" ,"[\\d,-]*" );
		hashM.put("YAxisLabel_borderSize" ,"\\d*" );
		hashM.put("YAxisLabel_borderColor" ,"[\\d,-]*" );

		hashM.put("ZAxisLabel_fntName" ,"" );
		hashM.put("ZAxisLabel_fntSize" ,"\\d*" );
		hashM.put("ZAxisLabel_bold" ,"\\d*" );
		hashM.put("ZAxisLabel_italic" ,"\\d*" );
		hashM.put("ZAxisLabel_underline" ,"\\d*" );
		hashM.put("ZAxisLabel_strike" ,"\\d*" );
		hashM.put("ZAxisLabel_alignH" ,"\\d*" );
		hashM.put("ZAxisLabel_fgColor" ,"[\\d,-]*" );
		hashM.put("ZAxisLabel_bgColor" ,"[\\d,-]*" );
		hashM.put("ZAxisLabel_borderSize" ,"\\d*" );
		hashM.put("ZAxisLabel_borderColor" ,"[\\d,-]*" );

		hashM.put("XAxisValues_fntName" ,"" );
		hashM.put("XAxisValues_fntSize" ,"\\d*" );
		hashM.put("XAxisValues_bold" ,"\\d*" );
		hashM.put("XAxisValues_italic" ,"\\d*" );
		hashM.put("XAxisValues_underline" ,"\\d*" );
		hashM.put("XAxisValues_strike" ,"\\d*" );
		hashM.put("XAxisValues_alignH" ,"\\d*" );
		hashM.put("XAxisValues_fgColor" ,"[\\d,-]*" );
		hashM.put("XAxisValues_bgColor" ,"[\\d,-]*" );
		hashM.put("XAxisValues_borderSize" ,"\\d*" );
		hashM.put("XAxisValues_borderColor" ,"[\\d,-]*" );

		hashM.put("YAxisValues_fntName" ,"" );
		hashM.put("YAxisValues_fntSize" ,"\\d*" );
		hashM.put("YAxisValues_bold" ,"\\d*" );
		hashM.put("YAxisValues_italic" ,"\\d*" );
		hashM.put("YAxisValues_underline" ,"\\d*" );
		hashM.put("YAxisValues_strike" ,"\\d*" );
		hashM.put("YAxisValues_alignH" ,"\\d*" );
		hashM.put("YAxisValues_fgColor" ,"[\\d,-]*" );
		hashM.put("YAxisValues_bgColor" ,"[\\d,-]*" );
		hashM.put("YAxisValues_borderSize" ,"\\d*" );
		hashM.put("YAxisValues_borderColor" ,"[\\d,-]*" );

		hashM.put("ZAxisValues_fntName" ,"" );
		hashM.put("ZAxisValues_fntSize" ,"\\d*" );
		hashM.put("ZAxisValues_bold" ,"\\d*" );
		hashM.put("ZAxisValues_italic" ,"\\d*" );
		hashM.put("ZAxisValues_underline" ,"\\d*" );
		hashM.put("ZAxisValues_strike" ,"\\d*" );
		hashM.put("ZAxisValues_alignH" ,"\\d*" );
		hashM.put("ZAxisValues_fgColor" ,"[\\d,-]*" );
		hashM.put("ZAxisValues_bgColor" ,"[\\d,-]*" );
		hashM.put("ZAxisValues_borderSize" ,"\\d*" );
		hashM.put("ZAxisValues_borderColor" ,"[\\d,-]*" );

		// Area Containers
		hashM.put("startNewPage" ,"true|false" );
		hashM.put("repeatOnEveryPage" ,"true|false" );
		hashM.put("avoidPageBreak" ,"true|false" );
		hashM.put("repeatHead" ,"true|false" );
		hashM.put("repeatFoot" ,"true|false" );
		hashM.put("dupRow" ,"true|false" );
		hashM.put("axisCommands" ,"" ); // add or remove a list of blocks
		// from / to an axis
		hashM.put("showHeader" ,"true|false" );
		hashM.put("headerHeight" ,"-?[\\d.Ee-]*" );
		hashM.put("headerBgColor" ,"[\\d,-]*" );
		hashM.put("showFooter" ,"true|false" );
		hashM.put("footerHeight" ,"-?[\\d.Ee-]*" );
		hashM.put("footerBgColor" ,"[\\d,-]*" );
		hashM.put("isSkin" ,"true|false" );
		hashM.put("urlImg" ,"" );
		hashM.put("noneBG" ,"true|false" );

		// Document
		hashM.put("dispMode" ,"-?\\d*" );
		hashM.put("hyperLinkVisitedColor" ,"[\\d,-]*" );
		hashM.put("hyperLinkUnvisitedColor" ,"[\\d,-]*" );
		hashM.put("orientation" ,"-?\\d*" );
		hashM.put("pageSize" ,"-?\\d*" );
		hashM.put("marginTop" ,"-?[\\d.Ee-]*" );
		hashM.put("marginLeft" ,"-?[\\d.Ee-]*" );
		hashM.put("marginBottom" ,"-?[\\d.Ee-]*" );
		hashM.put("marginRight" ,"-?[\\d.Ee-]*" );

		// Table
		hashM.put("inMap" ,"true|false" );
		hashM.put("nameTable" ,"" );
		hashM.put("dispHead" ,"true|false" );
		hashM.put("dispFoot" ,"true|false" );
		hashM.put("showLeftHeader" ,"true|false" );
		hashM.put("showTopHeader" ,"true|false" );
		hashM.put("showObjectNames" ,"true|false" );
		hashM.put("showEmptyCols" ,"true|false" );
		hashM.put("HSpacing" ,"-?[\\d.Ee-]*" );
		hashM.put("freqVal" ,"-?\\d*" );
		hashM.put("freqColor" ,"[\\d,-]*" );
		hashM.put("showEmptyRows" ,"true|false" );
		hashM.put("showEmptyFields" ,"true|false" );

		// Short format parameters
		hashM.put("f" ,"" );
		hashM.put("s" ,"-?\\d*" );
		hashM.put("b" ,"-?\\d*" );
		hashM.put("i" ,"-?\\d*" );
		hashM.put("u" ,"-?\\d*" );
		hashM.put("a" ,"-?\\d*" );
		hashM.put("bg" ,"[\\d,-]*" );
		hashM.put("fg" ,"[\\d,-]*" );
		hashM.put("bt" ,"-?\\d*" );
		hashM.put("bc" ,"[\\d,-]*" );

		// Threshold
		hashM.put("sCalcAction" ,"[a-zA-Z]*" ); // the action to perform on the
		// rule object
		hashM.put("iBottomCalc" ,"-?\\d*" ); // Used by DataBar to 0 (top) or 3
		// (bottom)
		hashM.put("iW" ,"-?[\\d.Ee-]*" ); // added by Databar
		hashM.put("iH" ,"-?[\\d.Ee-]*" ); // added by Databar

		// Misc
		hashM.put("blockID" ,"\\d*" ); // the bid used for the request
		hashM.put("sID" ,"[\\p{Alnum}.]*" );
		hashM.put("viewer" ,"true|false" );
		hashM.put("isBlock" ,"true|false" );
		hashM.put("sVarName" ,"" );
		hashM.put("sOid" ,"" );
		hashM.put("sDPid" ,"[\\p{Alnum}.]*" );
		hashM.put("searchVal" ,"" );
		hashM.put("sLovType" ,"[\\p{Alnum}-_]*" );
		hashM.put("sName" ,"" );
		hashM.put("sFormula" ,"" );
		hashM.put("nAction" ,"\\d*" );
		hashM.put("bEditInPlace" ,"true|false" );

		hashM.put("sQualif" ,"[a-zA-Z]*" );
		hashM.put("sAssociatedDim" ,"" );
		hashM.put("sGroups" ,"" );
		hashM.put("sNewVarIds" ,"" );
		hashM.put("sMergeAction" ,"[a-zA-Z]*" );
		hashM.put("sDimensionIDs" ,"" );
		hashM.put("description" ,"" );
		hashM.put("bMerge" ,"true|false" );
		hashM.put("sDup" ,"true|false" ); // duplicate the cell

		hashM.put("advPrompts" ,"yes|no" ); // ActiveX saveAs : advanced prompts
		// Overwritten by the second sStep entry further down, since put replaces the earlier
		// value.
		hashM.put("sStep" ,"[\\p{Alnum}]*" ); // save as [ID / BID]
		hashM.put("src" ,"[a-zA-Z]*" );
		hashM.put("iDPIndex" ,"\\d*" );
		hashM.put("sDataSource" ,"" );
		hashM.put("iMoveTo" ,"-?\\d*" );
		hashM.put("sDPName" ,"" );
		hashM.put("bRemoveDP" ,"true|false" );
		hashM.put("bDuplicateDP" ,"true|false" );

		hashM.put("sLovID" ,"" );
		hashM.put("gIndex" ,"\\d*" ); 
		hashM.put("sParamName" ,"" ); 
		hashM.put("setNP" ,"yes|no" ); 
		hashM.put("sCaseSensitive" ,"yes|no" ); 

		hashM.put("objects" ,"[\\p{Alnum},;]*" ); // a list of objects [for CG
		// board]

		hashM.put("sRepName" ,"" ); // Used by drop down menu
		hashM.put("defaultRepName" ,"" );
		hashM.put("sTo" ,"\\d*" );
		hashM.put("nRow" ,"-?\\d*" );
		hashM.put("nCol" ,"-?\\d*" );
		hashM.put("sVarID" ,"" );
		hashM.put("sDir" ,"[a-zA-Z]*" );
		hashM.put("WOMqueries" ,"" );
		hashM.put("sEditQuery" ,"[a-zA-Z]*" );
		hashM.put("overwrite" ,"true|false" );
		hashM.put("quickSave" ,"true|false" );
		hashM.put("title" ,"" );
		hashM.put("keywords" ,"" );
		hashM.put("folderId" ,"\\d*" );
		hashM.put("categories" ,"[\\d,]*" );
		hashM.put("personalCategories" ,"[\\d,]*" );
		hashM.put("refreshOnOpen" ,"[a-zA-Z]*" );
		hashM.put("permanentRegionalFormatting" ,"[a-zA-Z]*" );

		// Table
		hashM.put("iSortAction" ,"[^<>\"'%;()&+]*" ); // tableEditor
		hashM.put("sSortPriority" ,"[a-zA-Z]*" ); // tableEditor
		hashM.put("sAxisIndex" ,"-?\\d*" ); // tableEditor
		hashM.put("bSortHAxis" ,"true|false" ); // tableEditor
		hashM.put("sSortIdx" ,"[^<>\"'%;()&+]*" ); // tableEditor
		// This pattern replaces the one put for sStep above and is the one in effect.
		hashM.put("sStep" ,"[^<>\"'%;()&+]*" ); // table LOV

		// Manual LOV
		hashM.put("sKey" ,"" );
		hashM.put("sVal" ,"" );

		hashM.put("sFrom" ,"[a-zA-Z]*" ); // the from parameter (from viewDoc or
		// from edit in DHTML)

		hashM.put("framework" ,"" );
		hashM.put("queryRules" ,"" );
		hashM.put("repRules" ,"" );
		hashM.put("unvid" ,"" );
		hashM.put("sReportPart" ,"" );
		
		hashM.put("sCallbackParam" ,"[\\p{Alnum}-_]*" );
		hashM.put("sPicker" , "true|false");

		return hashM;
	}

	// Loads a class by its name; a missing class is reported as a NoClassDefFoundError
	static Class classForName(String className) {
		// A missing class is turned into NoClassDefFoundError, so the static block fails class
		// initialisation instead of returning null.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
