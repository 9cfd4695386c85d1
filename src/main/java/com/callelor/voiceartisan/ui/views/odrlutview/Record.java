package com.callelor.voiceartisan.ui.views.odrlutview;

/**
 * This class is an instance object used to define one record of a response
 * in a LUT / ODR file.
 */
public class Record {

    private int id;

    private String data;

    private boolean checked = false;

    private Response parent;

    /**
     * @return the position of the record in its response.
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the position of the record in its response.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the data sent for this record.
     */
    public String getData() {
        return data;
    }

    /**
     * @param data the data sent for this record.
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * @return true if the record has been sent (or is not to be sent).
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * @param checked true if the record is not to be sent.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * @return the response this record belongs to.
     */
    public Response getParent() {
        return parent;
    }

    /**
     * @param parent the response this record belongs to.
     */
    public void setParent(Response parent) {
        this.parent = parent;
    }
}
