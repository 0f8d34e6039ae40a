/*
 * ChartProperties holds a chart's display settings as strings: axis bounds, minimum axis size,
 * tick units, integer-axis and auto-range flags, and per-series colors, widths and names, with
 * defaults filled in by the constructor. validate() checks that the numeric fields parse as
 * doubles and stores one message per failing field in the errors table, which getErrorMsg reads
 * back. The error messages therefore reflect only the most recent validate() call. The *Selected
 * methods turn the flag strings into "checked" or "" for a matching target value. The indexed
 * series getters wrap the index so that any number of series reuses the configured colors and
 * widths.
 */
package org.miribex.chart;

import java.io.Serializable;
import java.util.Hashtable;

/** 
 * ChartProperties manages chart properties like width, ranges.
 *
 */
public class ChartProperties implements Serializable {

    /** Minimum axis range.
     */
    private String minAxisSize;

    private String startXAxis;
    /** Last point on the x axis.
     */
    private String endXAxis;

    private String startYAxis;
    /** Last point on the y axis.
     */
    private String endYAxis;

    /**
     * Range setting.
     */
    private String autoRange;

    /**
     * Axis type setting.
     */
    private String isXAxisInteger;
    /**
     * Axis type setting.
     */
    private String isYAxisInteger;

    /**
     * Axis marker interval setting.
     */
    private String xTickUnit;
    /**
     * Per validate(), each tick unit is either "auto", in any letter case, or a string that parses
     * as a double.
     */
    private String yTickUnit;

    /**
     * Color of the series.
     */
    private String[] seriesColors;

    /**
     * Width of the series.
     */
    private String[] seriesWidth;

    /**
     * chartdata series names
     */
    private String[] seriesName;

    /**
     * Storage for the error message related to each field.
     */
    private Hashtable errors = new Hashtable();

    /**
     * Constructor of a Bean for chart properties.
     */
    public ChartProperties() {
        // Default values
        setMinAxisSize("1");
        setStartXAxis("0");
        setEndXAxis("1000");
        setStartYAxis("0");
        setEndYAxis("100");
        setAutoRange("Yes");
        setIsXAxisInteger("Yes");
        setIsYAxisInteger("No");
        setXTickUnit("auto");
        setYTickUnit("auto");

        setSeriesColors(ZChartColor.getColorsAsString());

        // The widths array is sized to the colors array so the modulo lookups in
        // getSeriesColors(int) and getSeriesWidth(int) wrap at the same length, giving each series
        // index a matching color and width.
        String widths[] = new String[seriesColors.length];

        for (int i = 0; i < seriesColors.length; i++) {
            widths[i] = "1";
        }
        setSeriesWidth(widths);
    }

