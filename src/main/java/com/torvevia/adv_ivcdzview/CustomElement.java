package com.torvevia.adv_ivcdzview;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class CustomElement
 */
public class CustomElement extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private final String CEPATH = "/customelement/";
	private final String EXTPATH = "/extension/";
	private final String APIPATH = "/api/";

	/**
	 * Get Method. This method is forwarded to the extension
	 * 
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		forwardToExtension(request, response);
	}

	/**
	 * POST Method. This method is forwarded to the extension
	 * 
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		forwardToExtension(request, response);
	}

	/**
	 * PUT Method. This method is forwarded to the extension
	 * 
	 * @see HttpServlet#doPut(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	public void doPut(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		forwardToExtension(request, response);
	}

	/**
	 * DELETE Method. This method is forwarded to the extension
	 * 
	 * @see HttpServlet#doDelete(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	public void doDelete(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		forwardToExtension(request, response);
	}

	private void forwardToExtension(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String requestUrl = request.getRequestURL().toString();
		// Takes the URL from the first "/customelement/" on and turns every "/customelement/" into
		// "/extension/". .../customelement/x/api/list becomes /extension/x/api/list. Without that
		// segment, substring(-1) throws.
		String resource = requestUrl.substring(requestUrl
				.indexOf(CEPATH)).replace(CEPATH, EXTPATH);
		int apipos = resource.indexOf(APIPATH);
		if(apipos >=0) {
			// Everything after "/api/" goes undecoded into customelement.category. The forward
			// then goes to "/extension/x/api/" + "/index.jsp".
			int categoryPos = apipos + APIPATH.length();
			request.setAttribute("customelement.category", resource.substring(categoryPos));
			// The path is decoded before the check, so encoded dots like %2e%2e are tested as
			// "..".
			String apiResource = URLDecoder.decode(resource.substring(0, categoryPos), "UTF-8");
			if (!isInsideExtensionPath(apiResource)) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			// if we are looking for the index.jsp
			request.getRequestDispatcher(apiResource + "/index.jsp").forward(
					request, response);
		}
		else {
			String decodedResource = URLDecoder.decode(resource, "UTF-8");
			if (!isInsideExtensionPath(decodedResource)) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			request.getRequestDispatcher(decodedResource).forward(
				request, response);
		}
	}

	/**
	 * Requires the "/extension/" prefix and rejects any ".." segment, including with backslashes,
	 * a ";param" suffix or surrounding spaces. "/extension/a/..;x/b" is rejected.
	 */
	private boolean isInsideExtensionPath(String path) {
		if (!path.startsWith(EXTPATH)) {
			return false;
		}
		for (String segment : path.replace('\\', '/').split("/")) {
			int paramPos = segment.indexOf(';');
			String name = paramPos >= 0 ? segment.substring(0, paramPos) : segment;
			if ("..".equals(name.trim())) {
				return false;
			}
		}
		return true;
	}

}
