/*
 * Sorts a table's dimensions into column dimensions (group 0) and row dimensions (group 1), gives
 * each a span, and writes a flat cell list out as HTML table parts, gnuplot data and commands,
 * PtPlot XML, or a JFreeChart line dataset. Cells are read row-major: each row holds
 * numColDimVals() cells, and a column number is split into one value per column dimension, with
 * the last dimension varying fastest. initialize() must run first, because rowDims and colDims
 * stay null and spans unset until it does. The static helpers merge the row dimensions of several
 * lists into one result list and map merged row indexes back to each source.
 */
package org.miribex.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;
import org.miribex.chart.ChartData;
import org.miribex.chart.JFreeChartHelper;

public class MyDimList extends DimList {
    public ArrayList rowDims; // Level is the position in this array list
    public ArrayList colDims; // Level is the position in this array list

    public void initialize() {
        int counter = 0;
        rowDims = new ArrayList();
        colDims = new ArrayList();
        ListIterator i = getDim().listIterator();
        Dim nextDim;
        int dimGroup;
        String dimGroupStr;
        while(i.hasNext()){
            nextDim=(Dim)(i.next());
            dimGroupStr=nextDim.getGroup();
            // A dimension with no group takes its position as group, so with no groups at all the
            // first dimension becomes a column, the second a row, and any later ones fall into
            // neither list; groups other than 0 or 1 are likewise left out.
            if(dimGroupStr==null){
                dimGroup = counter;
                nextDim.setGroup(String.valueOf(dimGroup));
            }
            else  dimGroup = Integer.parseInt (dimGroupStr);
            if(dimGroup==0)         colDims.add(nextDim);
            else if (dimGroup==1)   rowDims.add(nextDim);
            counter++;
        }
        // Spans depend on the final order in each list, so they are computed only after all
        // dimensions are sorted.
        calculateSpans(colDims);
        calculateSpans(rowDims);
    }

    int numColDimVals(){return totalNumDimVals(colDims);}
    int numRowDimVals(){return totalNumDimVals(rowDims);}

    /**
     * Product of the value counts; an empty list gives 1.
     */
    int totalNumDimVals(List myDimList){
        int runProd=1;
        ListIterator i = myDimList.listIterator();
        while (i.hasNext()) runProd*=((MyDim)(i.next())).numDimVals();
        return runProd;
    }

    int totalNumCells(){ return (numColDimVals()*numRowDimVals());}

    /**
     * Walks from the innermost (last) dimension outwards, so each span is the product of the value
     * counts of the dimensions after it. Example: counts 2, 3, 4 give spans 12, 4, 1.
     */
    void calculateSpans(List dimList){
        int runProd=1;
        MyDim myDim;
        ListIterator i = dimList.listIterator(dimList.size());
        while (i.hasPrevious()){
            myDim = (MyDim)i.previous();
            myDim.setSpan(runProd);
            runProd *= myDim.numDimVals();
        }
    }

    int numColDims(){return (colDims.size());}

    public ChartData toGUI(String header,CellList cellList, int startDim, int numDims) throws IOException {
         
        int numCols = numColDimVals();
        Dim innerRowDim=(Dim)rowDims.get(rowDims.size()-1);
        int j=0;
        ListIterator rowIter = innerRowDim.getDimval().listIterator();

        XYSeriesCollection dataset = new XYSeriesCollection();

        XYSeries[] seriesArray = new XYSeries[numCols+1];
        XYSeries xyseries;
        int[] colIndexes = new int[colDims.size()];

        for(j=2+startDim;j-2<=numCols;j++){

            // Calculate the name
            decomposeColIndexes(j-2,colIndexes);
            String title = "";
            // The title joins one value name per column dimension, outermost first, such as "a x".
            for(int k=0;k<colIndexes.length;k++) title = title +  " "  + (String)((Dim)colDims.get(k)).getDimval().get(colIndexes[k]);
            xyseries = new XYSeries(title.trim());
            seriesArray[j-2-startDim] =xyseries;
        }

        j=0;
        String xval=" ";
        ListIterator i =  cellList.getCell().listIterator();
        while(i.hasNext()){
            // Every numCols cells start a new row, whose x value is the next value of the
            // innermost row dimension; once those run out, the remaining cells are dropped.
            if(j % numCols == 0){
                if(!rowIter.hasNext()){
                    System.out.println ("Invalid XML: Ignoring... (cannot assign row: rowIter xval="+xval+" j= "+j+")");
                    break;
                }
                xval = (String) rowIter.next();
            }
            String yval=((Cell)i.next()).getContent();
            // Store the data
            // Columns before startDim are left out; column startDim is series 0.
            try { if (j%numCols >= startDim) seriesArray[j%numCols-startDim].add (new Double(xval),new Double(yval));}
            catch (NumberFormatException e){System.err.println("Warning: invalid number "+e);}
            j++;

        }

        // Now add the series to the dataset
        for(j=2+startDim;j-2<numColDimVals();j++){
            dataset.addSeries(seriesArray[j-2-startDim]);
        }

        return new ChartData(header,JFreeChartHelper.LINE_CHART,dataset,header,innerRowDim.getName(),header);
    }

