/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.marshal;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** Writes a UTF-8 XML document one tag, attribute and text at a time, escaping as it goes. */
public class XMLWriter {
    private final Writer out;
    /** True while a start tag is open for attributes. */
    private boolean inStartTag;

    public XMLWriter(OutputStream os) throws IOException {
        out = new OutputStreamWriter(os, "UTF-8");
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    public void start(String name) throws IOException {
        closeStartTag();
        out.write("\n<" + name);
        inStartTag = true;
    }

    public void attribute(String name, String value) throws IOException {
        out.write(" " + name + "=\"" + escape(value, true) + "\"");
    }

    public void chars(String text) throws IOException {
        closeStartTag();
        out.write(escape(text, false));
    }

    public void end(String name) throws IOException {
        closeStartTag();
        out.write("</" + name + ">");
    }

    /** An element holding only text. */
    public void leaf(String name, String text) throws IOException {
        start(name);
        chars(text);
        end(name);
    }

    public void flush() throws IOException {
        out.write("\n");
        out.flush();
    }

    private void closeStartTag() throws IOException {
        if (inStartTag)
            out.write(">");
        inStartTag = false;
    }

    /** In an attribute, line breaks and tabs are escaped too, or a reader would turn them into spaces. */
    private static String escape(String s, boolean attribute) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\r': sb.append("&#13;"); break;
            case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
            case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
