/*
 * Turns a chart description (data, theme and axis properties held by a ChartBean) into a
 * JFreeChart and writes it as a PNG, either full size or as a thumbnail. drawChart picks a factory
 * method from the numeric chart type, then applies theme settings, and for full-size charts adds a
 * footer, legend, alpha and plot-specific setup. XY plots go on to customizeXYChart, which calls
 * setupMultipleAxisForPlot for the multi-axis type to give every series its own dataset, renderer
 * and range axis. The two public writers call drawChart, render through ImageIO, and raise an
 * exception when drawChart returns null.
 */
package org.miribex.chart;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.List;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardLegend;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.labels.StandardPieItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.StandardXYItemRenderer;
import org.jfree.chart.renderer.XYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.DefaultPieDataset;
import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.Spacer;

/**
 * Holds only static members, so all state lives in the ChartBean passed to each call, and the
 * ChartProperties in it may be changed by a render.
 */
public class JFreeChartHelper {

    /**
     * Type codes read from ChartData.getChartType(); drawChart's switch maps each to a
     * ChartFactory method, and some codes share one factory call.
     */
    public final static int LINE_CHART = 0;
    public final static int LINE_MULTI_AXIS = 1;
    public final static int XYLOG_CHART = 2;
    public final static int XYAREA_CHART = 3;
    public final static int CSTACKAREA_CHART = 4;
    public final static int PIE_CHART = 5;
    public final static int SCATTER_PLOT = 6;
    public final static int BAR_CHART = 7;
    public final static int CBAR_CHART = 8;
    public final static int CBAR3D_CHART = 9;
    public final static int CSTACKBAR_CHART = 10;
    public final static int CSTACKBAR3D_CHART = 11;
    public final static int HISTOGRAM_CHART = 12;
    public final static int BARLOG_CHART = 13;



    /**
     * These two codes fall outside the 0 to 13 range, so chart_names has no entry for them.
     */
    public final static int CAREA_CHART = 88;
    public final static int DEFAULT_CHART = 99;


    /**
     * Index i holds the display name of type code i for codes 0 to 13, so the order must match the
     * constants above.
     */
    public final static String chart_names[] = 
        { "Line","MultiAxisLine","Log","Area","Stacked Area","Pie","Scatter","Bar","Bar2","Bar3D","Stacked Bar","Stacked Bar 3D","Histogram","LogBar" };

