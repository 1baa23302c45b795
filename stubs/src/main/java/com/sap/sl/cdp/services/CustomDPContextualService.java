// Stand-in of the platform: the custom data provider service of a user's context
package com.sap.sl.cdp.services;

public interface CustomDPContextualService extends CustomDataProviderService {

}
