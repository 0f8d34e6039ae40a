/*
 * Drives a two-step merge form whose current step comes from the validated MergeChartBean. A valid
 * step 1 shows the step 2 form. A valid step 2 runs ChartDataMergeWrapperCommand with the
 * request's LRU cache and, on success, forwards with no bean to the URL in the command's next
 * attribute.
 */
package org.miribex.view.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.miribex.cmd.ChartDataMergeWrapperCommand;
import org.miribex.cmd.Command;
import org.miribex.view.model.MergeChartBean;
import org.miribex.view.utility.ErrorHelper;
import org.miribex.view.utility.LRUCache;

public class MergeChartAction extends Action {

	public ActionForward perform(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		MergeChartBean bean = new MergeChartBean();

		LRUCache lruc = (LRUCache) request.getAttribute("lruc");

		ActionForward af = null;

		boolean status = bean.validate(request, response);
		String step = bean.getStep();

		if (step.equals("1") && status) {
			af = new ActionForward("/mergechart.jsp?step=2", bean);
		} else if (step.equals("2") && status) {
			Command cmd = new ChartDataMergeWrapperCommand();
			cmd.setAttribute("lruc", lruc);
			boolean status1 = true;
			try {
				// Any thrown exception goes to the error page tagged XML_FILE_NOT_FOUND, whatever
				// its actual kind.
				status1 = cmd.execute(request, response);
			} catch (Exception e) {
				bean.setErrno(ErrorHelper.XML_FILE_NOT_FOUND);
				bean.setException(e);
				return new ActionForward("/error.jsp", bean);
			}

			if (status1 == false) {
			    // On failure, step 2 is shown again with the command's "error" message.
			    bean.putError("fatal", (String) cmd.getAttribute("error"));
				af = new ActionForward("/mergechart.jsp?step=2", bean);
			} else {
				String forwardURL = (String) cmd.getAttribute("next");
				af = new ActionForward(forwardURL, null);
			}

		} else if (bean.getErrno() != ErrorHelper.XML_FILE_NOT_FOUND) {
			// Every other case, an invalid request or an unknown step, restarts at step 1 unless
			// validation set XML_FILE_NOT_FOUND, which goes to the error page instead.
			bean.setStep("1");
			af = new ActionForward("/mergechart.jsp?step=1", bean);
		} else {
			af = new ActionForward("/error.jsp", bean);
		}

		return af;

	}

}
