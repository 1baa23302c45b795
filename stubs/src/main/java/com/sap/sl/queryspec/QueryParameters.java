// Stand-in of the platform: the query properties of a query specification
package com.sap.sl.queryspec;

public class QueryParameters {
    private final IntQueryProperty maxRowsRetrieved = new IntQueryProperty();
    private final IntQueryProperty maxRetrievalTimeInSeconds = new IntQueryProperty();
    private IntQueryProperty maxRowsRetrievedProperty = maxRowsRetrieved;
    private IntQueryProperty maxRetrievalTimeInSecondsProperty = maxRetrievalTimeInSeconds;
    private final BooleanQueryProperty duplicatedRows = new BooleanQueryProperty();
    private final BooleanQueryProperty removeEmptyRows = new BooleanQueryProperty();
    private final BooleanQueryProperty resetContextOnRefresh = new BooleanQueryProperty();
    private final BooleanQueryProperty rightTrim = new BooleanQueryProperty();
    private BooleanQueryProperty stripQuery;
    private final BooleanQueryProperty allowOtherUserToEditQuery = new BooleanQueryProperty();
    private SamplingMode samplingMode = SamplingMode.NONE;
    private int sampleSize;

    public IntQueryProperty getMaxRowsRetrievedProperty() { return maxRowsRetrievedProperty; }

    public void setMaxRowsRetrievedProperty(IntQueryProperty value) { maxRowsRetrievedProperty = value; }

    public IntQueryProperty getMaxRetrievalTimeInSecondsProperty() { return maxRetrievalTimeInSecondsProperty; }

    public void setMaxRetrievalTimeInSecondsProperty(IntQueryProperty value) { maxRetrievalTimeInSecondsProperty = value; }

    public BooleanQueryProperty getDuplicatedRowsProperty() { return duplicatedRows; }

    public BooleanQueryProperty getRemoveEmptyRowsProperty() { return removeEmptyRows; }

    public BooleanQueryProperty getResetContextOnRefreshProperty() { return resetContextOnRefresh; }

    public BooleanQueryProperty getRightTrim() { return rightTrim; }

    public BooleanQueryProperty getStripQueryProperty() { return stripQuery; }

    public void setStripQueryProperty(BooleanQueryProperty value) { stripQuery = value; }

    public BooleanQueryProperty getAllowOtherUserToEditQueryProperty() { return allowOtherUserToEditQuery; }

    public SamplingMode getSamplingMode() { return samplingMode; }

    public void setSamplingMode(SamplingMode value) { samplingMode = value; }

    public int getSampleSize() { return sampleSize; }

    public void setSampleSize(int value) { sampleSize = value; }
}
