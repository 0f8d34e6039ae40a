/*
 * Averages one statistics file over several source directories on its own thread. The run method
 * parses fname from each directory, combines the documents with MyStatDoc.average under the run
 * id, and writes the validated result gzipped into the destination directory. A failure at any
 * stage is printed and the later stages still run. A failed parse leaves a null entry in the
 * array.
 */
package org.miribex.cmd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

import org.miribex.xml.MyStatDoc;
import org.miribex.xml.Xml2Html;

class AverageThread implements Runnable
{
	String srcdirs[];
	String fname;
	String runid;
	String dstdir;
	private Thread myThread;

	AverageThread(String dirs[], String dstdir, String fname, String runid)
	{
		this.srcdirs=dirs;
		this.fname=fname;
		this.runid=runid;
		this.dstdir=dstdir;
	}

	/**
	 * The work runs on a new thread only through start; calling run directly runs it on the
	 * caller's thread.
	 */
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

	/** The name of the averaged file written for fname: gzipped. */
	static String outName(String fname)
	{
		// 'a.xml' becomes 'a.xml.gz', and 'a.xml.gz' stays as it is.
		return fname.endsWith(".gz") ? fname : fname + ".gz";
	}

	private String marshall(MyStatDoc docFile, String fname, String dstdir) throws Exception
	{
		String outFname = dstdir + "/" + outName(fname);

		docFile.validate();
		FileOutputStream fmout = new FileOutputStream(new File(outFname));
		GZIPOutputStream gout = new GZIPOutputStream(fmout);

		// Closing in finally releases the file even if marshal throws; closing the gzip stream
		// also writes its trailer and closes the file stream.
		try {
			docFile.marshal(gout);
		} finally {
			gout.close();
		}
		return outFname;
	}

	public void run()
	{
		MyStatDoc docArray[] = new MyStatDoc[srcdirs.length];

		System.out.println("Parsing " + fname );
		for( int i=0; i< srcdirs.length; i++ )
		{
			try{
				docArray[i] = parse( srcdirs[i] + "/" + fname );
			} catch(Exception e) {
				System.err.println("ERROR parsing " + srcdirs[i]+"/"+fname + ": " + e);
			}
		}

		System.out.println("Averaging " + fname );
		MyStatDoc result = null;
		try{
			result = MyStatDoc.average(docArray, runid);
		} catch(Exception e) {
			System.err.println("ERROR averaging " + fname + ": " + e);
		}

		try {
			marshall( result, fname, dstdir );
		} catch(Exception e) {
			System.err.println("<b>ERROR</b> Exporting " + dstdir+"/"+fname + ": " + e + "<br>");
		}

		System.out.println( "Done " + fname );
	}
}
