/*
 * Reads a statistics XML document from a path, file URL or http URL, optionally gzip-compressed,
 * and turns it into chart data. The constructor builds a Dispatcher that maps each schema class to
 * its My subclass, so unmarshal yields MyStatDoc trees. Both static getChartData methods make a
 * new converter, unmarshal the source, then ask the document for all charts or for one.
 */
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

    public Xml2ChartData() {
        registerUserClasses();
    }

    private void registerUserClasses(){
        // This mapping must exist before unmarshal runs, since its result is cast to MyStatDoc.
        dispatcher = StatDoc.newDispatcher();
        dispatcher.register(StatDoc.class, MyStatDoc.class);
        dispatcher.register(StatGroup.class, MyStatGroup.class);
        dispatcher.register(DimList.class, MyDimList.class);
        dispatcher.register(Dim.class, MyDim.class);
        dispatcher.register(CellList.class, MyCellList.class);
        dispatcher.register(Cell.class, MyCell.class);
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
                // Only failures while opening an http source are caught and turned into a null
                // result; a missing local file throws instead.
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
            // The stream is closed even when unmarshalling throws.
            is.close();
        }
        return statDoc;
    }

    public static ArrayList getChartData( String file ) throws Exception {
        Xml2ChartData converter = new Xml2ChartData();

        System.err.println("Parsing "+file+"...");
        
        MyStatDoc doc = converter.unmarshal( file );
        // A null document here comes only from a failed http open.
        if( doc!=null )
            return doc.toGUI(null);
        else 
            return null;
    }

    public static ChartData getChartData( String file, int chartIndex ) throws Exception {
        Xml2ChartData converter = new Xml2ChartData();

        System.err.println("Parsing "+file+" "+chartIndex+"...");
        
        MyStatDoc doc = converter.unmarshal( file );
        if( doc!=null )
            return doc.getChartData( chartIndex );
        else 
            return null;
    }

}
