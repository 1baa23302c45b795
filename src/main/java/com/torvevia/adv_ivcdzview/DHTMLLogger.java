/*
 * Wraps a Logger and forwards each level call to it. getInstance(name) must run before any logging
 * call, because _logger starts null and is set only there.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.log.Logger;

public class DHTMLLogger {

	Logger _logger;
	
	public static DHTMLLogger getLogger(String name) {
		return Utils.getLogger(name);
	}

	public void getInstance(String name) {
		_logger = Logger.getInstance(name);
	}
	
	public void info(Object objInfo) {
		_logger.info(objInfo);
	}
	
	public void debug(Object objDebug) {
		_logger.debug(objDebug);
	}
	
	public void warn(Object objWarn) {
		_logger.warn(objWarn);
	}
	
	public void error(Object objError) {
		_logger.error(objError);
	}
	
	public void fatal(Object objFatal) {
		_logger.fatal(objFatal);
	}
}
