/*
 * Applies a wrapped Command to a chart held in the request's LRU cache and redirects to the detail
 * view of the chart the command produces. perform looks the chart up by the id parameter, sets it
 * to a line chart, collects arguments through RequestDB and runs the command. commandExecute reads
 * the result from the command's chartbean attribute into newChartBean. The new chart is cached
 * under its own id so the redirected request can find it.
 */
package org.miribex.view.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.miribex.chart.ChartBean;
import org.miribex.chart.JFreeChartHelper;
import org.miribex.cmd.Command;
import org.miribex.view.model.GenericBean;
import org.miribex.view.utility.LRUCache;
import org.miribex.view.utility.RequestDB;

public class CommandAction extends Action {

	public CommandAction(Command cmd){
	    command = cmd;
	    newChartBean = null;
	}
	
	// The command and newChartBean are shared by every request of this action: one at a time.
	public synchronized ActionForward perform(HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
	    
	    LRUCache lruc = (LRUCache) request.getAttribute("lruc");
	    ChartBean cb = (ChartBean)lruc.get(request.getParameter("id"));
	    
	    if(cb == null){
	        return error("Charbean is invalid");
	    }
	    // The chart type is set before the command sees the bean.
	    cb.getChartData().setChartType(JFreeChartHelper.LINE_CHART);
	    
	    String[] p = RequestDB.getStatActionArguments(request);
	    
	    ActionForward af = new ActionForward();
	    af.setForwardURL("/xc?action=detail&id=" + cb.getID());
	    
	    if(!this.commandExecute(cb, p)){
        //here must be something wrong, avoid invalid receive from command executer
	        return error("command send a null valued chartbean!");
	    }
	    
	    if(lruc != null && newChartBean != null){//cache the bean produced by the command
	        lruc.put(newChartBean.getID(), newChartBean);
	    }

	    af.setForwardURL("xc?action=detail&id=" + newChartBean.getID());
	    af.setIsRedirect(true);
		return af;
	}

	private boolean commandExecute(ChartBean cb, String[] args) throws Exception{
	    
	    command.execute(cb, args);
	    this.newChartBean = (ChartBean)command.getAttribute("chartbean");
	    // A missing chartbean attribute counts as failure, which perform turns into the error
	    // page.
	    if(newChartBean == null){
	        return false;
	    }
	    return true;
	}
	GenericBean bean;
	ChartBean newChartBean;
	Command command;
}
