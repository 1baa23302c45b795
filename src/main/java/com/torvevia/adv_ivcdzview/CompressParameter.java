package com.torvevia.adv_ivcdzview;

import com.sap.json.JSONArray;
import com.sap.json.JSONException;

/**
 * Stores a list of values that are concatenated into a single string by toString().
 * By default all settings are set to '0'.
 * 
 * 
 */
public class CompressParameter
{

	/**
	 * internal storage
	 */
	private Object[] params ;

	/**
	 * Constructor: initializes the wrapped array with proper size.
	 */
	public CompressParameter (int capacity)
	{
		if (capacity > 0)
		{
			this.params = new Object[capacity] ;
			for (int i = 0; i < this.params.length; i++)
			{
				// '0' is boxed to a Character, not the String "0". toString prints both the same.
				this.params[i] = '0' ;
			} // for (int i = 0; i < this.params.length; i++)
		} // if (capacity > 0)
		else
		{
			// A capacity of zero or less, or null input to the other constructors, leaves one '0'
			// entry, so toString returns "0" rather than "".
			this.params = new Object[] {'0'} ;
		} // else of if (capacity > 0)
	} // public CompressParameter(int capacity)

	/**
	 * Constructor: wraps a single string.
	 */
	public CompressParameter (String params)
	{
		this.params = new Object[] {'0'} ;
		if ( null != params)
		{
			// The whole string is one entry, whatever its length.
			this.params[0] = params ;
		} // if (null != params)
	} // public CompressParameter(String params)

	/**
	 * Constructor: initializes the wrapped array from the given strings.
	 */
	public CompressParameter (String[] params)
	{
		if ( null != params)
		{
			// Entries are copied into a new array, so later changes to the caller's array do not
			// reach this one.
			String[] t = new String[params.length];
			for (int i = 0; i < params.length; i++)
			{
				t[i]=params[i];
			} // for (int i = 0; i < params.length; i++)
			this.params = new Object[t.length];
			for (int i = 0; i < t.length; i++)
			{
				this.params[i] = t[i];
			} // for (int i = 0; i < t.length; i++)
		} // if (null != params)
		else
		{
			this.params = new Object[] {'0'} ;
		} // else of if (null != params)
	} // public CompressParameter(String[] params)
	
	/**
	 * Constructor: initializes the wrapped array from the strings of a JSON array.
	 * @throws JSONException 
	 */
  public CompressParameter (JSONArray params) throws JSONException
  {
  	if ( null != params)
  	{
  		this.params = new Object [params.length()];
			for (int i = 0; i < params.length(); i++)
			{
				// Each element is read with getString, and its JSONException is passed on.
				this.params[i]=params.getString(i);
			} // for (int i = 0; i < params.length(); i++)
  	} // if (null != params)
  	else
  	{
  		this.params = new Object[] {'0'} ;
  	} // else of if (null != params)
	} // public CompressParameter(JSONArray params)

	/**
	 * Get a stored value
	 * 
	 * @param i
	 *            the index of the value to get
	 * @return the stored value, or false if the index is out of range
	 */
	public Object getObject (int i)
	{
		if (null == this.params)
		{
			// Out-of-range indexes return Boolean.FALSE, not null, so callers cannot tell it from
			// a stored false.
			return false ;
		} // if (null == this.params)

		if (i >= this.params.length)
		{
			return false ;
		} // if (i >= this.params.length)

		if (i < 0)
		{
			return false ;
		} // if (i < 0)

		return this.params[i] ;
	} // public Object getObject(int i)

	/**
	 * Set a stored value
	 * 
	 * @param i
	 *            the index of the value to set
	 * @param value
	 *            the value to put at this index
	 */
	public void set (int i, Object value)
	{
		if (null == this.params)
		{
			return ;
		} // if (null == this.params)

		if (i >= this.params.length)
		{
			return ;
		} // if (i >= this.params.length)

		if (i < 0)
		{
			return ;
		} // if (i < 0)

		// A null stored here makes toString throw NullPointerException.
		this.params[i] = value ;
	} // public void set(int i, Object value)

	public String toString ()
	{
		if (null == this.params)
		{
			return null ;
		} // if (null == this.params)

		// Entries are joined with no separator: "ab" and "c" give "abc", which cannot be split
		// back.
		String result = "";
    for (int i = 0; i < this.params.length; i++)
    {
    	result += this.params[i].toString();
		} // for (int i = 0; i < this.params.length; i++)
		
    return result;
	} // public String toString()



} // END public class CompressParameter
