/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.bind;

import javax.xml.marshal.XMLScanner;

/** Hands bound objects the scanner they read themselves from, and reads child elements. */
public class Unmarshaller {
    private final Dispatcher dispatcher;
    private final XMLScanner scanner;
    private final Validator validator = new Validator();

    Unmarshaller(Dispatcher dispatcher, XMLScanner scanner) {
        this.dispatcher = dispatcher;
        this.scanner = scanner;
    }

    public XMLScanner scanner() {
        return scanner;
    }

    public Validator validator() {
        return validator;
    }

    /** Reads the element the scanner stands at, as the class the dispatcher maps its name to. */
    public Object unmarshal() throws UnmarshalException {
        return dispatcher.unmarshal(this, dispatcher.elementClass(scanner.startName()));
    }
}
