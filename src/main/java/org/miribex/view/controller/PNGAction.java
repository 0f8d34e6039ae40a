/*
 * Every request gets one shared forward to /Xml2Png, not a redirect and with no bean.
 */
package org.miribex.view.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PNGAction extends Action {
	
	
	public ActionForward perform(HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
	
	    return af;
	}
	
	static final ActionForward af = new ActionForward("/Xml2Png");
}
