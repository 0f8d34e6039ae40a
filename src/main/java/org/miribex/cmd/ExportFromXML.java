/*
 * Converts every file of a source folder to HTML in a destination folder, each file in its own
 * ExportThread, and writes an index page that links the results. The servlet path checks src and
 * dst against the data folder, lists src, creates dst, writes a session status file to /tmp and
 * writes index.html. It then returns a status page with one field per file and starts the threads.
 * main does the same from argv, but without the checks, the session file or the status page.
 * CompareXML reuses dataDir, list, sessionFile and appendToFile.
 */
package org.miribex.cmd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.miribex.xml.MyStatGroup;
import org.miribex.xml.Xml2Html;

public class ExportFromXML extends HttpServlet
{

    public void doGet(HttpServletRequest request, HttpServletResponse response)
     throws ServletException, IOException
    {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        String src = request.getParameter("src");
        File srcdir = dataDir(src);
        String[] srcfiles = list(srcdir);
        String dst = request.getParameter("dst");
        File dstdir = dataDir(dst);
        // The result of mkdir is ignored; if dst cannot be created, writing index.html fails with
        // an IOException.
        dstdir.mkdir();
        String session = request.getParameter("session");
        PrintWriter listout =
          new PrintWriter(new FileWriter(sessionFile(session)));
        createSessionFile(listout, src, dst, srcfiles);
        // index.html is written before any thread starts, so its links can name HTML files that do
        // not exist yet.
        genIndexPage(src, dst, srcfiles);
        genStatusPage(out, src, dst, srcfiles);
        for (int i = 0; i < srcfiles.length; i++)
        {
            ExportThread et = 
              new ExportThread(src+ "/" + srcfiles[i], dst);
            et.start();
        }
    }           

    /**
     * A folder that a request names. The web jobs work only inside the folder that miribex.datadir
     * names, the system's temporary folder when it is unset.
     */
    static File dataDir(String path) throws IOException, ServletException
    {
        // Falls back to java.io.tmpdir when miribex.datadir is unset.
        String datadir = System.getProperty("miribex.datadir", System.getProperty("java.io.tmpdir"));
        // Both paths are compared in canonical form with a trailing separator, so .. and symbolic
        // links are resolved and a sibling name cannot pass as a child. Example: with root /data,
        // the path /data/run becomes /data/run/ and passes, while /database becomes /database/ and
        // fails. The root itself also passes.
        String root = new File(datadir).getCanonicalPath() + File.separator;
        if (path == null || !(new File(path).getCanonicalPath() + File.separator).startsWith(root))
            throw new ServletException("Not a folder inside " + datadir + ": " + path);
        // The returned File keeps the path as given, not its canonical form.
        return new File(path);
    }

    /** The folder's files; a folder that is not there is an error. */
    static String[] list(File dir) throws ServletException
    {
        String[] files = dir.list();
        if (files == null)
            throw new ServletException("Not a folder: " + dir);
        return files;
    }

    /** The session's status file, which stays in /tmp. */
    static File sessionFile(String session) throws IOException, ServletException
    {
        File tmpdir = new File("/tmp");
        File sessionFile = new File(tmpdir, "xan"+session+".info");
        // The name is built by plain concatenation, so a null session becomes xannull.info. Only a
        // file whose canonical parent is /tmp itself is accepted: session ../etc/x gives
        // /tmp/xan../etc/x.info, whose parent is /tmp/xan../etc, so it is refused.
        File sessionParent = sessionFile.getCanonicalFile().getParentFile();
        if( sessionParent == null || !sessionParent.equals(tmpdir.getCanonicalFile()) )
        {
            throw new ServletException("Invalid session parameter");
        }
        return sessionFile;
    }

