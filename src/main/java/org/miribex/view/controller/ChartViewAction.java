/*
 * Stores view settings parsed from the request under the viewproperties attribute, then forwards
 * to chartview.jsp with their id if a new ChartViewBean validates the request, else to the error
 * page with that bean.
 */
package org.miribex.view.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.miribex.chart.ViewProperties;
import org.miribex.view.model.ChartViewBean;

public class ChartViewAction extends Action {

	public ActionForward perform(HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
	    ChartViewBean bean = new ChartViewBean();
	    ViewProperties vp = ViewProperties.RequestToViewProperties(request);
	    
	    request.setAttribute("viewproperties", vp);
	    ActionForward af = null;
	
	    if (bean.validate(request, response)) {
	        af = new ActionForward("/chartview.jsp?id=" + vp.getID(), bean);
	    } else {
	        af = new ActionForward("/error.jsp", bean);
	    }
	
	    return af;
	}

}
