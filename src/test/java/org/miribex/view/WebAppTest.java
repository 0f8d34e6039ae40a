/*
 * Drives the web application end to end through WebServer, fetching pages by path and pulling
 * chart ids and links out of the returned HTML with regular expressions for the next request. The
 * helpers chain together. throughput views run1.xml and yields its chart id. command runs an
 * action on that chart, follows the 302 redirect and returns a comma-separated dump. png fetches
 * an image link and decodes its bytes. Chart ids only come from earlier pages, so each test first
 * fetches a view or sample page on its own WebServer and then asks about the ids it found there.
 */
package org.miribex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.miribex.Data;
import org.miribex.WebServer;

/** The web jobs, through MiribexController and the servlets as web.xml joins them. */
public class WebAppTest {

    /**
     * Returns group 1 of the first match. When nothing matches, the test fails with the regex and
     * the whole page in the message, so a missing link is reported here rather than as a null
     * later on.
     */
    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex + " in " + text, m.find());
        return m.group(1);
    }

    private static String enc(String s) throws Exception {
        // File paths are sent as UTF-8 form data, so characters such as / and spaces are escaped
        // before they go into a query string.
        return URLEncoder.encode(s, "UTF-8");
    }

    private static BufferedImage png(WebServer w, String path) throws Exception {
        // Links scraped from HTML carry &amp; between parameters and one leading slash, while get
        // takes a path relative to the root with plain &. Only the first leading slash is
        // stripped.
        w.get(path.replace("&amp;", "&").replaceFirst("^/", ""));
        // body holds the last response's bytes, so it is read straight after get. ImageIO.read
        // returns null for bytes it cannot decode, and the caller's getWidth or getHeight would
        // then throw.
        return ImageIO.read(new ByteArrayInputStream(w.body));
    }

    /** Views run1.xml and gives the id of its one chart, Throughput. */
    private static String throughput(WebServer w) throws Exception {
        String page = w.get("xc?action=view&file=" + enc(Data.path("run1.xml")));
        // The regex needs the digits, the closing quote and >Throughput to be adjacent, so it
        // picks the link whose text is the chart title.
        return find("action=detail&amp;id=(\\d+)\">Throughput", page);
    }

    @Test
    public void sampleChartPage() throws Exception {
        WebServer w = new WebServer();
        String page = w.get("SampleDataGenerator");
        // The first img tag with border 0 is the chart itself, drawn 400 pixels high.
        assertEquals(400, png(w, find("<img border=\"0\" src=\"([^\"]+)\"", page)).getHeight());
        // Zoom, the click-to-zoom map, size and all 14 chart types.
        assertTrue(page.contains(">In</a>") && page.contains(">In (X)</a>") && page.contains("<area shape"));
        assertTrue(page.contains(">Smaller</a>") && page.contains(">Bigger</a>"));
        assertTrue(page.contains("<b>Line</b>") && page.contains("charttype=13\">LogBar</a>"));
        for (String action : new String[] { "customize", "advanced", "dump", "dumphtml", "split", "merge" })
            assertTrue(action, page.contains("xc?action=" + action));

        // No link may carry a p parameter whose value was printed as null.
        assertTrue(!page.contains("p=null"));
        String in = find("href=\"/([^\"]+)\">In</a>", page);
        String zoomed = w.get(in);
        // Zooming In on the full view narrows it to x 140..560 and y 80..320, a fifth in from each
        // edge of a 700 by 400 picture: 700/5 = 140, 700-140 = 560, 400/5 = 80, 400-80 = 320.
        assertTrue(zoomed.contains("&x1=140&y1=80&x2=560&y2=320"));
        // A view that reaches the right edge but not the left one can still zoom out.
        assertTrue(w.get(in.replace("x2=560", "x2=700")).contains(">Out</a>"));
        String pie = w.get(find("href=\"/([^\"]+)\">Pie</a>", page));
        // On the pie chart, In is plain disabled text rather than a link.
        assertTrue(pie.contains("<b>Pie</b>") && pie.contains("<span class=disabled>In</span>"));
    }

    @Test
    public void fileViewListsItsChartsAsThumbnails() throws Exception {
        WebServer w = new WebServer();
        File dir = Data.folder("run1.xml", "run1.xml", "run2.xml", "run2.xml.gz");
        String page = w.get("xc?action=view&file=" + enc(dir + "/run1.xml"));
        // Splitting on "<img " gives one more piece than there are tags, so this asserts exactly
        // one thumbnail for run1.xml's single chart.
        assertEquals(1, page.split("<img ").length - 1);
        BufferedImage thumb = png(w, find("src=\"/(Xml2Png[^\"]+)\"", page));
        assertEquals(160, thumb.getWidth());

        // detail= the header's hash opens that chart's page.
        page = w.get("xc?action=view&file=" + enc(dir + "/run1.xml") + "&detail=" + "Throughput".hashCode());
        assertTrue(page.contains("action=png"));

        // A gzipped file, and old= mapping a moved folder onto the folder the file is in now.
        assertTrue(w.get("xc?action=view&file=" + enc(dir + "/run2.xml.gz") + "&old=/moved/away").contains(">Throughput</a>"));
        // This path lies in the old folder, which does not exist. It still shows Throughput
        // because the old= mapping from the request above is kept by the server.
        page = w.get("xc?action=view&file=" + enc("/moved/away/run1.xml"));
        assertTrue(page, page.contains(">Throughput</a>"));
    }

    @Test
    public void unknownChartGivesAnErrorImage() throws Exception {
        WebServer w = new WebServer();
        w.get("SampleDataGenerator");
        // An unknown id still answers with a PNG: a wide, short error strip rather than a chart.
        BufferedImage img = png(w, "xc?action=png&id=nosuch");
        assertTrue(img.getWidth() > 100 && img.getHeight() < 40);
    }

    @Test
    public void customizeRedrawsWithTheNewThemeAndRejectsInvalidValues() throws Exception {
        WebServer w = new WebServer();
        String id = throughput(w);
        String chart = w.get("xc?action=detail&id=" + id);
        String form = w.get(find("<a href=\"/(xc\\?action=customize[^\"]+)\"", chart));
        // The form starts from the chart's current theme. Its background ffe4c4 is the same colour
        // the HTML dump writes as rgb(255, 228, 196).
        assertTrue(form.contains("name=\"bgc\" value=\"ffe4c4\""));
        assertTrue(form.contains("name=\"customize\""));

        // customize=1 applies the submitted values. The redrawn page echoes them in its links, and
        // the chart keeps its 400-pixel height.
        String page = w.get("xc?action=detail&id=" + id + "&customize=1&bgc=ff0000&showLegend=No&yTickUnit=5");
        assertTrue(page.contains("bgc=ff0000") && page.contains("showLegend=No"));
        assertEquals(400, png(w, find("<img border=\"0\" src=\"([^\"]+)\"", page)).getHeight());

        // Three bad values are sent at once: a colour name, an alpha of 2 outside 0..1, and a
        // non-numeric axis start. Each one gets its own message.
        page = w.get("xc?action=detail&id=" + id + "&customize=1&bgc=nocolour&foregroundAlpha=2&startXAxis=x");
        assertTrue(page.contains("Background color must be a valid value"));
        assertTrue(page.contains("Foreground alpha should in between 0 and 1"));
        assertTrue(page.contains("Cannot convert to double"));
        // The chart keeps its settings.
        assertTrue(w.get("xc?action=detail&id=" + id).contains("bgc=ff0000"));
    }

    @Test
    public void advancedPageHasAFormPerCommand() throws Exception {
        WebServer w = new WebServer();
        String page = w.get("xc?action=advanced&id=" + throughput(w));
        for (String action : new String[] { "sum", "average", "histogram", "filter", "add", "adda", "bspline", "MovingAverage" })
            assertTrue(action, page.contains("name=\"action\" value=\"" + action + "\""));
    }

    /** Runs a command on the Throughput chart and gives the data dump of the chart it leads to. */
    private static String command(String query) throws Exception {
        // Each call makes a fresh WebServer, so a command never sees charts made by an earlier
        // call.
        WebServer w = new WebServer();
        String id = throughput(w);
        w.get("xc?action=" + query + "&id=" + id);
        // A command answers with a redirect, not a page. The Location header holds the new chart's
        // id, and that chart's dump is then read with commas as separators.
        assertEquals(302, w.status);
        return w.get("xc?action=dump&sep=,&id=" + find("id=(\\d+)", w.location));
    }

    @Test
    public void commandsMakeNewCharts() throws Exception {
        // Throughput: t1 is 10, 12, 14 and t2 is 20, 22, 30 at times 0, 5, 10.
        assertTrue(command("sum").contains("0,30,\n\n5,34,\n\n10,44,"));
        // The average halves each sum: 30/2 = 15, 34/2 = 17, 44/2 = 22.
        assertTrue(command("average").contains("0,15,\n\n5,17,\n\n10,22,"));
        // The first p is the bin count, and the pattern .* selects both series, so one frequency
        // column is made for each.
        assertTrue(command("histogram&p=2&p=.*").startsWith("Frequncy of t1,Frequncy of t2,"));
        // Three bins over 10 to 30 start at 10, 16.67, 23.33 and 30.
        assertTrue(command("histogram&p=3&p=.*").contains("\n\n16.67,0,16.67,2,"));
        // Filtering by t2 keeps only that series.
        assertTrue(command("filter&p=t2").startsWith("t2,\n"));
        // Evaluates x*2 from 0 to 10 in steps of 5. Each dump row lists a time and value pair per
        // series, so the new Y series adds 0,0 at time 0 and 5,10 at time 5.
        assertTrue(command("add&p=x*2&p=0&p=10&p=5").contains("Y=x*2,\n\n0,10,0,20,0,0,\n\n5,12,5,22,5,10,"));
        // A remainder, and a function as the power's exponent.
        assertTrue(command("add&p=x%254&p=0&p=10&p=5").contains("\n\n5,12,5,22,5,1,"));
        // %5E decodes to ^, so at x = 0 the value is 2^sqrt(0) = 2^0 = 1.
        assertTrue(command("add&p=2%5Esqrt(x)&p=0&p=10&p=5").contains("\n\n0,10,0,20,0,1,"));
        // %2B decodes to +. Here a and b are t1 and t2, so at time 0, a+b is 10+20 = 30.
        assertTrue(command("adda&p=a%2Bb").contains("0,10,0,20,0,30,"));
        // At time 5, b%a is 22 mod 12 = 10.
        assertTrue(command("adda&p=b%25a").contains("\n\n5,12,5,22,5,10,"));
        assertTrue(command("bspline").contains("Spline Curve fitted for t1,"));
        // A moving average of window 2 is applied only to the series named by the second p.
        String ma = command("MovingAverage&p=2&p=t2");
        assertTrue(ma.contains("2 Moving Average for t2"));
        assertFalse(ma.contains("Moving Average for t1"));
    }

    @Test
    public void dataDumps() throws Exception {
        WebServer w = new WebServer();
        String id = throughput(w);
        // Without sep the dump uses tabs: the series names, a blank line, then time and value
        // pairs per series.
        assertTrue(w.get("xc?action=dump&id=" + id).startsWith("t1\tt2\t\n\n0\t10\t0\t20\t"));
        String html = w.get("xc?action=dumphtml&id=" + id);
        assertTrue(html.contains(">Time</td><td style=\"background-color: rgb(255, 228, 196);\">t1</td>"));
        // This is the row at time 10: t1 is 14 and t2 is 30, each beside its time.
        assertTrue(html.contains("<td>10</td><td>14</td><td>10</td><td>30</td>"));
    }

    @Test
    public void mergeTakesTwoSteps() throws Exception {
        WebServer w = new WebServer();
        // The bare merge page shows step 1 with no complaint. Asking for step=1 with no files
        // reports that nothing can be merged.
        String page = w.get("xc?action=merge");
        assertTrue(page.contains("step 1") && !page.contains("No charts to merge"));
        page = w.get("xc?action=merge&step=1");
        assertTrue(page.contains("step 1") && page.contains("No charts to merge"));

        String files = "&file=" + enc(Data.path("run1.xml")) + "&file=" + enc(Data.path("run2.xml"));
        page = w.get("xc?action=merge&step=1" + files);
        assertTrue(page.contains("step 2"));
        // A group is named by the hash of its chart title, which can be negative, hence the
        // optional minus sign.
        String group = find("name=\"group\" value=\"(-?\\d+)\"", page);
        assertEquals("" + "Throughput".hashCode(), group);

        page = w.get("xc?action=merge&step=2" + files);
        // Step 2 without a group falls back to step 1 with a message.
        assertTrue(page.contains("step 1") && page.contains("Group not selected"));
        page = w.get("xc?action=merge&step=2" + files + "&group=" + group);
        String dump = w.get("xc?action=dump&id=" + find("action=dump&amp;id=(\\d+)", page));
        // Merged series get the chart title as a prefix, two from each run, in file order.
        assertTrue(dump, dump.startsWith("Throughput t1\tThroughput t2\tThroughput t1\tThroughput t2\t"));

        // Merging a chart leaves its series' names as they were.
        String id = throughput(w);
        w.get("xc?action=merge&step=2&id=" + id);
        w.get("xc?action=merge&step=2&id=" + id);
        assertTrue(w.get("xc?action=dump&id=" + id).startsWith("t1\tt2\t"));

        page = w.get("xc?action=merge&step=1&file=" + enc(Data.path("nosuch.xml")));
        // A missing file at step 1 gives the same Error 2 as viewing one.
        assertTrue(page.contains("Error 2"));
    }

    @Test
    public void splitGivesAChartPerSeries() throws Exception {
        WebServer w = new WebServer();
        String page = w.get("xc?action=split&id=" + throughput(w));
        // One image per series: Throughput has t1 and t2.
        assertEquals(2, page.split("<img ").length - 1);
        String first = find("action=detail&amp;id=(\\d+)", page);
        assertTrue(w.get("xc?action=dump&id=" + first).startsWith("t1\t\n"));
    }

    @Test
    public void errorPages() throws Exception {
        WebServer w = new WebServer();
        assertTrue(w.get("xc?action=nosuch").contains("Error 8: Invalid Action"));
        assertTrue(w.get("xc?action=nosuch").contains("no such action"));
        assertTrue(w.get("xc?action=detail&id=nosuch").contains("Error 6: Chart Bean is null"));
        assertTrue(w.get("xc?action=view&file=" + enc(Data.path("nosuch.xml"))).contains("Error 2: Xml file not found"));
        assertTrue(w.get("xc?action=view&file=" + enc(Data.path("nocharts.xml"))).contains("Error 5: Chart Data is null"));
        assertTrue(w.get("xc?action=view&file=" + enc(Data.path("malformed.xml"))).contains("Error 1: Xml parse error"));
    }

    @Test
    public void startPageStartsEveryJob() throws Exception {
        String page = new WebServer().get("");
        // The xc target ends with a closing quote, which matches a bare link to the controller
        // with no query string.
        for (String target : new String[] { "xc\"", "SampleDataGenerator", "xc?action=merge", "ExportFromXML",
            "CompareXML", "AverageXML", "DBLoader", "query.jsp" })
            assertTrue(target, page.contains("/" + target));
    }
}
