package org.miribex.chart;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.jfree.data.CategoryDataset;
import org.jfree.data.DefaultCategoryDataset;
import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;
import org.jfree.data.statistics.HistogramDataset;

/** 
 * ChartData manages the content of a chart: chartType, datasets, header and axis labels.
 *
 */
public class ChartData implements Serializable{
    private HistogramDataset  histogramDataset;
    private XYSeriesCollection dataset;
    private CategoryDataset categoryDataset;
    private String xAxis;
    private String yAxis;
    private int chartType;
    private String header;
    private String name;

    /** Empty Constructor 
     */
    public ChartData() {
    }

    /** Constructor. Create a "chartdata" and hold parameters like chartType,
     * header, and axis names. 
     *
     * @param n Name of the chart data.
     * @param cType Chart type.
     * @param dataset Chart data.
     * @param header Title of the plot.
     * @param xAxis Label of the x axis.
     * @param yAxis Label of the y axis.
     */
    public ChartData(String n, int cType, XYSeriesCollection dataset, String header, String xAxis, String yAxis) {
        setChartType(cType);
        setDataset(dataset);
        setHeader(header);
        setXAxis(xAxis);
        setYAxis(yAxis);
        setName(n);
        this.categoryDataset=null; // calculated only when requested
    }

    /** Get the x label.
     *
     * @return x label.
     */
    public String getXAxis() {
        return xAxis;
    }

    /** Set the x label.
     * @param string Label of the x axis.
     */
    public void setXAxis(String string) {
        xAxis = string;
    }

    /** Get the XYSeriesCollection of a chart: the list of all the series present in a chart.
     * 
     * @return XYSeriesCollection.
     */
    public XYSeriesCollection getDataset() {
        return dataset;
    }

    /** Set the dataset.
     * 
     * @param dataset dataset.
     */
    public void setDataset(XYSeriesCollection dataset) {
        this.dataset = dataset;
    }

    /** Get the y label.
     *
     * @return y label.
     */
    public String getYAxis() {
        return yAxis;
    }

    /** Set the y label.
     * @param string Label of the y axis.
     */
    public void setYAxis(String string) {
        yAxis = string;
    }

    /** Get the chartType.
     * 
     * @return chartType.
     */
    public int getChartType() {
        return chartType;
    }

    /** Set the chartType.
     * 
     * @param chartType chartType.
     */
    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    /** Get the header.
     * 
     * @return header.
     */
    public String getHeader() {
        return header;
    }

    /** Set the header. For example : Temperature vs Density.
     * 
     * @param string Title of the plot.
     */
    public void setHeader(String string) {
        header = string;
    }

    /**
     * Filter a ChartData by removing series not matching pattern.
     * 
     * @param cd ChartData to be filtered.
     * @param pattern Series name pattern.
     * @return Filtered ChartData.
     */
    public static ChartData filterChartData(ChartData cd, String pattern) {
        XYSeriesCollection d = new XYSeriesCollection();
        for (int i=0;i<cd.getDataset().getSeriesCount();i++) {
            // Pattern.matches needs the whole series name to match: "Temp" rejects "Temp1", while
            // "Temp.*" accepts it. A malformed pattern throws PatternSyntaxException.
            if (Pattern.matches(pattern, cd.getDataset().getSeriesName(i))) {
                // The matching series objects themselves go into the new collection, so both
                // ChartData instances share them.
                d.addSeries(cd.getDataset().getSeries(i));
            }
        }        
        return new ChartData(cd.getName(),cd.getChartType(), d ,cd.getHeader(),cd.getXAxis(),cd.getYAxis());
    }
    
    public void setName (String s) {
        name=s;
    }
    
    public String getName() {
        return name;
    }

    public CategoryDataset getCategoryDataset() {
        // This is built once from the current dataset and cached. setDataset does not clear it, so
        // after replacing the dataset, call setCategoryDataset(null) to force a rebuild.
        if (categoryDataset==null) categoryDataset=convertDatasetToCategoryDataset(getDataset());
        return categoryDataset;
    }

    public HistogramDataset getHistogramDataset() {
        // This is cached the same way, with a fixed 100 bins. Nothing shown resets it after the
        // dataset changes.
        if (histogramDataset==null) histogramDataset=convertDatasetToHistogramDataset(getDataset(), 100);
        return histogramDataset;
    }
    
    public void setCategoryDataset (CategoryDataset ds) {
        this.categoryDataset=ds;
    }

    public String toString() {
        return name+header+chartType+yAxis+xAxis+categoryDataset+dataset;
    }
    
    /**
     * Both converters lock on the class, so only one conversion runs at a time across all
     * instances.
     */
    public static synchronized CategoryDataset convertDatasetToCategoryDataset(XYSeriesCollection xysc) {
        DefaultCategoryDataset result = new DefaultCategoryDataset();
        for (int r = 0; r < xysc.getSeriesCount(); r++) {
            XYSeries xys=xysc.getSeries(r);
            String rowKey = xys.getName();

            for (int c=0;c<xys.getItemCount();c++) {
                // The column key is the x value as text, so x 2.0 becomes column "2.0". Series
                // with the same x value share a column, and a repeated x within one series
                // replaces the earlier value.
                String columnKey = "" + xys.getXValue(c);
                    result.addValue(new Double(xys.getYValue(c).doubleValue()), rowKey, columnKey);
            }
        }
        return result;
    }
   
    public static synchronized HistogramDataset convertDatasetToHistogramDataset(XYSeriesCollection xysc, int bins) {
        HistogramDataset hd = new HistogramDataset();
        for (int r = 0; r < xysc.getSeriesCount(); r++) {
            XYSeries xys=xysc.getSeries(r);
            double[] val=new double[xys.getItemCount()];
            for (int i=0;i<xys.getItemCount();i++) {
                 val[i]=xys.getYValue(i).doubleValue();
            }
            // Only y values are binned; x values are ignored. The key has no space, so series "A"
            // becomes "Freq forA".
            hd.addSeries("Freq for"+xys.getName(),val,bins);
        }
        return hd;
     }

}
