/*
 * Every request gets the same shared, non-redirect forward to customize.jsp with no bean attached;
 * nothing in the request is read.
 */
package org.miribex.view.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CustomizeAction extends Action {
	
	public ActionForward perform(HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
	
	    return af;
	}
	
	private static final ActionForward af = new ActionForward("/customize.jsp");

}
