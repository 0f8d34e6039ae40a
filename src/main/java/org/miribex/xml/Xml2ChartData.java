package org.miribex.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.xml.bind.Dispatcher;

import org.miribex.chart.ChartData;

public class Xml2ChartData {
    Dispatcher dispatcher;
    /**
     * Resolved on the first constructor call and shared by all instances. Each field stays null
     * until then, and later instances reuse the cached value.
     */
    static Class statDocClass;
    static Class myStatDocClass;
    static Class statGroupClass;
    static Class myStatGroupClass;
    static Class dimListClass;
    static Class myDimListClass;
    static Class dimClass;
    static Class myDimClass;
    static Class cellListClass;
    static Class myCellListClass;
    static Class cellClass;
    static Class myCellClass;

    public Xml2ChartData() {
        registerUserClasses();
    }

    private void registerUserClasses(){
        // Each register call pairs a generated class with its My* subclass. This is what lets the
        // document root be cast to MyStatDoc in unmarshal.
        dispatcher = StatDoc.newDispatcher();
        dispatcher.register
            ( statDocClass==null?statDocClass=loadClass("org.miribex.xml.StatDoc"):statDocClass,
              myStatDocClass==null?myStatDocClass=loadClass("org.miribex.xml.MyStatDoc"):myStatDocClass );
        dispatcher.register
            ( statGroupClass==null?statGroupClass=loadClass("org.miribex.xml.StatGroup"):statGroupClass,
              myStatGroupClass==null?myStatGroupClass=loadClass("org.miribex.xml.MyStatGroup"):myStatGroupClass );
        dispatcher.register
            ( dimListClass==null?dimListClass=loadClass("org.miribex.xml.DimList"):dimListClass,
              myDimListClass==null?myDimListClass=loadClass("org.miribex.xml.MyDimList"):myDimListClass );
        dispatcher.register
            ( dimClass==null?dimClass=loadClass("org.miribex.xml.Dim"):dimClass,
              myDimClass==null?myDimClass=loadClass("org.miribex.xml.MyDim"):myDimClass );
        dispatcher.register
            ( cellListClass==null?cellListClass=loadClass("org.miribex.xml.CellList"):cellListClass,
              myCellListClass==null?myCellListClass=loadClass("org.miribex.xml.MyCellList"):myCellListClass );
        dispatcher.register
            ( cellClass==null?cellClass=loadClass("org.miribex.xml.Cell"):cellClass,
              myCellClass==null?myCellClass=loadClass("org.miribex.xml.MyCell"):myCellClass );
    }

    public MyStatDoc unmarshal( String arg ) throws Exception {
        InputStream is;
        if (arg.startsWith("http://")) {
            try {
                URL url = new URL (arg);
                URLConnection huc =  url.openConnection();
                if (arg.endsWith(".gz"))
                    is = new GZIPInputStream(huc.getInputStream());
                else
                    is = huc.getInputStream();
            } catch(Exception e) {
                e.printStackTrace();
                return null;
            }
            } else if (arg.startsWith("file://")) {
                File inputXml = new File(arg.substring(7));
                is = new FileInputStream( inputXml );
                if (arg.endsWith(".gz"))
                    is = new GZIPInputStream( is );
            } else if (arg.endsWith(".gz")) {
                is = new GZIPInputStream( new FileInputStream(arg) );
            } else {
                File inputXml = new File(arg);
                is = new FileInputStream( inputXml );
            }
        MyStatDoc statDoc;
        try {
            statDoc = (MyStatDoc)dispatcher.unmarshal( is );
        } finally {
            // Closing in finally releases the stream even when unmarshalling throws.
            is.close();
        }
        return statDoc;
    }

    public static ArrayList getChartData( String file ) throws Exception {
        Xml2ChartData converter = new Xml2ChartData();
        MyStatDoc docArray = new MyStatDoc();
        String grpName = null;

        System.err.println("Parsing "+file+"...");
        
        docArray = converter.unmarshal( file );
        // A null here comes from a failed HTTP fetch, and it is passed on to the caller.
        if( docArray!=null )
            return docArray.toGUI(null);
        else 
            return null;
    }

    public static ChartData getChartData( String file, int chartIndex ) throws Exception {
        Xml2ChartData converter = new Xml2ChartData();
        MyStatDoc docArray = new MyStatDoc();
        String grpName = null;

        System.err.println("Parsing "+file+" "+chartIndex+"...");
        
        docArray = converter.unmarshal( file );
        if( docArray!=null )
            return docArray.getChartData( chartIndex );
        else 
            return null;
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError that keeps the cause, so the
     * constructor declares no checked exception.
     */
    static Class loadClass(String className) { try { return Class.forName(className); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); } }
}
