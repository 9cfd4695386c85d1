package com.callelor.voiceartisan.ui.views.odrlutview;

/**
 * The settings of the requestSettings element of a LUT / ODR file: the
 * marker that ends a request (end of record set).
 */
public class RequestSettings {

    private String endOfRecordSet;

    /**
     * @return the text that ends a request, or null if a request ends when
     *         no more data arrives.
     */
    public String getEndOfRecordSet() {
        return endOfRecordSet;
    }

    /**
     * @param endOfRecordSet the text that ends a request; the escaped forms
     *            \n, \r and \r\n stand for the control characters, and an
     *            empty value means no marker.
     */
    public void setEndOfRecordSet(String endOfRecordSet) {
        if (endOfRecordSet == null || endOfRecordSet.isEmpty()) {
            this.endOfRecordSet = null;
        } else if (endOfRecordSet.equals("\\n")) { //$NON-NLS-1$
            this.endOfRecordSet = "\n"; //$NON-NLS-1$
        } else if (endOfRecordSet.equals("\\r")) { //$NON-NLS-1$
            this.endOfRecordSet = "\r"; //$NON-NLS-1$
        } else if (endOfRecordSet.equals("\\r\\n")) { //$NON-NLS-1$
            this.endOfRecordSet = "\r\n"; //$NON-NLS-1$
        } else {
            this.endOfRecordSet = endOfRecordSet;
        }
    }
}
