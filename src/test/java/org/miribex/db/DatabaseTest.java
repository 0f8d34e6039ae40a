package org.miribex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;
import org.miribex.Data;
import org.miribex.WebServer;

/** A folder loaded through /DBLoader and queried through /Query, as the start page and query form do. */
public class DatabaseTest {

    /** A folder of two runs' files (RunId 1 and 2). */
    private static final String runs = folder();

    private static String folder() {
        try {
            return Data.folder("run1.xml", "run1.xml", "run2.xml", "run2.xml.gz").getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int load(WebServer w, String user, String more) throws Exception {
        w.get("DBLoader?xmldir=" + URLEncoder.encode(runs, "UTF-8") + "&dbuser=" + user + more);
        return w.status;
    }

    /** The query form: Value against Run Ord for the Throughput cell at row key Time=0, column key t1. */
    private static String query(WebServer w, String user, String password) throws Exception {
        StringBuffer q = new StringBuffer("Query?dbname=" + user + "&passwd=" + password + "&xplot0=Run+Ord");
        for (int j = 0; j < 3; j++)
            q.append("&xsel0" + j + "=Group+Name&xval0" + j + "=");
        String[] sel = { "Group+Name", "Row+Key", "Col+Key" };
        String[] val = { "Throughput", "0", "t1" };
        for (int i = 0; i < 5; i++) {
            q.append("&yplot" + i + "=Value");
            for (int j = 0; j < 3; j++)
                q.append("&ysel" + i + j + "=" + sel[j] + "&yval" + i + j + "=" + (i == 0 ? val[j] : ""));
        }
        String page = w.get(q.toString());
        if (w.status != 200)
            return null;
        String id = page.substring(page.indexOf("action=dump&amp;id=") + 19);
        return w.get("xc?action=dump&id=" + id.substring(0, id.indexOf('"')));
    }

    @Test
    public void aLoadedFolderIsQueried() throws Exception {
        WebServer w = new WebServer();
        String form = w.get("query.jsp");
        assertTrue(form.contains("action=\"/Query\"") && form.contains("name=\"xsel02\"") && form.contains("name=\"yval42\""));
        assertEquals(200, load(w, "alice", ""));
        // One point per run: run 1 has 10 there, run 2 has 11.
        assertEquals("Throughput 0 t1\t\n\n1\t10\t\n\n2\t11\t\n\n", query(w, "alice", "alice"));

        // The same user again is refused, unless the folder is to be added.
        assertEquals(500, load(w, "alice", ""));
        assertEquals(200, load(w, "alice", "&reuse=1"));
        assertEquals("Throughput 0 t1\t\n\n1\t10\t\n\n1\t10\t\n\n2\t11\t\n\n2\t11\t\n\n", query(w, "alice", "alice"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        WebServer w = new WebServer();
        assertEquals(200, load(w, "bob", ""));
        assertEquals(null, query(w, "bob", "guess"));
        assertEquals(500, w.status);
        assertEquals(null, query(w, "nobody", "nobody"));
    }
}
