/*
 * Servlet that starts averaging every file of the first source directory over all source
 * directories. 'src' lists the directories, 'dst' names the output directory, and 'session' names
 * a file that records the source, destination and file list. It writes that file, returns an HTML
 * status page with one row per file, then starts one AverageThread per file, so the response does
 * not wait for the averaging. main does the averaging from the command line without the page or
 * the session file.
 */
package org.miribex.cmd;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.miribex.xml.MyStatGroup;

public class AverageXML extends HttpServlet
{
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		String srcdirlist = request.getParameter("src");
		// Default delimiters split the list on spaces, tabs and newlines.
		StringTokenizer st = new StringTokenizer(srcdirlist);
		String srcdirArray[] = new String[st.countTokens()];
		int i=0;
		while( st.hasMoreTokens() )
		{
			srcdirArray[i++] = st.nextToken();
		}

		for( i=0; i<srcdirArray.length; i++ )
			ExportFromXML.dataDir(srcdirArray[i]);
		File srcdir = new File(srcdirArray[0]);
		// File names come only from the first source directory; each thread looks for the same
		// name in every other directory.
		String srcfiles[] = ExportFromXML.list(srcdir);

		String dst = request.getParameter("dst");
		File dstdir = ExportFromXML.dataDir(dst);
		dstdir.mkdir();

		String session = request.getParameter("session");
		File sessionFile = ExportFromXML.sessionFile(session);
		PrintWriter listout = new PrintWriter(new FileWriter(sessionFile));
		createSessionFile( listout, srcdirArray[0], dst, srcfiles );
		genStatusPage( out, srcdirArray, dst, srcfiles );

		for( i=0; i<srcfiles.length; i++ )
		{
			AverageThread at = new AverageThread(srcdirArray, dst, srcfiles[i], "");
			at.start();
		}
	}

	/**
	 * Writes key=value lines: src, dst, count, then r1 to rN naming each file in order, and closes
	 * the writer.
	 */
	void createSessionFile( PrintWriter listout, String src, String dst, String srcfiles[] )
	{
		listout.println("src=" + src);
		listout.println("dst=" + dst);
		listout.println("count=" + srcfiles.length );
		for( int i=0; i<srcfiles.length; i++ )
			listout.println("r"+(i+1)+"=" + srcfiles[i]);

		listout.close();
	}

	void genStatusPage( PrintWriter out, String srcdirArray[], String dst, String srcfiles[] )
	{
		out.println("<HTML><BODY bgcolor=\"#ffffff\">");
		out.println("<p><h3><a href=\"file://"+MyStatGroup.escapeMarkup(dst)+"\">Comparison Result</a></h3>");
		for( int i=0; i<srcdirArray.length; i++ )
		{
			out.println("Source Directory "+i+": <b>"+ MyStatGroup.escapeMarkup(srcdirArray[i])+"</b><br>");
		}
		out.println("Destination Directory: <b>"+ MyStatGroup.escapeMarkup(dst) +"</b><br>");

		out.println("<p><FORM NAME=results><p><TABLE border=0><TR>");
		for( int i=0; i<srcdirArray.length; i++ )
			out.println("<TH>Source File "+i+"</TH>");

		out.println("<TH>Destination File</TH><TH>Status</TH></TR>");

		for( int i=0; i<srcfiles.length ; i++ )
		{
			String bgcolor;
			// Rows alternate, starting with grey.
			if( (i%2) == 0 )
				bgcolor = "\"#dddddd\"";
			else
				bgcolor = "\"#ffffff\"";

			out.println("<TR bgcolor="+bgcolor+">");
			for( int j=0; j<srcdirArray.length; j++ )
			{
				String hlink = "<a href=\"file://"+MyStatGroup.escapeMarkup(srcdirArray[j])+"/"+srcfiles[i]+"\">";
				out.println("<TD>"+hlink+srcfiles[i]+"</a></TD>" );
			}
			// The link target matches the name AverageThread writes for this file.
			String outFname = AverageThread.outName(srcfiles[i]);
			out.println("<TD><a href=\"file://"+MyStatGroup.escapeMarkup(dst)+"/"+outFname+"\">"+outFname+"</a></TD>");
			// Status fields are named s1 to sN, matching the r1 to rN keys written to the session
			// file.
			out.println("<TD><INPUT TYPE=text NAME=s"+(i+1)+" VALUE=\"Not Started\"></TD></TR>");
		}

		out.println("</TABLE></FORM></BODY></HTML>");
	}

	/**
	 * Arguments are the source directories followed by destination and run id: 'a b out r1'
	 * averages the files listed in a over a and b into out, with run id r1.
	 */
	public static void main(String argv[])
	{
		File srcdir = new File(argv[0]);
		String srcfiles[] = srcdir.list();

		String runid=argv[argv.length-1];
		String dst = argv[argv.length-2];
		String srcdirs[] = new String[argv.length-2];

		for( int i=0; i<argv.length-2; i++ )
			srcdirs[i] = argv[i];

		File dstdir = new File (dst);
		dstdir.mkdir();

		for( int i=0; i<srcfiles.length; i++ )
		{
			System.out.println("Averaging "+srcfiles[i]);
			AverageThread at = new AverageThread(srcdirs, dst, srcfiles[i],runid);
			at.start();
		}
	}
}