    /**
     * Writes dstdir/index.html: the shared header, a table of the two folders, then one row per
     * source file. Each row links the file's .html output and adds an image link to url + srcdir +
     * "/" + name.
     */
    static void 
    genIndexPage(String srcdir, String dstdir, String[] srcfiles) 
     throws IOException
    {
        String miribexBasedir = System.getProperty("miribex.basedir");
        if (miribexBasedir == null || miribexBasedir.length() == 0)
            throw new IOException("Cannot determine value of miribex.basedir");
        PrintWriter indout = 
          new PrintWriter(new FileWriter(dstdir + "/index.html"));
        try
        {
            // miribex.url replaces the default viewer prefix; the file path is appended straight
            // to it and the href is left unquoted.
            String url = System.getProperty("miribex.url");
            if (url == null || url.length() == 0)
                url = "http://charts.example/miribex/xc?action=view&file=";

            // Sets the JVM-wide miribex.srcdir property to this source folder, where every thread
            // in the JVM sees it.
            System.setProperty("miribex.srcdir", srcdir);
            // Passing null leaves the header text unchanged.
            appendToFile(indout, miribexBasedir + "/html/miribex.hdr", null);
            indout.println("<h3><font COLOR=\"#94006b\">Data:</font></h3>");    
            indout.println("<table border=\"0\" style=\"width: 100%;\" "
            + "cellpadding=\"2\" cellspacing=\"2\">");
            indout.println("<tr><td>Source Directory:</td><td><b>" + MyStatGroup.escapeMarkup(srcdir) + "</b></td></tr>");
            indout.println("<tr><td>Destination Directory:</td><td><b>" +
                           MyStatGroup.escapeMarkup(dstdir) + "</b></td></tr>");
            indout.println("</table>");
            indout.println("<h3><font COLOR=\"#94006b\">Results:</font></h3>");
            String trclass ="indexeven";
            indout.println("<table class=\"indexfilelist\">");
            for (int i = 0; i < srcfiles.length; i++)
            {
                String outFname = Xml2Html.stripSuffix(srcfiles[i], ".xml")
                    + ".html";
                // Rows alternate the indexeven and indexodd classes, starting with indexeven at
                // row 0.
                if ( i % 2 == 0 ) {
                  trclass = "indexeven";
                } else {
                  trclass = "indexodd";
                }
                indout.println("<tr class=\"" + trclass + "\">"
                + "<td><a href=" + "\"" + outFname + "\"" + ">" 
                + outFname + "</a></td>");
                indout.println("<td style=\"vertical-align: top; width: 20px;\">"
                + "<br></td>");
                indout.println("<td>"
                + " <small><a href=" + url + srcdir + "/" + srcfiles[i]);
                indout.println("><img border=\"0\" "
                + "src=\"http://images.example/xanadu.png\"></img></a></small>"
                + "</td></tr>");
            }
            indout.println("</table>");
            appendToFile(indout, miribexBasedir + "/html/miribex.footer", null);
        }
        finally
        {
            indout.close();
        }
    }

    /**
     * Copies a whole file into indout as text. It reads once into a buffer sized by available()
     * and decodes the bytes with the platform default charset. When headerStr is given, it
     * replaces the first HTML View through replaceFirst, so $ and \ in headerStr are read as
     * replacement syntax. A missing file throws FileNotFoundException, and indout stays open for
     * the caller.
     */
    static void
    appendToFile(PrintWriter indout, String file, String headerStr)
     throws IOException
    {
        FileInputStream inputFile = new FileInputStream(file);
        int available = inputFile.available();
        byte[] b = new byte[available];
        inputFile.read(b);
        inputFile.close();
        String s = new String(b);
        if (headerStr != null)
            s = s.replaceFirst("HTML View", headerStr);
        indout.print(s);
    }

    /**
     * Writes the lines src=, dst= and count=, then r1..rN with each output HTML name, numbered
     * from 1 like the status fields; it closes listout.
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

    void
    genStatusPage(PrintWriter out, String src, String dst, String[] srcfiles)
    {
        out.println("<HTML><BODY bgcolor=\"#ffffff\">");
        out.println("<p><h3><a href=\"file://" + MyStatGroup.escapeMarkup(dst) + "/index.html\" "
        + "target=\"blank\">Exported Data</a></h3>");
        out.println("<p>Source Directory: <b>" + MyStatGroup.escapeMarkup(src) + "</b><br>");
        out.println("Destination Directory: <b>" + MyStatGroup.escapeMarkup(dst) + "</b><br>");
        out.println("<p><FORM NAME=results><p>" +
                    "<TABLE border=0><TR>");
        out.println("<TH>Source File</TH><TH>Destination File</TH>" +
                    "<TH>Status</TH></TR>");


        for (int i = 0; i < srcfiles.length; i++)
        {
            String bgcolor, hlink;

            // Rows alternate grey and white, with grey first.
            if (i % 2 == 0)
                bgcolor = "\"#dddddd\"";
            else
                bgcolor = "\"#ffffff\"";

            hlink = "<a href=\"file://"  + MyStatGroup.escapeMarkup(src) + "/" + srcfiles[i] 
                        + "\" target=\"blank\">";
            out.println("<TR bgcolor=" + bgcolor + "><TD>" + hlink +
                        srcfiles[i] + "</a></TD>");
            String nameOnly = Xml2Html.stripSuffix(srcfiles[i], ".xml") + ".html";
            hlink = "<a href=\"file://"  + MyStatGroup.escapeMarkup(dst) + "/" + nameOnly + "\""
                        + " target=\"blank\">";
            out.println("<TD>" + hlink + nameOnly + "</a></TD>");
            int j = i + 1;
            out.println("<TD><INPUT TYPE=text NAME=s" + j +
                        " VALUE=\"Not Started\"></TD></TR>");
        }
        out.println("</TABLE></FORM></BODY></HTML>");
    }

 
    /**
     * Command-line form with argv[0] as the source and argv[1] as the destination; it skips the
     * data-folder check, the session file and the status page.
     */
    public static void
    main(String[] argv) throws IOException
    {
        String src = argv[0];
        String dst = argv[1];
        File srcdir = new File(src);
        String[] srcfiles = srcdir.list();
        File dstdir = new File(dst);
        dstdir.mkdir();
        // As in doGet, the index is written before the threads start.
        genIndexPage(src, dst, srcfiles);
   
        for (int i = 0; i < srcfiles.length; i++)
        {
            ExportThread et = 
             new ExportThread(src+ "/" + srcfiles[i], dst);
            et.start();
        }
    }
}
