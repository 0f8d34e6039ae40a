/*
 * Singleton catalogue that maps error numbers to short and long messages. Both tables are keyed by
 * the decimal string of the errno, and the int overloads convert the number and then delegate. An
 * errno with no entry gets a generated "Error: <n> was not found" text instead of null. The
 * controller stores these codes in a GenericBean, for example LRUC_NULL and UNKNOWN_ERROR.
 */
package org.miribex.view.utility;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Convenience n-stop shop for Errno's
 */
public class ErrorHelper implements Serializable {
    /**
     * The codes run from 1 to 8 and are stored as the strings "1" to "8" in both tables.
     */
    public final static int XML_PARSE_ERROR = 1;
    public final static int XML_FILE_NOT_FOUND = 2;
    public final static int UNKNOWN_ERROR = 3;
    public final static int UNKNOWN_HOST = 4;
    public final static int CHART_DATA_NULL = 5;
    public final static int CHART_BEAN_NULL = 6;
    public final static int LRUC_NULL = 7;
    public final static int INVALID_ACTION = 8;

    private Hashtable longDesc;
    private Hashtable shortDesc;
    /**
     * Created lazily by getInstance.
     */
    private static ErrorHelper ref;

    /**
     * Synchronization makes sure concurrent first calls create only one instance.
     */
    public static synchronized ErrorHelper getInstance() {
        if (ref == null) {
            ref = new ErrorHelper();
        }
        return (ref);
    }

    public Object clone() throws CloneNotSupportedException {
        // Refusing to clone keeps a single shared instance.
        throw new CloneNotSupportedException();
    }

    /**
     * Each code gets exactly one short and one long text; CHART_BEAN_NULL and LRUC_NULL share the
     * same long text.
     */
    private ErrorHelper() {
        // Map short description with errno
        longDesc = new Hashtable();
        shortDesc = new Hashtable();
        shortDesc.put(String.valueOf(XML_PARSE_ERROR), "Xml parse error");
        shortDesc.put(String.valueOf(XML_FILE_NOT_FOUND), "Xml file not found");
        shortDesc.put(String.valueOf(UNKNOWN_HOST), "Host not found");
        shortDesc.put(String.valueOf(UNKNOWN_ERROR), "Error");
        shortDesc.put(String.valueOf(CHART_DATA_NULL), "Chart Data is null");
        shortDesc.put(String.valueOf(CHART_BEAN_NULL), "Chart Bean is null");
        shortDesc.put(String.valueOf(LRUC_NULL), "Chart Data Cache is null");
        shortDesc.put(String.valueOf(INVALID_ACTION), "Invalid Action");

        // Map long description with errno
        longDesc.put(String.valueOf(XML_PARSE_ERROR),
            "There was an error parsing this xml file");
        longDesc.put(String.valueOf(XML_FILE_NOT_FOUND),
            "The specified Xml file was not found. Please check the path");
        longDesc.put(String.valueOf(UNKNOWN_HOST),
            "The host in the file's address was not found. Please check the address");
        longDesc.put(String.valueOf(UNKNOWN_ERROR),
            "There was an error. Look at the exception, and Please report this");
        longDesc.put(String.valueOf(CHART_DATA_NULL),
            "Chart Data is null. This normally happens if there are no displayable statgroups in the file.");
        longDesc.put(String.valueOf(CHART_BEAN_NULL),
            "There was an error retrieving information from the session cache. This normally happens if session has exprired. Please try reloading the previous page.");
        longDesc.put(String.valueOf(LRUC_NULL),
            "There was an error retrieving information from the session cache. This normally happens if session has exprired. Please try reloading the previous page.");
        longDesc.put(String.valueOf(INVALID_ACTION),
            "The action specified is not available. Dont rewrite the url :-)");
    }

    /**
     * For example, "7" gives "Chart Data Cache is null" and "9" gives "Error: 9 was not found". A
     * null errno throws NullPointerException, because Hashtable does not accept null keys.
     */
    public String getShortDescForError(String errno) {
        String ret = (String) shortDesc.get(errno);
        if (ret == null || ret.length() == 0) {
            ret = "Error: " + errno + " was not found";
        }
        return ret;
    }

    /**
     * For example, 3 becomes "3" and returns "Error".
     */
    public String getShortDescForError(int errno) {
        return getShortDescForError(String.valueOf(errno));
    }

    /**
     * Works the same way as the short lookup but reads the longDesc table, so an unknown code gets
     * the same "was not found" text.
     */
    public String getLongDescForError(String errno) {
        String ret = (String) longDesc.get(errno);
        if (ret == null || ret.length() == 0) {
            ret = "Error: " + errno + " was not found";
        }
        return ret;
    }

    public String getLongDescForError(int errno) {
        return getLongDescForError(String.valueOf(errno));
    }
}
