package com.torvevia.adv_ivcdzview;

/**
 * Compressed JSON keys of the universe item properties (QueryHelper's Optim output): the key is the index.
 */
public enum USERDATA_PARAM
{
	/**
	 * Keys are ordinals, so add new entries at the end; reordering changes every key already sent.
	 */
	OBJTYPE, DATATYPE, DEFAULTHIERARCHYUUID, HIERARCHYUUID, ISUSERDELESEARCH, ISALLOWSMEMBERSELECTION,
	ISALLOWSMEMBERSELECTIONCOMPLETION, MAXDEPTH, PARENTOBJECTTYPE, REALOBJECTTYPEATTR, DEFAULTHIERARCHYNAME,
	FIRSTHIERARCHYUUID, FIRSTHIERARCHYNAME;

	public int getValue()
	{
		return ordinal();
	}
}
