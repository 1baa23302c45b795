// Stand-in of the platform: keys of a session context's login information.
package com.sap.webi.client.toolkit;

public enum LoginKey { LOCALE, PVL }
