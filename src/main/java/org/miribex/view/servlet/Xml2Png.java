/*
 * Streams a PNG for a ChartBean that earlier requests stored in the session's LRUCache. View
 * properties are parsed from the request, and the bean is looked up by their ID. The bean then
 * writes either a thumbnail, when parameter t is present and sized by w and h, or the full chart
 * drawn with those properties. A missing cache or bean is answered with a small image of red error
 * text, so the response is still a PNG. The output stream is closed and the elapsed time logged on
 * every path.
 */
package org.miribex.view.servlet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.miribex.chart.ChartBean;
import org.miribex.chart.ViewProperties;
import org.miribex.view.utility.LRUCache;

/**
 * This servlet is basically a png image generator for ChartData objects.
 */
public class Xml2Png extends HttpServlet {
    // Largest width or height accepted for a thumbnail
    private static final int MAX_THUMBNAIL_SIZE = 2048;

    public void init(ServletConfig config)
        throws ServletException {
    	// Inits the servlet
        super.init(config);
    }

    public void destroy() {
    }

    /**
      Processes a http request. Will be called for all png generation requests.
     */
    protected void processRequest(HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {
        Date start = new Date(); // used to find time-taken
        ViewProperties vp;
        vp = ViewProperties.RequestToViewProperties(request);
        // The content type is set before any body is written, so both charts and error images go
        // out as image/png.
        response.setContentType("image/png");
        try {
            // The false flags mean no session or cache is created here, so only charts already
            // cached in an existing session can be drawn.
            HttpSession session = request.getSession(false);
            LRUCache lruc = LRUCache.getLRUCache(session, false);
            if (lruc == null) {
                errorAsPNG("Error: LRUCache is null", response.getOutputStream());
                return;
            }

            // Get the ChartBean from cache
            ChartBean xb = (ChartBean) lruc.get(vp.getID());
            if (xb == null) {
            	String err = "Error: ChartBean " + vp.getID() + " is null";
                errorAsPNG(err,response.getOutputStream());
                return;
            }

            // Only the presence of t matters, not its value.
            if (request.getParameter("t") != null) {
            	// get a thumbnail
                int iw;
                int ih;
                String tw = request.getParameter("w");
                String th = request.getParameter("h");
                iw = stoa(tw);
                ih = stoa(th);
                // Both sizes fall back together. For example, w=300 and h=200 are kept, while
                // w=300 with h missing (parsed as 0) or w=5000 becomes 80 by 60.
                if (iw <= 0 || ih <= 0
                        || iw > MAX_THUMBNAIL_SIZE || ih > MAX_THUMBNAIL_SIZE) {
                    iw = 80;
                    ih = 60;
                }
                xb.writeChartThumbnail(iw,ih, response.getOutputStream());
            } else {
            	// else get a full chart
                xb.writeChart(vp, response.getOutputStream());
            }
        } catch (Exception e) {
            // A non-numeric w or h (a NumberFormatException from stoa) also lands here and leaves
            // as an IOException.
            e.printStackTrace();
            throw new IOException(e.toString());
        }
        finally {
        	// Close the stream
            response.getOutputStream().close();
            // logging
            System.out.println("Generated Image in " + (new Date().getTime() - start.getTime())
                    + " msecs Remote Addr: " + request.getRemoteAddr());
        }
    }

    // Parses an int, treating null or "null" as 0.
    private int stoa(String value) {
        // Both null and the literal text "null" give 0, which the thumbnail check then replaces
        // with the default size.
        if (value == null || value.equals("null")) {
            return 0;
        } else {
            // Parses decimal only; input such as "80px" throws NumberFormatException.
            return new Integer(value).intValue();
        }
    }

    protected void doGet(HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {
        processRequest(request, response);
    }

    public String getServletInfo() {
        return "Xml2Png: A PNG generator for ChartData";
    }

    // Convert a string to a png. The image will have the width and the 
    // height of the string text.
    private void errorAsPNG(String text, OutputStream out)
        throws IOException {
        // This 1x1 image exists only to obtain a FontRenderContext for measuring the text; the
        // real image is created once the size is known.
        BufferedImage buffer = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        Font font = new Font("SansSerif", Font.BOLD, 18);
        Graphics2D g2 = buffer.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        FontRenderContext fc = g2.getFontRenderContext();
        Rectangle2D bounds = font.getStringBounds(text, fc);
        // The casts truncate, so a measured width of 212.6 gives a 212-pixel image.
        int width = (int) bounds.getWidth();
        int height = (int) bounds.getHeight();
        buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        g2 = buffer.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setFont(font);
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, width, height);
        g2.setColor(Color.RED);
        // getY of the bounds is negative (above the baseline), so drawing at -getY puts the top of
        // the text at row 0.
        g2.drawString(text, 0, (int) -bounds.getY());
        ImageIO.write(buffer, "png", out);
    }
}
