/*
 * Mutable holder for one query's key date: its name, caption, default and current value. It also
 * carries flags plus string constants for the last-available value and three input modes.
 */
package com.torvevia.adv_ivcdzview;

public class Keydate {

	private String _queryName;
	private String _caption;
	private String _defaultValue;
	private String _value;
	
	public static final String LAST_AVAILABLE = "LastAvailable";
	/**
	 * Public fields with no accessors; both start false.
	 */
	public boolean isRequired = false;
	public boolean isDefaultValue = false;	
	
	public static final String INPUT_MODE_LASTFORALL = "lastforall";
	public static final String INPUT_MODE_PARAMTFORALL = "paramforall";
	public static final String INPUT_MODE_PARAMFOREACH = "paramforeach";
	
	public String getQueryName(){
		return _queryName;
	}
	
	public void setQueryName(String queryName){
		_queryName = queryName;
	}
	
	public String getCaption(){
		return _caption;
	}
	
	public void setCaption(String caption){
		_caption = caption;
	}
	
	public String getDefaultValue(){
		return _defaultValue;
	}
	
	public void setDefaultValue(String defaultValue){
		_defaultValue = defaultValue;
	}
	
	public String getValue(){
		return _value;
	}
	
	public void setValue(String value){
		_value = value;
	}
}
