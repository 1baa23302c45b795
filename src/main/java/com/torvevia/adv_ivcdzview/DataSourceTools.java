/*
 * Writes JavaScript statements to a JspWriter that rebuild, on the page, a tree of data source
 * objects and an array of data provider states, and reads key-date parameter values.
 * printDataSourceObject walks the object tree depth first and emits one numbered cls variable per
 * level. updateArrayOfDPInfo refills arrDPs inside a with(_p) block and relies on
 * getDisabledDPType to classify each provider. printKeydateInfo and getKeydateValue both look for
 * the first DATE parameter whose class name equals the key-date marker: the first writes a
 * six-slot keydateInfo array, the second returns one serialized date.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.DataProvider;
import com.torvevia.rebean.wi.DataProviderFeature;
import com.torvevia.rebean.wi.DataProviders;
import com.torvevia.rebean.wi.DataSource;
import com.torvevia.rebean.wi.DataSourceObject;
import com.torvevia.rebean.wi.DataSourceObjectUsage;
import com.torvevia.rebean.wi.DataSourceParameter;
import com.torvevia.rebean.wi.DataSourceParameterType;
import com.torvevia.rebean.wi.DataSourceParameterValue;
import com.torvevia.rebean.wi.DataSourceParameterValues;
import com.torvevia.rebean.wi.ObjectQualification;
import com.torvevia.rebean.wi.PersonalDataProvider;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.jsp.JspWriter;

public class DataSourceTools {
	
	/**
	 * Shared by the static methods; it only logs a failure to count a provider's parameter values,
	 * after which the count stays 0.
	 */
	private final static DHTMLLogger _logger = DHTMLLogger.getLogger("com.torvevia.dhtml.DataSourceTools");
	
    /**
     * Customization hook for printing information about a data source. Does nothing by default.
     */ 
    
    public static  void printDataSource( JspWriter out, DataSource dataSource, String entry ) throws Exception
    {
        
    }
    
	
	/**
     * This function performs a recursive call on the objects and sub-objects via their text description object. 
     * out parameter is the output stream, obj specifies the data source object, and index indicates the 
     * highest level used in the tree hierarchy.
     */
    public static void printDataSourceObject( JspWriter out, DataSourceObject obj, int index) throws Exception {
        // Recursive
        Properties p;
        String techDesc;
        String lineageDesc;
        String mappingDesc;
        // The child count is read before any output; a leaf returns 0, so the recursion below
        // stops there.
        int count = obj.getChildCount();
        out.print("") ;
        // Left open on purpose: the println below supplies the right-hand side, so index 0
        // produces "cls1=cls0.add('Name',...);" and the new child object is stored in the variable
        // one level deeper.
        out.print( "cls" + (index + 1) + "=");
        
        // A missing description becomes empty so escapeQuotes and the quoted literal never receive
        // null.
        String sDesc = obj.getDescription();
        if ( sDesc == null )
            sDesc = "";
        p = obj.getProperties();
        techDesc = "";
        lineageDesc = "";
        mappingDesc = "";
        // Without properties, the technical, lineage and mapping descriptions all stay empty
        // strings, and so does any single key that is absent.
        if ( p != null )
        {
            techDesc = p.getProperty( "TechnicalDesc" );
            if ( techDesc == null )
                techDesc = "";
            
            lineageDesc = p.getProperty( "LineageDesc" );
            if ( lineageDesc == null )
                lineageDesc = "";
            
            mappingDesc = p.getProperty( "MappingDesc" );
            if ( mappingDesc == null )
                mappingDesc = "";
            
        }
        boolean hasLOV = obj.hasLOV();
        // The row-indexed flag is only asked for when the object has a list of values; otherwise
        // it is written as false.
        boolean isRowIndexed = false;
        if ( hasLOV )
        {
            isRowIndexed = obj.isRowIndexed();
        }
        String sAgg = "";
        // Only measures carry an aggregation function; every other qualification writes an empty
        // string in the last argument.
        if ( obj.getQualification() == ObjectQualification.MEASURE )
        {
            sAgg = obj.getAggregationFunction().toString();
        }
        
        
        
        // Argument order of add: name, ID, WOM type, WOM data type, description, hasLOV, null,
        // technical, lineage and mapping descriptions, data source long name, row-indexed flag,
        // aggregation. The text values are single-quoted and passed through escapeQuotes.
        out.println( "cls" + index + ".add(" + "'" + ViewerTools.escapeQuotes(obj.getName()) + "'," + "'" + ViewerTools.escapeQuotes(obj.getID()) + "'," + ViewerTools.getWomType(obj.getQualification()) + "," + ViewerTools.getWomDataType(obj.getType()) + ",'" + ViewerTools.escapeQuotes(sDesc) + "'," + hasLOV + ",null,'" + ViewerTools.escapeQuotes(techDesc) + "','" + ViewerTools.escapeQuotes(lineageDesc) + "','" + ViewerTools.escapeQuotes(mappingDesc) + "','" + ViewerTools.escapeQuotes(obj.getDataSource().getLongName()) + "'," + isRowIndexed + ",'" + sAgg + "');" );
        // Sets the result and filter permissions on the variable just assigned, cls(index+1).
        out.println( "cls" + (index+1) + ".allowInResult=" + obj.canUseAs(DataSourceObjectUsage.RESULT) +";cls" + (index+1) + ".allowInFilter=" + obj.canUseAs(DataSourceObjectUsage.FILTER));

        // Each child is printed at index + 1, so its own children attach to the variable this call
        // created; call depth equals tree depth.
        if ( count > 0 )
            for ( int i = 0; i < count; i++ )
                printDataSourceObject( out, (DataSourceObject) obj.getChildAt( i ), index + 1 );
            
        return;
    }
    
    /**
     * Rewrites arrDPs with one entry per provider, in getItem order: name, enabled flag, row
     * count, refresh flag, personal flag, disable type and whether a key-date parameter is
     * present.
     */
    public static void updateArrayOfDPInfo( JspWriter out, DataProviders dps ) throws Exception{
        
        int dpCount = dps.getCount();
        DataProvider dp;
        boolean enabled;
        boolean needRefresh;
        boolean isPersonal;
        boolean hasCombinedQs = false;
        boolean hasKeydate = false;
        int rowCount = 0;
        int dpDisablingType = 0;
        boolean enabledByDefault = true;
        String dpName = "";
        DataSourceParameterValues dspValues = null;
        int nombreOfDspValues = 0;
        
        DataSourceParameterValue dspValue;
        DataSourceParameter dsParam;
        boolean isKeydate;
        try {
            
            // Every statement runs inside with(_p), so arrDPs resolves on _p; setting its length
            // to 0 drops entries left from a previous call.
            out.println( "with(_p) {" );
            out.println( "arrDPs.length=0" );
            for ( int i = 0; i < dpCount; i++ ) {
                
                // Reset for each provider so a key date found on one provider is not reported for
                // the next.
                rowCount = 0;
                hasKeydate = false;
                dp = dps.getItem( i );
                dpName = dp.getName();
                rowCount = dp.getRowCount();
                dpDisablingType = getDisabledDPType( dp );
                // Only -1 means enabled; the codes 0 to 3 all disable the provider.
                if ( dpDisablingType == -1 ) {
                    enabled = true;
                }
                else {
                    enabled = false;
                }
                
                // 2 = personal data provider
                needRefresh = dpDisablingType != 2;
                isPersonal = dpDisablingType == 2;
                String sDPName = ViewerTools.escapeQuotes(dpName);
                // Example: a personal provider named Q with 5 rows writes
                // arrDPs[0]=newDPInfo("Q",false,5,false,1), because code 2 sets both enabled and
                // needRefresh to false.
                out.println( "arrDPs[" + i + "]=newDPInfo(\"" + sDPName + "\"," + enabled + "," + rowCount + "," + needRefresh + "," + (isPersonal ? 1 : 0) + ")");
                out.println( "arrDPs[" + i + "].disableType=" + dpDisablingType );
                
                dspValues = dp.getDataSourceParameterValues();
                if ( dspValues != null) {
                    // Reset before counting so a failing getCount leaves 0, skips the scan and
                    // keeps hasKeydate false.
                    nombreOfDspValues = 0 ;
                	try {
                		nombreOfDspValues = dspValues.getCount() ;
                		} catch (Exception e ) {
                			_logger.info("Cannot get nombre of datasource parameter values: " + e.getLocalizedMessage());             	            	            		
                	}
                    for ( int j = 0; j < nombreOfDspValues ; j++ ) {
                        dspValue = dspValues.getValue( j );
                        if ( dspValue != null ) {
                            dsParam = dspValue.getParameter();
                            if ( dsParam != null ) {
                                // Both tests must hold: a parameter with the marker class name but
                                // another type is not a key date.
                                isKeydate = (dsParam.getClassName().equals( "wireportserver_classname_for_BW_keydate" ) && dsParam.getType() == DataSourceParameterType.DATE);
                                if ( isKeydate ) {
                                    hasKeydate = true;
                                    // One key date is enough, so the scan stops at the first
                                    // match.
                                    break;
                                }
                                
                            }
                            
                            
                        }
                    }
                }
                
                // Written for every provider, as false when it has no parameter values.
                out.println( "arrDPs[" + i + "].hasKeydate="+ hasKeydate);
			}
            
            out.println( "}" );
        }
        catch ( Exception eee )
        {
            // Closes the with block in the partial output before the exception is rethrown to the
            // caller.
            out.println( "}" );
            throw eee;
        }
        
        
        
        
    }
    
    /**
     * Checks run in a fixed order, so the first match wins: personal provider 2, no query editing
     * 3, combined queries 1, none of these -1. A personal provider is reported as 2 even if it
     * also has combined queries.
     */
    public static int getDisabledDPType(DataProvider dp) {

		int dpDisablingType = -1;
		try {
			if (dp instanceof PersonalDataProvider) {
				dpDisablingType = 2; // personal data provider
			} else if (!dp.isSupported(DataProviderFeature.EDIT_QUERY)) {
				dpDisablingType = 3; // query editing not supported
			} else if (dp.hasCombinedQueries()) {
				dpDisablingType = 1; // combined queries
			}
		} catch (Exception ee) {
			// Any exception from the feature or combined-query checks is reported as 0 instead of
			// propagating.
			dpDisablingType = 0; // other
		}
		return dpDisablingType;
	}
    
    public static void printKeydateInfo( JspWriter out, DataProvider dp, Locale locale ) throws IOException
    {
        // With no provider or locale nothing is written, not even keydateInfo=null.
        if ((dp == null) || (locale == null))
            return ;

        Keydate keyDate = null;

        boolean isKeydate;
        DataSourceParameterValues dspValues = dp.getDataSourceParameterValues();
        if ( dspValues != null) {
            int nombreOfDspValues = dspValues.getCount() ;
            // One GMT calendar in the caller's locale is used to serialize both the default value
            // and the current value.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), locale);
            
            for ( int j = 0; j < nombreOfDspValues ; j++ ) {
                DataSourceParameterValue dspValue = dspValues.getValue( j );
                if ( dspValue != null ) {
                    DataSourceParameter dsParam = dspValue.getParameter();
                    if ( dsParam != null ) {
                        isKeydate = (dsParam.getClassName().equals( "wireportserver_classname_for_BW_keydate" ) && dsParam.getType() == DataSourceParameterType.DATE);
                        if ( isKeydate ) {
                            keyDate = new Keydate();
                            keyDate.setCaption(dsParam.getName());
                            keyDate.setQueryName(dp.getName());
                            keyDate.isRequired = dsParam.isRequired();
                                                        
                            // A key date with no default value is given the literal
                            // "LastAvailable" as its default.
                            if ( dsParam.getDefaultValue() != null ) {
                                keyDate.setDefaultValue( ViewerTools.serializeDate( (Date) dsParam.getDefaultValue(), cal ) );
                            }
                            else {
                                keyDate.setDefaultValue( "LastAvailable" );
                            }
                            
                            // With no current value the value is empty and counted as the default.
                            if ( dspValue.getValue() != null ) {
                                keyDate.setValue( ViewerTools.serializeDate( (Date) dspValue.getValue(), cal ) );
                                keyDate.isDefaultValue = dspValue.isDefault();
                            }
                            else {
                                keyDate.setValue("");
                                keyDate.isDefaultValue = true; 
                            }
                            // Only the first key-date parameter is used.
                            break;
                        }
                        
                    }
                    
                    
                }
            }
        }

            if ( keyDate != null ) {
                // Slots: 0 query name, 1 is 0 when the value is the default and 1 otherwise, 2
                // default value, 3 current value, 4 required flag, 5 caption.
                out.println( "keydateInfo=new Array(6);" );
                out.println( "keydateInfo[0]=\"" + ViewerTools.escapeQuotes( keyDate.getQueryName() ) + "\";" );
                out.println( "keydateInfo[1]=" + ( keyDate.isDefaultValue ? "0" : "1" ) + ";" );
                out.println( "keydateInfo[2]=\"" + ( keyDate.getDefaultValue() ) + "\";" );
                out.println( "keydateInfo[3]=\"" + ( keyDate.getValue() ) + "\";" );
                out.println( "keydateInfo[4]=" + ( keyDate.isRequired ? "true" : "false" ) + ";" );
                out.println( "keydateInfo[5]=\"" + ViewerTools.escapeQuotes(keyDate.getCaption()) + "\";" );
                return;
            }
            // Written when there are no parameter values or none of them is a key date.
            out.println( "keydateInfo=null;" );
            
        
        
        
    }
    
    /**
     * Returns null when the provider or locale is null, when there are no parameter values or when
     * no key-date parameter exists. For a key date it prefers the current value, then the
     * parameter default, then "LastAvailable".
     */
    public static String getKeydateValue (DataProvider dp, Locale locale )
    {
        if ((dp == null) || (locale == null))
            return null;
        
        String keyDateValue = null;        
        boolean isKeydate;
        DataSourceParameterValues dspValues = dp.getDataSourceParameterValues();
        if ( dspValues != null) {
            int nombreOfDspValues = 0 ;
        	try {
        		nombreOfDspValues = dspValues.getCount() ;
        		} catch (Exception e ) {
        			_logger.info("Cannot get nombre of datasource parameter values: " + e.getLocalizedMessage());               	            	            		
        	}

            
            for ( int j = 0; j < nombreOfDspValues ; j++ ) {
                DataSourceParameterValue dspValue = dspValues.getValue( j );
                if ( dspValue != null ) {
                    DataSourceParameter dsParam = dspValue.getParameter();
                    if ( dsParam != null ) {
                        isKeydate = (dsParam.getClassName().equals( "wireportserver_classname_for_BW_keydate" ) && dsParam.getType() == DataSourceParameterType.DATE);
                        if ( isKeydate ) {

                            Date date = null ;
                            
                            if ( dspValue.getValue() != null ) {
                                date = (Date) dspValue.getValue() ;
                            }
                            else if ( dsParam.getDefaultValue() != null ) {
                                date = (Date) dsParam.getDefaultValue() ;
                            }
                            
                            if ( date != null )
                                keyDateValue = ViewerTools.serializeDate( date, Calendar.getInstance(TimeZone.getTimeZone("GMT"), locale ) );
                            else
                                keyDateValue = "LastAvailable" ;
                            
                            break;
                        }
                        
                    }
                    
                    
                }
            }
            
            
        }
        
        return keyDateValue;
    } 
}
