/*
 * Recognises open-document request parameters by name and rebuilds a query string that carries
 * them. Prompts start with ls, filters start with SF, and NAII must match exactly.
 */
package com.torvevia.adv_ivcdzview;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class OpenDocumentHelper {

	public static boolean hasRequestPromptsParam(HttpServletRequest request){
		boolean ret = false;
		// Prefix checks are case-sensitive, so parameters named LsX or sfY do not count.
		Enumeration<String> paramNames = request.getParameterNames();
		while(paramNames.hasMoreElements()){
			String paraName = paramNames.nextElement();
			if(paraName.startsWith("ls")){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public static boolean hasRequestFiltersParam(HttpServletRequest request){
		boolean ret = false;
		Enumeration<String> paramNames = request.getParameterNames();
		while(paramNames.hasMoreElements()){
			String paraName = paramNames.nextElement();
			if(paraName.startsWith("SF")){ // filter.
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	
	public static boolean isOpenDocumentParameter(String paramName) {
		boolean res = false;
		if (paramName != null) {
			if (paramName.startsWith("ls")) {
				// Prompt value(s)
				res = true;
			} else if (paramName.startsWith("SF")) {
				res = true;
			} else if (paramName.equals("NAII")) {
				res = true;
			}
		}
		return res;
	}
	
	public static String getInputParameterString(HttpServletRequest request){		
		// Starts from the raw query string, and encoded pairs are appended after it; for query a=1
		// and a posted lsX=v the result is a=1&lsX=v.
		String content = request.getQueryString();
        if (content == null) {
            content = "";
        }
        Enumeration<String> paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String name =  paramNames.nextElement();
            if (isOpenDocumentParameter(name)) {
	            // getParameter gives only the first value of a multi-valued parameter.
	            String value = request.getParameter(name);
	            if (value == null) {
	                value = "";
	            }
	            if (!content.equals("")) {
	                content += "&";
	            }
		        content += ViewerTools.encodeURIComponent(name) + "=" + ViewerTools.encodeURIComponent(value);
            }
        }
       return content;
	}
		
	
}
