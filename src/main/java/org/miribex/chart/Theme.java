/*
 * Holds the chart's look settings as one shared instance handed out by getInstance, though the
 * public constructor can also build separate ones. Construction first fills built-in defaults,
 * then overrides them with any keys found in the classpath resource named by miribexProp. Colors
 * are kept twice: as strings that validate checks through ZChartColor, and as Paint objects used
 * for drawing. The setters for one form never update the other. validate refills the errors table
 * that getErrorMsg reads, so it must run before messages are fetched.
 */
package org.miribex.chart;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

/**
* This class handles a "theme".  Basically some collection of proprties
* that define the look and feel of the chart.  This includes the colors used,
* the gridlines etc
* 
* Use getInstance() to get a refernece to the singleton like this:
* 
* Theme th = Theme.getInstance();
* 
* Then you can query any properties of the theme e.g. th.getBgc();
 */
public class Theme implements Serializable
{
	/**
	 * The leading slash makes getResourceAsStream resolve this path from the classpath root rather
	 * than from this class's package.
	 */
	static final String miribexProp = "/miribex_properties";
	/**
	 * The four Paint fields are transient, so they are not serialized and come back null on a
	 * deserialized copy, while the string settings survive.
	 */
	private transient Paint domainGridlinePaint;
	private transient Paint rangeGridlinePaint;
	private transient Paint backgroundPaint;
	private transient Paint plotBackgroundPaint;
	private String antiAlias;
	private String bgc;
	private String dgc;
	private String rgc;
	private String pgc;
	/**
	 * Maps a setting key such as "bgc" to its message from the last validate call; it is cleared
	 * at the start of each call.
	 */
	private Hashtable errors;
	private String showLegend;
	private String backgroundAlpha;
	private String foregroundAlpha;
	private String showShape;
	private String orientation;
	/**
	 * Kept after loading so getHeader can look up labels; it stays null when the resource is
	 * missing.
	 */
	private Properties property;
	private boolean displayHeader;

