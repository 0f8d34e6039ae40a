/*
 * Runs one file's XML-to-HTML conversion on a thread of its own. start wraps the object in a new
 * Thread, and run parses the file with Xml2Html, opens dstdir/name.html and has the parsed
 * document write itself there. Each failure is printed to standard error and ends the thread
 * without a retry.
 */
package org.miribex.cmd;

import java.io.FileWriter;
import java.io.PrintWriter;

import org.miribex.xml.MyStatDoc;
import org.miribex.xml.Xml2Html;

class ExportThread implements Runnable
{
    String fname;
    String dstdir;
    private Thread myThread;

    ExportThread(String fname, String dstdir)
    {
        this.fname  = fname;
        this.dstdir = dstdir;
    }

    public void
    start()
    {
        // A new Thread is made on every call, so calling start twice runs the conversion twice.
        myThread = new Thread(this);
        myThread.start();
    }

    public void run()
    {
        Xml2Html converter = new Xml2Html();
        System.out.println( "Parsing " + fname);
        // This property is JVM-wide and shared by every ExportThread running at the same time.
        System.setProperty("miribex.xmlpath", fname);
        MyStatDoc docFile = null;
        try
        { 
            docFile = converter.unmarshal(fname);
        }
        catch (Exception e)
        {
            System.err.println( "Error unmarshalling xml file "
                  + fname + ":" + e);
            return;
        }                                                                                                                          
        // Only '/' counts as a separator; with none, lastIndex is -1 and the whole path is kept.
        int lastIndex = fname.lastIndexOf('/');
        String actualfname = fname.substring(lastIndex + 1);
        String nameOnly = Xml2Html.stripSuffix(actualfname, ".xml");
        String outFname = dstdir + "/" + nameOnly + ".html";
        PrintWriter fout = null;
        try
        {
            fout = new PrintWriter(new FileWriter(outFname));
        }
        catch (Exception e)
        {
            System.err.println( "Error creating file " + outFname
                   + ": " + e);
            return;
        }
        System.out.println( "Converting " + fname + " to HTML:  ");
        try
        {
            // toHTML gets the destination folder with a trailing '/', the bare name and the full
            // source path; the finally block closes fout on both success and failure.
            docFile.toHTML(fout, dstdir + "/", nameOnly, fname);
        }
        catch (Exception e)
        {
            System.err.println("Error: Converting "+fname+" to HTML. "+e);
            return;
        }
        finally
        {
            fout.close();
        }
        System.out.println("Done "+fname);
   }
}
