// Stand-in of the platform: the client deployment a session context is made for.
package com.sap.webi.client.toolkit;

public enum Deployment { DHTML }
