/*
 * Every request gets a forward to error.jsp whose XmlViewBean carries a "no such action" exception
 * and the INVALID_ACTION errno.
 */
package org.miribex.view.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.miribex.view.model.XmlViewBean;
import org.miribex.view.utility.ErrorHelper;

public class NoSuchAction extends Action {

	public ActionForward perform(HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
	    XmlViewBean bean = new XmlViewBean();
	
	    bean.setException(new Exception("no such action"));
	    bean.setErrno(ErrorHelper.INVALID_ACTION);
	    return new ActionForward("/error.jsp", bean);
	}
}
