package com.torvevia.adv_ivcdzview;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Forwards requests under EXTPATH to targets registered by the update-config POST. Registrations
 * live only in proxyMap, keyed by the encoded path prefix.
 */
public class ExternalExtensionProxy extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * A concurrent map, because servlet requests run on several threads and a config update may
	 * arrive while another request iterates the entries.
	 */
	private ConcurrentHashMap<String, ConnectionInfo> proxyMap = new ConcurrentHashMap<String, ConnectionInfo>();

	/**
	 * Constructor
	 * Default constructor
	 */
	public ExternalExtensionProxy() {
		super();
	}

	/**
	 * doGet
	 * Method calls processRequest in order to treat HTTP GET requests.
	 *
	 * @param req - the request object
	 * @param resp - the response object
	 * @exception ServletException
	 * @exception IOException
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// The URL includes the query string, so updateURL carries the query on to the target.
		String path = getRequestURL(req);
		ConnectionInfo proxyInfo = getURLInfo(path);
		if (proxyInfo != null) {
			String targetURL = updateURL(path, proxyInfo);
			HttpRequestBase method = new HttpGet(targetURL);
			copyRequestHeaders(req, method);
			processRequest(req, resp, method, proxyInfo);
		} else {
			this.sendNotFoundResponse(resp);
		}
	}

	/**
	 * doPost
	 * Method calls processRequest in order to treat HTTP POST requests.
	 *
	 * @param req - the request object
	 * @param resp - the response object
	 * @exception ServletException
	 * @exception IOException
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = getRequestURL(req);

		String sRPPath = path.substring(path.indexOf(ExtensionHelper.EXTPATH) + ExtensionHelper.EXTPATH.length());
		if (sRPPath.equals(ExtensionHelper.UPDATEPROXYCONFIG)) {
			// A config update returns no body: the default status on success, 400 when the
			// parameters cannot be parsed.
			if (!updateConfig(req.getParameter("params")))
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
		} else {
			ConnectionInfo proxyInfo = getURLInfo(path);
			if (proxyInfo != null) {
				String targetURL = updateURL(path, proxyInfo);
				HttpRequestBase method = null;
				// add the parameters to the http request
				java.util.Map<String, String[]> pMap = req.getParameterMap();
				List <NameValuePair> params = new ArrayList<NameValuePair>();
				// Each value of a repeated parameter becomes its own pair, so "a=1&a=2" is
				// forwarded as two pairs.
				for (String p : pMap.keySet()) {
					String[] values = pMap.get(p);
					for (String v : values) {
						params.add(new BasicNameValuePair(p, v));
					}
				}
				RequestBuilder rb = RequestBuilder.post();
				rb.setUri(targetURL);
				// Parameters are encoded in the request's charset, or in UTF-8 when the client
				// sent none.
				rb.setCharset(req.getCharacterEncoding() != null ? Charset.forName(req.getCharacterEncoding()) : StandardCharsets.UTF_8);
				rb.addParameters(params.toArray(new NameValuePair[0]));
				HttpEntityEnclosingRequestBase postMethod = (HttpEntityEnclosingRequestBase)rb.build();
				method = postMethod;
		
				copyRequestHeaders(req, method);
				// a form's body was read into the parameters, which the built entity carries
				if (!String.valueOf(req.getContentType()).startsWith("application/x-www-form-urlencoded")) {
					// String.valueOf turns a missing Content-Type into "null", so such a request
					// also takes this branch, and the raw body replaces the parameter entity built
					// above.
					String body = getRequestBody(req);
					StringEntity requestEntity = new StringEntity(body, req.getCharacterEncoding());
					postMethod.setEntity(requestEntity);
				}
		
				processRequest(req, resp, method, proxyInfo);
			} else {
				this.sendNotFoundResponse(resp);
			}
		}	
	}

	/**
	 * doPut
	 * Method calls processRequest in order to treat HTTP PUT requests.
	 *
	 * @param req - the request object
	 * @param resp - the response object
	 * @exception ServletException
	 * @exception IOException
	 */
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = getRequestURL(req);
		ConnectionInfo proxyInfo = getURLInfo(path);
		if (proxyInfo != null) {
			String targetURL = updateURL(path, proxyInfo);
			HttpRequestBase method = null;
			HttpPut putMethod = new HttpPut(targetURL);
			method = putMethod;
			copyRequestHeaders(req, method);
			String body = getRequestBody(req);
			StringEntity requestEntity = new StringEntity(body, req.getCharacterEncoding());
			putMethod.setEntity(requestEntity);
			processRequest(req, resp, method, proxyInfo);
		} else {
			this.sendNotFoundResponse(resp);
		}
	}

	/**
	 * doDelete
	 * Method calls processRequest in order to treat HTTP DELETE requests.
	 *
	 * @param req - the request object
	 * @param resp - the response object
	 * @exception ServletException
	 * @exception IOException
	 */
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = getRequestURL(req);
		ConnectionInfo proxyInfo = getURLInfo(path);
		if (proxyInfo != null) {
			String targetURL = updateURL(path, proxyInfo);
			HttpRequestBase method = new HttpDelete(targetURL);
			copyRequestHeaders(req, method);
			processRequest(req, resp, method, proxyInfo);
		} else {
			this.sendNotFoundResponse(resp);
		}
	}

	/**
	 * getRequestURL
	 * Extracts URL from a request
	 * @param req - the request object to be taken into account
	 * @return the URL taken from the request
	 */
	private String getRequestURL(HttpServletRequest req) {
		String requestURL = "";
		// request URL
		String sRAUrl = req.getRequestURL().toString();
		// query string
		String qString = req.getQueryString();
		// resulting URL
		requestURL = sRAUrl;
		if(qString != null) {
			requestURL = sRAUrl + "?" + qString;
		}
		return requestURL;
	}

	/** 
	 * Creates a proxy depending on the value of the proxyInfo, executes the request and then copies
	 * the headers and the body to the response.
	 * 
	 * @param req						   javax.servlet.http.HttpServletRequest - the request object
	 * @param resp                         javax.servlet.http.HttpServletResponse - the response object
	 * @param method                       org.apache.http.client.methods.HttpRequestBase - the HTTP method object
	 * @throws IOException
	 * @throws ServletException            
	 */
	private void processRequest(HttpServletRequest req, HttpServletResponse resp, HttpRequestBase method,
			ConnectionInfo proxyInfo) throws IOException , ServletException{

		// Credentials are set only for a non-empty user. AuthScope.ANY lets them answer a
		// challenge from the target and from the proxy alike.
		org.apache.http.auth.UsernamePasswordCredentials creds = null;
		CredentialsProvider proxyCredentials = null;
		HttpHost proxy = null;
		CloseableHttpClient client = null;
		try {
			if (proxyInfo != null) {
				if (!"".equals(proxyInfo.getUser())) {
					creds = new UsernamePasswordCredentials(proxyInfo.getUser(), proxyInfo.getPwd());
					proxyCredentials = new BasicCredentialsProvider();
					proxyCredentials.setCredentials(AuthScope.ANY, creds);
				}
				String sProxyServer = proxyInfo.getProxyServer();
				if (!"".equals(sProxyServer)) {
					//configure proxy server
					int nProxyPort = 80;
					// The proxy port defaults to 80 when empty; a non-numeric port throws and ends
					// up as the 502 below.
					if (!"".equals(proxyInfo.getProxyPort()))
						nProxyPort = Integer.parseInt(proxyInfo.getProxyPort());
					proxy = new HttpHost(sProxyServer, nProxyPort);
				}
			}
			
			// create the http client
			client = HttpClientBuilder.create()
				.disableRedirectHandling()
				.setDefaultCredentialsProvider(proxyCredentials)
				.setProxy(proxy)
				.build();
			// Allows 3 seconds to connect and 30 seconds of silence while reading.
			if (proxyInfo != null) {
				HttpParams params = method.getParams();
				HttpConnectionParams.setConnectionTimeout(params, 3000);
				HttpConnectionParams.setSoTimeout(params, 30000);
			}
			// execute the client
			HttpResponse response = client.execute(method);
			int statusCode = response.getStatusLine().getStatusCode();
			resp.setStatus(statusCode);
			// A 304 is passed on with its status only; no headers or body are copied.
			if (statusCode == HttpServletResponse.SC_NOT_MODIFIED)
				return;
			// handle a redirect
			else if (statusCode == HttpServletResponse.SC_MOVED_TEMPORARILY) {
				String sLocation = response.getFirstHeader("Location").getValue();
				if (sLocation != null) {
					// check that we have a redirect for ExtensionProxy servlet
					if (sLocation.contains(ExtensionHelper.EXTENSION_PATH)) {
						int nIndex = sLocation.indexOf(ExtensionHelper.EXTENSION_PATH);
						String sExtPath = sLocation.substring(nIndex + ExtensionHelper.EXTENSION_PATH.length());
						String sURL = getRequestURL(req);
						nIndex = sURL.indexOf(ExtensionHelper.EXTPATH);
						// A Location of "<anything><EXTENSION_PATH>rest" becomes "<request URL
						// before EXTPATH><EXTPATH>rest", so the browser comes back through this
						// servlet.
						String sRPURL = sURL.substring(0,nIndex) + ExtensionHelper.EXTPATH + sExtPath;
						resp.sendRedirect(sRPURL);
						return;
					}
				}
			}
			// copy the headers to the response
			copyResponseHeaders(resp, response);
			sendResponse(resp, response);
		} catch (Exception e) {
			e.printStackTrace();
			// A 502 can be sent only while the response is uncommitted; once body bytes have gone
			// out, the failure is only logged.
			if (!resp.isCommitted())
				resp.sendError(HttpServletResponse.SC_BAD_GATEWAY);
		} finally {
			// releases the client's connections, also those of a response left unread
			if (client != null)
				client.close();
		}
	}

	/** 
	 * Copies the request headers to the target URL. (Those provided for servlet but not to http client; the Host is the target's)
	 * 
	 * @param req                         javax.servlet.http.HttpServletRequest - the request object
	 * @param method                      org.apache.http.client.methods.HttpRequestBase - the HTTP method object receiving headers values
	 */
	private void copyRequestHeaders(HttpServletRequest req, HttpRequestBase method) {
		Enumeration<?> enu = req.getHeaderNames();
		while (enu.hasMoreElements()) {
			String name = (String) enu.nextElement();
			Enumeration<?> values = req.getHeaders(name);
			while (values.hasMoreElements()) {
				String value = (String) values.nextElement();
				// HttpClient sets Content-Length and Transfer-Encoding itself from the entity it
				// sends, and Host from the target URL.
				if (!name.equalsIgnoreCase("Content-Length") && !name.equalsIgnoreCase("Transfer-Encoding") && !name.equalsIgnoreCase("Host"))
					method.addHeader(name, value);
            }
        }
	}

	/** 
	 * Copies the HTTP headers returned by target to the client response.
	 * 
	 * @param resp                        javax.servlet.http.HttpServletResponse - the response object
	 * @param response                    org.apache.http.HttpResponse - the response received from target
	 */
	private void copyResponseHeaders(HttpServletResponse resp, HttpResponse response) {
		Header[] heads = response.getAllHeaders();
		for (Header head : heads) {
			// The container chooses its own framing for the body written here, so the target's
			// Transfer-Encoding is not passed on.
			if (!head.getName().equalsIgnoreCase("Transfer-Encoding")) {
				resp.setHeader(head.getName(), head.getValue());
			}
		}	
	}

	/** 
	 * Copies the body of the target response to the client.
	 * 
	 * @param resp                        javax.servlet.http.HttpServletResponse - the response object
	 * @param response                    org.apache.http.HttpResponse - the response received from target
	 * @throws IOException                Can be thrown while reading or writing the body
	 */
	private void sendResponse(HttpServletResponse resp, HttpResponse response) throws IOException {
		HttpEntity e = response.getEntity();
		if (e != null) {
			InputStream in = e.getContent();

			try {
				BufferedInputStream bufin = new BufferedInputStream(in);
				OutputStream outw = resp.getOutputStream();
				int ch = 0;
				while ((ch = bufin.read()) != -1) {
					outw.write(ch);
				}
				outw.flush();
				bufin.close();
			} finally {
				in.close();
			}
		}
	}

	/**
	 * Sends a 404 response
	 * @param resp - the response object
	 */
	private void sendNotFoundResponse(HttpServletResponse resp) {
		// Sets the status only; no body is written.
		resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
	}

	/**
	 * getURLInfo
	 * Finds the connection info registered for the given URL.
	 *
	 * @param path - the request URL to be taken into account
	 * @return the matching connection info, or null
	 */
	private ConnectionInfo getURLInfo(String path) {
		ConnectionInfo ret = null;
		// remove extension proxy start from url
		String sRPPath = path.substring(path.indexOf(ExtensionHelper.EXTPATH) + ExtensionHelper.EXTPATH.length());
		// find the corresponding RP URL
		Set<Map.Entry<String, ConnectionInfo>> urls = proxyMap.entrySet();
		// The first matching key whose URL lacks EXTPATH is taken at once; otherwise the last
		// match found stands. ConcurrentHashMap gives no iteration order, so overlapping keys are
		// not ranked by length.
		for (Map.Entry<String, ConnectionInfo> url : urls) {
			if (sRPPath.startsWith(url.getKey())) {
				ConnectionInfo connectionInfo = url.getValue();
				ret = connectionInfo;
				if (connectionInfo.getUrl().indexOf(ExtensionHelper.EXTPATH) < 0)
					break;
			}
		}
		return ret;
	}

	/**
	 * updateConfig
	 *
	 * @param params - the parameters which define the proxy configuration
	 * @return false when the parameters define no proxy configuration
	 */
	private boolean updateConfig(String params) {
		try {
			// Expected form is "key;url;proxyServer;proxyPort;authentication;user;pwd". The -1
			// limit keeps trailing empty fields, so "k;u;;;;;" still gives seven. Fewer fields, or
			// a null params, throw and make this return false.
			String[] p = params.split(";", -1);
			if (p.length > 0) {
				// store the proxy and encode the URI components
				String encodedKey = "";
				// Each segment is encoded separately so the slashes between segments survive,
				// matching the encoded path seen in request URLs.
				String[] segments = p[0].split("/", -1);
				for (int i = 0; i < segments.length; i++) {
					if (i > 0)
						encodedKey += "/";
					encodedKey += ViewerTools.encodeURIComponent(segments[i]);
				}
				p[0] = encodedKey;
				ConnectionInfo connectionInfo = new ConnectionInfo();
				connectionInfo.setKey(p[0]);
				connectionInfo.setUrl(p[1]);
				connectionInfo.setProxyServer(p[2]);
				connectionInfo.setProxyPort(p[3]);
				connectionInfo.setAuthentication(p[4]);
				connectionInfo.setUser(p[5]);
				connectionInfo.setPwd(p[6]);
				// A later registration with the same key replaces the earlier one.
				proxyMap.put(encodedKey, connectionInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * updateURL
	 * Builds the target URL from the request URL and the connection info.
	 *
	 * @param path - the request URL to be taken into account
	 * @param proxyInfo - the ConnectionInfo object
	 * @return the target URL
	 */
	private String updateURL(String path, ConnectionInfo proxyInfo) {
		String targetURL = proxyInfo.getUrl();
		// remove extension proxy start and proxy base from url
		String sRPKey = proxyInfo.getKey();
		int nIndex = path.indexOf(sRPKey);
		if(nIndex >= 0) {
			String sRPPath = path.substring(nIndex + sRPKey.length());
	    	targetURL += sRPPath;
	    }
		return targetURL;
	}

	/** 
	 * Retrieves the body of a POST/PUT request. (most likely text type)
	 * @param req							javax.servlet.http.HttpServletRequest - the request object
	 * @throws IOException                  Can be thrown by getReader(); 
     */
	private String getRequestBody(HttpServletRequest req) throws IOException {
		StringBuffer sb = new StringBuffer();
		// read the POST data as a stream of char
		BufferedReader reader = req.getReader();
		// Reads in chunks of 4096 characters, decoded with the request's character encoding.
		char[] readData = new char[4096];
		int readCount = 0;

		while ((readCount = reader.read(readData, 0, readData.length)) != -1) {
			sb.append(readData, 0, readCount);
		}
	  return sb.toString();
	}

	/**
	 * Bean for the connection to the target.
	 */
	protected class ConnectionInfo {

		/**
		 * Contains the key.
		 */
		private String key;

		/**
		 * Contains the URL.
		 */
		private String url;

		/**
		 * Contains the proxy server.
		 */
		private String proxyServer;

		/**
		 * Contains the proxy port.
		 */
		private String proxyPort;

		/**
		 * Contains the authentication type.
		 */
		private String authentication;

		/**
		 * Contains the user required in the logon process
		 */
		private String user;

		/**
		 * Contains the password required in the logon process
		 */
		private String pwd;

		/**
		 * @return the key
		 */
		public String getKey() {
			return key;
		}

		/**
		 * @param key the key to set
		 */
		public void setKey(String key) {
			this.key = key;
		}

		/**
		 * @return the url
		 */
		public String getUrl() {
			return url;
		}

		/**
		 * @param url the url to set
		 */
		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * @return the proxyServer
		 */
		public String getProxyServer() {
			return proxyServer;
		}

		/**
		 * @param proxyServer the proxyServer to set
		 */
		public void setProxyServer(String proxyServer) {
			this.proxyServer = proxyServer;
		}

		/**
		 * @return the proxyPort
		 */
		public String getProxyPort() {
			return proxyPort;
		}

		/**
		 * @param proxyPort the proxyPort to set
		 */
		public void setProxyPort(String proxyPort) {
			this.proxyPort = proxyPort;
		}

		/**
		 * @return the authentication
		 */
		public String getAuthentication() {
			return authentication;
		}

		/**
		 * @param authentication the authentication to set
		 */
		public void setAuthentication(String authentication) {
			this.authentication = authentication;
		}

		/**
		 * @return the user
		 */
		public String getUser() {
			return user;
		}

		/**
		 * @param user the user to set
		 */
		public void setUser(String user) {
			this.user = user;
		}

		/**
		 * @return the pwd
		 */
		public String getPwd() {
			return pwd;
		}

		/**
		 * @param pwd the pwd to set
		 */
		public void setPwd(String pwd) {
			this.pwd = pwd;
		}
	}
}
