/*
 * Describes one chart's placement: its size, drawing rectangle, chart type, pattern, identifier
 * and stat group. RequestToViewProperties reads these as request parameters and passes the strings
 * to StringToViewProperties. That method starts from the constructor's defaults and overrides only
 * the values that valid accepts. Numbers go through stoa, so a present but non-numeric value
 * raises NumberFormatException on the request path.
 */
package org.miribex.chart;

import java.awt.Rectangle;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
* This class holds the "row level" parameters which define where and how a
* particular chart is generated like the position, size and type of graph.
 */
public class ViewProperties implements Serializable
{
   private Rectangle viewRect;
   private int width, height;
   private int chartType;
   private String pattern, iD, statGroup;

   /**
    * Static method to build a ViewProperties from string values; missing
    * values keep their defaults.
    **/
   private static ViewProperties StringToViewProperties(String id, String ctype,
           String x1, String y1, String x2, String y2, 
           String w, String h, String p, String statgrp)
   {
      // Order matters: width and height first reset the rectangle to (0,0,w,h), then a full set of
      // four coordinates replaces it. Rectangle takes x, y, width and height, so x2 and y2 become
      // its width and height. Example: w=500 and h=300 alone give (0,0,500,300). Adding x1=10,
      // y1=20, x2=400, y2=200 gives a 400 by 200 rectangle at (10,20), while width and height stay
      // 500 and 300.
      ViewProperties vp = new ViewProperties();
      if( valid(w) ) vp.setWidth(stoa(w));
      if( valid(h) ) vp.setHeight(stoa(h));
      if( valid(w) && valid(h) ) vp.setViewRect( new Rectangle(0,0,vp.getWidth(),vp.getHeight()));
      if( valid(x1) && valid(y1) && valid(x2) && valid(y2) )
      {
         vp.setViewRect( new Rectangle( stoa(x1), stoa(y1), stoa(x2), stoa(y2)));
      }
      if( valid(ctype) )   vp.setChartType(stoa(ctype));
      if( valid(p) )       vp.setPattern(p);
      if( valid(id) )      vp.setID(id);
      if( valid(statgrp)) vp.setStatGroup( statgrp );
      return vp;

   } // end of StringToViewProperties

	public static ViewProperties RequestToViewProperties( HttpServletRequest request )
	{
		String id       = request.getParameter("id");
		String sStatGrp = request.getParameter("statgroup");
		String sChartType = request.getParameter("charttype");
		String x1 = request.getParameter("x1");
		String y1 = request.getParameter("y1");
		String x2 = request.getParameter("x2");
		String y2 = request.getParameter("y2");
		String sWidth   = request.getParameter("w");
		String sHeight  = request.getParameter("h");
		String sPattern = request.getParameter("p"); 
		return StringToViewProperties(id, sChartType, x1, y1, x2, y2, sWidth, sHeight, sPattern, sStatGrp);
	} // end RequestToViewProperties

   public static boolean valid(String str)
   {
      if(str == null) return false;
      if(str.length() == 0)return false;
      // The literal text "null" counts as missing, like null and the empty string.
      if(str.equals("null")) return false;
      return true;
   }

   private static int stoa(String str)
   {
      if(str == null) return 0;
      if(str.equals("null")) return 0;
      // Callers check valid first, so here only non-numeric text fails, with
      // NumberFormatException.
      return new Integer(str).intValue();
   }

   /**
    * default contructor sets size and viewer rectangle
    */
   public ViewProperties()
   {
      // Defaults give a 700 by 400 chart whose rectangle covers it from the origin. iD and
      // statGroup stay null until set.
      setWidth(700);
      setHeight(400);
      setViewRect( new Rectangle(0,0,this.getWidth(),this.getHeight()));
      chartType = JFreeChartHelper.DEFAULT_CHART;
      pattern = "";
   }

   public Rectangle getViewRect(){return viewRect;}
   public void setViewRect(Rectangle viewRect){this.viewRect = viewRect;}

   public int  getWidth(){return width;}
   public void setWidth(int width){this.width = width;}

   public int getHeight(){return height;}
   public void setHeight(int height){this.height = height;}

	public int getChartType(){return chartType;}
	public void setChartType(int type){chartType=type;}

	public String getPattern(){return pattern;}
	public void setPattern(String p){pattern=p;}

	public String getID(){return iD;}
	public void setID(String iD){this.iD=iD;}

	public String getStatGroup(){return statGroup;}
	public void setStatGroup(String statGroup){this.statGroup=statGroup;}

	public String toString() {
		// Values run together with no separators. A null viewRect, which setViewRect accepts,
		// makes this throw NullPointerException.
		return "ViewProperties["+viewRect.x+
			viewRect.y+viewRect.height+viewRect.width+
			width+height+chartType+pattern+iD+statGroup;
	} // end toString()

} // end ViewProperties
