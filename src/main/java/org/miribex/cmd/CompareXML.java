/*
 * Compares two folders of XML files pair by pair and writes an HTML index of the results, either
 * from a web request or from the command line. The servlet path checks the three folders against
 * the data folder, lists the second source folder, writes a session status file and an HTML status
 * page, then starts one CompareThread per file name, using that same name under both sources. The
 * command-line path pairs files by exact name or by the stem before the first dot, names each
 * result with merge, and starts a thread for each pair. Both paths end in genIndexPage, which
 * links the expected outputs without waiting for the threads.
 */
package org.miribex.cmd;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.miribex.xml.MyStatGroup;
import org.miribex.xml.Xml2Html;

public class CompareXML extends HttpServlet
{

    public void doGet(HttpServletRequest request, HttpServletResponse response)
     throws ServletException, IOException
    {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        String src1 = request.getParameter("src1");
        String src2 = request.getParameter("src2");
        // Called only for its check: it throws ServletException if src1 is outside the data
        // folder, and the returned File is not kept.
        ExportFromXML.dataDir(src1);
        File srcdir = ExportFromXML.dataDir(src2);
        // File names come from src2 alone, and each name is then used under both sources; a
        // missing src2 folder makes list throw ServletException.
        String[] srcfiles = ExportFromXML.list(srcdir);
        String dst = request.getParameter("dst");
        File dstdir = ExportFromXML.dataDir(dst);
        // mkdir creates only the last level and its result is ignored, so an existing folder is
        // accepted.
        dstdir.mkdir();
        String session = request.getParameter("session");
        // sessionFile refuses a session value that resolves outside /tmp; FileWriter replaces any
        // earlier file for the same session.
        PrintWriter listout =
          new PrintWriter(new FileWriter(ExportFromXML.sessionFile(session)));
        // The session file records src1 as its source, and createSessionFile closes listout.
        createSessionFile(listout, src1, dst, srcfiles);
        // Written to the response before any thread is started.
        genStatusPage(out, src1, src2, dst, srcfiles);
        ArrayList compareFiles = new ArrayList();
        for (int i = 0; i < srcfiles.length; i++)
        {
            compareFiles.add(srcfiles[i]);
            // Each thread gets the file's path under src1, under src2 and under dst, joined with
            // '/'.
            CompareThread ct =
              new CompareThread(src1 + "/" + srcfiles[i],
                                src2 + "/" + srcfiles[i],
                                dst + "/" + srcfiles[i]);
            ct.start();
        }
        // Runs once every thread is started but does not join them, so index.html can name results
        // not yet written.
        genIndexPage(src1, src2, dst, compareFiles);
    }   

    /**
     * Writes key=value lines: src, dst, count, then r1..rN with each output HTML name, numbered
     * from 1 like the s1..sN fields of genStatusPage. It closes listout, so the caller must not
     * write to it afterwards.
     */
    void 
    createSessionFile(PrintWriter listout, String src, String dst, String[] srcfiles)
    {
        listout.println("src=" + src);
        listout.println("dst=" + dst);
        listout.println("count=" + srcfiles.length);
        for (int i = 0; i < srcfiles.length; i++)
        {
            int j = i + 1;
            String outFname = Xml2Html.stripSuffix(srcfiles[i], ".xml") + ".html"; 
            listout.println("r" + j + "=" + outFname);
        }
        listout.close();
    }

    /**
     * Builds a result name from two file names by keeping their common prefix and, when they
     * differ, joining the differing middles with '-' ahead of the shared suffix. The first loop
     * leaves i at the first differing index; the second advances j while the tails match and stops
     * before the suffix reaches back to i. Example: run1.xml and run2.xml give i=3 and j=5, so the
     * output is run + 1 + - + 2 + .xml = run1-2.xml.
     */
    static String 
    merge(String s1, String s2)
    {
        int i;
        int j;
        boolean prefequal = true;

        for (i = 0; i < Math.min(s1.length(), s2.length()); i++)
            if (s1.charAt(i) != s2.charAt(i))
            {
                prefequal = false;
                break;
            }

        for (j = 1; ((Math.min(s1.length(), s2.length()) - j) > i &&
                     s1.charAt(s1.length() - j) == s2.charAt(s2.length() - j)); 
             j++);
             
        StringBuffer b = new StringBuffer();
        b.append(s1.substring(0, i));
        // When the names are equal or one is a prefix of the other, only s1.substring(0, i) is
        // kept; for example a and ab give a.
        if (prefequal == false)
        {
            b.append(s1.substring(i, s1.length() - j + 1));
            b.append('-');
            b.append(s2.substring(i, s2.length() - j + 1));
            b.append(s1.substring(s1.length() - j + 1, s1.length()));
        }

        return b.toString();
    }

