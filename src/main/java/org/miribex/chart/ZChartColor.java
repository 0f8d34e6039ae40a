package org.miribex.chart;

import java.awt.Color;

/**
 * Turns the colour strings of themes and chart properties into Colors.
 */
public class ZChartColor {

    /**
     * Colours given to series 0, 1, 2, ... of a chart; the list wraps for more series.
     */
    private static final String[] seriesColors =
        { "red", "blue", "green", "orange", "magenta", "cyan", "pink", "darkGray" };

    /**
     * Returns the colour of a java.awt.Color constant name (e.g. "red", "darkGray") or of a
     * six-digit hex value, with or without '#' (e.g. "ffe4c4"); null for anything else.
     */
    public static Color getColor(String color) {
        if (color == null)
            return null;
        String hex = color.startsWith("#") ? color.substring(1) : color;
        if (hex.matches("[0-9a-fA-F]{6}"))
            return new Color(Integer.parseInt(hex, 16));
        try {
            Object c = Color.class.getField(color).get(null);
            return (c instanceof Color) ? (Color) c : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The default series colours, as a new array the caller may change.
     */
    public static String[] getColorsAsString() {
        return seriesColors.clone();
    }
}
