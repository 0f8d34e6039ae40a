package org.miribex.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.miribex.chart.ChartBean;
import org.miribex.chart.ChartData;
import org.miribex.chart.ViewProperties;

/** Extends the StatGroup to add presentation functions.
  */
public class MyStatGroup extends StatGroup {

	// Count of the graphs generated, used to name the output files.
	static int graphCounter=0;
	// Output stream for HTML
	PrintWriter fout;

	/** Generates the data for generating JFreeChart graphs.
	 */
    ChartData getChartData() throws Exception {
        MyDimList myDimList = (MyDimList) getDimList();
        int totalCols = myDimList.numColDimVals();

        // A group with no column values has nothing to chart. Callers treat null as a blank group.
        if (totalCols == 0)
        return null;

        // Adding 7 before the integer division rounds up to whole groups of eight columns, e.g. 9
        // columns give 16/8 = 2 graphs. The division is already integral before Math.ceil sees it.
        int numGraphs = (int) Math.ceil((totalCols + 7) / 8);
        if (numGraphs == 0)
            return null;

        // Integer division rounds down, e.g. 20 columns give 3 graphs of 6 columns. Only the slice
        // starting at column 0 is turned into chart data.
        int colsPerGraph = (int) Math.ceil(totalCols / numGraphs);
        return myDimList.toGUI(getName(), getCellList(),
                               0, colsPerGraph);
    }

	/** Generate JFreeChart data */
    ChartData toGUI() throws Exception {
        ((MyDimList) getDimList()).initialize();
        String displayType = getDisplay();

        if (displayType == null)
            return null;

        // Only "gnuplot-png" yields chart data here. Every other display type, including "ptplot",
        // gives null.
        if (displayType.equals("gnuplot-png"))
            return getChartData();
        
        return null;
    }
	/** Prints header for HTML tables. */
	void printTableHeader() {
		fout.println("<TABLE BORDER=1 CELLPADDING=4 CELLSPACING=3>");
		fout.println("<THEAD>\n<TR>");
		((MyDimList) getDimList()).printRowLabels( fout, 
			((MyDimList) getDimList()).numColDims() );
		((MyDimList) getDimList()).colsToHTML( fout );
		fout.println("</THEAD>");
	}
	
	/** Prints body of HTML table */
	void printTableBody() {
		fout.println("<TBODY>");
		int cellsPerRow = ((MyDimList) getDimList()).numColDimVals();
		int numRows = ((MyDimList) getDimList()).numRowDimVals();
		int totalNumCells = cellsPerRow*numRows;
		MyCellList myCellList = (MyCellList) getCellList();
		// A mismatch is only reported. Rendering still walks numRows rows of cellsPerRow cells
		// each.
		if(totalNumCells != myCellList.numCells()) { 
			System.err.println(getName() + ": Calculated numcells = "
					+ totalNumCells + "  Actual numcells = " 
					+ myCellList.numCells());
		}
		int startCell = 0;
		// Cells are laid out row by row, so row i covers cells i*cellsPerRow up to
		// (i+1)*cellsPerRow.
		for (int i = 0; i < numRows; i++) {
			fout.println("<TR>");
		    ((MyDimList) getDimList()).rowToHTML( fout, i );
			myCellList.toHTML(fout, startCell, cellsPerRow);
			fout.println("</TR>");
			startCell += cellsPerRow;
		}
		fout.println("</TBODY>\n</TABLE>\n");
	}