    /**
     * Returns null when the bean has no ChartData or the type code is unknown; with isThumbnail
     * set it returns right after the background paint, skipping footer, legend, alpha and plot
     * customization.
     */
    @SuppressWarnings("unchecked")
    protected static JFreeChart drawChart(ChartBean chartBean, boolean isThumbnail) {
        JFreeChart chart = null;
        ChartData chartData = chartBean.getChartData();
        if( chartData == null)
            return null;

        // LINE_CHART, XYLOG_CHART and DEFAULT_CHART build the same line chart here; XYLOG_CHART
        // only differs later, when customizeXYChart swaps in a logarithmic range axis.
        switch (chartData.getChartType()) {

        case LINE_CHART:
        case XYLOG_CHART:
        case DEFAULT_CHART:
            chart = ChartFactory.createXYLineChart(chartData.getHeader(), 
                    chartData.getXAxis(), chartData.getYAxis(), chartData.getDataset(), 
                    PlotOrientation.VERTICAL, true, true, false);
            break;

        case XYAREA_CHART:
            chart = ChartFactory.createXYAreaChart(chartData.getHeader(), 
                    chartData.getXAxis(), chartData.getYAxis(), chartData.getDataset(), 
                    PlotOrientation.VERTICAL, true, true, false);
            break;

        case CSTACKAREA_CHART:
            chart = ChartFactory.createStackedAreaChart(chartData.getHeader(), 
                    chartData.getXAxis(), chartData.getYAxis(), chartData.getCategoryDataset(), 
                    PlotOrientation.VERTICAL, true, true, false);
            break;

        case PIE_CHART:
            // Each XY series becomes one slice whose value is the sum of its y values, e.g. series
            // "A" with y values 2, 3 and 5 gives slice "A" = 10.
            DefaultPieDataset result = new DefaultPieDataset();
            List<XYSeries> list = chartData.getDataset().getSeries();
            for(int i=0;i<list.size();i++) {
                XYSeries xys = list.get(i);
                double total = 0;
                for(int j=0;j<xys.getItemCount();j++)
                    total += xys.getYValue(j).doubleValue();
                result.setValue(xys.getName(),total);
            }
            chart = ChartFactory.createPieChart3D(chartData.getHeader(), result,
                    true, true, false);
            break;
        case SCATTER_PLOT:
            chart = ChartFactory.createScatterPlot(chartData.getHeader(), 
                    chartData.getXAxis(), chartData.getYAxis(), chartData.getDataset(), 
                    PlotOrientation.VERTICAL, true, true, false);
            break;

        case BAR_CHART:
        // BARLOG_CHART shares the XY bar factory and gets its log axis in customizeXYChart, as
        // XYLOG_CHART does.
        case BARLOG_CHART:
            chart = ChartFactory.createXYBarChart(chartData.getHeader(), 
                    chartData.getXAxis(), false, chartData.getYAxis(), 
                    chartData.getDataset(), PlotOrientation.VERTICAL, true, true, false);
            break;

        case CBAR_CHART:
            chart = ChartFactory.createBarChart(chartData.getHeader(), 
                    chartData.getXAxis(), chartData.getYAxis(), chartData.getCategoryDataset(), 
                    PlotOrientation.VERTICAL, true, true, false);
            break;

        case CBAR3D_CHART:
            chart = ChartFactory.createBarChart3D(chartData.getHeader(), 
                    chartData.getXAxis(), chartData.getYAxis(), chartData.getCategoryDataset(), 
                    PlotOrientation.VERTICAL, true, true, false);
            break;

        case CSTACKBAR_CHART:
            chart = ChartFactory.createStackedBarChart(chartData.getHeader(),
                    chartData.getXAxis(), chartData.getYAxis(), chartData.getCategoryDataset(),
                    PlotOrientation.VERTICAL, true, true, false);
            break;

        case CSTACKBAR3D_CHART:
            chart = ChartFactory.createStackedBarChart3D(chartData.getHeader(),
                    chartData.getXAxis(), chartData.getYAxis(), chartData.getCategoryDataset(),
                    PlotOrientation.VERTICAL, true, true, false);
            break;

        case HISTOGRAM_CHART:
            chart = ChartFactory.createHistogram(chartData.getHeader(),
                    chartData.getXAxis(), chartData.getYAxis(), chartData.getHistogramDataset(),
                    PlotOrientation.VERTICAL, true, true, false);
            break;

        case CAREA_CHART:
            chart = ChartFactory.createAreaChart(chartData.getHeader(),
                    chartData.getXAxis(), chartData.getYAxis(), chartData.getCategoryDataset(),
                    PlotOrientation.VERTICAL, true, true, false);
            break;

        case LINE_MULTI_AXIS:
            // Only series 0 goes into the chart at first; setupMultipleAxisForPlot later installs
            // every series as its own dataset with its own axis.
            XYSeriesCollection xysc = 
                new XYSeriesCollection(chartData.getDataset().getSeries(0));
            chart = ChartFactory.createXYLineChart(chartData.getHeader(), 
                    chartData.getXAxis(), chartData.getYAxis(), xysc, 
                    PlotOrientation.VERTICAL, true, true, false);
            break;

        default:
            // An unknown type is reported on standard error and yields null, which both writers
            // turn into an exception.
            System.err.println("Chart type not found:"+chartData.getChartType());
            return null;
        }
        /* Common settings and preferences */
        Theme theme = chartBean.getTheme();
        chart.setBackgroundPaint(theme.getBackgroundPaint());

        // Thumbnails stop here, so they carry only the theme background.
        if( isThumbnail )
            return chart;
        String footerText = "Generated by Miribex";
        // Small right-aligned subtitle drawn at the bottom edge of full-size charts.
        TextTitle miribex = new TextTitle(footerText,new Font("SansSerif", Font.PLAIN, 8));
        miribex.setPosition(RectangleEdge.BOTTOM);
        miribex.setHorizontalAlignment(HorizontalAlignment.RIGHT);
        chart.addSubtitle(miribex);
        chart.setAntiAlias(theme.getAntiAlias().equals("Yes"));

        StandardLegend legend = (StandardLegend)chart.getLegend();
        // With more than 20 series the legend items switch to an 8-point font; this counts series
        // in the XY dataset even for category chart types.
        if(chartData.getDataset().getSeriesCount() > 20)
            legend.setItemFont(new Font("Serif", Font.PLAIN, 8));

        // The legend is removed only after its font was set, so customizeXYChart must allow for a
        // null legend.
        if(theme.getShowLegend().equals("No"))
            chart.setLegend(null);
        Plot plot = chart.getPlot();
        // Theme alphas are strings parsed to floats, e.g. "0.5" for half opacity.
        plot.setForegroundAlpha(Float.parseFloat(theme.getForegroundAlpha()));
        plot.setBackgroundAlpha(Float.parseFloat(theme.getBackgroundAlpha()));

        if(chart.getPlot() instanceof XYPlot) {
            // Histograms get only the common settings above, none of the XY axis, range or series
            // styling.
            if(chartData.getChartType() != HISTOGRAM_CHART)
                customizeXYChart(chart, chartBean);
        } else if(chart.getPlot() instanceof PiePlot) {
            PiePlot piePlot = (PiePlot)chart.getPlot();
            // The pattern shows each slice as its key followed by its percentage of the total,
            // e.g. "A = 25%".
            piePlot.setLabelGenerator(
                    new StandardPieItemLabelGenerator("{0} = {2}", 
                            NumberFormat.getNumberInstance(), NumberFormat.getPercentInstance()));
        } else if(chart.getPlot() instanceof CategoryPlot) {
            CategoryPlot categoryPlot = (CategoryPlot)chart.getPlot();
            // An orientation of "Yes" means vertical; any other value makes the plot horizontal.
            if(theme.getOrientation().equals("Yes"))
                categoryPlot.setOrientation(PlotOrientation.VERTICAL);
            else
                categoryPlot.setOrientation(PlotOrientation.HORIZONTAL);
            CategoryAxis catAxis = categoryPlot.getDomainAxis();
            catAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
            catAxis.setCategoryMargin(0.1);
            // With more than 10 categories the category axis is hidden altogether.
            if(categoryPlot.getDataset().getColumnCount() > 10)
                catAxis.setVisible(false);
        }

        return chart;
    }

