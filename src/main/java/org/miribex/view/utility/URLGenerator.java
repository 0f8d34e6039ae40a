/*
 * Builds the HTML anchors, image-map markup and image URLs for one chart view, for the detail, png
 * and customize actions. The constructor pulls the view, chart properties, chart data and theme
 * out of a ChartBean and precomputes two prefixes with the encoded view id. Each public method
 * appends query parameters read from ViewProperties when it is called, so the output tracks later
 * changes to that object. The view rectangle is used as corner coordinates: x and y are the near
 * corner and width and height hold the far corner, sent as x2 and y2.
 */
package org.miribex.view.utility;

import java.awt.Rectangle;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.miribex.chart.ChartBean;
import org.miribex.chart.ChartData;
import org.miribex.chart.ChartProperties;
import org.miribex.chart.JFreeChartHelper;
import org.miribex.chart.Theme;
import org.miribex.chart.ViewProperties;

public class URLGenerator
{
    private ViewProperties vp;

    /**
     * Opening of an anchor tag left unclosed; callers append parameters, then a closing quote, the
     * label and ue.
     */
    String baseURL;

    /**
     * Bare png URL with no anchor markup, for use as an image source.
     */
    String imageString;

    private static final String us = "<a href=\"";

    private static final String ue = "</a>";

    private String hostname;

    private ChartProperties cp;

    private Theme theme;

    private ChartData cd;

    /**
     * The url is joined directly to "xc?", so any trailing separator must already be part of it.
     */
    public URLGenerator(String url, ViewProperties v, ChartBean c)
    {
        vp = v;
        cp = c.getChartProperties();
        cd = c.getChartData();
        theme = c.getTheme();
        hostname = url;
        baseURL = us + url + "xc?action=detail&id=" + encode(vp.getID());
        imageString = hostname + "xc?action=png&id=" + encode(vp.getID());
    }

    public String getResize75()
    {
        int width = vp.getWidth();
        int height = vp.getHeight();

        String retURL = baseURL + getPatternStr();

        // Shrinks each side by a quarter with integer division, for example 400x300 becomes w=300,
        // h=225. The view rectangle is not sent.
        return retURL + getChartStr() + "&w=" + (width - width / 4) + "&h=" + (height - height / 4) + "\">Smaller" + ue;
    }

    public String getResize125()
    {
        int width = vp.getWidth();
        int height = vp.getHeight();

        String retURL = baseURL + getPatternStr();

        // Grows each side by a quarter, for example 400x300 becomes w=500, h=375.
        return retURL + getChartStr() + "&w=" + (width + width / 4) + "&h="
                + (height + height / 4) + "\">Bigger" + ue;
    }

    public String getZoomInStr()
    {
        if (!isZoomable())
            return "<span class=disabled>In</span>";

        Rectangle r = vp.getViewRect();

        // Disables zooming once the region spans fewer than 10 units on either axis.
        if (r.width - r.x < 10 || r.height - r.y < 10)
        {
            return "<span class=disabled>In</span>";
        }

        // Moves each edge inward by a fifth of the full view size, not of the region. For a
        // 500x400 view showing (0,0,500,400), the link asks for x1=100, y1=80, x2=400, y2=320.
        int x1 = r.x + vp.getWidth() / 5;
        int y1 = r.y + vp.getHeight() / 5;
        int x2 = r.width - vp.getWidth() / 5;
        int y2 = r.height - vp.getHeight() / 5;

        if (x2 > vp.getWidth())
            x2 = vp.getWidth();

        if (y2 > vp.getHeight())
            y2 = vp.getHeight();

        // Keeps each near corner strictly below the far one, so the region never collapses or
        // inverts.
        if (x1 >= x2)
            x1 = x2 - 1;

        if (y1 >= y2)
            y1 = y2 - 1;

        return baseURL + getChartStr() + getSizeStr() + "&x1=" + x1 + "&y1=" + y1 + "&x2=" + x2 + "&y2=" + y2 + "\">In" + ue;
    }