	private static Theme ref;
	/**
	* Return a reference of Theme object.
	* Creates a singleton.
	* @return Theme obj Reference
	*/
	public static synchronized Theme getInstance()
	{

		// Lazy creation under the class lock, so concurrent first calls still share one instance.
		if (ref == null)
		{
			ref = new Theme();
		}
		return ref;
	}

	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	} // end clone

	public Theme()
	{
		// Defaults run first, so any key missing from the file, or every setting when the file is
		// missing, keeps a usable value.
		defaults();
		InputStream is = getClass().getResourceAsStream(miribexProp);
		if(is != null){
			property = new Properties();
			String value;
			try {
				property.load(is);
			} catch (Exception e) {
				System.err.println("********* Error reading property file ********");
				e.printStackTrace();
				// On a load failure the remaining overrides are skipped, and the finally block
				// still closes the stream. property stays assigned, so getHeader still sees
				// whatever entries were read before the error.
				return;
			} finally {
				try { is.close(); } catch (IOException e) { }
			}
			if ((value = property.getProperty("antiAlias")) != null) {
				antiAlias = value;
			}
			if ((value = property.getProperty("bgc")) != null) {
				bgc = value;
			}
			if ((value = property.getProperty("rgc")) != null) {
				rgc = value;
			}
			if ((value = property.getProperty("dgc")) != null) {
				dgc = value;
			}
			if ((value = property.getProperty("pgc")) != null) {
				pgc = value;
			}
			if ((value = property.getProperty("showLegend")) != null) {
				showLegend = value;
			}
			if ((value = property.getProperty("showShape")) != null) {
				showShape = value;
			}
			if ((value = property.getProperty("backgroundAlpha")) != null) {
				backgroundAlpha = value;
			}
			if ((value = property.getProperty("foregroundAlpha")) != null) {
				foregroundAlpha = value;
			}
			if ((value = property.getProperty("orientation")) != null) {
				// The stored flag uses inverted wording: "vertical" in any case becomes "No", and
				// every other value becomes "Yes", the same as the default.
				if ("vertical".equalsIgnoreCase(value)) {
					setOrientation("No");
				} else {
					setOrientation("Yes");
				}
			}
			// A null result from ZChartColor.getColor replaces the default gridline paint with
			// null.
			if ((value = property.getProperty("domainGridlinePaint")) != null) {
				setDomainGridlinePaint(ZChartColor.getColor(value));
			}
			if ((value = property.getProperty("rangeGridlinePaint")) != null) {
				setRangeGridlinePaint(ZChartColor.getColor(value));
			}
			// This key sets the plot background paint, not backgroundPaint, which keeps its
			// default gradient.
			if ((value = property.getProperty("backgroundPaint")) != null) {
				setPlotBackgroundPaint(ZChartColor.getColor(value));
			}
			if ((property.getProperty("displayHeader")) != null) {
				// Only "On", in any case, turns the header on; any other value, such as "yes",
				// turns it off.
				displayHeader = "On".equalsIgnoreCase(property.getProperty("displayHeader"));
			}
		}
	} // end Theme

	private void defaults()
	{
		setDomainGridlinePaint(new Color(204, 204, 204));
		setRangeGridlinePaint(new Color(204, 204, 204));
		plotBackgroundPaint = Color.white;
		antiAlias = "Yes";
		errors = new Hashtable();
		// The bgc string and the gradient end color set below hold the same RGB value (ff, e4, c4
		// are 255, 228, 196). Likewise "cccccc" matches the 204 gray of both gridline paints.
		bgc = "ffe4c4";
		rgc = "cccccc";
		dgc = "cccccc";
		pgc = "ffffff";
		showLegend = "Yes";
		showShape = "No";
		backgroundAlpha = "1.0";
		foregroundAlpha = "0.8";
		this.setBackgroundPaint(new Color(255, 228, 196));
		setOrientation("Yes");
		displayHeader = true;
	} // end defaults

	public Paint getDomainGridlinePaint()
	{
		return domainGridlinePaint;
	}

	/**
		* @param domainGridlinePaint
	*/
	public void setDomainGridlinePaint(Paint domainGridlinePaint)
	{
		this.domainGridlinePaint = domainGridlinePaint;
	}

	public Paint getRangeGridlinePaint()
	{
		return rangeGridlinePaint;
	}

	/**
		* @param rangeGridlinePaint
	*/
	public void setRangeGridlinePaint(Paint rangeGridlinePaint)
	{
		this.rangeGridlinePaint = rangeGridlinePaint;
	}

	public Paint getBackgroundPaint() {
		return backgroundPaint;
	}

	public void setBackgroundPaint(final Color backgroundPaint) {
		// Wraps the given color in a diagonal gradient from a fixed start color at (0,0) to this
		// color at (300,300). Because the gradient is acyclic, points beyond that span take the
		// end color.
		this.backgroundPaint = new GradientPaint(0, 0, new Color(0xf0f8ff), 300, 300, backgroundPaint);
	}

	public String getRgc()
	{
		return rgc;
	}

	public void setRgc(String rgc)
	{
		// Null is ignored here, unlike in setBgc and setPgc. Those store it and leave validate to
		// report the value as empty.
		if (rgc!=null)
		{
			this.rgc = rgc;
		} 
	}

	public String getDgc()
	{
		return dgc;
	}

	public void setDgc(String dgc)
	{
		if (dgc!=null)
		{
			this.dgc = dgc;
		} 
	}

	public String getBgc()
	{
		return bgc;
	}

	public void setBgc(String bgc)
	{
		this.bgc = bgc;
	}

	/**
		* Functions to validate the required parameters and append the appropriate validation information to the error list and returns the status of the list.
		* 
		* @return
	*/
	public boolean validate()
	{
		// Every check runs even after an earlier failure, so the table collects one message per
		// bad key, and the result is false if any check failed.
		boolean ok = true;
		errors.clear();
		if (bgc != null && !bgc.equals(""))
		{
			// A null from ZChartColor.getColor is taken to mean the color string is invalid.
			if (ZChartColor.getColor(bgc) == null)
			{
				errors.put("bgc", "Background color must be a valid value");
				ok = false;
			}
		} else
		{
			errors.put("bgc", "Background color cannot be empty");
			ok = false;
		} 
		if (pgc != null && !pgc.equals(""))
		{
			if (ZChartColor.getColor(pgc) == null)
			{
				errors.put("pgc", "Plot Background color must be a valid value");
				ok = false;
			}
		} else
		{
			errors.put("pgc", "Plot Background color cannot be empty");
			ok = false;
		} 
		if (rgc != null && !rgc.equals(""))
		{
			if (ZChartColor.getColor(rgc) == null)
			{
				errors.put("rgc", "RangeGridLine color must be a hex value");
				ok = false;
			}
		} else
		{
			errors.put("rgc", "RangeGridLine color cannot be empty");
			ok = false;
		} 
		if (dgc != null && !dgc.equals(""))
		{
			if (ZChartColor.getColor(dgc) == null)
			{
				errors.put("dgc", "DomainGridLine color must be a valid value");
				ok = false;
			}
		} else
		{
			errors.put("dgc", "DomainGridLine color cannot be empty");
			ok = false;
		} 

		if (foregroundAlpha != null && !foregroundAlpha.equals(""))
		{
			// The pattern allows only digits and dots, so a sign or exponent fails here. "1..2"
			// passes the pattern but fails parseFloat below, and "1.5" parses but fails the 0 to 1
			// range check; each case gets its own message.
			if (!foregroundAlpha.matches("[0-9\\.]+"))
			{
				errors.put("foregroundAlpha", "Alpha should be a number");
				ok = false;
			} else 
			{
				try
				{
					float f = Float.parseFloat(foregroundAlpha);
					if (!(f >= 0.0 && f <= 1.0))
					{
						errors.put("foregroundAlpha", "Foreground alpha should in between 0 and 1");
						ok = false;
					}
				} catch (NumberFormatException e)
				{
					errors.put("foregroundAlpha", "Cannot convert to float");
					ok = false;
				}
			}
		} else
		{
			errors.put("foregroundAlpha", "Foreground Alpha cannot be empty");
			ok = false;
		} // end foregroundAlpha
		if (backgroundAlpha != null && !backgroundAlpha.equals(""))
		{
			if (!backgroundAlpha.matches("[0-9\\.]+"))
			{
				errors.put("backgroundAlpha", "Alpha should be a number");
				ok = false;
			} else 
			{
				try
				{
					float f = Float.parseFloat(backgroundAlpha);
					if (!(f >= 0.0 && f <= 1.0))
					{
						errors.put("backgroundAlpha", "Background alpha should in between 0 and 1");
						ok = false;
					}
				} catch (NumberFormatException e)
				{
					errors.put("backgroundAlpha", "Cannot convert to float");
					ok = false;
				}
			}
		} else
		{
			errors.put("backgroundAlpha", "Background Alpha cannot be empty");
			ok = false;
		} // end backgroundAlpha
		return ok;
	} // end validate

	public String getErrorMsg(String key)
	{
		//this method is to get the errors reported by the validation method.
		String errorMsg = (String) errors.get(key.trim());
		// Trims the key and returns an empty string rather than null when that key passed or
		// validate has not run.
		return errorMsg == null ? "" : errorMsg;
	}

	public String isShowLegendSelected(String value)
	{
		// Returns "checked" only on an exact, case-sensitive match with the stored value,
		// otherwise an empty string.
		return showLegend.equals(value) ? "checked" : "";
	}

	public String isShowShapeSelected(String value)
	{
		return showShape.equals(value) ? "checked" : "";
	}

	public String isAntiAliasSelected(String value)
	{
		return antiAlias.equals(value) ? "checked" : "";
	}

	public Paint getPlotBackgroundPaint()
	{
		return plotBackgroundPaint;
	}

	/**
		* @param paint
	*/
	public void setPlotBackgroundPaint(Paint paint)
	{
		plotBackgroundPaint = paint;
	}

	public String getPgc()
	{
		return pgc;
	}

	public void setPgc(String pgc)
	{
		this.pgc = pgc;
	}

	public String getBackgroundAlpha()
	{
		return backgroundAlpha;
	}

	public void setBackgroundAlpha(String backgroundAlpha)
	{
		this.backgroundAlpha = backgroundAlpha;
	}

	public String getForegroundAlpha()
	{
		return foregroundAlpha;
	}

	public void setForegroundAlpha(String foregroundAlpha)
	{
		this.foregroundAlpha = foregroundAlpha;
	}

	public String getShowShape()
	{
		return showShape;
	}

	public void setShowShape(String showShape)
	{
		this.showShape = showShape;
	}

	public String getShowLegend()
	{
		return showLegend;
	}

	public void setShowLegend(String showLegend)
	{
		this.showLegend = showLegend;
	}

	public String getAntiAlias()
	{
		return antiAlias;
	}

	public void setAntiAlias(String antiAlias)
	{
		this.antiAlias = antiAlias;
	}

	public String getOrientation()
	{
		return orientation;
	}

	public void setOrientation(String orientation)
	{
		this.orientation = orientation;
	}

	public String isPlotVertical(String value)
	{
		// Given the constructor's mapping, passing "No" yields "checked" when the file asked for a
		// vertical plot.
		return orientation.equals(value) ? "checked" : "";
	}

	/**
		* @see java.lang.Object#toString()
	*/
	public String toString()
	{
		// Values are joined with no separators, so adjacent values run together.
		return "" + orientation + showShape + foregroundAlpha + backgroundAlpha + showLegend + errors + pgc + rgc + bgc +
			antiAlias + plotBackgroundPaint + backgroundPaint + rangeGridlinePaint + domainGridlinePaint;
	} // end toString()
	
	public String getHeader(final String key) {
		// Falls back to the key itself when no resource was loaded or the key is absent.
		String ret = property == null ? null : property.getProperty(key);
		if(ret == null) {
			ret = key;
		}
		return ret;
	} // end getHeader

	/**
		* @return boolean
	*/
	public boolean isDisplayHeader() {
		return displayHeader;
	} // end isDisplayHeader

} // end Theme