    /**
     * Applies theme, axis ranges, tick units and series colors and widths to an XY plot; the order
     * matters because the log and multi-axis steps replace axes before they are cast to NumberAxis
     * and styled.
     */
    private static void customizeXYChart(JFreeChart chart, ChartBean chartBean) {
        ChartData chartData = chartBean.getChartData();
        ChartProperties chartProperties = chartBean.getChartProperties();
        Theme theme = chartBean.getTheme();

        XYPlot plot = chart.getXYPlot();
        StandardLegend legend = (StandardLegend)chart.getLegend();
        plot.setAxisOffset(new Spacer(Spacer.ABSOLUTE, 5D, 5D, 5D, 5D));  
        plot.setDomainGridlinePaint(theme.getDomainGridlinePaint());
        plot.setRangeGridlinePaint(theme.getRangeGridlinePaint());
        plot.setBackgroundPaint(theme.getPlotBackgroundPaint());

        if(theme.getOrientation().equals("Yes"))
            plot.setOrientation(PlotOrientation.VERTICAL);
        else
            plot.setOrientation(PlotOrientation.HORIZONTAL);

        if(theme.getShowShape().equals("Yes")) {
            // the legend is removed when the theme hides it
            if(legend != null)
                legend.setDisplaySeriesShapes(true);
            // Only these types come from createXYLineChart, whose renderer is a
            // StandardXYItemRenderer, so the cast is restricted to them.
            if(chartData.getChartType() == LINE_CHART ||
                    chartData.getChartType() == XYLOG_CHART ||
                    chartData.getChartType() == DEFAULT_CHART)
            {
                StandardXYItemRenderer renderer = (StandardXYItemRenderer)plot.getRenderer();      
                renderer.setPlotShapes(true);
            }
        }

        if(chartData.getChartType() == XYLOG_CHART || chartData.getChartType() == BARLOG_CHART) {
            // LogarithmicAxis extends NumberAxis, so the cast further down still holds; turning
            // off strict values keeps non-positive data from raising an error.
            LogarithmicAxis rangeAxis = new LogarithmicAxis("Log(y)");
            rangeAxis.setStrictValuesFlag(false);
            plot.setRangeAxis(rangeAxis);
        }

        if(chartData.getChartType() == LINE_MULTI_AXIS)
            setupMultipleAxisForPlot(plot, chartBean);

        // For the multi-axis type these are range axis 0 and the shared domain axis.
        NumberAxis yAxis = (NumberAxis)plot.getRangeAxis();
        NumberAxis xAxis = (NumberAxis)plot.getDomainAxis();
        xAxis.setAutoTickUnitSelection(true);
        yAxis.setAutoTickUnitSelection(true);

        // Integer tick units make automatic selection pick only whole-number steps.
        if(chartProperties.getIsXAxisInteger().equals("Yes"))
            xAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        if(chartProperties.getIsYAxisInteger().equals("Yes"))
            yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        // Multi-axis charts keep each axis on auto range and skip this block.
        if(chartData.getChartType() != LINE_MULTI_AXIS)
        {
            // On the first auto-range render the bounds the axes report are copied into
            // ChartProperties and AutoRange flips to "No", so each later render of the same bean
            // uses the else branch with those stored bounds.
            if(chartProperties.getAutoRange().equals("Yes"))
            {
                yAxis.setAutoRangeMinimumSize(chartProperties.str2double(chartProperties.getMinAxisSize()));
                chartProperties.setStartXAxis(String.valueOf(xAxis.getLowerBound()));
                chartProperties.setEndXAxis(String.valueOf(xAxis.getUpperBound()));
                chartProperties.setStartYAxis(String.valueOf(yAxis.getLowerBound()));
                chartProperties.setEndYAxis(String.valueOf(yAxis.getUpperBound()));
                chartProperties.setAutoRange("No");
            } else {
                // Fixed bounds are read from the property strings, e.g. start "0" and end "100"
                // show x from 0 to 100.
                double st = chartProperties.str2double(chartProperties.getStartXAxis());
                double end = chartProperties.str2double(chartProperties.getEndXAxis());
                xAxis.setRange(st, end);
                st = chartProperties.str2double(chartProperties.getStartYAxis());
                end = chartProperties.str2double(chartProperties.getEndYAxis());
                yAxis.setRange(st, end);
            }
        }

        // A null, empty or "auto" value keeps automatic tick selection; any other value is parsed
        // as a fixed step, e.g. "5" puts ticks every 5 units.
        if(chartProperties.getXTickUnit() != null && !chartProperties.getXTickUnit().equals("auto") &&
                chartProperties.getXTickUnit().length() > 0)
        {
            double xTick = chartProperties.str2double(chartProperties.getXTickUnit());
            xAxis.setTickUnit(new NumberTickUnit(xTick));
        }
        if(chartProperties.getYTickUnit() != null && !chartProperties.getYTickUnit().equals("auto") &&
                chartProperties.getYTickUnit().length() > 0)
        {
            double yTick = chartProperties.str2double(chartProperties.getYTickUnit());
            yAxis.setTickUnit(new NumberTickUnit(yTick));
        }
        /* Set Series colors and thickness */
        String colors[] = chartProperties.getSeriesColors();
        // widths is indexed alongside colors, so it needs an entry for every index the loop
        // reaches.
        String widths[] = chartProperties.getSeriesWidth();
        XYItemRenderer seriesRenderer = plot.getRenderer();
        // The loop stops at whichever is shorter, the series count or the color list, so series
        // beyond the color list keep the renderer defaults.
        for(int i = 0; i < chartData.getDataset().getSeriesCount() && 
            i < colors.length; i++)
        {
            seriesRenderer.setSeriesPaint(i, ZChartColor.getColor(colors[i]));
            seriesRenderer.setSeriesStroke(i, new BasicStroke(Float.parseFloat(widths[i])));
        }
        plot.setRenderer(seriesRenderer);
        
    }

