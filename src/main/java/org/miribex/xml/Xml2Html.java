package org.miribex.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import javax.xml.bind.Dispatcher;

public class Xml2Html {
    Dispatcher dispatcher;

    public Xml2Html() {
        registerUserClasses();
    }

    private void registerUserClasses(){
        dispatcher = StatDoc.newDispatcher();
        dispatcher.register(StatDoc.class, MyStatDoc.class);
        dispatcher.register(StatGroup.class, MyStatGroup.class);
        dispatcher.register(DimList.class, MyDimList.class);
        dispatcher.register(Dim.class, MyDim.class);
        dispatcher.register(CellList.class, MyCellList.class);
        dispatcher.register(Cell.class, MyCell.class);
    }

    public MyStatDoc unmarshal( String arg ) throws Exception {
        InputStream fin = null;
        // Only local paths are read here; URL schemes are not recognised. A ".gz" ending is read
        // through gunzip.
        if (arg.endsWith(".gz"))
            fin = new GZIPInputStream(new FileInputStream(arg));
        else {
            File inputXml = new File( arg );
            fin = new FileInputStream(inputXml);
        }
        MyStatDoc statDoc;
        try {
            statDoc = (MyStatDoc)dispatcher.unmarshal( fin );
        } finally {
            // Closing in finally releases the file even when unmarshalling throws.
            fin.close();
        }
        return statDoc;
    }

    /** If 'arg' contains 'suffix', returns the part of 'arg' before
        the last occurrence of 'suffix'.  Otherwise the whole string
        is returned. */
    public static String stripSuffix( String arg, String suffix ){
        // Cuts at the last match, so ("a.html.html", ".html") gives "a.html" and ("notes",
        // ".html") gives "notes".
        int lastIndex = arg.lastIndexOf( suffix );
        if( lastIndex != -1 ){
            return arg.substring( 0, lastIndex );
        }
        return arg;
    }

    /**
     * The last argument is the output HTML file and every earlier one is an input. One input gives
     * a plain translation and two give a comparison. At least one argument is expected.
     */
    public static void main( String[] args ) throws Exception {
        Xml2Html converter = new Xml2Html();
        // Sized to args.length, so the final slot, matching the output argument, stays null.
        MyStatDoc[] docArray = new MyStatDoc[ args.length ];
        for( int i=0; i < args.length-1; i++){
            System.err.println("Parsing "+args[i]+" ...");
            docArray[i] = converter.unmarshal( args[i] );
        }
        String outFname = args[ args.length-1 ];
        // The output file is opened before the switch. With three or more inputs it is therefore
        // still created or truncated, but left empty.
        PrintWriter fout = new PrintWriter( new FileWriter( outFname ) );
        // With no '/', lastIndex is -1, giving dstdir "", the current folder, and the whole name.
        // "out/r.html" gives dstdir "out/" and actualfname "r".
        int lastIndex = outFname.lastIndexOf('/');
        String actualfname = stripSuffix( outFname.substring(lastIndex+1), ".html" );
        String dstdir = outFname.substring( 0, lastIndex+1 );
        MyStatDoc newDoc;
        switch( args.length ){
        case 2: // translate into HTML
            System.err.println("Translating to HTML ...");
            docArray[0].toHTML( fout, dstdir, actualfname );
            break;
        case 3: // compare then translate into HTML
            System.err.println("Comparing two files ...");
            newDoc = docArray[0].compare( docArray[1] );
            // The comparison is also written, before it is rendered to HTML, to a new file of the
            // temporary folder that only this user can read.
            File compareXml = Files.createTempFile( "compare", ".xml" ).toFile();
            System.err.println("Marshalling to " + compareXml + " ...");
            FileOutputStream fmout = new FileOutputStream( compareXml );
            try {
                newDoc.validate();
                newDoc.marshal( fmout );
            } finally {
                fmout.close();
            }
            System.err.println("Translating to HTML ...");
            newDoc.toHTML( fout, dstdir, actualfname );
            break;
        default:
            break;
        }
        fout.close();
    }

}
