package com.torvevia.adv_ivcdzview;

import com.torvevia.sdk.core.context.IContext;

import java.util.Properties;

/**
 * Tells whether the opened document holds input forms, from its document properties.
 */
public class InputFormsFactory
{
	private IContext _context;
	private Properties _docProperty;

	public void setContext(IContext context)
	{
		_context = context;
	}

	public void setDocProperty(Properties docProperty)
	{
		_docProperty = docProperty;
	}

	public boolean isDocHasInputForms()
	{
		// A missing property set or key counts as no input forms. Any value other than "true" (in
		// any case) reads as false.
		return _docProperty != null && Boolean.parseBoolean(_docProperty.getProperty("hasinputforms", "false"));
	}
}
