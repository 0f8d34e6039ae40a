/*
 * Turns a form describing one x series and up to five y series into a single SQL join over the
 * project, expt, run, statdoc, statgroup, dim, dimval and cell tables, runs it over JDBC, and
 * stores a line chart of the rows in the session cache before forwarding to the chart detail view.
 * service drives the flow: parseParams reads the form, runQuery opens the connection and calls
 * frameQuery, and frameQuery builds select, from and where fragments with processAxis, first for x
 * and then for y. toJFreeChart then maps result columns to chart series. The static maps filled by
 * init translate form labels to columns, columns to tables and tables to alias prefixes, and
 * hierarchy fixes the join order. Per-request state (connection, statement, x range, saved run
 * alias) lives in instance fields, so service is synchronized and the x axis must be processed
 * before the y axis.
 */
package org.miribex.db;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.jdbc.OracleDriver;

import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;
import org.miribex.chart.ChartBean;
import org.miribex.chart.ChartData;
import org.miribex.chart.JFreeChartHelper;
import org.miribex.view.utility.LRUCache;

public class Query extends HttpServlet {

   /**
    * When true, timings, the generated SQL and every result row are printed to standard output or
    * standard error.
    */
   private static final boolean debug = true;

   /**
    * Number of y series slots read from the form; series with nothing to select are dropped, so
    * fewer may reach the query.
    */
   private static final int NUM_YSERIES = 5;
   /**
    * Number of x series slots; toJFreeChart reads x only from result column 1.
    */
   private static final int NUM_XSERIES = 1;

   /**
    * Column name to table name, e.g. cellval to cell.
    */
   private static HashMap tableNames = new HashMap();
   /**
    * Table name to alias prefix, e.g. statdoc to doc; prefixes are also the entries of hierarchy.
    */
   private static HashMap shortNames = new HashMap();
   /**
    * Form label to column name.
    */
   private static HashMap colNames = new HashMap();
   /**
    * Alias prefixes in parent-to-child order; a prefix's position is its depth, from p at 0 to c
    * at 7.
    */
   private static ArrayList hierarchy = new ArrayList();
   /**
    * Child alias prefix to the column it shares with its parent level.
    */
   private static HashMap pJoinAttr = new HashMap();

   private Connection conn;
   /**
    * Range of hierarchy positions the x axis touches; reset in frameQuery and widened in
    * processAxis.
    */
   private int xMinIdx, xMaxIdx;
   private String xMinSname, xMaxSname;
   /**
    * Alias and hierarchy position of the run table on the x side; each y series is joined to this
    * alias.
    */
   private String saveXRun;
   private int saveXRunIdx;
   /**
    * Database credentials read from the request and passed to DriverManager in createConnection.
    */
   private String dbname;
   private String passwd;
   /**
    * Statement of the current connection, used both for the group-dimension lookup and for the
    * main query.
    */
   private Statement stmt;

   public void init() throws ServletException {
      try {
         // Registers the Oracle JDBC driver once, so the connection URL in createConnection can be
         // resolved.
         DriverManager.registerDriver(new OracleDriver());
      } catch (Exception ex) {
         ex.printStackTrace(System.err);
         throw new ServletException();
      }

      // Example: "r" maps to exptid, which yields joins such as e.exptid=r.exptid; "p" has no
      // entry because it is the top level.
      pJoinAttr.put("e", "projectid");
      pJoinAttr.put("r", "exptid");
      pJoinAttr.put("doc", "runid");
      pJoinAttr.put("g", "docid");
      pJoinAttr.put("d", "groupid");
      pJoinAttr.put("dv", "dimid");
      pJoinAttr.put("c", "dimvalid");

      // Row Key and Col Key share dimvalval; processAxis tells them apart by label to choose the
      // cell's dimvalid2 or dimvalid1 column.
      colNames.put("Value", "cellval");
      colNames.put("Row Key", "dimvalval");
      colNames.put("Col Key", "dimvalval");

      colNames.put("Group Name", "groupname");
      colNames.put("Tool Name", "docname");
      colNames.put("Run Ord", "runord");
      colNames.put("Run Desc", "rundesc");
      colNames.put("Run Mach", "runmach");
      colNames.put("Expt Name", "exptname");
      colNames.put("Proj Name", "projectname");

      // Lookup is by column name, so the three run labels all resolve to the run table.
      tableNames.put("projectname", "project");
      tableNames.put("exptname", "expt");
      tableNames.put("runord", "run");
      tableNames.put("runmach", "run");
      tableNames.put("rundesc", "run");
      tableNames.put("docname", "statdoc");
      tableNames.put("groupname", "statgroup");
      tableNames.put("cellval", "cell");
      tableNames.put("dimvalval", "dimval");

      // the order of adding is important. it must be in join order
      hierarchy.add("p");
      hierarchy.add("e");
      hierarchy.add("r");
      hierarchy.add("doc");
      hierarchy.add("g");
      hierarchy.add("d");
      hierarchy.add("dv");
      hierarchy.add("c");

      // Inverse of this map is searched by shortToLongName.
      shortNames.put("project", "p");
      shortNames.put("expt", "e");
      shortNames.put("run", "r");
      shortNames.put("statdoc", "doc");
      shortNames.put("statgroup", "g");
      shortNames.put("dim", "d");
      shortNames.put("dimval", "dv");
      shortNames.put("cell", "c");
   }