    /**
     * Rebuilds the plot so series i has dataset i, range axis i and renderer i, colored with
     * colors[i]; with three series and three colors that gives three axes, the first on the left
     * and the other two on the right.
     */
    private static void setupMultipleAxisForPlot(XYPlot plot, ChartBean chartBean)
    {
        ChartData chartData = chartBean.getChartData();
        ChartProperties chartProperties = chartBean.getChartProperties();
        Theme theme = chartBean.getTheme();
        // Read once, since every renderer built in the loop uses the same setting.
        boolean showShape = theme.getShowShape().equals("Yes");

        XYSeriesCollection dataset = chartData.getDataset();
        String colors[] = chartProperties.getSeriesColors();
        String widths[] = chartProperties.getSeriesWidth();

        plot.setAxisOffset(new Spacer(Spacer.ABSOLUTE, 5D, 5D, 5D, 5D));  

        // Series without a matching color entry get no dataset, axis or renderer of their own.
        for(int i=0; i<dataset.getSeriesCount() && i < colors.length; i++)
        {
            // Wrapping a single series means it is series 0 in its dataset, which is why the
            // renderer below styles index 0.
            XYSeriesCollection xysc = new XYSeriesCollection(dataset.getSeries(i));
            NumberAxis axis = new NumberAxis(dataset.getSeries(i).getName());
            axis.setAutoRangeIncludesZero(false);
            axis.setLabelPaint(ZChartColor.getColor(colors[i]));
            axis.setTickLabelPaint(ZChartColor.getColor(colors[i]));
            // Axes do not force zero into their range and never span less than the configured
            // minimum size.
            axis.setAutoRangeMinimumSize(chartProperties.str2double(chartProperties.getMinAxisSize()));
            plot.setRangeAxis(i,axis);

            plot.setDataset(i,xysc);
            // Ties dataset i to range axis i so each series is scaled against its own axis.
            plot.mapDatasetToRangeAxis(i,i);

            // StandardXYItemRenderer disables shapes
            StandardXYItemRenderer renderer = new StandardXYItemRenderer();
            // Shapes are turned on only when the theme asks for them.
            if(showShape)
                renderer.setPlotShapes(true);
            plot.setRenderer(i, renderer);
            renderer.setSeriesPaint(0, ZChartColor.getColor(colors[i]));
            renderer.setSeriesStroke(0, new BasicStroke(Float.parseFloat(widths[i])));

            // Only the first axis goes on the left; every later axis is stacked on the right.
            if(i != 0)
                plot.setRangeAxisLocation(i,AxisLocation.BOTTOM_OR_RIGHT);
            else
                plot.setRangeAxisLocation(i,AxisLocation.BOTTOM_OR_LEFT);
        }
    }

