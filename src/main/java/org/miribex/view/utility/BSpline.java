package org.miribex.view.utility;

import org.jfree.data.XYSeries;

/**
 * Interpolates cubic B-spline curves through a series of points.
 */
public class BSpline {
    /**
     * Provides a Parameterized Cubic Spline through the given points.
     * 
     * @param in
     *            XYSeries as a set of points to be interpolated
     * @return XYSeries as a set of points along the line interpolated through
     *         the points of the input.
     */
    public static XYSeries bspline(XYSeries in) {
        int m = 50; // Number of Nodes between adjacent points
        int n = in.getItemCount(); // Number of data points

        double x = 0, y = 0;
        boolean first = true;

        // Initializes the returned XYSeries
        XYSeries out = new XYSeries("Spline Curve fitted for " + in.getName());

        // Generate the Splines for every four points
        for (int i = 1; i < n - 2; i++) {

            double xA = X(in, i - 1), xB = X(in, i), xC = X(in, i + 1), xD = X(in, i + 2);
            double yA = Y(in, i - 1), yB = Y(in, i), yC = Y(in, i + 1), yD = Y(in, i + 2);

            // Cubic coefficients
            double a3 = (-xA + 3 * (xB - xC) + xD) / 6;
            double b3 = (-yA + 3 * (yB - yC) + yD) / 6;

            // Quadratic coefficients
            double a2 = (xA - 2 * xB + xC) / 2;
            double b2 = (yA - 2 * yB + yC) / 2;

            // Linear coefficients
            double a1 = (xC - xA) / 2;
            double b1 = (yC - yA) / 2;

            // Constant coefficients
            double a0 = (xA + 4 * xB + xC) / 6;
            double b0 = (yA + 4 * yB + yC) / 6;

            for (int j = 0; j <= m; j++) {
                float t = (float) j / m;

                x = ((a3 * t + a2) * t + a1) * t + a0;
                y = ((b3 * t + b2) * t + b1) * t + b0;

                // Add to current output series: the curve's start once, then each segment from
                // past the point where the last one ended.
                if (first || j > 0) {
                    first = false;
                    out.add(x, y);
                }
            }
        }
        return out;
    }

    /*
     * Convenience methods for returning x and y values of an XYSeries
     */
    private static double X(XYSeries series, int index) {
        return series.getXValue(index).doubleValue();
    }

    private static double Y(XYSeries series, int index) {
        return series.getYValue(index).doubleValue();
    }
}
