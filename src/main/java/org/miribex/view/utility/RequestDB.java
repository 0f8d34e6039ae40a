/*
 * Static helpers that each read one named parameter from a servlet request. As with getParameter,
 * they return null when the parameter is absent.
 */
package org.miribex.view.utility;

import javax.servlet.http.HttpServletRequest;

public class RequestDB {
	

	/**
	 * Reads the same "action" parameter as getChartActionAction.
	 */
	static public String getStatActionAction(HttpServletRequest request) {
		return request.getParameter("action");
	}

	/**
	 * Returns every value of the repeated "p" parameter.
	 */
	static public String[] getStatActionArguments(HttpServletRequest request) {
		return request.getParameterValues("p");
	}	
	
	static public String getChartviewCustomize(HttpServletRequest request) {
		return request.getParameter("customize");
	}

	static public String getChartActionAction(HttpServletRequest request) {
		return request.getParameter("action");
	}

	static public String getXmlFileViewDetailView(HttpServletRequest request) {
		return request.getParameter("detail");
	}
}
