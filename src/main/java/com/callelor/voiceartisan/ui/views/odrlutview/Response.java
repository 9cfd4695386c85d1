package com.callelor.voiceartisan.ui.views.odrlutview;

import com.callelor.voiceartisan.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

/**
 * This class is an instance object used to define a response in a LUT / ODR
 * file.
 * 
 * 
 */
public class Response {

    /**
     * Page size for the tree: at most this many records are shown under a response at once.
     */
    private static final int MAX_CHILDREN = 50;

    private String name;

    private boolean checked = false;

    private String endOfRecord;

    private String file = null;

    private String expression;

    private Pattern patternExpr;

    private List<Record> records;

    /**
     * Index of the first record on the current page.
     */
    private int displayed = 0;

    /**
     * @return the checked
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * @param checked the checked to set
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Cascades to every record, so records must be non-null.
        for (Record rec : records) {
            rec.setChecked(checked);
        }
    }

    /**
     * make the set checked to be based on it's childrens checked status.
     */
    public void setCheckBasedOnChildren() {
        // An empty record list leaves the response checked.
        boolean tempChecked = true;
        for (Record rec : getRecords()) {
            if (!rec.isChecked()) {
                tempChecked = false;
            }
        }
        this.checked = tempChecked;
    }

    /**
     * This is the constructor used to build a response object.
     * 
     * @param name of the response.
     * @param endOfRecord the end of record symbol.
     * @param records the records in the response.
     * @param file the file that is used for the response if that is available.
     * @param expression the regular expression used to match requests to the
     *            responses in match mode.
     */
    public Response(String name, String endOfRecord, List<Record> records, String file, String expression) {
        this.name = name;
        // Escapes are only expanded here. setEndOfRecord stores its value as given.
        this.endOfRecord = replaceEscape(endOfRecord);
        this.records = records;
        this.file = file;
        // Must follow the name assignment, because an empty expression builds its pattern from the
        // name. The name is compiled as a regex, metacharacters included.
        this.setExpression(expression);
        
        // Gives each record its parent for the tree's getParent.
        for (Record rec : records) {
            rec.setParent(this);
        }
    }

    /**
     * This returns the name value of the Response object.
     * 
     * @return the name value of the Response.
     */
    public String getName() {
        return name;
    }

    /**
     * This sets the name value of the Response object.
     * 
     * @param name that is to be set for this Response object.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * This returns the endOfRecord value of the Response object.
     * 
     * @return the endOfRecord value of the Response.
     */
    public String getEndOfRecord() {
        return endOfRecord;
    }

    /**
     * This sets the endOfRecord value of the Response object.
     * 
     * @param endOfRecord that is to be set for this Response object.
     */
    public void setEndOfRecord(String endOfRecord) {
        this.endOfRecord = endOfRecord;
    }

    /**
     * This returns the records value of the Response object.
     * 
     * @return the records value of the Response.
     */
    public List<Record> getRecords() {
        return records;
    }

    /**
     * This sets the records value of the Response object.
     * 
     * @param records that is to be set for this Response object.
     */
    public void setRecords(List<Record> records) {
        this.records = records;
    }

    /**
     * Change the records that are displayed in a Response.
     * 
     * @param recNextPrev record object that indicates the direction to change
     *            the display.
     */
    public void changeDisplayed(RecordNextPrevious recNextPrev) {

        // Example with 120 records: forward goes 0 to 50 to 100. One more step gives 150, which is
        // over 119, so it is set to 120 - 50 = 70. Backward from 0 clamps to 0.
        if (recNextPrev.isMoreRecords()) {
            displayed += MAX_CHILDREN;
        } else {
            displayed -= MAX_CHILDREN;
        }

        if (displayed < 0) {
            displayed = 0;
        } else if (displayed > (records.size() - 1)) {
            displayed = records.size() - MAX_CHILDREN;
        }

    }

    /**
     * @return the objects to be displayed.
     */
    public Object[] getDisplayRecords() {
        List<Object> temp;

        // Example with 120 records. At 50: records 50 to 99 plus both paging nodes. At 100:
        // records 100 to 119 plus only the backward node. With 30 records at 0: all 30 and no
        // nodes.
        if (records.size() > (displayed + MAX_CHILDREN)) {
            temp = new ArrayList<Object>(records.subList(displayed, displayed + MAX_CHILDREN));
        } else if (displayed > 0) {
            if (records.size() > (displayed + MAX_CHILDREN)) {
                temp = new ArrayList<Object>(records.subList(displayed, records.size() - 1));
            } else {
                temp = new ArrayList<Object>(records.subList(displayed, records.size()));
            }
        } else {
            temp = new ArrayList<Object>(records);
        }

        if (records.size() > (displayed + MAX_CHILDREN)) {
            temp.add(new RecordNextPrevious(this, true));
        }

        if (displayed > 0) {
            temp.add(0, new RecordNextPrevious(this, false));
        }
        return temp.toArray();
    }

