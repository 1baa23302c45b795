// Stand-in of the platform: the track-data-changes mode of a document.
package com.torvevia.rebean.wi.model.viewing.tdc;

public enum ReferenceUpdateMode { DISABLED, AUTO_UPDATE, USER_UPDATE }
