package org.miribex.view.model;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.miribex.cmd.ReadXmlFileCommand;
import org.miribex.view.utility.ErrorHelper;
import org.miribex.view.utility.FileResolver;
import org.miribex.view.utility.ZError;

/**
 * The bean of the two-step merge page. Step 1 chooses charts and files, step 2 the groups of the
 * chosen files.
 */
public class MergeChartBean extends MiribexBean {

	private String step = "1";

	public String getStep() {
	    return step;
	}

	public void setStep(String step) {
	    this.step = step;
	}

	/**
	 * At step 1, true when a chart or a file is chosen, each chosen file being read into the cache;
	 * a file that cannot be read gives errno 2. At step 2, true when groups are chosen for the
	 * chosen files, or charts alone are chosen.
	 */
	public boolean validate(HttpServletRequest request, HttpServletResponse response) {
	    String s = request.getParameter("step");
	    if (s != null)
	        step = s;
	    String[] ids = request.getParameterValues("id");
	    String[] files = request.getParameterValues("file");
	    String[] groups = request.getParameterValues("group");

	    if (step.equals("2")) {
	        if (files == null ? ids != null : groups != null)
	            return true;
	        putError("fatal", files == null ? "No charts to merge" : "Group not selected");
	        return false;
	    }

	    if (ids == null && files == null) {
	        // The first visit chooses nothing; only a sent form gets the message.
	        if (s != null)
	            putError("fatal", "No charts to merge");
	        return false;
	    }
	    for (int i = 0; files != null && i < files.length; i++) {
	        ReadXmlFileCommand cmd = new ReadXmlFileCommand();
	        cmd.setAttribute("lruc", request.getAttribute("lruc"));
	        cmd.setAttribute("FileResolver", FileResolver.getFileResolver(request.getSession(true), true));
	        cmd.execute(files[i]);
	        ZError zerr = (ZError) cmd.getAttribute("zerror");
	        if (zerr != null) {
	            setErrno(ErrorHelper.XML_FILE_NOT_FOUND);
	            setException(zerr.getException());
	            return false;
	        }
	    }
	    return true;
	}
}