   /**
    * Linear reverse lookup, e.g. "dv" gives "dimval"; returns null for a prefix that is not a
    * value in shortNames.
    */
   private static String shortToLongName(String sname) {
      Set kset = shortNames.keySet();
      for (Iterator i = kset.iterator(); i.hasNext();) {
         String key = (String) i.next();
         if (sname.equals(shortNames.get(key)))
            return key;
      }
      return null;
   }

   /**
    * Returns two lists, x parameters at index 0 and y parameters at index 1, and stores the
    * credentials as a side effect.
    */
   private ArrayList[] parseParams(HttpServletRequest request) {
      dbname = request.getParameter("dbname");
      passwd = request.getParameter("passwd");
      ArrayList[] paramList = new ArrayList[2];
      ArrayList xParamList, yParamList;
      xParamList = paramList[0] = new ArrayList(NUM_XSERIES);
      yParamList = paramList[1] = new ArrayList(NUM_YSERIES);

      for (int i = 0; i < NUM_XSERIES; i++) {
         QueryParam xParam = new QueryParam();
         for (int j = 0; j < QueryParam.NUM_CONDITIONS; j++) {
            // Parameter names are axis prefix plus series digit plus condition digit, e.g.
            // "xval00"; an empty value leaves that condition's val null, so processAxis skips it.
            if (request.getParameter("xval" + i + j).length() != 0) {
               xParam.qsel[j].val = request.getParameter("xval" + i + j);
               xParam.qsel[j].sel = request.getParameter("xsel" + i + j);
            }
         }
         xParam.plot = request.getParameter("xplot" + i);
         xParamList.add(xParam);
      }

      for (int i = 0; i < NUM_YSERIES; i++) {
         QueryParam yParam = new QueryParam();
         boolean emptySeries = true;
         for (int j = 0; j < QueryParam.NUM_CONDITIONS; j++) {
            // Same naming for y, e.g. "yval21" is series 2, condition 1.
            if (request.getParameter("yval" + i + j).length() != 0) {
               yParam.qsel[j].val = request.getParameter("yval" + i + j);
               emptySeries = false;
               yParam.qsel[j].sel = request.getParameter("ysel" + i + j);
            }
         }
         yParam.plot = request.getParameter("yplot" + i);
         // skip a series that plots Value with no conditions
         if (!yParam.plot.equals("Value"))
            emptySeries = false; // something non-value is being plotted: legal
         // Dropped series shift later ones down, so list positions, not form digits, number the
         // aliases and result columns.
         if (!emptySeries)
            yParamList.add(yParam);
      }

      return paramList;
   }

   // one request at a time: the connection and the query's state are this servlet's fields
   public synchronized void service(HttpServletRequest request, HttpServletResponse response)
         throws ServletException, IOException {
      // Makes createConnection open a fresh connection for this request; runQuery closes it when
      // done.
      conn = null;
      long startTime = System.currentTimeMillis();
      ArrayList[] paramList = parseParams(request);
      long endTime = System.currentTimeMillis();
      if (debug)
         System.out.println("*** Parameter parsing time in ms = "
               + (endTime - startTime));
      ChartBean cb;
      try {
         // Any failure while building or running the query is printed and rethrown as a
         // ServletException without a cause.
         cb = runQuery(paramList);
      } catch (Exception ex) {
         ex.printStackTrace(System.err);
         throw new ServletException();
      }
      try {
         HttpSession session = request.getSession(true);
         LRUCache lruc = LRUCache.getLRUCache(session, true);
         // Stash the chart bean in the session cache under its ID.
         lruc.put(cb.getID(), cb);
      } catch (Exception e) {
         e.printStackTrace();
         throw new IOException(e.toString());
      }
      // The forwarded view receives only the bean ID and finds the chart through the session cache
      // filled above.
      RequestDispatcher rd = getServletContext().getRequestDispatcher(
            "/xc?action=detail&id=" + cb.getID());
      rd.forward(request, response);
   }