    /**
     * Mixed-radix split with the last column dimension fastest. Example: counts 2 and 3 with i = 4
     * give 4%3 = 1, then 1%2 = 1, so [1, 1].
     */
    void decomposeColIndexes(int i, int[] colIndex){
       for (int k=colDims.size()-1;k>=0;k--){
           colIndex[k] = i % ((MyDim)(colDims.get(k))).numDimVals();
           i = i / ((MyDim)(colDims.get(k))).numDimVals();
       }
    }

    void printLabels(PrintWriter fout, String startTag, String endTag){
        List myDimList=getDim();
        ListIterator i = myDimList.listIterator();
        while(i.hasNext()){
            String rowLabel = ((Dim)i.next()).getName();
            fout.println(startTag);
            fout.println(rowLabel);
            fout.println(endTag);
        }
    }
    /**
     * Takes a DimList, so it overloads rather than overrides Object.equals, and the result rests
     * on the equals of the two dimension lists.
     */
    boolean equals(DimList otherDimList) {
        return (getDim().equals(otherDimList.getDim()));
    }

    /**
     * Each row dimension gets one header cell spanning rowSpan rows; a null name leaves the cell
     * empty.
     */
    void printRowLabels(PrintWriter fout, int rowSpan){
        ListIterator i = rowDims.listIterator();
        while(i.hasNext()){
            String rowLabel = ((Dim)i.next()).getName();
            fout.println("<TH ROWSPAN="+rowSpan+">");
            if(rowLabel!=null)
                fout.println(rowLabel);
            fout.println("</TH>");
        }
    }

    /**
     * index is the row number. A dimension prints a cell of height span whenever index is a
     * multiple of its span, and restarts its values whenever index is a multiple of the span of
     * the dimension before it; the first one only restarts at index 0. Example: spans 3 and 1 with
     * counts 2 and 3: at index 3 the outer one prints its second value and the inner one restarts
     * at its first.
     */
    void rowToHTML(PrintWriter fout, int index){
        int span;
        int prevSpan=Integer.MAX_VALUE;
        ListIterator i = rowDims.listIterator();
        while(i.hasNext()){
            MyDim myDim  = (MyDim)i.next();
            span = myDim.getSpan();
            if(index % prevSpan==0) myDim.initIterator();
            if(index % span==0){
                fout.println("<TD ROWSPAN="+span+">");
                fout.println("<font color=\"#000099\">");
                myDim.nextToHTML(fout);
                fout.println("</font></TD>");
            }
            prevSpan = span;
        }
   }

    /**
     * Writes one header row per column dimension, repeating its values once per combination of the
     * earlier dimensions, each COLSPAN its span. Example: counts 2 and 3 give two headers of width
     * 3, then the three values twice with width 1. No <TR> is written before the first row, but
     * every row ends with </TR>.
     */
    void colsToHTML(PrintWriter fout){
        boolean first=true;
        int runProd=1;
        MyDim dimension;
        ListIterator i = colDims.listIterator();
        while(i.hasNext()){
            if(!first){
                fout.println("<TR>");
           }
            first=false;
            dimension = ((MyDim)i.next());
            for (int j=0;j<runProd;j++){
                dimension.initIterator();
                for (int k=0;k<dimension.getDimval().size();k++){
                    fout.println("<TH COLSPAN="+dimension.getSpan()+">");
                    dimension.nextToHTML(fout);
                    fout.println("</TH>");
                }
            }
            runProd*=dimension.getDimval().size();
            fout.println("</TR>");
        }
    }

