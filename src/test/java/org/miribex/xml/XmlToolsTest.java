/*
 * Runs the XML tools as a command-line user would and checks both the files they write and the
 * documents that Xml2Html.unmarshal reads back. Some tools are run through Data.java, and the text
 * it returns is saved as the XML file to read. Others run through Xml2Html.main with an input and
 * an output path. Every test writes into a fresh temporary folder, so no outputs are shared, while
 * the input documents come from Data.path.
 */
package org.miribex.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.miribex.Data;

import com.sun.xml.sp.ParseException;

/** Xml2Html and the jvmstat converters, run as their users run them. */
public class XmlToolsTest {

    private static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        // FileWriter writes the text in the platform's default encoding.
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test
    public void jvmstatOutputBecomesAStatDocThatXml2HtmlReads() throws Exception {
        File dir = Files.createTempDirectory("jvmstat").toFile();
        // jvmstat text is laid out as a header line, a blank line, the counter names, then one row
        // per sample with the timestamp first.
        File stat = write(dir, "jvmstat.txt", "jvmstat 1.0\n\nTimestamp gc.count gc.time\n0 1 10\n1 2 25\n");
        // The group GC lists its counters, separated by spaces, in the order its cells are
        // expected.
        File groups = write(dir, "groups.properties", "GC=gc.count gc.time\n");
        // The arguments are the stat file, the run id 7 checked below, the groups file and 5.
        File statXml = write(dir, "stat.xml", Data.java("org.miribex.txt.JVMStat2Xml",
            stat.getPath(), "7", groups.getPath(), "5"));
        // The snapshot holds counters for several summary groups plus one other property whose
        // value contains < and &.
        File snap = write(dir, "snap.properties", "java.vm.version=17\nhotspot.ci.AdapterThread.compiles=1\n"
            + "hotspot.ci.AdapterThread.time=2\nhotspot.ci.total.compiles=3\nhotspot.ci.total.time=4\n"
            + "hotspot.ci.total.bailout=5\nhotspot.ci.total.invalid=6\nhotspot.gc.collector.0.invocations=7\n"
            + "hotspot.gc.collector.0.time=8\nhotspot.gc.collector.1.invocations=9\nhotspot.gc.collector.1.time=10\n"
            + "hotspot.rt.cl.classes.loaded=11\nhotspot.rt.cl.classes.unloaded=12\nother=x<y & z\n");
        File snapXml = write(dir, "snap.xml", Data.java("org.miribex.txt.JVMSnap2Xml", snap.getPath(), "8"));

        MyStatDoc doc = new Xml2Html().unmarshal(statXml.getPath());
        assertEquals("7", doc.getRunId());
        MyStatGroup gc = (MyStatGroup) doc.getStatGroup().get(0);
        assertEquals("gnuplot-png", gc.getDisplay());
        // Row by row: time 0 (gc.count, gc.time), then time 5.
        assertEquals("[1, 10, 2, 25]", contents(gc.getCellList()));

        doc = new Xml2Html().unmarshal(snapXml.getPath());
        // The snapshot becomes four groups. Group 2 holds the class-loading counters, and group 3
        // holds the other property.
        assertEquals(4, doc.getStatGroup().size());
        // A counter that the snapshot lacks is an empty cell; text is escaped.
        assertEquals("[11, 12, ]", contents(((StatGroup) doc.getStatGroup().get(2)).getCellList()));
        assertEquals("[x<y & z]", contents(((StatGroup) doc.getStatGroup().get(3)).getCellList()));

        // main takes the input document and the output HTML path.
        Xml2Html.main(new String[] { snapXml.getPath(), dir + "/snap.html" });
        assertTrue(Data.read(new File(dir, "snap.html")).contains("Garbage Collection Summary"));
    }

