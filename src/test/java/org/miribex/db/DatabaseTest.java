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
        return query(w, user, password, "Run+Ord", "", "");
    }

    /** The same, against xplot where the Expt Name and the Group Name are the given ones (none if empty). */
    private static String query(WebServer w, String user, String password, String xplot, String expt, String group)
            throws Exception {
        StringBuffer q = new StringBuffer("Query?dbname=" + user + "&passwd=" + password + "&xplot0=" + xplot
            + "&xsel00=Expt+Name&xval00=" + expt + "&xsel01=Group+Name&xval01=" + group + "&xsel02=Group+Name&xval02=");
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
        assertEquals(200, load(w, "alice", "&passwd=s3cret"));
        // One point per run: run 1 has 10 there, run 2 has 11.
        assertEquals("Throughput 0 t1\t\n\n1\t10\t\n\n2\t11\t\n\n", query(w, "alice", "s3cret"));
        // The x axis joins the experiment to its runs: each Throughput value against t1 at time 0 in its run.
        String expt = new File(runs).getName(); // as the loader keeps it, 20 characters at most
        String dump = query(w, "alice", "s3cret", "Value", expt.substring(0, Math.min(20, expt.length())), "Throughput");
        assertTrue(dump, dump.contains("\n\n24\t11\t\n\n") && dump.contains("\n\n20\t10\t\n\n"));

        // The same user again is refused, unless the folder is to be added, with the user's password.
        assertEquals(500, load(w, "alice", "&passwd=s3cret"));
        assertEquals(500, load(w, "alice", "&reuse=1&passwd=alice"));
        assertEquals(200, load(w, "alice", "&reuse=1&passwd=s3cret"));
        assertEquals("Throughput 0 t1\t\n\n1\t10\t\n\n1\t10\t\n\n2\t11\t\n\n2\t11\t\n\n", query(w, "alice", "s3cret"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        WebServer w = new WebServer();
        assertEquals(200, load(w, "bob", "&passwd=bobs"));
        // Not even the user's own name, as it was before the loader took a password.
        assertEquals(null, query(w, "bob", "bob"));
        assertEquals(500, w.status);
        assertEquals(null, query(w, "nobody", "nobody"));
    }
}
