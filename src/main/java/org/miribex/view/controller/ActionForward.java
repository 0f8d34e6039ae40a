package org.miribex.view.controller;

import org.miribex.view.model.MiribexBean;

/**
 * Where a controller sends a request next: a target URL, whether to redirect rather than forward,
 * and an optional bean for the view.
 */
public class ActionForward {

	/**
	 * Leaves the URL and bean null and redirect false. Callers set them afterwards.
	 */
	public ActionForward(){}
	
	public ActionForward(String next){
	    setForwardURL(next);
	    setIsRedirect(false);
	}
	
	
	public ActionForward(String next, boolean isRedirect){
	    setForwardURL(next);
	    setIsRedirect(isRedirect);
	}
	
	/**
	 * bean may be null; MergeChartAction passes null on a successful merge.
	 */
	public ActionForward(String next, MiribexBean bean){
	    setForwardURL(next);
	    setIsRedirect(false);
	    setBean(bean);
	}
	
	public ActionForward(String next, MiribexBean bean, boolean isredir){
	    setForwardURL(next);
	    setIsRedirect(isredir);
	    setBean(bean);
	}
	
	
	
	/**
	 * @return Returns the forwardURL.
	 */
	public String getForwardURL() {
	    return forwardURL;
	}
	/**
	 * @param forwardURL The forwardURL to set.
	 */
	public void setForwardURL(String forwardURL) {
	    this.forwardURL = forwardURL;
	}
	/**
	 * @return Returns the isRedirect.
	 */
	public boolean isIsRedirect() {
	    return isRedirect;
	}
	/**
	 * @param isRedirect The isRedirect to set.
	 */
	public void setIsRedirect(boolean isRedirect) {
	    this.isRedirect = isRedirect;
	}
	/**
	 * @return Returns the bean.
	 */
	public MiribexBean getBean() {
	    return bean;
	}
	/**
	 * @param bean The bean to set.
	 */
	public void setBean(MiribexBean bean) {
	    this.bean = bean;
	}
	private String forwardURL;
	private boolean isRedirect;
	private MiribexBean bean;
}
