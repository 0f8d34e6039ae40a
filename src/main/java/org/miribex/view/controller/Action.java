/*
 * Base class for request handlers: a subclass overrides perform to turn a servlet request into an
 * ActionForward naming the next view. Each instance also keeps its own attribute table and can
 * build a forward to the error page.
 */
package org.miribex.view.controller;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.miribex.view.model.GenericBean;
import org.miribex.view.utility.ErrorHelper;

public abstract class Action {

	private Hashtable _hashtable = new Hashtable();
	
	public ActionForward perform(HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
	    throw new Exception("Method not implemented");
	}
	
	public void setAttribute(String key, Object value){
	
	    // Hashtable rejects null values, so a null is dropped and any earlier value for the key
	    // stays.
	    if(value == null)
	        return;
	    this._hashtable.put(key, value);
	}
	
	public Object getAttribute(String key){
	    return this._hashtable.get(key);
	
	}
	
	protected ActionForward error(String err){
		GenericBean bean = new GenericBean();
        bean.setException(new Exception(err));
        bean.setErrno(ErrorHelper.CHART_BEAN_NULL);
        return new ActionForward("/error.jsp", bean);
	}
}