	/** Generates Ptolemy Plot to present the current stat group as a graph.
	 *  @param dstdir: destination directory for generated data.
	 *  @param outFname: root name of the file to contain XML data for the graph.
	 */
    void toPtPlot(String dstdir, String outFname) throws Exception {
        // dstdir is joined with no separator, so it must already end in one. The static counter
        // keeps file names distinct across groups written in the same run.
        String fname = 
            dstdir + outFname + "_plot_" + (graphCounter++) + ".xml";
        PrintWriter xmlout =
            new PrintWriter(new FileWriter(fname));
        try {
            xmlout.println("<?xml version=\"1.0\" standalone=\"no\"?>");
            xmlout.println(
                "<!DOCTYPE plot SYSTEM \"/net/nepal/export/home/Miribex/ptplot3.1/ptolemy/plot/plotml/plotml.dtd\">");
            xmlout.println(
                "<!-- Ptolemy plot, version 3.1, PlotML format. -->");
            xmlout.println("<plot>");
            // The group name is free text, so it is escaped before going into XML.
            xmlout.println("<title>" + escapeMarkup(getName()) + "</title>");
            ((MyDimList) getDimList()).toPtPlot(xmlout,
                                                getCellList());
            xmlout.println("</plot>");
        } finally {
            // The XML file is closed before the applet that loads it through dataurl is written out.
            xmlout.close();
        }
        fout.println("<applet name=\"plot\"");
        fout.println("code=\"ptolemy.plot.plotml.PlotMLApplet\"");
        fout.println("width=600 height=500");
        fout.println("codebase=\"/net/nepal/export/home/Miribex\"");
        fout.println("archive=\"ptplot3.1/ptolemy/plot/plotmlapplet.jar\"");
        fout.println("alt=\"Java applet\">");
        fout.println("<param name=\"dataurl\" value=\"" + fname + "\">");
        fout.println("<param name=\"background\" value=\"faf0e6\">");
        fout.println("</applet>");
    }

    /** Generates JFreeChart graph to present the current stat group as a graph.
     *  @param dstdir: destination directory for generated data.
     *  @param outFname: root name of the file to contain image data for the graph.
     *  @param srcfile: file name containing XMl whose customization will be linked here. 
     */
    void toJFreeChart(String dstdir, String outFname, String srcfile) throws Exception {
        // The image name stays relative because the img tag uses it. The file itself is written
        // under dstdir, which, as in toPtPlot, ends in a separator or is "" for the current folder.
        String fname = outFname + "_plot_" + (graphCounter++) + ".png";
        // The file is created before the chart data is checked, so a blank group still leaves an
        // empty file. Failures opening it are not caught below; it is closed in every case.
        FileOutputStream fmout = 
            new FileOutputStream(new File(dstdir + fname));

        try {
            ChartData cd = getChartData();
            if (cd == null) {
                System.err.println("Ignoring blank stat group:" + getName());
                return;
            }
            ChartBean cb = new ChartBean(cd);
            cb.writeChart(new ViewProperties(), fmout);
            fout.println("<img src=\"" + fname + "\">\n");

            // The miribex.url property overrides the link base. An empty value counts as unset.
            String url = System.getProperty("miribex.url");
            if (url == null || url.length() == 0) {
                url = "http://stats-server.example/miribex/xc?"+
                    "action=view&file=";
            }
            // The hash of the chart header is passed as detail to say which chart is being
            // customized.
            fout.println("&nbsp; <small><a href="+ url +srcfile+"&detail=" +
                         cd.getHeader().hashCode() +
                         ">customize</a></small>");
        } catch (Exception e) {
            System.err.println("Warning: Statgroup " + getName() + 
                               " ("+ outFname +") " + 
                               ": Error producing image data: " + e);
        } finally {
            fmout.close();
        }
    }
	
	/** Generates gnuplot data to present the current stat group as a graph.
	 *  @param dstdir: destination directory for generated data.
	 *  @param outFname: root name of the file to contain image data for the graph.
	 */
	void toGnuPlot(String dstdir, String outFname) throws Exception {
		// One data file serves every graph drawn below. It is deleted once they are all done.
		File tmpFile = File.createTempFile("gpl", ".dat");
		PrintWriter gplout = new PrintWriter(new FileWriter(tmpFile));
		try {
			((MyDimList) getDimList()).toGnuPlot(gplout, getCellList());
		} catch(Exception e) {
			System.err.println("Statgroup " + getName() +
				": Error producing gnuplot data: " + e);
			gplout.close();
			tmpFile.delete();
			return;
		}
		gplout.close();

		Runtime myRuntime = Runtime.getRuntime();
		MyDimList myDimList = (MyDimList) getDimList();
		int totalCols = myDimList.numColDimVals();
		int numGraphs = (int) Math.ceil((totalCols + 7)/8);
		// At most 4 graphs are drawn. For example, 40 columns give 5, capped to 4 graphs of 10
		// columns each.
		if (numGraphs > 4)
			numGraphs = 4;

		// Rounded up, so the last graph takes the remaining columns; no columns, no graphs.
		int colsPerGraph = numGraphs == 0 ? 0 : (totalCols + numGraphs - 1) / numGraphs;
		for (int i = 0; i < numGraphs; i++) {
			// Each graph gets its own gnuplot process, fed its commands on standard input.
			Process gplot=myRuntime.exec("/net/nepal/export/home/Miribex/gnuplot");

			OutputStream ostream = gplot.getOutputStream();
			String gplstr = "set term png color\n";
			ostream.write(gplstr.getBytes());

			String fname = outFname + "_plot_" + (graphCounter++) + ".png";
			// As in toPtPlot, dstdir needs a trailing separator.
			gplstr = "set output '" + dstdir + fname + "'\n";
			ostream.write(gplstr.getBytes());
			// The title sits inside single quotes, so it goes through quoteGnuplot.
			gplstr = "set title '" + quoteGnuplot(getName()) + "'\n";
			ostream.write(gplstr.getBytes());
			gplstr = "set size 0.75\n";
			ostream.write(gplstr.getBytes());

			myDimList.toGnuPlotCommands(ostream, tmpFile.getAbsolutePath(), 
					i*colsPerGraph, colsPerGraph);
			// Sending exit, closing, and then waiting makes sure the PNG is complete before the
			// page links to it.
			gplstr = "exit\n";
			ostream.write(gplstr.getBytes());
			ostream.close();
			gplot.waitFor();
			gplot.getInputStream().close();
			gplot.getErrorStream().close();

			fout.println("<img src=\"" + fname + "\">\n");
		}
                tmpFile.delete();

	}