    public String getZoomOutStr()
    {
        if (!isZoomable())
            return "<span class=disabled>Out</span>";

        Rectangle r = vp.getViewRect();

        // Either axis already covering the full range disables zooming out on both axes.
        if ((r.x <= 0 && r.width >= vp.getWidth()) || (r.y <= 0 && r.height >= vp.getHeight()))
        {
            return "<span class=disabled>Out</span>";
        }

        // Moves each edge outward by a fifth of the view size, then clamps to the view. For
        // example (100,80,400,320) in a 500x400 view becomes (0,0,500,400).
        int x1 = r.x - vp.getWidth() / 5;
        int y1 = r.y - vp.getHeight() / 5;
        int x2 = r.width + vp.getWidth() / 5;
        int y2 = r.height + vp.getHeight() / 5;

        if (x1 < 0)
            x1 = 0;

        if (y1 < 0)
            y1 = 0;

        if (x2 > vp.getWidth())
            x2 = vp.getWidth();

        if (y2 > vp.getHeight())
            y2 = vp.getHeight();

        return baseURL + getChartStr() + getSizeStr() + "&x1=" + x1 + "&y1=" + y1 + "&x2=" + x2 + "&y2=" + y2 + "\">Out" + ue;
    }

    public String getXZoomInStr()
    {
        if (!isZoomable())
            return "<span class=disabled>In (X)</span>";

        Rectangle r = vp.getViewRect();

        if (r.width - r.x < 10)
        {
            return "<span class=disabled>In (X)</span>";
        }

        // Narrows only the x range. The y values pass through and are only clamped.
        int x1 = r.x + vp.getWidth() / 5;
        int y1 = r.y;
        int x2 = r.width - vp.getWidth() / 5;
        int y2 = r.height;

        if (x2 > vp.getWidth())
            x2 = vp.getWidth();

        if (y2 > vp.getHeight())
            y2 = vp.getHeight();

        if (x1 >= x2)
            x1 = x2 - 1;

        if (y1 >= y2)
            y1 = y2 - 1;

        return baseURL + getChartStr() + getSizeStr() + "&x1=" + x1 + "&y1=" + y1 + "&x2=" + x2 + "&y2=" + y2 + "\">In (X)" + ue;
    }

    public String getYZoomInStr()
    {
        if (!isZoomable())
            return "<span class=disabled>(Y)</span>";

        Rectangle r = vp.getViewRect();

        if (r.height - r.y < 10)
        {
            return "<span class=disabled>(Y)</span>";
        }

        // Narrows only the y range. This result starts with a space, unlike the other zoom links.
        int x1 = r.x;
        int y1 = r.y + vp.getHeight() / 5;
        int x2 = r.width;
        int y2 = r.height - vp.getHeight() / 5;

        if (x2 > vp.getWidth())
            x2 = vp.getWidth();

        if (y2 > vp.getHeight())
            y2 = vp.getHeight();

        if (x1 >= x2)
            x1 = x2 - 1;

        if (y1 >= y2)
            y1 = y2 - 1;

        return " " + baseURL + getChartStr() + getSizeStr() + "&x1=" + x1 + "&y1=" + y1 + "&x2=" + x2 + "&y2=" + y2
                + "\">(Y)" + ue;
    }

    public String getXZoomOutStr()
    {
        if (!isZoomable())
            return "<span class=disabled>Out (X)</span>";

        Rectangle r = vp.getViewRect();

        if (r.x <= 0 && r.width >= vp.getWidth())
        {
            return "<span class=disabled>Out (X)</span>";
        }

        // Widens only the x range. y1 and y2 are sent as they are, without clamping.
        int x1 = r.x - vp.getWidth() / 5;
        int y1 = r.y;
        int x2 = r.width + vp.getWidth() / 5;
        int y2 = r.height;

        if (x1 < 0)
            x1 = 0;

        if (x2 > vp.getWidth())
            x2 = vp.getWidth();

        return baseURL + getChartStr() + getSizeStr() + "&x1=" + x1 + "&y1=" + y1 + "&x2=" + x2 + "&y2=" + y2
                + "\">Out (X)" + ue;
    }

    public String getYZoomOutStr()
    {
        if (!isZoomable())
            return "<span class=disabled>(Y)</span>";

        Rectangle r = vp.getViewRect();

        if (r.y <= 0 && r.height >= vp.getHeight())
        {
            return "<span class=disabled>(Y)</span>";
        }

        int x1 = r.x;
        // Widens only the y range. x1 and x2 are sent unclamped.
        int y1 = r.y - vp.getHeight() / 5;
        int x2 = r.width;
        int y2 = r.height + vp.getHeight() / 5;

        if (y1 < 0)
            y1 = 0;

        if (y2 > vp.getHeight())
            y2 = vp.getHeight();

        return baseURL + getChartStr() + getSizeStr() + "&x1=" + x1 + "&y1=" + y1 + "&x2=" + x2 + "&y2=" + y2
                + "\">(Y)" + ue;
    }

    public String getImageStr()
    {
        return imageString + getRectStr() + getSizeStr() + getChartStr() + getPatternStr();
    }