   /**
    * Builds one series per y parameter, then fills them row by row; x and y columns must be in the
    * order frameQuery selects them.
    */
   private static ChartBean toJFreeChart(ResultSet rset, ArrayList paramList)
         throws SQLException {
      XYSeriesCollection graphData = new XYSeriesCollection();

      for (int i = 0; i < paramList.size(); i++) {
         // Title is the non-null condition values joined by spaces, e.g. "exp1", null, "Total"
         // gives "exp1 Total"; a series with no conditions gets an empty title.
         StringBuffer seriesTitle = new StringBuffer();
         QueryParam qp = (QueryParam) paramList.get(i);
         for (int j = 0; j < qp.qsel.length; j++) {
            if (qp.qsel[j].val != null) {
               if (seriesTitle.length() > 0)
                  seriesTitle.append(' ');
               seriesTitle.append(qp.qsel[j].val);
            }
         }
         XYSeries series = new XYSeries(seriesTitle.toString());
         graphData.addSeries(series);
      }
      // assume just one x series !!
      // x is column 1
      // y is col 2,3,4,5
      while (rset.next()) {
         // frameQuery puts the single x column first, so y series i is column i + 2.
         double x = rset.getDouble(1);
         if (debug)
            System.out.print("x=" + x);
         for (int i = 0; i < paramList.size(); i++) {
            XYSeries series = graphData.getSeries(i);
            if (debug)
               System.out.print(" y=" + rset.getDouble(i + 2));
            series.add(x, rset.getDouble(i + 2));
         }
         if (debug)
            System.out.println("");
      }
      // Titles and axis labels are fixed text; only the series data comes from the query.
      ChartData cd = new ChartData("Query", JFreeChartHelper.LINE_CHART, graphData, "Chart", "X Axis",
            "Y Axis");
      ChartBean cb = new ChartBean(cd);
      return cb;
   }

   // get # dimensions for a group, given some values of dimvals
   private String getGroupNumDims(String[] dimval) throws Exception {
      // For each non-null entry i, adds aliases d{i} and dv{i} tied to the group; e.g. {"Total",
      // null, "CPU"} joins d0, dv0, d2 and dv2 and filters dv0.dimvalval='Total' and
      // dv2.dimvalval='CPU'. With no entries there is no where clause.
      StringBuffer sql = new StringBuffer(
            "select g.groupdims from statgroup g");
      StringBuffer where = new StringBuffer();
      for (int i = 0; i < dimval.length; i++) {
         if (dimval[i] != null) {
            String dstr = "d" + i;
            String dvstr = "dv" + i;
            sql.append(", dim " + dstr);
            sql.append(", dimval " + dvstr);
            if (where.length() == 0)
               where.append("\nwhere ");
            else
               where.append("\nand ");
            where.append(dstr + ".dimid=" + dvstr + ".dimid");
            where.append("\nand g.groupid=" + dstr + ".groupid");
            where.append("\nand " + dvstr + ".dimvalval='"
                  + dimval[i].replace("'", "''") + "'");
         }
      }
      sql.append(where);
      if (debug)
         System.out.println("GroupNumDims query\n" + sql);
      // During runQuery the connection is already open, so this only returns a new statement; the
      // lookup runs on the stmt field.
      createConnection();

      // Only the first row is read; running the main query later on stmt closes this result set.
      ResultSet rset = stmt.executeQuery(sql.toString());
      if (!rset.next())
         throw new Exception("No group has the selected dimension values");
      if (debug)
         System.out.println("NumGroupDims = " + rset.getString(1));
      // The value is a string such as "2" that processAxis appends to the cell table name.
      return rset.getString(1);
   }

