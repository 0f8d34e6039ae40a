/*
 * Handles a merge request. Chart IDs given as 'id' must be in the cache and are taken as they are.
 * Each 'file' is loaded through XmlFileViewCommand, and only its charts whose header hash code
 * appears among the 'group' values are kept. The collected IDs go to ChartDataMergeCommand, and
 * 'next' is set to the merged chart's detail view. Missing input sets 'error' and returns false.
 */
package org.miribex.cmd;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.miribex.chart.ChartBean;
import org.miribex.chart.ChartData;
import org.miribex.view.utility.LRUCache;

public class ChartDataMergeWrapperCommand extends Command
{
	public boolean execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		ArrayList chartBeanList = new ArrayList();
		String files[] = request.getParameterValues("file");
		String groups[] = request.getParameterValues("group");
		String chartid[] = request.getParameterValues("id");

		boolean havedata = false;
		if( files != null && files.length > 0 )
		{
			havedata = true;
		}
		if( chartid != null && chartid.length > 0 )
		{
			havedata = true;
		}
		
		// Files without a group would select no chart, so this is rejected before the emptiness
		// check.
		if( files != null && (groups == null || groups.length == 0))
		{
			setAttribute("error", "Group not selected");
			return false;
		}
		if( havedata == false )
		{
			setAttribute("error", "No charts to merge");
			return false;
		}

		LRUCache lruc = (LRUCache) getAttribute("lruc");
		// One view command serves every file and shares this cache, so its results can be read
		// back from the cache.
		Command cmd = new XmlFileViewCommand();
		cmd.setAttribute("lruc", lruc);

		for( int i=0; chartid != null && i<chartid.length; i++ )
		{
			ChartBean cb = (ChartBean) lruc.get(chartid[i]);

			if( cb == null )
			{
				throw new Exception("Chart being merged is not present in cache. Start again");
			}
			chartBeanList.add( chartid[i] );
		}

		for( int f=0; files != null && f< files.length; f++ )
		{
			request.setAttribute("file", files[f]);

			if( cmd.execute(request, response) == false )
			{
				throw new Exception("The specified file was not found in cache. Try revisiting the file, and then doing the merge.");
			}

			// After the view command runs, the cache maps the file name to the list of chart IDs
			// it produced.
			ArrayList al = (ArrayList) lruc.get(files[f]);

			for( int i=0; i<al.size(); i++ )
			{
				String id = (String) al.get(i);
				ChartBean cb = (ChartBean) lruc.get(id);

				if( cb != null )
				{
					ChartData cd = cb.getChartData();
					String hdr = cd.getHeader();

					// A group is the decimal string of the header's hashCode: a header whose
					// hashCode is 42 matches the group value '42'.
					if( search( ""+hdr.hashCode(), groups) )
					{
						chartBeanList.add(cb.getID());
					}
				}
			}
		}

		cmd = new ChartDataMergeCommand();
		cmd.setAttribute("chartbeanlist", chartBeanList );
		cmd.setAttribute("lruc", lruc);
		cmd.execute();

		String cbid = (String) cmd.getAttribute("chartbean");
		String forwardURL = "/xc?action=detail&id="+cbid;
		setAttribute("next", forwardURL);
		return true;
	}

	/**
	 * Exact-match linear search; a null value or list gives false.
	 */
	private boolean search( String val, String list[])
	{
		if( val == null || list == null )
			return false;

		for( int i=0; i<list.length; i++ )
		{
			if( val.equals( list[i] ) )
				return true;
		}
		return false;
	}
}
