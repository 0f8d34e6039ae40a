/*
 * Compares two statistics documents on its own thread and writes the comparison as HTML. The run
 * method parses src2 then src1, has the first document compare itself with the second, and exports
 * the result next to dst. Each stage catches and prints its own error, so the later stages still
 * run after a failure.
 */
package org.miribex.cmd;

import java.io.FileWriter;
import java.io.PrintWriter;

import org.miribex.xml.MyStatDoc;
import org.miribex.xml.Xml2Html;

class CompareThread implements Runnable
{
	String src1;
	String src2;
	String dst;
	private Thread myThread;
	CompareThread(String src1, String src2, String dst)
	{
		this.src1=src1;
		this.src2=src2;
		this.dst=dst;
	}

	public void start()
	{
		myThread = new Thread(this);
		myThread.start();
	}

	private MyStatDoc parse(String fname) throws Exception
	{
		Xml2Html converter = new Xml2Html();
		MyStatDoc docFile = converter.unmarshal( fname );
		return docFile;
	}

	private MyStatDoc compare(MyStatDoc doc1, MyStatDoc doc2) throws Exception
	{
		return doc1.compare(doc2);
	}

	private String export(MyStatDoc docFile, String dst) throws Exception
	{
		String outFname = Xml2Html.stripSuffix(dst,".xml") + ".html";
		PrintWriter fout = new PrintWriter(new FileWriter(outFname));
		// The base name drops the last four characters after the final '/', and the directory is
		// everything before that slash: 'out/run.xml' gives 'run' and 'out'.
		String nameOnly = dst.substring(dst.lastIndexOf('/')+1, dst.length()-4);
		String dstdir = dst.substring(0, dst.lastIndexOf('/'));

		try {
			docFile.toHTML(fout, dstdir+"/", nameOnly);
		} finally {
			fout.close();
		}
		return outFname;
	}

	public void run()
	{
		MyStatDoc doc1=null;
		MyStatDoc doc2=null;

		System.out.println("Parsing " + src2 );
		try{
			doc2 = parse(src2);
		} catch(Exception e) {
			System.err.println("<b>ERROR</b> parsing " + src2 + ": " + e + "<br>" );
		}

		System.out.println("Parsing " + src1 );
		try{
			doc1 = parse(src1);
		} catch(Exception e) {
			System.err.println("<b>ERROR</b> parsing " + src1 + ": " + e + "<br>" );
		}

		System.out.println("Comparing " + src1 + " with " + src2 );
		MyStatDoc result = null;
		try{
			result = compare(doc1, doc2);
		} catch(Exception e) {
			System.err.println("<b>ERROR</b> comparing " + e + "<br>" );
		}

		System.out.println("Exporting " + dst );
		try {
			export( result, dst );
		} catch(Exception e) {
			System.err.println("<b>ERROR</b> Exporting " + dst + ": " + e + "<br>" );
		}

		System.out.println( "Done " + dst );
	}
}
