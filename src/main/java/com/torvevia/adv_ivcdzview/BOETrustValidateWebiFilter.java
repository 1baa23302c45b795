package com.torvevia.adv_ivcdzview;

import com.torvevia.bip.core.web.boetrustguard.BOETrustValidateFilter;
import com.torvevia.bip.core.web.context.SessionHelper;
import com.torvevia.webutil.internal.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Session gate around the inherited trust check. Whitelisted paths pass untouched, others need a
 * valid enterprise session, and only paths matching a urlPattern reach the inherited check.
 */
public class 
BOETrustValidateWebiFilter 
	extends BOETrustValidateFilter
{
	@Override
	public void 
	doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
		throws IOException, ServletException 
	{
		// check if excluded from sso
		if(inWhiteList(request))
			chain.doFilter(request, response);
		else
		{
			// if not excluded, allow pages to load only if session is valid
			if(! Helper.isSessionValid(SessionHelper.getEnterpriseSession((HttpServletRequest)request)))
			{
				// if invalid session, force logout
				try 
				{
					// Any failure while redirecting is swallowed, and the return below still stops
					// the chain, so the page never loads on an invalid session.
					Helper.redirectToLogonPage((HttpServletRequest)request, (HttpServletResponse)response);
				} 
				catch(final Throwable e) {}
				
				return;
			}
			
			// allow pages to load only if they match the filter pattern
			if(isMatchingPattern(request))
				super.doFilter(request, response, chain);
			else
				chain.doFilter(request, response);
		}
	}

	@Override
	public void
	init(final FilterConfig config) throws ServletException 
	{
		super.init(config);

		urlPatternList = new ArrayList<String>();
		whiteList = new ArrayList<String>();
		
		// Every parameter whose name begins with "urlPattern" or "whiteList" counts, so
		// "urlPattern1" and "urlPattern2" both add entries.
		final Enumeration<?> keys = config.getInitParameterNames();
		while (keys.hasMoreElements()) 
		{
			final String paramName = keys.nextElement().toString();

			if (paramName.startsWith("urlPattern")) 
				urlPatternList.add(config.getInitParameter(paramName));
			else if (paramName.startsWith("whiteList")) 
				whiteList.add(config.getInitParameter(paramName));
		}
	}

	protected boolean 
	isMatchingPattern(final ServletRequest request) 
	{
		boolean isFiltered = false;
		
		final HttpServletRequest httpRequest = (HttpServletRequest) request;
		final String servletPath = httpRequest.getServletPath();

		//if request was not made to a servlet, or url is empty, do not filter
		if (servletPath == null || "".equals(servletPath)) 
			return false;
		
		//if this is an upload request do not filter
		final String contentType = httpRequest.getHeader("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) 
			return false;

		//if there is no extension, do not filter
		String extension = "";
		// The extension keeps its dot and starts at the last dot anywhere in the path:
		// "/app/view.do" gives ".do".
		final int i = servletPath.lastIndexOf(".");
		if (i >= 0) 
			extension = servletPath.substring(i);

		if ("".equals(extension)) 
			return false;
		
		//if it is a jsp do not filter unless it is a POST request
		if((".jsp".equals(extension) && !"POST".equalsIgnoreCase(httpRequest.getMethod()))) 
			return false;

		//do we filter?
		for (String urlPattern : urlPatternList) 
		{
			//if url patterns file extension does not match servletpaths file extension, skip this pattern
			if (!urlPattern.endsWith(extension)) 
				continue;

			// the real pattern will preceed the '*' char
			int index = urlPattern.indexOf("*");
			if (index >= 0) 
			   urlPattern = urlPattern.substring(0, index);

			//check whether the servlet path starts with the pattern
			if (servletPath.startsWith(urlPattern)) 
			{
				isFiltered = true;
				break;
			}
		}

		return isFiltered;
	}

	protected boolean 
	inWhiteList(final ServletRequest request) 
	{
		boolean onList = false;
		final String servletPath = ((HttpServletRequest) request).getServletPath();

		// A null or empty servlet path counts as whitelisted, so it also skips the session check.
		if (servletPath != null && !servletPath.equals("")) 
		{
			for (String listEntry : whiteList) 
			{
				String value = "";
				String postFix = "";
				
				final int index = listEntry.indexOf("*");
				if (index >= 0) 
				{
					value = listEntry.substring(0, index);
					listEntry = listEntry.substring(index + 1);
					if (listEntry != null && !listEntry.equals(""))
						postFix = listEntry;
				} 
				else 
					value = listEntry;

				if (servletPath.startsWith(value) && servletPath.endsWith(postFix)) 
				{
					onList = true;
					break;
				}
			}
		}
		else 
			onList = true;

		return onList;
	}

	private List<String> urlPatternList;
	private List<String> whiteList;
}
