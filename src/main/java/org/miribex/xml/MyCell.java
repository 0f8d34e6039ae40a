/*
 * Extends Cell with the per-cell arithmetic and rendering used when runs are averaged and
 * compared. average and averageText collapse one cell from each of several runs into a single
 * result cell, numerically or character by character. compare and compareText colour the two
 * compared cells, and for numbers compare returns a percentage-change cell coloured by size.
 * toHTML writes a cell as a table column with any colour set by these steps.
 */
package org.miribex.xml;

/**
 * Subclass Cell to do computation.
 */
public class MyCell
  extends
    Cell
{
    /**
     * Percent format with at least two decimals, so 0.15 prints as 15.00% in an English locale.
     */
    static java.text.NumberFormat nfp = java.text.NumberFormat.getPercentInstance();
    static java.text.DecimalFormat df = new java.text.DecimalFormat("0.##");
    static {nfp.setMinimumFractionDigits(2);}
    
    void emptyCell(){setContent("0");}
    
    void toHTML(java.io.PrintWriter fout)
    {
        fout.print("<TD>");
        if (getColor() != null)
            fout.print(" <font color=\"" + getColor() + "\">");
        fout.print(getContent());
        if (getColor() != null)
            fout.print("</font>");
        fout.println(" </TD>");
    }
    
    static MyCell average(MyCell[] cellArray)
    {
        // Only the first cell's type decides between text and numeric averaging; an empty array
        // throws ArrayIndexOutOfBoundsException here.
        if ((cellArray[0].getType() != null) && cellArray[0].getType().equals("categorical"))
        {
            return averageText(cellArray);
        }
        
        double sum = 0;
        MyCell resultCell = new MyCell();
        for (int i = 0; i < cellArray.length; i++)
        {
            String content = cellArray[i].getContent();
            try
            {
                // Empty or non-numeric content throws here, so one such cell turns the whole
                // average into "-".
                sum += Double.valueOf(content).doubleValue();
            }
            catch (NumberFormatException e)
            {
                resultCell.setContent("-"); //assume nonnumeric data
                return resultCell;
            }
        }
        // For contents 1, 2 and 2 the sum 5 divided by 3 formats as 1.67, since df keeps at most
        // two decimals.
        resultCell.setContent(df.format(sum / cellArray.length));
        return resultCell;
    }
    
    MyCell compare(MyCell other)
    {
        MyCell resultCell = new MyCell();
        resultCell.setContent("-");
        
        if ((getType() != null && getType().equals("categorical"))
                || (other.getType() != null && other.getType().equals("categorical")))
        {
            compareText(other);
            resultCell.setType("categorical");
            return resultCell;
        }
        
        // Marks this cell as the baseline of a numeric comparison; the colour stays even if
        // parsing below fails.
        setColor("brown");
        
        double d1, d2;
        try
        {
            d1 = Double.valueOf(getContent()).doubleValue();
            d2 = Double.valueOf(other.getContent()).doubleValue();
        }
        catch (NumberFormatException e)
        {
            if ((getContent().length() == 0) && (other.getContent().length() == 0))
                resultCell.setContent("");
            //assume nonnumeric data
            else resultCell.setContent("-");
            return resultCell;
        }
        
        // equal values count as no change, a change from zero counts as 100%
        double res;
        if ((d2 - d1) == 0)
            res = 0;
        else if (d1 == 0)
            res = 1;
        else
            res = (d2 - d1) / d1;
        // For 200 to 230, res is 0.15, shown as 15.00% in red; 200 to 208 gives 4.00% in green.
        resultCell.setContent(nfp.format(res));
        if (Math.abs(res) >= .1) {resultCell.setColor("red");}
        else if (Math.abs(res) >= .05) {resultCell.setColor("darkorange");}
        else {resultCell.setColor("green");}
        
        return resultCell;
    }
    
    void compareText(MyCell otherCell)
    {
        // Colours go on both input cells rather than a returned cell: red here and green on the
        // other cell when contents differ.
        boolean equal = getContent().equals(otherCell.getContent());
        if (!equal)
        {
            otherCell.setColor("green");
            setColor("red");
        }
        else
            setColor("brown");
    }
    
    static MyCell averageText(MyCell[] cellArray)
    {
        boolean  equal = true;
        int minlen = cellArray[0].getContent().length();
        for (int i = 1; i < cellArray.length; i++)
        {
            minlen = Math.min(minlen, cellArray[i].getContent().length());
            if (!cellArray[i].getContent().equals(cellArray[i-1].getContent()))
                equal = false;
        }
        if (equal)
            return cellArray[0];
        String ref = cellArray[0].getContent();
        StringBuffer b = new StringBuffer();
        // Builds a mask over the shortest length: abc, abd and xbc give *b*, and characters past
        // the shortest content are dropped.
        for (int i = 0; i < minlen; i++)
        {
            char refchar = ref.charAt(i);
            int j = 1;
            while (j < cellArray.length &&
                    cellArray[j].getContent().charAt(i) == refchar)
                j++;
            if (j < cellArray.length)
                b.append('*');
            else b.append(refchar);
        }
        MyCell resultCell = new MyCell();
        resultCell.setContent(b.toString());
        return resultCell;
    }
}
