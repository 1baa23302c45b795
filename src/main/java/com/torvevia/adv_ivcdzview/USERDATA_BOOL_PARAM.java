package com.torvevia.adv_ivcdzview;

/**
 * Boolean properties of a universe item, stored at their index in one CompressBooleanParameter.
 */
public enum USERDATA_BOOL_PARAM
{
	/**
	 * The ordinal is the index, so reordering or inserting an entry shifts every stored flag.
	 */
	FORRESULT, FORFILTER, FORSORT, WITHLOV, ISINDEXAWARE;

	public int getValue()
	{
		return ordinal();
	}

	/** JSON key under which the compressed booleans are sent */
	public static String getMSGName()
	{
		return "boolParams";
	}
}
