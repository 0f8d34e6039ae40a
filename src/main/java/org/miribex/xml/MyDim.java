/*
 * Extends Dim with display helpers and with merge, which unites one dimension's value lists across
 * several runs. merge tags each value with its original position, then walks the lists in order
 * and removes each value from the later lists as it is matched. As a result, every distinct value
 * lands once in resDim and once as a row in mergedOrdDim. mySpan and myIter hold state for HTML
 * output, and initIterator must run before nextToHTML.
 */
package org.miribex.xml;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Subclass Dim to do computation.
 */
public class MyDim
  extends
    Dim
{
    int mySpan;
    ListIterator myIter;
    void setSpan(int span){mySpan = span;}
    int getSpan(){return mySpan;}
    
    void printDimValsAsHeaders()
    {
        List dimValList = getDimval();
        ListIterator i = dimValList.listIterator();
        while (i.hasNext())
        {
            String dimval = (String)i.next();
            // Writes to standard output, each value spanning mySpan columns.
            System.out.println("<TH COLSPAN=" + mySpan + ">" + dimval + "</TH>");
        }
    }
    
    int numDimVals() {return getDimval().size();}
    
    void initIterator() {myIter = getDimval().listIterator();}
    
    void nextToHTML(java.io.PrintWriter fout)
    {
        // Each call consumes the next value and throws NoSuchElementException once all are
        // printed.
        fout.println(myIter.next());
    }
    
    private static int searchAndRemove(ListIterator searchListIter, String searchString, int[] sordinal)
    {
        // index counts positions among the values still in the list, so 0 means the match was at
        // the front.
        int index = 0;
        while (searchListIter.hasNext())
        {
            DimvalOrdinal x = (DimvalOrdinal)searchListIter.next();
            if (searchString.equals(x.dimval))
            {
                // The original position goes out through the one-element array.
                sordinal[0] = x.ordinal;
                searchListIter.remove();
                return index;
            }
            else
                index++;
        }
        sordinal[0] = -1;
        return -1;
    }
    
    static boolean merge(MyDim[] dimList, ArrayList mergedOrdDim, MyDim resDim)
    {
        boolean identical = true;
        resDim.setName(dimList[0].getName());
        LinkedList[] myDimList = new LinkedList[dimList.length];
        for (int i = 0; i < myDimList.length; i++)
        {
            myDimList[i] = new LinkedList();
            int k = 0;
            for (ListIterator j = dimList[i].getDimval().listIterator();
            j.hasNext(); k++)
                myDimList[i].add(new DimvalOrdinal(k, (String)j.next()));
        }
        int[] sordinal = new int[1];
        for (int outer = 0; outer < myDimList.length; outer++)
            while (myDimList[outer].size() > 0)
            {
                DimvalOrdinal dv =
                        (DimvalOrdinal)myDimList[outer].removeFirst();
                String searchString = dv.dimval;
                // lists before outer were already emptied, so they have no match
                int[] m = new int[dimList.length];
                for (int b = 0; b < outer; b++)
                    m[b] = -1;
                m[outer] = dv.ordinal;
                // A value still left once list 0 is emptied had no partner in list 0.
                if (outer > 0)
                    identical = false;
                // With a single list every value reaches this branch, so merge returns false.
                if (outer+1>=myDimList.length)
                    identical = false;
                else
                    for (int inner = outer + 1; inner < myDimList.length;
                    inner++)
                    {
                        ListIterator searchIter  = myDimList[inner].listIterator();
                        int retval = searchAndRemove(searchIter, searchString, sordinal);
                        m[inner] = sordinal[0];
                        if (retval != 0)
                            identical = false;
                    }
                // Each row holds, per run, the value's original position or -1 where missing;
                // lists [a,b] and [b,a] give rows {0,1} and {1,0}, dimvals a, b, and false, as a
                // was at index 1 of the second list.
                mergedOrdDim.add(m);
                resDim.getDimval().add(searchString);
            }
        return identical;
    }
    
    boolean equals(Dim otherDim)
    {
        // Overloads rather than overrides equals, and compares only the value lists, not the
        // names.
        return getDimval().equals(otherDim.getDimval());
    }
    
    static MyDim genRunDim(String[] runId, String displayType, String cellType)
    {
        MyDim genDim = new MyDim();
        // runId needs at least two entries; a third value, Diff, is added only for numeric tables.
        genDim.getDimval().add(runId[0]);
        genDim.getDimval().add(runId[1]);
        if (displayType.equals("table") && cellType.equals("numeric"))
            genDim.getDimval().add("Diff");
        return genDim;
    }
}