    static void 
    genIndexPage(String src1, String src2, String dst, ArrayList compareFiles) 
     throws IOException
    {
        // miribex.basedir must be set, because its html folder supplies the header and footer
        // copied into the page.
        String miribexBasedir = System.getProperty("miribex.basedir");
        if (miribexBasedir == null || miribexBasedir.length() == 0)
            throw new IOException("Cannot determine value of miribex.basedir");

        String url = System.getProperty("miribex.url");
        if (url == null || url.length() == 0)
            url = "http://charts.example/miribex/xc?action=view&file=";

        // miribex.srcdir is a JVM-wide property, so the cleared value is seen by every thread in
        // the JVM.
        System.setProperty("miribex.srcdir", "");
        PrintWriter indout = 
          new PrintWriter(new FileWriter(dst + "/index.html"));
        try
        {
            // Passing Compare makes appendToFile replace the first HTML View in the header with
            // that word.
            ExportFromXML.appendToFile(indout, miribexBasedir + "/html/miribex.hdr", 
                                       "Compare");
            indout.println("<h3><font COLOR=\"#94006b\">Data:</font></h3>");
            indout.println("<p>Source Directory 1: <b>" + MyStatGroup.escapeMarkup(src1) + "</b><br>");
            indout.println("Source Directory 2: <b>" + MyStatGroup.escapeMarkup(src2) + "</b><br>");
            indout.println("Destination Directory: <b>" + MyStatGroup.escapeMarkup(dst) + "</b><br>");
            indout.println("<h3><font COLOR=\"#94006b\">Results:</font></h3>");

            indout.println("<ul>");
            for (int i = 0; i < compareFiles.size(); i++)
            {
                // The links are relative, so they resolve next to index.html in dst.
                String outFname = Xml2Html.stripSuffix((String) compareFiles.
                                                       get(i), ".xml") + ".html"; 
                indout.println("<li><a href=\"" + outFname + "\">" + outFname + "</a>");
            }
            indout.println("</ul>");
            ExportFromXML.appendToFile(indout, miribexBasedir + "/html/miribex.footer", 
                                       null);
        }
        finally
        {
            indout.close();
        }
    }
    
    void
    genStatusPage(PrintWriter out, String src1, String src2, 
                  String dst, String[] srcfiles)
    {
        out.println("<HTML><BODY bgcolor=\"#ffffff\">");
        out.println("<p><h3><a href=\"file://" + MyStatGroup.escapeMarkup(dst) + "/index.html\">Comparison Result</a></h3>");
        out.println("<p>Source Directory 1: <b>" + MyStatGroup.escapeMarkup(src1) + "</b><br>");
        out.println("<p>Source Directory 2: <b>" + MyStatGroup.escapeMarkup(src2) + "</b><br>");
        out.println("Destination Directory: <b>" + MyStatGroup.escapeMarkup(dst) + "</b><br>");
        out.println("<p><FORM NAME=results><p>" + 
                    "<TABLE border=0><TR>");
        out.println("<TH>Source File 1</TH><th>Source File 2</th>");
        out.println("<TH>Destination File</TH>" +
                    "<TH>Status</TH></TR>");
   
   
        for (int i = 0; i < srcfiles.length; i++)
        {
            String bgcolor, hlink;
    
            // Even rows are grey and odd rows white, starting grey at row 0.
            if (i % 2 == 0)
                bgcolor = "\"#dddddd\"";
            else
                bgcolor = "\"#ffffff\"";
    
            hlink = "<a href=\"file://"  + MyStatGroup.escapeMarkup(src1) + "/" + srcfiles[i] + "\">";
            out.println("<TR bgcolor=" + bgcolor + "><TD>" + hlink + 
                        srcfiles[i] + "</a></TD>");
            hlink = "<a href=\"file://"  + MyStatGroup.escapeMarkup(src2) + "/" + srcfiles[i] + "\">";
            out.println("<TD>" + hlink + srcfiles[i] + "</a></TD>");
            String nameOnly = Xml2Html.stripSuffix(srcfiles[i], ".xml") + ".html";
            hlink = "<a href=\"file://"  + MyStatGroup.escapeMarkup(dst) + "/" + nameOnly + "\">";
            out.println("<TD>" + hlink + nameOnly + "</a></TD>");
            int j = i + 1;
            out.println("<TD><INPUT TYPE=text NAME=s" + j +
                        " VALUE=\"Not Started\"></TD></TR>");
        }
        out.println("</TABLE></FORM></BODY></HTML>");
    }
        
 
    /**
     * Command-line form: argv[0] and argv[1] are the source folders and argv[2] is the
     * destination. The data-folder check, the session file and the status page do not apply here.
     */
    public static void main(String[] argv) throws IOException
    {
        String src1 = argv[0];
        String src2 = argv[1];
        String dst  = argv[2];
        File srcdir = new File(src1);
        String[] srcfiles1 = srcdir.list();
        ArrayList compareFiles = new ArrayList();

        srcdir      = new File(src2);
        String[] srcfiles2 = srcdir.list();
        File dstdir = new File(dst);
        dstdir.mkdir();

        // For each name in src1 an exact match in src2 is tried first, and the first match in
        // listing order wins.
        for (int i = 0; i < srcfiles1.length; i++)
        {

            int j = 0;
            for (j = 0; j < srcfiles2.length; j++)
                if (srcfiles1[i].equals(srcfiles2[j]))
                    break;
            // Try again without the extension.
            if (j >= srcfiles2.length)
            {
                // A name without a dot uses the whole name as its stem. Example: run.xml has stem
                // run, so run.old.xml in src2 matches; so would runner.xml, because only the first
                // three characters are compared.
                int dotIndex = srcfiles1[i].indexOf('.');
                if (dotIndex == -1)
                   dotIndex = srcfiles1[i].length();

                for (j = 0; j < srcfiles2.length; j++)
                    if (srcfiles1[i].regionMatches(0, srcfiles2[j], 0, 
                                                   dotIndex) == true)
                        break;
            }

            // A file with no partner is skipped and gets no index entry.
            if (j < srcfiles2.length)
            {
                // The merged name serves as both the output path under dst and the index entry,
                // e.g. run1-2.xml.
                String mergeFile = merge(srcfiles1[i], srcfiles2[j]);
                compareFiles.add(mergeFile);
                CompareThread ct = 
                  new CompareThread(src1+ "/" + srcfiles1[i], 
                                    src2+ "/" + srcfiles2[j], 
                                    dst + "/" + mergeFile);
                ct.start();
            }
        }
        genIndexPage(src1, src2, dst, compareFiles);
    }


}