    /**
     * Every check runs even after an earlier one fails, so errors collects a message for each bad
     * field. The result is true only if all of them pass. autoRange, the integer-axis flags and
     * the series arrays are not checked.
     */
    public boolean validate() {
        boolean ok = true;

        // Clearing first keeps messages from a previous call from surviving once a field has been
        // corrected.
        errors.clear();
        // check if it is an mandatory field  (all field)

        // check if it a number or not
        if (!isStringANumber(minAxisSize, "minAxisSize")) {
            ok = false;
        }

        if (! isStringANumber(startXAxis, "startXAxis")) {
            ok = false;
        }
        if (! isStringANumber(startYAxis, "startYAxis")) {
            ok = false;
        }

        if (! isStringANumber(endXAxis, "endXAxis")) {
            ok = false;
        }
        if (! isStringANumber(endYAxis, "endYAxis")) {
            ok = false;
        }

        // A null tick unit falls through to isStringANumber and is recorded as "xTickUnit cannot
        // be empty".
        if (xTickUnit == null || !xTickUnit.equalsIgnoreCase("auto")) {
            if (!isStringANumber(xTickUnit, "xTickUnit")) {
                ok = false;
            }
        }
        
        if (yTickUnit == null || !yTickUnit.equalsIgnoreCase("auto")) {
            if (!isStringANumber(yTickUnit, "yTickUnit")) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * A null key skips the check and reports success. Otherwise a null or empty str records "<key>
     * cannot be empty", and a string Double.parseDouble rejects records "Cannot convert to
     * double". For example "2.5" passes and "abc" fails.
     */
    private boolean isStringANumber(String str, String key) {
        boolean ok = true;
        if (key == null) {
            return true;
        }
        if (str==null || str.equals("")) {
                errors.put(key,key+" cannot be empty");
            return false;
        }
        try {
            Double.parseDouble(str);
        }
        catch (NumberFormatException e) {
            errors.put(key, "Cannot convert to double");
            ok = false;
        }
        return ok;
    }

    /**
     * The key is trimmed, so " endYAxis " finds the message stored under "endYAxis". A field with
     * no error returns "", and a null argument throws NullPointerException.
     */
    public String getErrorMsg(String s)
    {
      String errorMsg = (String)errors.get(s.trim());
      return (errorMsg == null) ? "" : errorMsg;
    }


    /**
     * The two arrays are concatenated through Object.toString, so they show as type and hash code
     * rather than their contents.
     */
    public String toString() {
        return minAxisSize + startXAxis + endXAxis + startYAxis + endYAxis + isXAxisInteger + isYAxisInteger + xTickUnit + yTickUnit + seriesColors + seriesWidth;
    }

    /* GETTER and SETTER */

    /** Minimum axis range.
     * @return Minimum axis range.
     */
    public String getMinAxisSize() {
        return minAxisSize;
    }

    /** Set the Minimum axis range.
     * 
     * @param minAxisSize Minimum axis range.
     */
    public void setMinAxisSize(String minAxisSize) {
        this.minAxisSize = minAxisSize;
    }

    /**
     * An unparseable string yields 0.0 after its stack trace is printed. A null argument makes
     * Double.parseDouble throw NullPointerException, which is not caught here.
     */
    public double str2double(String str) {
        double d = 0.0;
        try {
            d = Double.parseDouble(str);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return d;
    }

    public String getStartXAxis() {
        return startXAxis;
    }

    public void setStartXAxis(String startXAxis) {
        this.startXAxis = startXAxis;
    }

    public String getEndXAxis() {
        return endXAxis;
    }

    public void setEndXAxis(String endXAxis) {
        this.endXAxis = endXAxis;
    }

    public String getStartYAxis() {
        return startYAxis;
    }

    public void setStartYAxis(String startYAxis) {
        this.startYAxis = startYAxis;
    }

    public String getEndYAxis() {
        return endYAxis;
    }

    public void setEndYAxis(String endYAxis) {
        this.endYAxis = endYAxis;
    }

    public String getAutoRange() {
        return autoRange;
    }

    public void setAutoRange(String autoRange) {
        this.autoRange = autoRange;
    }

    /**
     * The match is exact and case-sensitive: with the default "Yes", the target "Yes" returns
     * "checked" but "yes" returns "".
     */
    public String isAutoRangeSelected(String targetValue) {
        return autoRange.equals(targetValue) ? "checked" : "";
    }

    public String getIsXAxisInteger() {
        return isXAxisInteger;
    }

    public void setIsXAxisInteger(String isXAxisInteger) {
        this.isXAxisInteger = isXAxisInteger;
    }

    public String getIsYAxisInteger() {
        return isYAxisInteger;
    }

    public void setIsYAxisInteger(String isYAxisInteger) {
        this.isYAxisInteger = isYAxisInteger;
    }

    public String isXAxisIntegerSelected(String targetValue) {
        return isXAxisInteger.equals(targetValue) ? "checked" : "";
    }

    public String isYAxisIntegerSelected(String targetValue) {
        return isYAxisInteger.equals(targetValue) ? "checked" : "";
    }

    public String getXTickUnit() {
        return xTickUnit;
    }

    public void setXTickUnit(String tickUnit) {
        this.xTickUnit = tickUnit;
    }

    public String getYTickUnit() {
        return yTickUnit;
    }

    public void setYTickUnit(String tickUnit) {
        this.yTickUnit = tickUnit;
    }

    public String[] getSeriesColors() {
        return seriesColors;
    }

    public String getSeriesColors(int i) {
        // The index wraps around the array, so with 8 colors index 10 returns the color at 2.
        i = i%seriesColors.length;
        if (i < seriesColors.length) {
            return seriesColors[i];
        }
        else {
            return "black";
        }
    }

    public void setSeriesColors(String[] seriesColors) {
        this.seriesColors = seriesColors;
    }

    public String[] getSeriesWidth() {
        return seriesWidth;
    }

    public String getSeriesWidth(int i) {
        // This wraps the same way as the colors, so with 8 widths series 9 uses the width at 1.
        i = i%seriesWidth.length;
        if (i < seriesWidth.length) {
            return seriesWidth[i];
        }
        else {
            return "1";
        }
    }

    public void setSeriesWidth(String[] seriesWidth) {
        this.seriesWidth = seriesWidth;
    }

    public String[] getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String[] seriesName) {
        this.seriesName = seriesName;
    }

    /**
     * Unlike colors and widths, names do not wrap: an index past the end returns "error". The
     * constructor never sets seriesName, so setSeriesName must be called before this method.
     */
    public String getSeriesName(int i) {

        if (i < seriesName.length) {
            return seriesName[i];
        }
        else {
            return "error";
        }
    }
}