	/** Generates HTML data to present the current stat group as a table or graph.
	 *  @param dstdir: destination directory for generated data.
	 *  @param outFname: root name of the file to contain image data for the graph.
	 *  @param srcfile: file name containing XMl whose customization will be linked here. 
	 *  @param ind: index to maintain the prev/next info 
	 *             for the linked list representation of stat groups.
	 */
	void toHTML(PrintWriter fout, String dstdir, String outFname, String srcfile, int ind) 
		throws Exception 
	{
		// The helper methods print to this field, so it must be set before any of them run.
		this.fout = fout;
		((MyDimList) getDimList()).initialize();

		fout.print("<H2><a name=\"" + ind + "\">");
		fout.println("<font color=\"#990000\">" + escapeMarkup(getName()) +
			"</font></a></H2>\n");
		// Neighbour anchors are ind-1 and ind+1, with no bounds check at either end.
		fout.println("<a href=\"#" + (ind-1) +"\">[Prev]</a>\n");
		fout.println("<a href=\"#Top\">[Top]</a>\n");
		fout.println("<a href=\"#" + (ind+1) +"\">[Next]</a><br>\n");

		// A null display gives a table and "gnuplot-png" gives a JFreeChart image. Any other value
		// gets only the heading and links.
		String displayType = getDisplay();
		if(displayType == null) {
			printTableHeader();
			printTableBody();
		}
		else
		if(displayType.equals("gnuplot-png")) { 
                        toJFreeChart(dstdir, outFname, srcfile);
		}
		else
		if(displayType.equals("ptplot")) { 
			toPtPlot(dstdir, outFname);
		}
	}

