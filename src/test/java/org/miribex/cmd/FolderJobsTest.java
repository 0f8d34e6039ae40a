/*
 * Runs the export, compare and average jobs twice each: once as command-line tools in separate
 * JVMs, and once through the embedded server's servlets. Each run's output files are then checked.
 * Servlet jobs finish in background threads, so their results are polled until a closing tag
 * appears or the file parses. Input folders hold copies of the run1 and run2 test files under
 * shared names, and expected values come from those files. The web runs also check that some
 * destinations and session values get status 500.
 */
package org.miribex.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.miribex.Data;
import org.miribex.WebServer;
import org.miribex.xml.Cell;
import org.miribex.xml.MyStatDoc;
import org.miribex.xml.StatGroup;
import org.miribex.xml.Xml2Html;

/** Export, compare and average of folders, through the README's commands and the start page's servlets. */
public class FolderJobsTest {

    /**
     * URL-encodes paths so that slashes, spaces and '&' survive the query. For example, "R&D"
     * becomes "R%26D".
     */
    private static String enc(Object s) throws Exception {
        return URLEncoder.encode(s.toString(), "UTF-8");
    }

    /** The servlets' work goes on in threads: waits until the file holds the text. */
    private static String await(File f, String text) throws Exception {
        // Checks every 100 ms, up to 300 times (about 30 seconds), then fails. The sleep sits in
        // the update part, so it runs only after a failed check.
        for (int i = 0; i < 300; i++, Thread.sleep(100))
            if (f.exists() && Data.read(f).contains(text))
                return Data.read(f);
        throw new AssertionError(f + " never held " + text);
    }

    private static void assertExported(File dst) throws Exception {
        String index = await(new File(dst, "index.html"), "</html>");
        assertTrue(index.contains("HTML View") && index.contains("<a href=\"run1.html\">run1.html</a>"));
        String html = await(new File(dst, "run1.html"), "</HTML>");
        // Takes the image path between '<img src="' (10 characters, skipped) and the end of
        // ".png". For example, '<img src="a/b.png"' gives "a/b.png".
        String png = html.substring(html.indexOf("<img src=\"") + 10, html.indexOf(".png\"") + 4);
        assertTrue(new File(dst, png).length() > 1000);
    }

    @Test
    public void exportWritesAnIndexAndAPagePerFile() throws Exception {
        File src = Data.folder("run1.xml", "run1.xml");
        File dst = new File(Data.folder(), "out");
        Data.java("org.miribex.cmd.ExportFromXML", src.getPath(), dst.getPath());
        assertExported(dst);

        WebServer w = new WebServer();
        // The '&' in the folder name checks that the status page escapes it as &amp; and never
        // shows it raw.
        dst = new File(Data.folder(), "R&D");
        String query = "ExportFromXML?src=" + enc(src) + "&dst=" + enc(dst) + "&session=";
        String status = w.get(query + "t1");
        assertTrue(status.contains("Exported Data") && status.contains("run1.html"));
        assertTrue(status.contains("/R&amp;D</b>") && !status.contains("R&D"));
        assertExported(dst);

        // The folders stay inside miribex.datadir, here the temporary folder, target/.
        File outside = new File("exported");
        w.get("ExportFromXML?src=" + enc(src) + "&dst=" + enc(outside.getAbsolutePath()) + "&session=t1");
        // The web request must fail with 500, and no folder may be created.
        assertEquals(500, w.status);
        assertTrue(!outside.exists());
    }

    private static void assertCompared(File dst) throws Exception {
        String index = await(new File(dst, "index.html"), "</html>");
        assertTrue(index.contains("Compare") && index.contains("<a href=\"bench.html\">"));
        String html = await(new File(dst, "bench.html"), "</HTML>");
        assertTrue(html.contains("1 vs 2") && html.contains("<font color=\"red\">20.00%</font>"));
    }

    @Test
    public void compareWritesAnIndexAndAPagePerPair() throws Exception {
        File src1 = Data.folder("run1.xml", "bench.xml");
        File src2 = Data.folder("run2.xml", "bench.xml");
        File dst = new File(Data.folder(), "out");
        Data.java("org.miribex.cmd.CompareXML", src1.getPath(), src2.getPath(), dst.getPath());
        assertCompared(dst);

        dst = new File(Data.folder(), "web");
        String status = new WebServer().get("CompareXML?src1=" + enc(src1) + "&src2=" + enc(src2)
            + "&dst=" + enc(dst) + "&session=t2");
        assertTrue(status.contains("Comparison Result"));
        assertCompared(dst);
    }

    private static MyStatDoc awaitAverage(File f) throws Exception {
        for (int i = 0; i < 300; i++, Thread.sleep(100))
            try {
                // A file that is still being written fails to parse, so each exception just means
                // trying again.
                return new Xml2Html().unmarshal(f.getPath());
            } catch (Exception notYet) {
            }
        throw new AssertionError(f + " never written");
    }

    private static void assertAveraged(MyStatDoc avg, String runId) {
        assertEquals(runId, avg.getRunId());
        List cells = ((StatGroup) avg.getStatGroup().get(0)).getCellList().getCell();
        // Throughput at time 0: t1 is 10 and 11, t2 is 20 and 24.
        assertEquals("10.5", ((Cell) cells.get(0)).getContent());
        // 22 is the mean of 20 and 24, and 10.5 is the mean of 10 and 11. A whole mean is written
        // without a decimal part.
        assertEquals("22", ((Cell) cells.get(1)).getContent());
    }

    @Test
    public void averageWritesTheMeanOfEachFile() throws Exception {
        File src1 = Data.folder("run1.xml", "bench.xml");
        File src2 = Data.folder("run2.xml", "bench.xml");
        File dst = new File(Data.folder(), "out");
        // The command-line run names the result's run "avg". The web run gives no name, so its run
        // id is expected to be "".
        Data.java("org.miribex.cmd.AverageXML", src1.getPath(), src2.getPath(), dst.getPath(), "avg");
        assertAveraged(new Xml2Html().unmarshal(dst + "/bench.xml.gz"), "avg");

        WebServer w = new WebServer();
        dst = new File(Data.folder(), "web");
        // Both source folders go in one parameter, separated by a space.
        String query = "AverageXML?src=" + enc(src1 + " " + src2) + "&dst=" + enc(dst) + "&session=";
        String status = w.get(query + "t3");
        // Each source folder, and the averaged file in dst.
        assertTrue(status.contains("Source Directory 1: <b>" + src2 + "</b>"));
        assertTrue(status.contains("<a href=\"file://" + dst + "/bench.xml.gz\">bench.xml.gz</a>"));
        assertAveraged(awaitAverage(new File(dst, "bench.xml.gz")), "");

        // A session value containing "../" is refused with 500.
        w.get(query + enc("../etc/x"));
        assertEquals(500, w.status);
        // A source folder outside the data folder is also refused with 500.
        w.get("AverageXML?src=" + enc(new File("src").getAbsolutePath()) + "&dst=" + enc(dst) + "&session=t3");
        assertEquals(500, w.status);
    }
}