        /**
         * Uses only the last column dimension and the first row dimension, and reads cell
         * rowpos*numcols+colpos, so each row is taken to hold numcols cells.
         */
        void toPtPlot(PrintWriter fout, CellList cellList) {
        Dim colDim=(Dim)colDims.get(colDims.size()-1);
        int numcols = colDim.getDimval().size();
        Dim rowDim=(Dim)rowDims.get(0);
        fout.println("<xLabel>"+rowDim.getName()+"</xLabel>");

        ListIterator i = colDim.getDimval().listIterator();
        int colpos=0; // position in the row
        while(i.hasNext()) {
            String name = (String) i.next();
            fout.println("<dataset name=\""+name+"\">");
            ListIterator j =  rowDim.getDimval().listIterator();
            int rowpos=0;
            while(j.hasNext()){
                String xval = (String) j.next();
                fout.print("<p x=\""+xval+"\" ");
                String yval=((Cell)cellList.getCell().get(rowpos*numcols+colpos)).getContent();
                fout.println("y=\""+yval+"\"/>");
                rowpos++;
            }
            fout.println("</dataset>");
            colpos++;
        }
    }

    /**
     * Each output line starts with a newline, then the row value and that row's numCols cell
     * contents separated by spaces.
     */
    void toGnuPlot(PrintWriter fout, CellList cellList) {
        int numCols=numColDimVals();
        Dim innerRowDim=(Dim)rowDims.get(rowDims.size()-1);
        int j=0;
        ListIterator rowIter = innerRowDim.getDimval().listIterator();
        ListIterator i = cellList.getCell().listIterator();
        while(i.hasNext()) {
            if(j%numCols==0){
                // As in toGUI, cells past the last row label are left out.
                if(!rowIter.hasNext())
                    break;
                String xval= (String) rowIter.next();
                fout.print("\n"+xval);
            }
            String yval=((Cell)i.next()).getContent();
            fout.print(" "+yval);
            j++;
        }
    }


    void toGnuPlotCommands(OutputStream ostream, String dataFile,int startDim, int numDims) throws IOException {
        Dim innerRowDim=(Dim)rowDims.get(rowDims.size()-1);
        String gplstr="set xlabel '"+innerRowDim.getName()+"'\n";
        ostream.write(gplstr.getBytes());
        gplstr="plot \\\n";
        ostream.write(gplstr.getBytes());
        boolean goOn=true;
        int[] colIndexes = new int[colDims.size()];
        // Data column j maps to column index j-2. Plotting stops after the last column, where j-2
        // reaches numColDimVals()-1, or once j passes startDim+numDims. Example: startDim 0 and
        // numDims 3 write columns 2, 3 and 4.
        for(int j=2+startDim;goOn;j++){  // Column 1 is the row labels, j>1
            // Column 1 of the data file holds the row values, so column j is plotted against it,
            // titled from its column values as in toGUI.
            gplstr ="'"+dataFile+"' using 1:"+j+" title \"";
            decomposeColIndexes(j-2, colIndexes);
            String ctitle = "";
            for(int k=0;k<colIndexes.length;k++){
                ctitle = ctitle +  " "  + (String)((Dim)colDims.get(k)).getDimval().get(colIndexes[k]);
            }
            gplstr+=ctitle+"\" with lines";
            ostream.write(gplstr.getBytes());
            if(j-2>=numColDimVals()-1|| j>startDim+numDims){
                goOn =false;
                gplstr="\n";
            }
            else {
                goOn =true;
                gplstr =", \\\n";
            }
            ostream.write(gplstr.getBytes());
        }
    }

