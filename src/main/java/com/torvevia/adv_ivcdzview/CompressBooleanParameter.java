package com.torvevia.adv_ivcdzview;

/**
 * A compression and cleverness weapon to store huge amount of boolean information. 
 * By default all settings are set to false. '1': true, '0': false.
 * 
 * 
 */
public class CompressBooleanParameter extends CompressParameter
{

	/**
	 * truth table internal storage
	 */
	private char[] params ;

	/**
	 * Constructor: initializes the wrapped array with proper size.
	 */
	public CompressBooleanParameter (int capacity)
	{
		// The parent keeps its own Object array. getObject and set(int, Object) reach that array,
		// not these flags.
		super(capacity);
		if (capacity > 0)
		{
			this.params = new char[capacity] ;
			for (int i = 0; i < this.params.length; i++)
			{
				this.params[i] = '0' ;
			} // for (int i = 0; i < this.params.length; i++)
		} // if (capacity > 0)
		else
		{
			// A capacity of zero or less still gives one false flag, so toString returns "0".
			this.params = new char[] {'0'} ;
		} // else of if (capacity > 0)
	} // public CompressBooleanParameter(int capacity)

	/**
	 * Constructor: initializes the wrapped array from a string of '0'/'1' characters.
	 */
	public CompressBooleanParameter (String params)
	{
		super(params);
		if ( null != params)
		{
			// Characters are copied unchecked. Anything other than '1' reads as false: "1x01"
			// gives true, false, false, true.
			String[] t = new String[params.length() ];
			for (int i = 0; i < params.length(); i++)
			{
				t[i]=String.valueOf(params.charAt(i));
			} // for (int i = 0; i < params.length; i++)
			this.params = new char[t.length];
			for (int i = 0; i < t.length; i++)
			{
				this.params[i] = t[i].charAt(0);
			} // for (int i = 0; i < t.length; i++)
		} // if (null != params)
		else
		{
			this.params = new char[] {'0'} ;
		} // else of if (null != params)
	} // public CompressBooleanParameter(String params)

	/**
	 * Truth table getAll params
	 * 
	 * @param i
	 *            the setting that you want to get the true value
	 * @return a true value of the desired internal state
	 */
	public boolean get (int i)
	{
		if (null == this.params)
		{
			return false ;
		} // if (null == this.params)

		// Out-of-range reads return false and out-of-range writes are ignored.
		if (i >= this.params.length)
		{
			return false ;
		} // if (i >= this.params.length)

		if (i < 0)
		{
			return false ;
		} // if (i < 0)

		return (this.params[i] == '1') ;
	} // public boolean get(int i)

	/**
	 * Truth table set params
	 * 
	 * @param i
	 *            the setting that you want to set the true value
	 * @param value
	 *            the value (true/false) to put in the setting
	 */
	public void set (int i, boolean value)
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

		this.params[i] = (value ? '1' : '0') ;
	} // public void set(int i, boolean value)

	public String toString ()
	{
		if (null == this.params)
		{
			return null ;
		} // if (null == this.params)

		// Produces the form the String constructor reads back. For example, capacity 3 after
		// set(1, true) gives "010".
		String result = "";
    for (int i = 0; i < this.params.length; i++)
    {
    	result += this.params[i];
		} // for (int i = 0; i < this.params.length; i++)
		
    return result;
	} // public String toString()


} // END public class CompressBooleanParameter