    private static String contents(CellList cells) {
        // Builds text like List.toString, as [a, b]. An empty cell then shows as nothing after its
        // separator, as in [11, 12, ].
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cells.getCell().size(); i++)
            sb.append(i == 0 ? "" : ", ").append(((Cell) cells.getCell().get(i)).getContent());
        return "[" + sb + "]";
    }

    @Test
    public void oneDocumentGivesTablesChartsAndPlotFiles() throws Exception {
        File dir = Files.createTempDirectory("html").toFile();
        Xml2Html.main(new String[] { Data.path("run1.xml"), dir + "/run1.html" });
        String html = Data.read(new File(dir, "run1.html"));

        // The table group: its row labels and cells.
        assertTrue(html.contains("ops") && html.contains("<TD>fast </TD>"));
        // The chart group: a PNG written beside the page, and its customize link.
        String png = html.substring(html.indexOf("<img src=\"") + 10, html.indexOf(".png\"") + 4);
        // More than 1000 bytes shows that a real image was written, not an empty file.
        assertTrue(png, new File(dir, png).length() > 1000);
        assertTrue(html.contains("customize</a>"));
        // The ptplot group: the plot file its applet loads.
        String plot = html.substring(html.indexOf("dataurl\" value=\"") + 16, html.indexOf(".xml\">") + 4);
        assertTrue(Data.read(new File(plot)).contains("<dataset name=\"p50\">"));
    }

    @Test
    public void aBareOutputNameGetsItsChartsBesideIt() throws Exception {
        File dir = Files.createTempDirectory("bare").toFile();
        Data.java(dir, "org.miribex.xml.Xml2Html", Data.path("run1.xml"), "out.html");
        assertTrue(new File(dir, "out.html").length() > 0);
        // Given only a bare name, the chart images land beside the page, named after it with
        // _plot_0 for the first.
        assertTrue(new File(dir, "out_plot_0.png").length() > 1000);
    }

    @Test
    public void twoRunsAreCompared() throws Exception {
        File dir = Files.createTempDirectory("compare").toFile();
        // Two input documents and an output make a comparison. javaErr returns what the run wrote
        // to standard error.
        String err = Data.javaErr("org.miribex.xml.Xml2Html", Data.path("run1.xml"), Data.path("run2.xml"), dir + "/cmp.html");

        // The comparison's XML goes to a new file of the temporary folder, named on standard error.
        err = err.substring(err.indexOf("Marshalling to ") + 15);
        String xml = err.substring(0, err.indexOf(" ..."));
        assertTrue(xml, new File(xml).getName().matches("compare\\d+\\.xml"));
        MyStatDoc cmp = new Xml2Html().unmarshal(xml);
        assertEquals("1 vs 2", cmp.getRunId());
        // A numeric table compares run 1, run 2 and their difference: 100 to 120 is 20%, in red.
        assertEquals("[100, 120, 20.00%, fast, slow, -]", contents(((StatGroup) cmp.getStatGroup().get(1)).getCellList()));
        String html = Data.read(new File(dir, "cmp.html"));
        assertTrue(html.contains("<font color=\"red\">20.00%</font>"));
        assertTrue(html.contains("<font color=\"brown\">100</font>"));
    }

    @Test
    public void aDocumentIsWrittenAsItReadsBack() throws Exception {
        MyStatDoc doc = new Xml2Html().unmarshal(Data.path("run1.xml"));
        // Validating first means marshal skips its own check, and any structure error surfaces
        // here instead of being wrapped in an IOException.
        doc.validate();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.marshal(out);
        // Reading through the dispatcher picks the class from the root element's name.
        Object again = new Xml2Html().dispatcher.unmarshal(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(doc, again);
    }

    @Test
    public void malformedAndMissingFilesEndInTheirOwnErrors() throws Exception {
        try {
            new Xml2Html().unmarshal(Data.path("malformed.xml"));
            fail();
        } catch (ParseException expected) {
        }
        try {
            new Xml2Html().unmarshal(Data.path("nosuch.xml"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