	/** Encodes text for inclusion in HTML or XML content. */
	public static String escapeMarkup(String s) {
		// Null becomes the text "null".
		if (s == null)
			return String.valueOf(s);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				// Quotes are escaped as well, so the result also fits inside attribute values with
				// either quote style.
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Encodes text for a single-quoted gnuplot string on one command line. */
	private static String quoteGnuplot(String s) {
		if (s == null)
			return String.valueOf(s);
		// gnuplot writes a literal single quote as two quotes inside a single-quoted string. A
		// line break would end the command early.
		return s.replace('\r', ' ').replace('\n', ' ').replaceAll("'", "''");
	}

	/**  Creates a single stat group representing the average of a list
	 *   of stat groups.
	 *   @param statGroupArray: array of stat groups
	 */
	static MyStatGroup average(MyStatGroup statGroupArray[]) {
		MyDimList allDimLists[] = new MyDimList[statGroupArray.length];
		for(int i=0; i<statGroupArray.length; i++) {
			allDimLists[i] = (MyDimList) statGroupArray[i].getDimList();
			// Dimension lists are initialized before they are merged.
			allDimLists[i].initialize();
		}

		MyStatGroup resultStatGroup = new MyStatGroup();
		// At least one group is required. The name and display type come from the first one.
		resultStatGroup.setName(statGroupArray[0].getName());

		String displayType = statGroupArray[0].getDisplay();
		if (displayType != null)
			resultStatGroup.setDisplay(displayType);

		int numRowDims = ((MyDimList) statGroupArray[0].getDimList()).rowDims.size();
		MyDimList resDimList = new MyDimList();
		// There is one list per row dimension of the first group, filled in by mergeDims.
		ArrayList mergedOrdDimList[] = new ArrayList[numRowDims];
		boolean identical = MyDimList.mergeDims(null, allDimLists, resDimList,
				mergedOrdDimList, "average", "");
		resultStatGroup.setDimList( resDimList );

		MyCellList cellListArray[] = new MyCellList[statGroupArray.length];
		for(int i=0; i<cellListArray.length; i++)
			cellListArray[i] = (MyCellList) statGroupArray[i].getCellList();

		MyCellList toAvgCellListArray[];
		// When the dimensions differ, cells are padded to the merged layout so that positions line
		// up before averaging.
		if(!identical) {
			MyCellList paddedCellLists[] = new MyCellList[cellListArray.length];
			MyCellList.padCells(allDimLists[0].numColDimVals(), allDimLists, mergedOrdDimList, 
					cellListArray, paddedCellLists);
			toAvgCellListArray = paddedCellLists;
		}
		else
			toAvgCellListArray = cellListArray;

		CellList resultCellList = MyCellList.average( toAvgCellListArray, "average" );
		resultStatGroup.setCellList(resultCellList);
		return resultStatGroup;
	}

	
	/** Compares the current stat group with another stat group.
	 *  @param runId: run identifier (file) used to prefix every entry
	 *  @param other: other stat group (to be compared to this stat value)
	 */
	MyStatGroup compare(String [] runId, MyStatGroup other) {
		MyDimList allDimLists[] = new MyDimList[2];
		((MyDimList) getDimList()).initialize();
		((MyDimList) other.getDimList()).initialize();

		String displayType = getDisplay();
		// A missing display type counts as a table.
		if(displayType == null)
			displayType = "table";
		boolean graph = (displayType != null) && ((displayType.equals("gnuplot-png")) ||
							(displayType.equals("ptplot")));
		MyStatGroup resultStatGroup = new MyStatGroup();
		resultStatGroup.setName( getName() );
		// Only graph results keep their display type. A table result keeps a null display, which
		// toHTML renders as a table.
		if(graph)
		    resultStatGroup.setDisplay(displayType);
		String celltype = getType();
		if(celltype != null)
		    resultStatGroup.setType(celltype);
		else
		    celltype = "numeric";

		int numRowDims = ((MyDimList) getDimList()).rowDims.size();
		ArrayList mergedOrdDimList[] = new ArrayList[numRowDims];
		allDimLists[0] = (MyDimList) this.getDimList();
		allDimLists[1] = (MyDimList) other.getDimList();

        MyDimList resDimList = new MyDimList();
		boolean identical = MyDimList.mergeDims(runId, allDimLists, resDimList, 
			mergedOrdDimList, displayType, celltype);
		resultStatGroup.setDimList( resDimList );

		MyCellList cellList1, cellList2;

		if(!identical) {
			MyCellList cellListArray[] = new MyCellList[2];
			cellListArray[0] = (MyCellList) this.getCellList();
			cellListArray[1] = (MyCellList) other.getCellList();
			MyCellList paddedCellLists[] = new MyCellList[2];
			MyCellList.padCells(((MyDimList) this.getDimList()).numColDimVals() , 
				allDimLists, mergedOrdDimList, cellListArray, paddedCellLists);
			cellList1 = paddedCellLists[0];
			cellList2  = paddedCellLists[1];
		}
		else {
			cellList1 = (MyCellList) getCellList();
			cellList2 = (MyCellList) other.getCellList();
		}

		int compareType;
		if (graph)
		    compareType = 0;    // Compare raw values 
                                                   // for graphs.
		else if (celltype.equals("numeric")) 
		    compareType = 1;  // Compare ratios for 
                                                   // numeric tables.
		else 
		    compareType = 2;   // Compare diffs for 
                                                   // non-numeric tables.
		CellList resultCellList = cellList1.compareCells(cellList2, compareType);
		resultStatGroup.setCellList(resultCellList);

		return resultStatGroup;
	}
	

}