   /**
    * Returns select, from and where fragments, each piece prefixed with ", " or "\nand " so
    * frameQuery can strip only the first separator.
    */
   private StringBuffer[] processAxis(char prefix, ArrayList paramList)
         throws Exception {
      StringBuffer[] clauses = new StringBuffer[3];
      StringBuffer sClause = clauses[0] = new StringBuffer();
      StringBuffer fClause = clauses[1] = new StringBuffer();
      StringBuffer wClause = clauses[2] = new StringBuffer();

      for (int i = 0; i < paramList.size(); i++) {
         // yMinIdx starts at the deepest position and yMaxIdx at 0 so the first assignment below
         // always sets them.
         int minIdx, maxIdx, yMinIdx = hierarchy.size() - 1, yMaxIdx = 0;
         String yMaxSname = null, minSname, maxSname, yMinSname = null;
         String joinAttr, joinAttr2, ysel = null;

         QueryParam qp = (QueryParam) paramList.get(i);
         String plot = qp.plot;
         String cname = (String) colNames.get(plot);
         String tname = (String) tableNames.get(cname);
         String sname = (String) shortNames.get(tname);
         // Example: y series 0 plotting "Value" gives column cellval, table cell, prefix "c" and
         // alias "cys0".
         String shortname = sname + prefix + 's' + i; // note x or y added here!

         sClause.append(", " + shortname + '.' + cname);

         // determine the axis' min and max hierarchy index
         if (prefix == 'x') {
            // Each x parameter restarts the range at the projected table's depth.
            xMinIdx = xMaxIdx = hierarchy.indexOf(sname);
            xMinSname = xMaxSname = shortname;
            if (debug)
               System.err.println("X proj idx = " + xMinIdx + " sname="
                     + xMinSname);
            // special case for x=n - we need to record this for
            // optimizing y query joins for x=n
            if (sname.equals("r")) {
               // A run projection becomes the anchor that every y series is later joined to.
               saveXRun = shortname;
               saveXRunIdx = hierarchy.indexOf(sname);
            }
         } else {
            yMinIdx = yMaxIdx = hierarchy.indexOf(sname);
            yMinSname = yMaxSname = shortname;
            if (debug)
               System.err.println("Y proj idx = " + yMinIdx + " sname="
                     + yMaxSname);
         }

         // search through selection clause to see if it extends the range
         String[] dimvalsel = new String[qp.qsel.length];
         // Each condition adds an equality filter and, if needed, a chain of joins between its
         // table and the projected table.
         for (int j = 0; j < qp.qsel.length; j++) {
            String val = qp.qsel[j].val;
            if (val == null)
               continue;
            String sel = qp.qsel[j].sel;
            String colname = (String) colNames.get(sel);
            String tablename = (String) tableNames.get(colname);
            String wsname = (String) shortNames.get(tablename);
            String wshortname;
            if (wsname.equals(sname))
               wshortname = shortname; // not qualified
            else {
               // Named prefix, axis, 'l', series, 'c', condition, e.g. "eyl0c1"; the join loop
               // below generates the same name for this level, so the chain meets this alias.
               wshortname = wsname + prefix + 'l' + i + 'c' + j; // qualified;
               fClause.append(", " + tablename + ' ' + wshortname);
            }
            wClause.append("\nand " + wshortname + '.' + colname + "='"
                  + val.replace("'", "''") + '\'');

            // determine case when a dimension value selection is being made
            // - this subquery is constructed on the assumption that group
            // # dimensions are being filtered on
            if (wsname.equals("dv"))
               dimvalsel[j] = val;

            // The projected and condition tables can be on either side in hierarchy order, so the
            // ends are swapped to keep minIdx at or above maxIdx in the hierarchy.
            int sIdx = hierarchy.indexOf(sname);
            int wIdx = hierarchy.indexOf(wsname);
            if (sIdx < wIdx) {
               minIdx = sIdx;
               minSname = shortname;
               maxIdx = wIdx;
               maxSname = wshortname;
            } else {
               minIdx = wIdx;
               minSname = wshortname;
               maxIdx = sIdx;
               maxSname = shortname;
            }

            if (prefix == 'x') {
               // Widening keeps the x range covering every table touched, so the y join can reach
               // it.
               if (minIdx < xMinIdx) {
                  xMinIdx = minIdx;
                  xMinSname = minSname;
               }
               if (maxIdx > xMaxIdx) {
                  xMaxIdx = maxIdx;
                  xMaxSname = maxSname;
               }
               if (debug)
                  System.err.println("X sel idx: minIdx=" + xMinIdx
                        + " minSname=" + xMinSname + " maxIdx=" + xMaxIdx
                        + " maxSname=" + xMaxSname);
            } else {
               if (minIdx < yMinIdx) {
                  yMinIdx = minIdx;
                  yMinSname = minSname;
               }
               if (maxIdx > yMaxIdx) {
                  yMaxIdx = maxIdx;
                  yMaxSname = maxSname;
               }
               if (debug)
                  System.err.println("Y sel idx: minIdx=" + yMinIdx
                        + " minSname=" + yMinSname + " maxIdx=" + yMaxIdx
                        + " maxSname=" + yMaxSname);
               // special case row key: save it for x=n queries
               if (wsname.equals("c")) {
                  // Records the condition label for the dimvalid column choice in the y join
                  // below.
                  ysel = sel;
               }
            }

            // add clause joins for minIdx to maxIdx
            for (int k = minIdx + 1; k <= maxIdx; k++) {
               String prevSname = hierarchy.get(k - 1) + "" + prefix + 'l' + i
                     + 'c' + j;
               String currSname = hierarchy.get(k) + "" + prefix + 'l' + i
                     + 'c' + j;
               // At the projected table's depth the chain uses its alias instead of a generated
               // one.
               if (k - 1 == sIdx)
                  prevSname = shortname;
               if (k == sIdx)
                  currSname = shortname;
               joinAttr = (String) pJoinAttr.get(hierarchy.get(k));
               // special case to get dimvalid2 / dimvalid1 if dimvalid
               if (joinAttr.equals("dimvalid")) {
                  // A Row Key condition joins the cell through dimvalid2; any other label uses
                  // dimvalid1.
                  if (sel.equals("Row Key"))
                     joinAttr2 = "dimvalid2";
                  else
                     joinAttr2 = "dimvalid1";
               } else {
                  joinAttr2 = joinAttr;
               }
               wClause.append("\nand " + prevSname + '.' + joinAttr + '='
                     + currSname + '.' + joinAttr2);
               // add cross product from clause if not last table
               if (k != maxIdx)
                  fClause.append(", " + shortToLongName((String) hierarchy.get(k))
                        + ' ' + currSname);

               // special case for x=n - we need to record this for
               // optimizing y query joins for x=n
               if (prefix == 'x' && hierarchy.get(k).equals("r")) {
                  saveXRun = currSname;
                  saveXRunIdx = k;
               }
            }
         }
         // cell table name carries the group's number of dimensions
         if (sname.equals("c")) {
            // The cell table read is chosen by the group's dimension count, e.g. "cell2", found
            // from this series' dimval conditions.
            tname = tname + getGroupNumDims(dimvalsel);
         }

         // add the projected table to the from clause
         fClause.append(", " + tname + ' ' + shortname);

         // special case for x=n - we need to do a join on run
         // optimizing y query joins for x=n
         if (prefix == 'x' && hierarchy.get(saveXRunIdx).equals("r")) {
            ; // nothing to do
         } else {
            if (prefix == 'x') {
               // Without a run alias, a separate run table "rxjl0" is added and joined down to the
               // top of the x range, and it becomes the anchor for y.
               minIdx = hierarchy.indexOf("r");
               minSname = "rxjl0";
               maxIdx = xMinIdx;
               maxSname = xMinSname;
               fClause.append(", run rxjl0");
               saveXRunIdx = minIdx;
               saveXRun = minSname;
            } else {
               // Each y series is joined from the x run anchor down to its own top level, e.g.
               // from "rxs0" through "docyjl0" to "gyl0c0", so every row pairs x and y values from
               // the same run.
               minIdx = saveXRunIdx;
               maxIdx = yMinIdx;
               minSname = saveXRun;
               maxSname = yMinSname;
            }
            if (debug)
               System.out.println("Join minIdx=" + minIdx + " minSname="
                     + minSname + "  maxIdx=" + maxIdx + " maxSname="
                     + maxSname);
            // With both ends at the same level the loop runs once, joining the two aliases
            // directly on that level's join column.
            if (minIdx == maxIdx)
               minIdx--;
            for (int k = minIdx + 1; k <= maxIdx; k++) {
               String prevSname = hierarchy.get(k - 1) + "" + prefix + "jl" + i;
               String currSname = hierarchy.get(k) + "" + prefix + "jl" + i;
               if (k - 1 == minIdx)
                  prevSname = minSname;
               if (k == maxIdx)
                  currSname = maxSname;
               joinAttr = (String) pJoinAttr.get(hierarchy.get(k));
               // special case to get dimvalid2 / dimvalid1 if dimvalid
               if (joinAttr.equals("dimvalid")) {
                  // Uses the label recorded by ysel; when none was recorded the cell joins through
                  // dimvalid1.
                  if ("Row Key".equals(ysel))
                     joinAttr2 = "dimvalid2";
                  else
                     joinAttr2 = "dimvalid1";
               } else {
                  joinAttr2 = joinAttr;
               }
               wClause.append("\nand " + prevSname + '.' + joinAttr + '='
                     + currSname + '.' + joinAttr2);
               // add cross product from clause if not last table
               if (k != maxIdx)
                  fClause.append(", " + shortToLongName((String) hierarchy.get(k))
                        + ' ' + currSname);
            }
         }
      }
      return clauses;
   }

