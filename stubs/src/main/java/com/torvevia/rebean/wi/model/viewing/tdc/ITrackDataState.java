// Stand-in of the platform: the track-data-changes state of an open document.
package com.torvevia.rebean.wi.model.viewing.tdc;

public class ITrackDataState {
    private final ReferenceUpdateMode mode;

    public ITrackDataState(ReferenceUpdateMode mode) {
        this.mode = mode;
    }

    public ReferenceUpdateMode getMode() { return mode; }
}
