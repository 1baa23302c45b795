// Stand-in of the platform: the frozen header rows and columns of a block of a report.
package com.torvevia.rebean.wi.toolbox.model;

public class IFreezeHeaderInfo {
    private final String blockId;
    private final int rows;
    private final int columns;

    public IFreezeHeaderInfo(String blockId, int rows, int columns) {
        this.blockId = blockId;
        this.rows = rows;
        this.columns = columns;
    }

    public String getBlockId() { return blockId; }

    public int getRows() { return rows; }

    public int getColumns() { return columns; }
}