   // build query
   String frameQuery(ArrayList[] paramList) throws Exception {
      // Starts the x range empty (min at the deepest level, max at the top) before processAxis
      // widens it.
      xMaxIdx = 0;
      xMinIdx = hierarchy.size() - 1;
      // x must be processed first because the y axis reads saveXRun and saveXRunIdx set here.
      StringBuffer[] xClauses = processAxis('x', paramList[0]);
      StringBuffer[] yClauses = processAxis('y', paramList[1]);
      StringBuffer qbuf = new StringBuffer("select ");
      StringBuffer sb = xClauses[0].append(yClauses[0]);
      // Removes the leading separator from the combined fragments; the where clause drops its
      // leading "\nand " the same way.
      if (sb.indexOf(", ") == 0)
         sb.delete(0, 2);
      qbuf.append(sb);
      qbuf.append("\nfrom ");
      sb = xClauses[1].append(yClauses[1]);
      if (sb.indexOf(", ") == 0)
         sb.delete(0, 2);
      qbuf.append(sb);
      qbuf.append("\nwhere ");
      sb = xClauses[2].append(yClauses[2]);
      if (sb.indexOf("\nand ") == 0)
         sb.delete(0, 5);
      qbuf.append(sb);
      if (debug)
         System.out.println("\n" + qbuf);

      return qbuf.toString();
   }

