/*
 * Converts a saved jvmstat snapshot, a Java properties file of counter name to value, into a
 * stat_doc XML document on standard output. main loads the file and takes java.vm.version out to
 * use as the document version. It then calls dump once for each of three fixed tables of counters
 * and once with no table. dump removes each key it prints from the loaded properties, so the final
 * untabled call lists only the counters that no table and no version claimed. The order of those
 * calls therefore decides which group a counter lands in.
 */
package org.miribex.txt;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import org.miribex.xml.MyStatGroup;

public class JVMSnap2Xml {

    /**
     * Maps compiler counter names to the row labels of the Compiler Summary group; only these keys
     * are pulled into that group.
     */
    static Hashtable compilerSummary;
    static {
        compilerSummary = new Hashtable();
        compilerSummary.put("hotspot.ci.AdapterThread.compiles", "Adaptive Compilations");
        compilerSummary.put("hotspot.ci.AdapterThread.time", "Adaptive Compilation Total Time");
        compilerSummary.put("hotspot.ci.total.compiles", "Total # compiles");
        compilerSummary.put("hotspot.ci.total.time", "Total compilation time");
        compilerSummary.put("hotspot.ci.total.bailout", "Total compilation failuers");
        compilerSummary.put("hotspot.ci.total.invalid", "Total compilation invalidations");
    }

    /**
     * Counter names and labels for the Garbage Collection Summary group.
     */
    static Hashtable gcSummary;
    static {
        gcSummary = new Hashtable();
        gcSummary.put("hotspot.gc.collector.0.invocations", "Minor collections");
        gcSummary.put("hotspot.gc.collector.0.time", "Minor collection time");
        gcSummary.put("hotspot.gc.collector.1.invocations", "Major collections");
        gcSummary.put("hotspot.gc.collector.1.time", "Major collection time");
    }

    /**
     * Counter names and labels for the ClassLoader Summary group.
     */
    static Hashtable clSummary;
    static {
        clSummary = new Hashtable();
        clSummary.put("hotspot.rt.cl.classes.loaded", "Total classes loaded");
        clSummary.put("hotspot.rt.cl.classes.unloaded", "Total classes unloaded");
        clSummary.put("hotspot.rt.cl.time", "Total class loading time");
    }

    public static void main(String[] args) {
        FileInputStream fis = null;
        String runId = null;
        try {
            // A missing argument of either kind lands in the usage branch; the file is opened
            // first, so an unreadable file is reported before a missing run id.
            fis = new FileInputStream(args[0]);
            runId = args[1];
        } catch (IOException ioe) {
            System.err.println("Can't read " + args[0] + ": " + ioe);
            System.exit(-1);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            System.err.println("Usage: java JVMSnap2Xml filename runid");
            System.exit(-1);
        }
        Properties p = new Properties();
        try {
            // An IOException while loading ends the run before the first XML line is printed.
            p.load(fis);
        } catch (IOException ioe) {
            System.err.println(args[0] + " is corrupted: " + ioe);
            System.exit(-1);
        }

        System.out.println("<?xml version = \"1.0\"?>");
        // remove rather than get keeps the version out of the Misc group that is printed later.
        System.out.println("<stat_doc name=\"jvmstat\" version=\""
                + MyStatGroup.escapeMarkup((String) p.remove("java.vm.version")) + "\">");
        System.out.println("<meta name=\"RunId\" value=\"" + MyStatGroup.escapeMarkup(runId) + "\"/>");
        System.out.println("<stat_group name=\"Compiler Summary\">");
        dump(compilerSummary, p);
        System.out.println("</stat_group>");
        System.out.println("<stat_group name=\"Garbage Collection Summary\">");
        dump(gcSummary, p);
        System.out.println("</stat_group>");
        System.out.println("<stat_group name=\"ClassLoader Summary\">");
        dump(clSummary, p);
        System.out.println("</stat_group>");
        System.out.println("<stat_group name=\"Misc Summary\">");
        // Passing null lists every property still left after the three tables removed theirs,
        // labelled by its raw key.
        dump(null, p);
        System.out.println("</stat_group>");

        System.out.println("</stat_doc>");
        System.exit(0);

    }

    private static void dump(Hashtable keyTable, Hashtable data) {
        System.out.println("<cell_list>");
        boolean useKey = (keyTable != null);
        // With a table, rows come from the table's keys, so a counter absent from the snapshot
        // still gets a row with an empty cell; without one, rows come from whatever data still
        // holds.
        Set e = (useKey) ? keyTable.keySet() : data.keySet();
        Object[] sortedKeys = e.toArray();
        // Sorting is by counter name, not by label, so labels appear in the order of their keys;
        // cells and dimvals are built in the same loop and stay aligned by index.
        Arrays.sort(sortedKeys);
        StringBuffer cells = new StringBuffer(1024);
        StringBuffer dim = new StringBuffer(1024);
        for (int j = 0; j < sortedKeys.length; j++) {
            Object o = sortedKeys[j];

            dim.append("<dimval>" + MyStatGroup.escapeMarkup((String) ((useKey) ? keyTable.get(o) : o))
                    + "</dimval>\n");
            // Removing the value here is what hides it from the later untabled dump.
            String cellval = (String) data.remove(o);
            // A counter that this snapshot lacks gets an empty cell.
            if (cellval == null)
                cellval = "";
            if (cellval.length() > 50) {
                StringBuffer cellvb = new StringBuffer(cellval);
                // A newline goes at every 50th buffer position, and inserted newlines count toward
                // that, e.g. a 120-character value gets newlines at 50 and 100, giving pieces of
                // 50, 49 and 21 characters.
                for (int i = 50; i < cellvb.length(); i += 50)
                    cellvb.insert(i, '\n');
                cellval = cellvb.toString();
            }
            cells.append("<cell>" + MyStatGroup.escapeMarkup(cellval) + "</cell>\n");
        }
        // Cells print before the dimension list; the i-th cell pairs with the i-th dimval of the
        // Value dimension.
        System.out.println(cells);

        System.out.println("</cell_list>");
        System.out.println("<dim_list>");
        System.out.println("<dim><dimval>Name</dimval></dim>");
        System.out.println("<dim name=\"Value\">");
        System.out.println(dim);
        System.out.println("</dim>\n</dim_list>");
    }
}
