/*
 * Extends CellList with row operations on a flat list of MyCell objects stored row by row,
 * colLength cells per row. average builds one list whose cell i summarises cell i of every input
 * list. compareCells interleaves two lists into pairs or triples for side-by-side display.
 * padCells realigns each run's cells onto a shared merged row space, using addRow and findRow to
 * copy or pad whole rows, so rows line up across runs.
 */
package org.miribex.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Subclass CellList to do computation.
 */
public class MyCellList
  extends
    CellList
{
    int numCells()
    {
        return getCell().size();
    }
    
    void toHTML(java.io.PrintWriter fout, int startCell, int cellsPerRow)
    {
        // Writes exactly cellsPerRow cells from startCell; next throws NoSuchElementException if
        // fewer remain.
        ListIterator p = getCell().listIterator(startCell);
        MyCell cellVal;
        for (int j = 0; j < cellsPerRow; j++)
        {
            cellVal = (MyCell)p.next();
            cellVal.toHTML(fout);
        }
    }
    
    void add(MyCell newCell)
    {
        getCell().add(newCell);
    }
    
    static MyCellList average(CellList[] cellLists, String cellType)
    {
        // 0: categorical, 1: numeric
        int compareType;
        if ((cellType != null) && cellType.equals("categorical")){
             compareType = 0;}
        else {compareType = 1;}
        MyCellList resultCellList = new MyCellList();
        MyCell[] cellArray = new MyCell[cellLists.length];
        // The first list sets the cell count; every other list needs at least that many cells, all
        // of them MyCell objects.
        for (int i = 0; i < cellLists[0].getCell().size(); i++)
        {
            for (int j = 0; j < cellLists.length; j++)
                cellArray[j] = (MyCell)cellLists[j].getCell().get(i);
            MyCell resultCell;
            // The caller's cellType picks the method, though MyCell.average may still switch to
            // text because of the first cell's own type.
            if (compareType == 1)
                resultCell = MyCell.average(cellArray);
            else
                resultCell = MyCell.averageText(cellArray);
            resultCellList.add(resultCell);
        }
        return resultCellList;
    }
    
    // compareType 1 adds a numeric difference cell, 2 only colours text differences
    MyCellList compareCells(CellList otherNewCell, int compareType)
    {
        MyCellList resultCellList = new MyCellList();
        ListIterator p = getCell().listIterator();
        ListIterator q = otherNewCell.getCell().listIterator();
        MyCell myCell, otherCell, resultCell;
        while (p.hasNext() && q.hasNext())
        {
            myCell = (MyCell)p.next();
            otherCell = (MyCell)q.next();
            // The input cells themselves are added, so colours set by compare or compareText show
            // in the result.
            resultCellList.add(myCell);
            resultCellList.add(otherCell);
            if (compareType == 1)
            {
                resultCell = myCell.compare(otherCell);
                resultCellList.add(resultCell);
            }
            else if (compareType == 2)
            {
                myCell.compareText(otherCell);
            }
        }
        // Extra cells in the longer list are dropped after this warning.
        if(p.hasNext())
            System.err.println(": More data in run 1");
        if(q.hasNext())
            System.err.println(": More data in run 2");
        return resultCellList;
    }
    
    static void padCells(int numColDimVals, MyDimList[] allDimLists, ArrayList[] mergedOrdDimList, MyCellList[] cellListArray, MyCellList[] paddedCellLists)
    {
        int numRows = MyDimList.numRows(mergedOrdDimList);
        //  initialize
        for (int i = 0; i < paddedCellLists.length; i++)
            paddedCellLists[i] = new MyCellList();
        
        int[] rowIndex = new int[mergedOrdDimList.length];
        int[] mapping = new int[rowIndex.length];
        // Each merged row i is split into per-dimension positions, mapped to run j's own ordinals
        // and recombined into run j's row index; addRow pads when that index is -1.
        for (int i = 0; i < numRows; i++)
        {
            MyDimList.decomposeRowIndexes(mergedOrdDimList, i, rowIndex);
            for (int j = 0; j < paddedCellLists.length; j++)
            {
                MyDimList.findMapping(mergedOrdDimList, rowIndex, j, mapping);
                int newRowIndex = allDimLists[j].combineRowIndexes(mapping);
                // Every padded list thus gets numRows rows of numColDimVals cells in the same
                // order.
                paddedCellLists[j].addRow(cellListArray[j], newRowIndex, numColDimVals);
            }
        }
    }
    
    List findRow(int rowIndex, int colLength)
    {
        // Row-major slice: row 2 with colLength 3 covers cells 6 to 8.
        return getCell().subList(rowIndex * colLength, (rowIndex + 1) * colLength);
    }
    
    void addRow(MyCellList otherCellList, int rowIndex, int colLength)
    {
        // A non-negative rowIndex appends references to the source row's cells, not copies.
        List cellList = getCell();
        // if rowIndex is -1, then nothing is found; so pad with empty cells instead
        // one cell each, since a comparison sets each cell's colour on its own
        if (rowIndex == -1)
            for (int i = 0; i < colLength; i++) {
                MyCell emptyCell = new MyCell();
                emptyCell.emptyCell();
                cellList.add(emptyCell);
            }
        else
                cellList.addAll(otherCellList.findRow(rowIndex, colLength));
    }
}