   /**
    * Opens the connection only when conn is null and stores its first statement in stmt; a failure
    * is printed and rethrown as a ServletException.
    */
   private Statement createConnection() throws Exception {
      if (conn == null) {
         try {
            conn = DriverManager.getConnection(
                  "jdbc:oracle:thin:@dbhost.example:1521:miribex", dbname, passwd);
            stmt = conn.createStatement();
         } catch (Exception ex) {
            ex.printStackTrace(System.err);
            throw new ServletException();
         }
      }
      // Each call returns another statement on the same connection, while the queries here use
      // stmt.
      return conn.createStatement();

   }

   /**
    * Times query building, execution and chart creation separately when debug is on.
    */
   private ChartBean runQuery(ArrayList[] paramList) throws Exception {
      createConnection();
      try {
         long startTime = System.currentTimeMillis();
         String queryStr = frameQuery(paramList);
         long endTime = System.currentTimeMillis();
         if (debug)
            System.out.println("*** Query framing time in ms = "
                  + (endTime - startTime));
         startTime = System.currentTimeMillis();
         ResultSet rset = stmt.executeQuery(queryStr);
         endTime = System.currentTimeMillis();
         if (debug)
            System.out.println("*** Query execution time in ms = "
                  + (endTime - startTime));
         startTime = System.currentTimeMillis();
         // Only the y list is passed, since x is always read from column 1.
         ChartBean cb = toJFreeChart(rset, paramList[1]); // y table format
         endTime = System.currentTimeMillis();
         if (debug)
            System.out.println("*** Chart creation time in ms = "
                  + (endTime - startTime));
         rset.close();
         // Closed only on success; the finally block covers the failure path.
         stmt.close();
         return cb;
      } finally {
         // closing the connection closes its statements and result sets too
         conn.close();
      }
   }
}
