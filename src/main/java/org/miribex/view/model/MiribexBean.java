package org.miribex.view.model;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * What every bean handed to a page shares: an error number, the exception behind it, and error
 * messages by name.
 */
public class MiribexBean implements Serializable {

	private int errno;
	private Exception exception;
	private Hashtable errors = new Hashtable();

	public int getErrno() {
	    return errno;
	}

	public void setErrno(int errno) {
	    this.errno = errno;
	}

	public Exception getException() {
	    return exception;
	}

	public void setException(Exception exception) {
	    this.exception = exception;
	}

	/**
	 * A null message is ignored, so an existing message under the name is kept.
	 */
	public void putError(String name, String message) {
	    if (message != null)
	        errors.put(name, message);
	}

	/**
	 * @return the message put under name, or "" when there is none.
	 */
	public String getError(String name) {
	    String message = (String) errors.get(name);
	    return message == null ? "" : message;
	}
}