    /**
     * Renders at the view size, zooming first when the view rectangle is not the full image; the
     * PNG is built in memory and copied to out only after encoding succeeds.
     */
    public static void writeChartAsPNG(ChartBean chartBean, ViewProperties viewProperties, OutputStream out)
    throws Exception
    {
        // Initial buffer capacity of 25,600 bytes; the stream grows beyond that as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(100 * 256);
        JFreeChart chart = drawChart(chartBean, false);

        if( chart == null)
            throw new Exception("Chart creation failed. chart is null");
        Rectangle viewRect = viewProperties.getViewRect();
        // Zoom applies only when the view rectangle is offset or sized differently from the full
        // image.
        if(viewRect.x != 0 || viewRect.y != 0 || 
                viewRect.width != viewProperties.getWidth()
                || viewRect.height != viewProperties.getHeight())
        {
            // Offsets and sizes become percentages of the view, e.g. x 100 and width 200 on a
            // 400-wide view give 25 and 50, passed on as 0.25 and 0.5.
            double xPercent = viewRect.x*100/viewProperties.getWidth();
            double widthPercent = viewRect.width*100/viewProperties.getWidth();
            double yPercent = viewRect.y*100/viewProperties.getHeight();
            double heightPercent = viewRect.height*100/viewProperties.getHeight();
            if(chart.getPlot() instanceof XYPlot) {
                XYPlot plot = chart.getXYPlot();
                plot.zoomHorizontalAxes(xPercent/100, widthPercent/100);
                plot.zoomVerticalAxes(yPercent/100, heightPercent/100);
            } else if(chart.getPlot() instanceof CategoryPlot) {
                CategoryPlot plot = (CategoryPlot)chart.getPlot();
                plot.zoomHorizontalAxes(xPercent/100, widthPercent/100);
                plot.zoomVerticalAxes(yPercent/100, heightPercent/100);
            }
        }
        /* Create a buffered image */
        writeChart(chart, baos, viewProperties.getWidth(), viewProperties.getHeight(), 0.01f);
        baos.writeTo(out);
    }

    private static void writeChart(JFreeChart chart, ByteArrayOutputStream baos, int width,
            int height, float quality)
    throws IOException {

        // Draws the chart into an ARGB image of exactly the requested size and encodes it as PNG
        // into the buffer.
        BufferedImage img = chart.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB, null);
        ImageIO.write(img, "png", baos);

    }

    /**
     * Thumbnails skip the footer and styling in drawChart and have their legend removed here as
     * well.
     */
    public static void writeChartThumbnailAsPNG(ChartBean chartBean, int width, int height, OutputStream out)
    throws IOException {
        JFreeChart chart = drawChart(chartBean, true);
        if( chart == null)
            throw new IOException("Chart creation failed. chart is null");
        chart.setLegend(null);
        // The chart is laid out on a 600 by 400 drawing area and then scaled to width by height,
        // so small thumbnails keep the proportions of a normal chart.
        BufferedImage img = chart.createBufferedImage(width, height, 600, 400, null);
        ImageIO.write(img, "png", out);
    }
}
