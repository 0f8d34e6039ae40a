/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.bind;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.marshal.XMLScanner;

/**
 * Maps element names to bound classes, and bound classes to the subclasses that are made in
 * their place when a document is read.
 */
public class Dispatcher {
    private Map elementNames = new HashMap();
    private final Map userClasses = new HashMap();

    public void register(String elementName, Class boundClass) {
        elementNames.put(elementName, boundClass);
    }

    /** Objects of boundClass are read as userClass, a subclass of it. */
    public void register(Class boundClass, Class userClass) {
        userClasses.put(boundClass, userClass);
    }

    /** No element name can be registered after this. */
    public void freezeElementNameMap() {
        elementNames = Collections.unmodifiableMap(elementNames);
    }

    /** Reads a whole document, whose root element may be any registered one. */
    public Object unmarshal(InputStream in) throws UnmarshalException {
        XMLScanner xs = XMLScanner.open(in);
        return unmarshal(xs, elementClass(xs.startName()));
    }

    /** Reads the element the scanner stands at as an object of the given bound class. */
    public Object unmarshal(XMLScanner xs, Class boundClass) throws UnmarshalException {
        return unmarshal(new Unmarshaller(this, xs), boundClass);
    }

    Object unmarshal(Unmarshaller u, Class boundClass) throws UnmarshalException {
        Class c = (Class) userClasses.get(boundClass);
        MarshallableObject ob;
        try {
            ob = (MarshallableObject) (c != null ? c : boundClass).newInstance();
        } catch (Exception x) {
            throw new UnmarshalException("cannot make " + boundClass.getName() + ": " + x);
        }
        ob.unmarshal(u);
        return ob;
    }

    Class elementClass(String elementName) throws UnmarshalException {
        Class c = (Class) elementNames.get(elementName);
        if (c == null)
            throw new UnmarshalException("unknown element <" + elementName + ">");
        return c;
    }
}
