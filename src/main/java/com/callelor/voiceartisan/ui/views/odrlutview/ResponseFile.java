package com.callelor.voiceartisan.ui.views.odrlutview;

import java.util.List;

/**
 * This class is the response file structure.
 * 
 * 
 */
public class ResponseFile {

    private List<Response> responses = null;

    private boolean matchMode = false;

    /**
     * @return the matchMode
     */
    public boolean isMatchMode() {
        return matchMode;
    }

    /**
     * @param matchMode the matchMode to set
     */
    public void setMatchMode(boolean matchMode) {
        this.matchMode = matchMode;
    }

    /**
     * @return the responses
     */
    public List<Response> getResponses() {
        return responses;
    }

    /**
     * @param responses the responses to set
     */
    public void setResponses(List<Response> responses) {
        this.responses = responses;
    }

    /**
     * will set all checked or unchecked.
     * 
     * @param checked value to set for all responses.
     */
    public void setAllCheckedUnchecked(boolean checked) {
        if (getResponses() != null) {
            for (Response res : getResponses()) {
                res.setChecked(checked);
            }
        }
    }

    /**
     * 
     * @param request the request being sought in the list of responses.
     * @return the response that matches this name, or null if all have been
     *         responded to.
     * 
     */
    public Response getLUTResponse(String request) {
        // Unlike setAllCheckedUnchecked, this requires a non-null response list. Outside match
        // mode the request is ignored and responses go out in list order.
        for (Response res : getResponses()) {
            if (!res.isChecked()) {
                if (!isMatchMode()) {
                    return res;
                } else {
                    if (res.matchesRequest(request)) {
                        return res;
                    }
                }
            }
        }

        // Reached when every response is checked or, in match mode, none of the unchecked ones
        // match.
        return null;

    }

    /**
     * @return true if all the responses have been responded to in a session.
     */
    public boolean allChecked() {
        // An empty list counts as all checked.
        for (Response res : getResponses()) {
            if (!res.isChecked()) {
                return false;
            }
        }
        return true;
    }
}
