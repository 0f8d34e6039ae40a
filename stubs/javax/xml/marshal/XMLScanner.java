/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.marshal;

import java.io.InputStream;

import javax.xml.bind.UnmarshalException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.sun.xml.sp.ParseException;

/**
 * Reads a document one token at a time: start tags, their attributes, text and end tags. White
 * space between elements, comments and processing instructions are skipped; text inside an
 * element is given as written. A document that is not well-formed throws ParseException.
 */
public class XMLScanner {
    private final XMLStreamReader reader;
    /** The next attribute of the start tag just taken, or -1 when not inside a start tag. */
    private int attribute = -1;

    private XMLScanner(XMLStreamReader reader) {
        this.reader = reader;
    }

    public static XMLScanner open(InputStream in) throws UnmarshalException {
        try {
            XMLInputFactory f = XMLInputFactory.newInstance();
            f.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
            return new XMLScanner(f.createXMLStreamReader(in));
        } catch (XMLStreamException x) {
            throw parseError(x);
        }
    }

    public boolean atStart() throws UnmarshalException {
        return skip() == XMLStreamConstants.START_ELEMENT;
    }

    public boolean atStart(String name) throws UnmarshalException {
        return atStart() && reader.getLocalName().equals(name);
    }

    /** The name of the start tag the scanner stands at. */
    public String startName() throws UnmarshalException {
        if (!atStart())
            throw error("a start tag");
        return reader.getLocalName();
    }

    public void takeStart(String name) throws UnmarshalException {
        if (!atStart(name))
            throw error("<" + name + ">");
        attribute = 0;
    }

    public boolean atAttribute() {
        return attribute >= 0 && attribute < reader.getAttributeCount();
    }

    public String takeAttributeName() throws UnmarshalException {
        if (!atAttribute())
            throw error("an attribute");
        return reader.getAttributeLocalName(attribute);
    }

    public String takeAttributeValue() throws UnmarshalException {
        if (!atAttribute())
            throw error("an attribute");
        return reader.getAttributeValue(attribute++);
    }

    /** True when text follows; mode 0 takes the text as written. */
    public boolean atChars(int mode) throws UnmarshalException {
        leaveStartTag();
        int e = reader.getEventType();
        return e == XMLStreamConstants.CHARACTERS || e == XMLStreamConstants.CDATA
            || e == XMLStreamConstants.SPACE;
    }

    public String takeChars(int mode) throws UnmarshalException {
        if (!atChars(mode))
            throw error("text");
        String s = reader.getText();
        next();
        return s;
    }

    public void takeEnd(String name) throws UnmarshalException {
        if (skip() != XMLStreamConstants.END_ELEMENT || !reader.getLocalName().equals(name))
            throw error("</" + name + ">");
        if (hasNext())
            next();
    }

    /** Moves past white space, comments and the like to the next tag or text. */
    private int skip() throws UnmarshalException {
        leaveStartTag();
        for (;;) {
            int e = reader.getEventType();
            boolean blank = (e == XMLStreamConstants.CHARACTERS || e == XMLStreamConstants.SPACE)
                && reader.isWhiteSpace();
            if (!blank && e != XMLStreamConstants.COMMENT && e != XMLStreamConstants.START_DOCUMENT
                && e != XMLStreamConstants.PROCESSING_INSTRUCTION && e != XMLStreamConstants.DTD)
                return e;
            if (!hasNext())
                return e;
            next();
        }
    }

    private void leaveStartTag() throws UnmarshalException {
        if (attribute >= 0) {
            attribute = -1;
            next();
        }
    }

    private boolean hasNext() throws UnmarshalException {
        try {
            return reader.hasNext();
        } catch (XMLStreamException x) {
            throw parseError(x);
        }
    }

    private void next() throws UnmarshalException {
        try {
            reader.next();
        } catch (XMLStreamException x) {
            throw parseError(x);
        }
    }

    private UnmarshalException error(String expected) {
        String found;
        switch (reader.getEventType()) {
        case XMLStreamConstants.START_ELEMENT: found = "<" + reader.getLocalName() + ">"; break;
        case XMLStreamConstants.END_ELEMENT: found = "</" + reader.getLocalName() + ">"; break;
        case XMLStreamConstants.END_DOCUMENT: found = "the end of the document"; break;
        default: found = "text";
        }
        return new UnmarshalException("expected " + expected + " but found " + found
            + " at line " + reader.getLocation().getLineNumber());
    }

    private static ParseException parseError(XMLStreamException x) {
        ParseException p = new ParseException(x.getMessage());
        p.initCause(x);
        return p;
    }
}
