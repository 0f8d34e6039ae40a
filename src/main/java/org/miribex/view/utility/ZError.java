package org.miribex.view.utility;

import java.util.Hashtable;

public class ZError
{
    private Exception exception;

    private int errno;

    /**
     * This is a raw synchronized Hashtable, which rejects null keys and null values.
     */
    private Hashtable hashtable;

    /**
     * Constructor
     */
    public ZError()
    {
        // An errno of 0 and no exception describe the default, empty error.
        this.setErrno(0);
        this.setException(null);
        hashtable = new Hashtable();
    }

    /**
     * Constructor
     *
     * @param err
     *            set error no
     * @param e
     *            set exception
     */
    public ZError(int err, Exception e)
    {
        this.setErrno(err);
        this.setException(e);
        hashtable = new Hashtable();
    }

    /**
     * @return Returns the errno.
     */
    public int getErrno()
    {
        return errno;
    }

    /**
     * @param errno
     *            The errno to set.
     */
    public void setErrno(int errno)
    {
        this.errno = errno;
    }

    /**
     * @return Returns the exception.
     */
    public Exception getException()
    {
        return exception;
    }

    /**
     * @param exception
     *            The exception to set.
     */
    public void setException(Exception exception)
    {
        this.exception = exception;
    }

    /**
     * Stores a key and value; ignored when either is null
     *
     * @param key
     *            attribute name
     * @param val
     *            attribute value
     */
    public void setAttribute(String key, Object val)
    {
        // The null check matters because Hashtable.put throws NullPointerException on a null key
        // or value.
        if (key != null && val != null)
            hashtable.put(key, val);
    }

    /**
     * @return Returns the attribute stored under the key.
     */
    public Object getAttribute(String key)
    {
        // A key that is absent returns null. A null key throws NullPointerException, because
        // Hashtable does not accept one.
        return hashtable.get(key);
    }
}