    /**
     * The result takes the first list's column dimensions, then a generated run dimension at group
     * 0, level 0 unless mergeType is "average", then the merged row dimensions. All lists must be
     * initialized and have at least as many row dimensions as the first, and mergedOrdDimList
     * needs one slot per row dimension. Returns whether every row dimension merged as identical.
     */
    static boolean mergeDims(String[] runId,MyDimList[] allDimLists, MyDimList resDimList,ArrayList[] mergedOrdDimList, String mergeType, String cellType){
        // Stage 1, fill up columns
        resDimList.getDim().addAll(allDimLists[0].colDims);
        if(!mergeType.equals("average")){
            MyDim newColDim = MyDim.genRunDim(runId,mergeType,cellType);
            newColDim.setGroup(String.valueOf(0));
            newColDim.setLevel(String.valueOf(0));
            resDimList.getDim().add(newColDim);
        }

        // Stage 2: Merge rows
        ArrayList newRowDims = new ArrayList();
        ArrayList[] allRowDims = new ArrayList[allDimLists.length];
        for(int i=0; i<allDimLists.length; i++)
            allRowDims[i]=allDimLists[i].rowDims;
        boolean identical=mergeRowDims(allRowDims, newRowDims, mergedOrdDimList);
        resDimList.getDim().addAll(newRowDims);
        return identical;
    }

    static private boolean mergeRowDims(ArrayList[] allRowDims, ArrayList newRowDims,ArrayList[] mergedOrdDimList){
        boolean identical=true;
        for(int i=0;i<allRowDims[0].size();i++){
            MyDim[] rowDimArray = new MyDim[allRowDims.length];
            for(int j=0; j<rowDimArray.length;j++) rowDimArray[j] = (MyDim)allRowDims[j].get(i);
            ArrayList mergedOrdDim = new ArrayList();
            MyDim resDim = new MyDim();
            // merge is called before the && so it runs for every dimension even after a mismatch
            // has been found.
            identical =  MyDim.merge(rowDimArray,mergedOrdDim,resDim ) && identical;
            mergedOrdDimList[i] = mergedOrdDim;
            resDim.setGroup(String.valueOf(1));
            resDim.setLevel(String.valueOf(i));
            newRowDims.add(resDim);
        }
        return identical;
    }

    /**
     * Product of the merged value counts; an empty array gives 1.
     */
    static int numRows(ArrayList[] mergedOrdDimList){
        int totalRows=1;
        for(int j=0; j<mergedOrdDimList.length; j++)
            totalRows *= mergedOrdDimList[j].size();
        return totalRows;
    }

    /**
     * Unlike decomposeColIndexes, the first dimension varies fastest. Example: sizes 2 and 3 with
     * i = 4 give 4%2 = 0, then 2%3 = 2, so [0, 2].
     */
    static void decomposeRowIndexes(ArrayList[] mergedOrdDimList, int i, int[] rowIndex){
       for (int k=0;k<mergedOrdDimList.length;k++){
           rowIndex[k] = i % (mergedOrdDimList[k].size());
           i = i / mergedOrdDimList[k].size() ;
       }
    }

    /**
     * Combines row indexes
     * @return int
     * @param rowIndexes int[]
     */
    int combineRowIndexes(int[] rowIndexes) {
        // Inverse of decomposeRowIndexes, built from the last index down, so the first dimension
        // is least significant; any negative index means missing and gives -1. Example: counts 2
        // and 3 with [0, 2] give 2*2+0 = 4.
        int rowIndex = rowIndexes[rowIndexes.length - 1];
        if(rowIndex<0) return -1; // Missing
        for(int k = rowIndexes.length - 2; k >= 0; k--) {
            if(rowIndexes[k]<0) return -1; // Missing
            rowIndex = rowIndex * ((MyDim)(rowDims.get(k))).numDimVals();
            rowIndex = rowIndex + rowIndexes[k];
        }

        return rowIndex;
    }

    /**
     * Each merged value holds an int[] indexed by cell list number, so mapping[i] becomes that
     * list's own index for row dimension i.
     */
    static void findMapping(ArrayList[] mergedOrdDimList,int[] rowIndex, int cellListNum, int[] mapping){
        for (int i=0; i<mapping.length;i++){
            mapping[i]=((int[])(mergedOrdDimList[i].get(rowIndex[i])))[cellListNum];
        }
    }
}
