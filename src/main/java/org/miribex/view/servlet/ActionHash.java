package org.miribex.view.servlet;

import java.util.Hashtable;

import org.miribex.cmd.AddAFunctionAdvancedCommand;
import org.miribex.cmd.AddAFunctionCommand;
import org.miribex.cmd.AverageCommand;
import org.miribex.cmd.BSplineCommand;
import org.miribex.cmd.FilterDataCommand;
import org.miribex.cmd.HistogramCommand;
import org.miribex.cmd.MovingAverageCommand;
import org.miribex.cmd.SumCommand;
import org.miribex.view.controller.Action;
import org.miribex.view.controller.AdvancedViewAction;
import org.miribex.view.controller.ChartViewAction;
import org.miribex.view.controller.CommandAction;
import org.miribex.view.controller.CustomizeAction;
import org.miribex.view.controller.DataDumpAction;
import org.miribex.view.controller.DataDumpHTMLAction;
import org.miribex.view.controller.MergeChartAction;
import org.miribex.view.controller.NoSuchAction;
import org.miribex.view.controller.PNGAction;
import org.miribex.view.controller.SplitChartBeanAction;
import org.miribex.view.controller.XmlViewAction;

/**
 * This a hash table's that matches action strings with instances of those actions.
 * For example "detail" is mapped to a instance of ChartViewAction();
 */
class ActionHash {
    private Hashtable hash;

    ActionHash() {
        hash = new Hashtable();
        this.put("view", new XmlViewAction());
        this.put("merge", new MergeChartAction());
        this.put("dump", new DataDumpAction());
        this.put("dumphtml", new DataDumpHTMLAction());
        this.put("null", new NoSuchAction());
        this.put("detail", new ChartViewAction());
        this.put("advanced", new AdvancedViewAction());
        this.put("customize", new CustomizeAction());
        this.put("png", new PNGAction());
        this.put("split", new SplitChartBeanAction());

        this.put("sum", new CommandAction(new SumCommand()));
        this.put("average", new CommandAction(new AverageCommand()));
        this.put("histogram", new CommandAction(new HistogramCommand()));
        this.put("filter", new CommandAction(new FilterDataCommand()));
        this.put("add", new CommandAction(new AddAFunctionCommand()));
        this.put("adda", new CommandAction(new AddAFunctionAdvancedCommand()));
        this.put("bspline", new CommandAction(new BSplineCommand()));
        this.put("MovingAverage", new CommandAction(new MovingAverageCommand()));
        
    }

    /** obtain the matching Action instance for this text string.
    @param action An action text string
    @return A matching instance of the action is found, or an instance of NoSuchAction if not.
    */
    public Action get(String action) {
        if (action != null) {
            if (hash.get(action.toLowerCase()) != null) {
                return (Action) hash.get(action.toLowerCase());
            }
        }
        return (Action) hash.get("null");
    }

    /** Map an instance of a action with a text string
    @param key Name of Action
    @param value instance of action
    */
    private void put(String key, Object value) {
        hash.put(key.toLowerCase(), value);
    }
}
