/*
 * Runs an XmlFileViewCommand with the request's cache. On success it forwards to the page the
 * command names. On failure it forwards to the error page with the command's error number and
 * exception.
 */
package org.miribex.view.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.miribex.cmd.Command;
import org.miribex.cmd.XmlFileViewCommand;
import org.miribex.view.model.XmlViewBean;
import org.miribex.view.utility.ZError;

/**
 * Reads a stat_doc file into the cache and shows its charts, or the chart its detail parameter
 * names.
 */
public class XmlViewAction extends Action {

	public ActionForward perform(HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
	    XmlViewBean bean = new XmlViewBean();
	    Command cmd = new XmlFileViewCommand();
	    cmd.setAttribute("lruc", request.getAttribute("lruc"));

	    // The command's result picks the branch, and its "next" attribute gives the forward path.
	    if (cmd.execute(request, response))
	        return new ActionForward((String) cmd.getAttribute("next"), bean);

	    // After a false result the ZError under "zerror" is read, and its errno and exception go
	    // to the bean the error page shows.
	    ZError zerr = (ZError) cmd.getAttribute("zerror");
	    bean.setErrno(zerr.getErrno());
	    bean.setException(zerr.getException());
	    return new ActionForward("/error.jsp", bean);
	}
}
