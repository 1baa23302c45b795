package com.torvevia.adv_ivcdzview;

/** Paths of the extensions: where the external extension proxy answers, its configuration call, and where an extension's files live (CustomElement's EXTPATH). */
public class ExtensionHelper {
	public static final String EXTPATH = "/externalextension/";
	/**
	 * Appended to EXTPATH, this gives /externalextension/updateproxyconfig, where extensions are
	 * registered.
	 */
	public static final String UPDATEPROXYCONFIG = "updateproxyconfig";
	public static final String EXTENSION_PATH = "/extension/";
}
