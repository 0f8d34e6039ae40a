/*
 * Base for commands. Each of the four execute overloads throws unless a subclass overrides it.
 * Every command has its own attribute table, through which callers pass inputs in and read results
 * out.
 */
package org.miribex.cmd;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.miribex.chart.ChartBean;

public abstract class Command
{
	private Hashtable _hashtable;

	public Command()
	{
		_hashtable = new Hashtable();
	}

	public boolean execute() throws Exception
	{
		throw new Exception("Method not implemented");
	}

	public boolean execute(ChartBean cb, String[] args) throws Exception
	{
		throw new Exception("Method not implemented");
	}

	public boolean execute(String arg) throws Exception
	{
		throw new Exception("Method not implemented");
	}

	public boolean execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		throw new Exception("Method not implemented");
	}

	/**
	 * Hashtable rejects null values, so they are skipped and any earlier value under that key is
	 * kept.
	 */
	public void setAttribute(String key, Object value)
	{
		if( value != null )
			_hashtable.put( key, value );
	}

	public Object getAttribute( String key)
	{
		return _hashtable.get(key);
	}
}