    public String getChartStr()
    {
        return "&charttype=" + getChartType();
    }

    /**
     * Builds one entry of a chart-type selector, where i indexes JFreeChartHelper.chart_names and
     * must be in range. The current type, with the default type counted as a line chart, is shown
     * bold without a link. Every other entry links to the same size, region and pattern with the
     * chart type changed.
     */
    public String getChartStr(int i)
    {
        String[] strs = JFreeChartHelper.chart_names;

        String retURL = baseURL + getPatternStr();
        int currentChart = getChartType();

        // the default chart type is shown as a line chart
        if (currentChart == JFreeChartHelper.DEFAULT_CHART)
            currentChart = JFreeChartHelper.LINE_CHART;

        if (i == currentChart)
        {
            return "<b>" + strs[i] + "</b>";
        }
        else
        {
            return retURL + getSizeStr() + getRectStr() + "&charttype=" + i + "\">" + strs[i] + ue;
        }
    }

    /**
     * Splits the view region into a 3x3 grid of clickable areas, each linking to the detail view
     * zoomed to that cell. Integer division drops remainders, so a region 301 units wide gives
     * cells of 100 and the last unit is left uncovered.
     */
    public String getMapStr()
    {
        String ms = "<map id=\"xanadumap\" name=\"xanadumap\">";
        String as = "<area shape=\"rect\" coords=";
        String ae = "target=\"_self\" />";

        Rectangle r = vp.getViewRect();

        String result = "";

        int w = (r.width - r.x) / 3;
        int h = (r.height - r.y) / 3;

        for (int i = 0; i < 3; i++)
        {
            int y1 = r.y + h * i;
            int y2 = y1 + h;

            for (int j = 0; j < 3; j++)
            {
                int x1 = r.x + w * j;
                int x2 = x1 + w;

                String coords = x1 + "," + y1 + "," + x2 + "," + y2;

                // y values are flipped against the view height for the link
                String href = "xc?action=detail&id=" + encode(vp.getID()) + getSizeStr() + getChartStr() + getPatternStr()
                        + "&x1=" + x1 + "&y2=" + (r.height - y1) + "&x2=" + x2 + "&y1=" + (r.height - y2) + "\" ";

                // The href already ends with a closing quote and a space, so the alt attribute
                // follows it directly.
                result += as + "\"" + coords + "\"" + " href=\"" + href + "alt=\"Click to zoom area (" + i + "," + j + ")\" "
                        + ae;
            }
        }

        return ms + result + "</map>";
    }

    private String getRectStr()
    {
        Rectangle r = vp.getViewRect();
        return "&x1=" + r.x + "&y1=" + r.y + "&x2=" + r.width + "&y2=" + r.height;
    }

    private String getPatternStr()
    {
        // As in the other links, a view without a pattern sends none.
        return vp.getPattern() == null ? "" : "&p=" + encode(vp.getPattern());
    }

    /**
     * String.valueOf turns null into "null" rather than failing. Java requires UTF-8 to be
     * supported, so the checked exception is rethrown unchecked.
     */
    private static String encode(Object value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private String getSizeStr()
    {
        return "&w=" + vp.getWidth() + "&h=" + vp.getHeight();
    }

    public String getCustomizeURL()
    {
        // Passes the theme's colors, alpha values, flags and orientation, plus the minimum axis
        // size, so the customize page can start from the current settings. Each value is
        // URL-encoded.
        return "<a href=\"" + hostname + "xc?action=customize&id=" + encode(vp.getID()) + "&pgc=" + encode(theme.getPgc()) + "&bgc="
                + encode(theme.getBgc()) + "&dgc=" + encode(theme.getDgc()) + "&rgc=" + encode(theme.getRgc()) + "&foregroundAlpha="
                + encode(theme.getForegroundAlpha()) + "&backgroundAlpha=" + encode(theme.getBackgroundAlpha()) + "&showLegend=" + encode(theme.getShowLegend())
                + "&showShape=" + encode(theme.getShowShape()) + "&antiAlias=" + encode(theme.getAntiAlias()) + "&orientation=" + encode(theme.getOrientation())
                + "&minAxisSize=" + encode(cp.getMinAxisSize()) + "\">Customize</a>";
    }

    private int getChartType()
    {
        return cd.getChartType();
    }

    // pie and log charts cannot be zoomed
    private boolean isZoomable()
    {
        // Reads the chart type from the chart data on each call, so a change to the data's type
        // affects the next link built.
        return getChartType() != JFreeChartHelper.PIE_CHART && getChartType() != JFreeChartHelper.XYLOG_CHART;
    }
}
