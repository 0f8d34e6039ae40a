/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package com.sun.xml.sp;

import javax.xml.bind.UnmarshalException;

/** The document is not well-formed XML. */
public class ParseException extends UnmarshalException {
    public ParseException(String message) {
        super(message);
    }
}
