package com.callelor.voiceartisan.ui.views.odrlutview;

/**
 * This is an object to represent the next/previous item in theVLD
 * 
 * 
 */
public class RecordNextPrevious {

    private Response parent;

    /**
     * true for the forward (next page) node, false for the backward node. Response.changeDisplayed
     * moves one page in that direction.
     */
    private boolean moreRecords;

    /**
     * @return the parent
     */
    public Response getParent() {
        return parent;
    }

    /**
     * @param parent the parent to set
     */
    public void setParent(Response parent) {
        this.parent = parent;
    }

    /**
     * @return the moreRecords
     */
    public boolean isMoreRecords() {
        return moreRecords;
    }

    /**
     * @param moreRecords the moreRecords to set
     */
    public void setMoreRecords(boolean moreRecords) {
        this.moreRecords = moreRecords;
    }

    /**
     * Constructor.
     * 
     * @param parent of this field.
     * @param moreRecords - true if head to next status, false if back to
     *            previous status
     */
    RecordNextPrevious(Response parent, boolean moreRecords) {
        this.parent = parent;
        this.moreRecords = moreRecords;
    }
}
