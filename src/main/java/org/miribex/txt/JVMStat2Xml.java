/*
 * Turns a jvmstat column log into a stat_doc XML document with one gnuplot-png stat_group per
 * counter group. A properties file names the groups: each key is a group name and its value is a
 * whitespace-separated list of counter names. main skips the log's preamble up to the first blank
 * line, reads the next line as column headers, and keeps values only for the columns some group
 * asks for. Each later line is one sample; sample i gets the time i * interval, and each group
 * prints one row of cells per sample, with one cell per counter that was found.
 */
package org.miribex.txt;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class JVMStat2Xml {

    /**
     * Prints the usage line and ends the process with status -1, so control never returns to the
     * caller.
     */
    public static void usage() {
        System.err
                .println("usage: java JVMStat2XML jvmstat_output_file props_file interval");
        System.exit(-1);
    }

    public static void main(String[] args) {

        String inputFileName = null;
        String propFileName = null;
        String runId = null;
        int interval = 0;
        BufferedReader reader = null;
        // Maps group name to its counter list; the TreeMap prints groups in sorted name order
        // whatever order the properties file had.
        TreeMap groups = new TreeMap();
        // Maps each requested counter name to its column index in the log header; a counter the
        // header never names keeps the null put here.
        TreeMap counters = new TreeMap();
        try {
            inputFileName = args[0];
            runId = args[1];
            propFileName = args[2];
            interval = Integer.parseInt(args[3]);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            usage();
        }

        try {
            FileInputStream fis = new FileInputStream(propFileName);
            Properties p = new Properties();
            p.load(fis);
            fis.close();
            Enumeration e = p.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String value = (String) p.get(key);
                StringTokenizer st = new StringTokenizer(value);
                ArrayList al = new ArrayList();
                while (st.hasMoreTokens()) {
                    String tok = st.nextToken();
                    // A counter listed by several groups shares one entry, so its column is read
                    // once and printed in each of those groups.
                    counters.put(tok, null);
                    al.add(tok);
                }
                groups.put(key, al);

            }
        } catch (IOException ioe) {
            System.err.println("Malformed property file " + propFileName
                    + ": " + ioe);
            System.exit(-1);
        }

        try {
            reader = new BufferedReader(new FileReader(inputFileName));
        } catch (IOException ioe) {
            System.err.println("Can't read " + inputFileName + ": " + ioe);
            System.exit(-1);
        }

        String s;
        try {
            // Lines up to and including the first empty line are preamble; with no empty line the
            // loop stops at end of file and the header read below fails.
            do {
                s = reader.readLine();
            } while (s != null && !s.equals(""));
        } catch (IOException ioe) {
            System.err.println("Corrupted jvmstat output file " + inputFileName);
            System.exit(-1);
        }

        StringTokenizer st = null;
        try {
            s = reader.readLine();
            if (s == null)
                throw new IOException("no header line");
            st = new StringTokenizer(s);
        } catch (IOException ioe) {
            System.err.println("Corrupted jvmstat output file " + inputFileName);
            System.exit(-1);
        }
        // One slot per header token in column order: a list for wanted columns, null for the rest.
        // E.g. header "Timestamp a b" with only b wanted gives [null, null, list] and maps b to 2.
        ArrayList al = new ArrayList();
        int index = 0;
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (counters.containsKey(tok)) {
                al.add(new ArrayList());
                counters.put(tok, new Integer(index));
            } else
                al.add(null);
            index++;
        }
        ArrayList[] valueArray = (ArrayList[]) al.toArray(new ArrayList[0]);
        s = null;
        try {
            s = reader.readLine();
        } catch (IOException ioe) {
            System.err.println("Corrupted jvmstat output file " + inputFileName);
            System.exit(-1);
        }
        // Counts every sample line, even ones with no wanted value, and sizes both the time axis
        // and each group's rows of cells.
        int numLines = 0;
        while (s != null) {
            numLines++;
            st = new StringTokenizer(s);
            index = 0;
            // Tokens match columns by position, so the third field of a line goes to header column
            // 2.
            while (st.hasMoreTokens()) {
                String tok = st.nextToken();
                if (valueArray[index] != null)
                    valueArray[index].add(tok);
                index++;
            }
            try {
                s = reader.readLine();
            } catch (IOException ioe) {
                System.err.println("Corrupted jvmstat output file "
                        + inputFileName);
                System.exit(-1);
            }
        }

        StringBuffer sb = new StringBuffer();
        // E.g. interval 5 with three samples gives time values 0, 5 and 10.
        for (int i = 0; i < numLines; i++) {
            sb.append("\t\t\t\t<dimval>" + (i * interval) + "</dimval>\n");
        }
        String timeString = sb.toString();
        System.out.println("<?xml version = \"1.0\"?>");
        System.out.println("<stat_doc name=\"Jvmstat\">");
        System.out.println("<meta name=\"RunId\" value=\"" + runId + "\"/>");
        System.out.println("\t<meta name=\"interval\" value=\"" + interval
                + "\"/>");
        Iterator it = groups.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            System.out.println("\t<stat_group name=\"" + key
                    + "\" display=\"gnuplot-png\">");
            System.out.println("\t\t<cell_list>");
            al = (ArrayList) groups.get(key);
            StringBuffer dimval = new StringBuffer();
            // cells[j] collects row j of this group: for each counter in list order, its value
            // from sample j.
            StringBuffer[] cells = new StringBuffer[numLines];
            for (int i = 0; i < cells.length; i++)
                cells[i] = new StringBuffer();
            for (int i = 0; i < al.size(); i++) {
                String counterName = (String) al.get(i);
                int arrIdx = 0;
                // A counter the header lacks still maps to null; unboxing it throws
                // NullPointerException, which here just drops that counter from the group.
                try {
                    arrIdx = ((Integer) counters.get(counterName)).intValue();
                } catch (NullPointerException npe) {
                    continue;
                }
                // Names are added only for counters that were found, so they stay aligned with the
                // cells of each row.
                dimval.append("\t\t\t\t<dimval>" + counterName + "</dimval>\n");
                ArrayList values = valueArray[arrIdx];
                for (int j = 0; j < values.size(); j++)
                    cells[j]
                            .append("\t\t\t<cell>" + values.get(j)
                                    + "</cell>\n");
            }
            for (int i = 0; i < cells.length; i++)
                System.out.print(cells[i]);

            System.out.println("\t\t</cell_list>");
            System.out.println("\t\t<dim_list>");
            System.out.println("\t\t\t<dim name=\"" + key + "\">");
            System.out.print(dimval);
            System.out.println("\t\t\t</dim>");
            // Every group reuses the same time dimension built before the loop.
            System.out.println("\t\t\t<dim name=\"Time (s)\">");
            System.out.print(timeString);
            System.out.println("\t\t\t</dim>");
            System.out.println("\t\t</dim_list>");
            System.out.println("\t</stat_group>");
        }

        System.out.println("</stat_doc>");

    }

}
