package org.miribex.chart;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Random;

/** 
 * ChartBean is the class that manage charts properties and charts data.
 *
 */
public class ChartBean implements Serializable {

    /** 
     * Chart data like title axis, list of series.
     */
    private ChartData chartData;
    /**
     * Chart properties like start/ending of axis.
     */
    private ChartProperties chartProperties;
    /**
     * Bean ID. Each Bean is identified by an ID.
     */
    private String iD;
    /**
     * Theme used to draw the chart (colors).
     */
    private Theme theme;
    /**
     * Properties related to view.
     */
    private ViewProperties viewProperties;
    /**
     * The filename of the Bean, if the Bean is part of a file.
     */
    private String filename;

    /**
     * Create a new ChartBean using chartdata as input.
     * 
     * @param cd Chart data to be managed by the bean
     */
    public ChartBean(ChartData cd) {
        chartData = cd;
        Random r = new Random();
        // The ID is the decimal text of a random long, drawn once here. No setter exists, so it
        // stays fixed for the bean's life.
        iD = "" + Math.abs(r.nextLong());
        chartProperties = new ChartProperties();
        viewProperties = new ViewProperties();
        setTheme(Theme.getInstance());
        // A null filename marks the bean as not part of a file.
        setFilename(null);
    }

    /** Write the chart as a png file to out 
     * 
     * @param os The Output Stream
     */
    public void writeChart(ViewProperties vp, OutputStream os) throws Exception {
        // if the view requests a specific chart type, set the chartData chartType
        if (vp.getChartType()!=JFreeChartHelper.DEFAULT_CHART 
            && chartData.getChartType()!=vp.getChartType()) {
            // Code 99 leaves the stored type alone. Any other type is written into the shared
            // chartData, so it persists for later renderings, including thumbnails.
            chartData.setChartType(vp.getChartType());
        }
        // Rendering uses the passed view properties, not the bean's own viewProperties field.
        JFreeChartHelper.writeChartAsPNG(this, vp, os);
    }

    /**
     * Thumbnails use whatever chart type chartData holds, which an earlier writeChart call may
     * have changed.
     */
    public void writeChartThumbnail(int w, int h, OutputStream os) throws Exception {
        JFreeChartHelper.writeChartThumbnailAsPNG(this, w, h, os);
    }

    /** Return the unique ID assigned to the ChartBean.
     * 
     * @return ID of the bean.
     */     
    public String getID() {
        return iD;
    }

    /** Get the chart properties.
     * 
     * @return Chart properties.
     */
    public ChartProperties getChartProperties() {
        return chartProperties;
    }

    /** Set the chart properties.
     * 
     * @param chartProperties ChartProperties
     */
    public void setChartProperties(ChartProperties chartProperties) {
        this.chartProperties = chartProperties;
    }

    /** Get the ChartData.
     * 
     * @return ChartData.
     */
    public ChartData getChartData() {
        return chartData;
    }

    /** Set ChartData.
     * 
     * @param chartData ChartData.
     */
    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }

    /** Get Theme
     * 
     * @return Theme.
     */
    public Theme getTheme() {
        return theme;
    }

    /** Set Theme.
     * 
     * @param theme Theme.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public ViewProperties getViewProperties() {
        return viewProperties;
    }

    public void setViewProperties(ViewProperties viewProperties) {
        this.viewProperties = viewProperties;
    }

    /** The filename only if the Bean is part of a file.
     * 
     * @return Filename.
     */
    public String getFilename() {
        return filename;
    }

    /** Set filename
     * 
     * @param filename Filename.
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isPartOfFile() {
        // An empty filename still counts as part of a file; only null does not.
        return getFilename()!=null;
    }
}