    /**
     * @return the file
     */
    public String getFile() {
        return file;
    }

    /**
     * @param file the file to set
     */
    public void setFile(String file) {
        this.file = file;
    }

    /**
     * @return the expression
     */
    public String getExpression() {
        return expression;
    }

    /**
     * @param expression the expression to set; when empty, the name is used
     *            as the pattern prefix.
     */
    public void setExpression(String expression) {
        this.expression = expression;
        if (expression != null && !expression.isEmpty()) {
            patternExpr = Pattern.compile(expression);
        } else {
            // With find(), the trailing ".*" adds nothing: this matches wherever the name occurs
            // in the request.
            patternExpr = Pattern.compile(getName() + ".*");
        }
    }

    /**
     * This builds the Response object into a string that can be sent back to
     * the device that took the request.
     * 
     * @param markChecked - true if the response needs to be marked as checked.
     * @param project the project being acted on.
     * @return the text string of the response object.
     */
    public String buildResponse(boolean markChecked, IProject project) {
        StringBuffer returnValue = new StringBuffer();
        // A response file takes precedence over the inline records.
        if (getFile() != null) {
            returnValue.append(getResponseFromFile(project));
        } else {
            if (getRecords() != null) {
                for (Record rec : getRecords()) {
                    // Checked records are skipped. Each sent record is followed by the end of
                    // record, and one more ends the response. Example: "A", "B" with "\n" gives
                    // "A\nB\n\n".
                    if (!rec.isChecked()) {
                        returnValue.append(rec.getData());
                        returnValue.append(getEndOfRecord());
                    }
                }
            }
        }
        returnValue.append(getEndOfRecord());
        if (markChecked) {
            // Also checks every record through the cascade in setChecked.
            setChecked(true);
        }
        return returnValue.toString();
    }

    /**
     * This will get a response from file.
     * 
     * @param project the location of the project.
     * @return the contents of the file in a string.
     */
    private String getResponseFromFile(IProject project) {
        String record = ""; //$NON-NLS-1$

        try {
            // The file name is resolved relative to the project location.
            String path = project.getLocation().toFile().getCanonicalPath();
            String completepath = path + "/" + getFile(); //$NON-NLS-1$
            File responseFile = new File(completepath);
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(responseFile), "UTF-8")); //$NON-NLS-1$
            String str;

            while ((str = in.readLine()) != null) {
                // A blank line becomes one space, so every line still sends some text before its
                // end of record.
                if (str.equals("")) {
                    str += " ";
                }
                record += str + getEndOfRecord();

            }
            in.close();
            return record;
        } catch (FileNotFoundException e) {
            // A missing file sends the not-found message itself as the response text.
            record = MessageFormat.format(Messages.VoiceLUTODRView_fileNotFound, getFile());
        } catch (IOException e) {
            // Other read errors return the lines read so far.
            e.printStackTrace();
        }

        return record;
    }

    /**
     * This will substitute any endOfRecord that has been escaped to a symbol.
     * 
     * @param eor - the endOfRecord to process.
     * @return the endOfRecord or the substituted record.
     */
    private String replaceEscape(String eor) {
        if (eor != null) {
            // Only these three exact escapes are expanded. Anything else is kept literally.
            if (eor.equals("\\n")) { //$NON-NLS-1$
                eor = "\n"; //$NON-NLS-1$
            } else if (eor.equals("\\r")) { //$NON-NLS-1$
                eor = "\r"; //$NON-NLS-1$
            } else if (eor.equals("\\r\\n")) { //$NON-NLS-1$
                eor = "\r\n"; //$NON-NLS-1$
            }
        }
        return eor;
    }

    /**
     * This will determine if the request matches the response.
     * 
     * @param request the request that was sent.
     * @return true if this response was matched to the request sent.
     */
    public boolean matchesRequest(String request) {
        // find() matches anywhere in the request unless the expression is anchored.
        return patternExpr.matcher(request).find();
    }
}
