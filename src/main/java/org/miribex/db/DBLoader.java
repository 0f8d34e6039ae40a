/*
 * Servlet that loads a directory of XML statistics documents into a per-user Oracle schema. Each
 * request checks whether the named database user exists; a new user is created with its own
 * tablespace and then its tables and sequences, while an existing one is accepted only when
 * "reuse" is set. loadDirectory then writes one project and one experiment for the directory, one
 * run per distinct run ID, one statdoc per file, and for each stat group its dims, dim values and
 * cells. IDs come from Oracle sequences, and each failure prints a stack trace and becomes a
 * ServletException.
 */
package org.miribex.db;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdbc.OracleDriver;

import org.miribex.xml.Cell;
import org.miribex.xml.Dim;
import org.miribex.xml.MyDimList;
import org.miribex.xml.MyStatDoc;
import org.miribex.xml.StatGroup;
import org.miribex.xml.Xml2Html;

public class DBLoader extends HttpServlet {


  /**
   * Registers the driver once at servlet start; a failure keeps the servlet from initializing.
   */
  public void init() throws ServletException
  {

    try {

      DriverManager.registerDriver(new OracleDriver());

    } catch (Exception ex) { 

	ex.printStackTrace(System.err); 
	throw new ServletException("Error loading JDBC driver");

    }
    
    return;

  } // init



  public void service(HttpServletRequest request,
			HttpServletResponse response) 
	throws ServletException, IOException {

	Connection conn = null;
  	String xmlDir = null;
  	String dbUser = null;
	boolean reuse = false;
	
	xmlDir = request.getParameter("xmldir");
	dbUser = request.getParameter("dbuser");
	String dbPasswd = request.getParameter("passwd");
	String reuseParam = request.getParameter("reuse");
	// Any non-empty "reuse" value counts as set, including "false".
	reuse = (reuseParam != null && reuseParam.length() > 0);

	boolean found = false;

        // Find out if this is a valid username in DB

	try {
		found = foundUser(dbUser);
	} catch (Exception ex) {
		ex.printStackTrace(System.err);
		throw new ServletException("Error querying DB for user " + dbUser);
	}

	// An existing user is an error unless reuse is set; with reuse, user and table creation are
	// skipped and rows are added to that user's existing tables.
	if (found && !reuse) {

	    throw new ServletException(dbUser + " already present in DB");

	} else if (!found) {

	    try { 
		createNewUser(dbUser, dbPasswd); 
	    } catch (Exception ex) { 
		ex.printStackTrace(System.err); 
		throw new ServletException("Error creating new user "+dbUser); 
	    }

	}

	try {
		// Connects as the loaded user itself, so the tables created and filled below live in that
		// user's schema.
		conn = DriverManager.getConnection("jdbc:oracle:thin:@db.example:1521:miribex",dbUser,dbPasswd);
	} catch (Exception ex) {
		ex.printStackTrace(System.err);
		throw new ServletException("Error connecting to DB as " + dbUser);
	}

	// Tables are created only for a user made in this request; a reused user must already have
	// them.
	if (!found) {

	    try { 
		createTables(conn,dbUser); 
	    } catch (Exception ex) { 
		ex.printStackTrace(System.err); 
		try { conn.close(); } catch (SQLException e) { }
		throw new ServletException("Error creating tables"); 
	    }

	}

	try { 
	loadDirectory(conn,xmlDir); } catch (Exception ex) { 
	ex.printStackTrace(System.err); 
	// The connection is closed before rethrowing, but rows already inserted stay, since
	// auto-commit is never turned off here.
	try { conn.close(); } catch (SQLException e) { }
	throw new ServletException("Error loading directory"+xmlDir); 
	}


	try {
		conn.close();
	} catch (Exception ex) {
		ex.printStackTrace(System.err);
		throw new ServletException("Error closing connection");
	}

	return;

  } // service

	private static void loadDirectory(Connection conn, String xmlDir) throws Exception
	{

	// Names are sorted so documents load, and draw their IDs, in file-name order; only .xml and
	// .xml.gz files are read.
	File dir = new File(xmlDir);
	String[] files = dir.list();
	if (files == null)
	    throw new IOException(xmlDir + " is not a readable folder");
	Arrays.sort(files);

	// one project and one experiment per load

	long projectId = nextId(conn, "projectidseq");
	insert(conn, "insert into project (projectid, projectname) values (?, ?)",
	       new Object[] { new Long(projectId), xmlDir });

	// The project name is the directory path as given, while the experiment name is its last
	// element cut to 20 characters to fit expt.exptname.
	String exptName = dir.getName();
	if (exptName.length() > 20)
	    exptName = exptName.substring(0, 20);
	long exptId = nextId(conn, "exptidseq");
	insert(conn, "insert into expt (exptid, exptname, projectid) values (?, ?, ?)",
	       new Object[] { new Long(exptId), exptName, new Long(projectId) });

	// Maps each document RunId to its database run ID, so documents of this load that share a
	// RunId share one run row; a later load creates new runs.
	HashMap runIds = new HashMap();
	Xml2Html reader = new Xml2Html();

	for (int f = 0; f < files.length; f++) {

	    if (!files[f].endsWith(".xml") && !files[f].endsWith(".xml.gz"))
		continue;
	    MyStatDoc doc = reader.unmarshal(new File(dir, files[f]).getPath());

	    // one run per distinct RunId

	    Long runId = (Long) runIds.get(doc.getRunId());
	    if (runId == null) {
		runId = new Long(nextId(conn, "runidseq"));
		insert(conn, "insert into run (runid, runord, exptid) values (?, ?, ?)",
		       new Object[] { runId, doc.getRunId(), new Long(exptId) });
		runIds.put(doc.getRunId(), runId);
	    }

	    long docId = nextId(conn, "docidseq");
	    insert(conn, "insert into statdoc (docid, docname, runid) values (?, ?, ?)",
		   new Object[] { new Long(docId), doc.getName(), runId });

	    List groups = doc.getStatGroup();
	    for (int g = 0; g < groups.size(); g++)
		loadGroup(conn, docId, g, (StatGroup) groups.get(g));
	}

	return;

	} // loadDirectory

	/**
	 * Writes one stat group: a statgroup row, a dim row per dimension, a dimval row per value,
	 * then the cells into table cellN, where N is the group's column plus row dimension count;
	 * createTables provides cellN only for N from 1 to 5. Cells are matched to dimension values by
	 * position alone, following the layout described below.
	 */
	private static void loadGroup(Connection conn, long docId, int groupOrd, StatGroup group)
							throws Exception
	{

	MyDimList dimList = (MyDimList) group.getDimList();
	// Called before colDims and rowDims are read below.
	dimList.initialize();
	int numCols = dimList.colDims.size();
	int groupDims = numCols + dimList.rowDims.size();

	long groupId = nextId(conn, "sgidseq");
	insert(conn, "insert into statgroup (docid, groupid, groupord, groupname, groupdims, grouptablename)" +
	       " values (?, ?, ?, ?, ?, ?)",
	       new Object[] { new Long(docId), new Long(groupId), new Integer(groupOrd), group.getName(),
			      new Integer(groupDims), "cell" + groupDims });

	// dims and their values in document order; each dim's value ids are kept for the cells

	IdentityHashMap dimvalIds = new IdentityHashMap();
	List dims = dimList.getDim();
	for (int d = 0; d < dims.size(); d++) {
	    Dim dim = (Dim) dims.get(d);
	    long dimId = nextId(conn, "dimidseq");
	    insert(conn, "insert into dim (groupid, dimid, dimord, dimname) values (?, ?, ?, ?)",
		   new Object[] { new Long(groupId), new Long(dimId), new Integer(d), dim.getName() });
	    List values = dim.getDimval();
	    long[] ids = new long[values.size()];
	    for (int v = 0; v < ids.length; v++) {
		ids[v] = nextId(conn, "dimvalidseq");
		insert(conn, "insert into dimval (dimid, dimvalid, dimvalord, dimvalval) values (?, ?, ?, ?)",
		       new Object[] { new Long(dimId), new Long(ids[v]), new Integer(v), values.get(v) });
	    }
	    // Keyed by the Dim object itself, so the cell loop finds these IDs only through the same
	    // objects held in colDims and rowDims.
	    dimvalIds.put(dim, ids);
	}

	// cell k's dimension values: the column dims first, then the row dims; cells go row by
	// row, the last column dim varying fastest, and the rows likewise

	ArrayList ordered = new ArrayList(dimList.colDims);
	ordered.addAll(dimList.rowDims);
	// Example: groupDims 2 gives "insert into cell2 (dimvalid1, dimvalid2, cellval) values (?, ?,
	// ?)".
	StringBuffer sql = new StringBuffer("insert into cell" + groupDims + " (");
	for (int i = 1; i <= groupDims; i++)
	    sql.append("dimvalid" + i + ", ");
	sql.append("cellval) values (");
	for (int i = 1; i <= groupDims; i++)
	    sql.append("?, ");
	sql.append("?)");

	// rowLength is the product of the column dim sizes and numCells that of all dim sizes;
	// example: column dims of sizes 2 and 3 and one row dim of size 4 give rowLength 6 and
	// numCells 24.
	int rowLength = 1;
	int numCells = 1;
	for (int i = 0; i < groupDims; i++) {
	    int size = ((Dim) ordered.get(i)).getDimval().size();
	    numCells *= size;
	    if (i < numCols)
		rowLength *= size;
	}

	List cells = group.getCellList().getCell();
	PreparedStatement ps = conn.prepareStatement(sql.toString());
	// Cells beyond numCells are ignored, and a shorter cell list simply stops early.
	for (int k = 0; k < cells.size() && k < numCells; k++) {
	    // Continuing the example, k = 13 gives col 1 and row 2; the loop below sets the row dim to
	    // value 2, the second column dim to value 1 and the first to value 0.
	    int col = k % rowLength;
	    int row = k / rowLength;
	    // Walking the dims from last to first peels off mixed-radix digits, so the last dim of
	    // each kind varies fastest; parameter i + 1 fills column dimvalid(i + 1).
	    for (int i = groupDims - 1; i >= 0; i--) {
		long[] ids = (long[]) dimvalIds.get(ordered.get(i));
		if (i < numCols) {
		    ps.setLong(i + 1, ids[col % ids.length]);
		    col /= ids.length;
		} else {
		    ps.setLong(i + 1, ids[row % ids.length]);
		    row /= ids.length;
		}
	    }
	    ps.setString(groupDims + 1, ((Cell) cells.get(k)).getContent());
	    ps.addBatch();
	}
	// All cells of the group go to the database in one batch.
	ps.executeBatch();
	ps.close();

	return;

	} // loadGroup

	/**
	 * Reads the next value of the named sequence through Oracle's dual table; the name is placed
	 * into the query text, and callers pass only the fixed sequence names used in this class.
	 */
	private static long nextId(Connection conn, String sequence) throws SQLException
	{

    	Statement stmt = conn.createStatement();
	ResultSet rset = stmt.executeQuery("select " + sequence + ".nextval from dual");
	rset.next();
	long id = rset.getLong(1);
	stmt.close();
	return id;

	} // nextId

	/**
	 * Binds the values to the placeholders in array order with setObject, so the array length must
	 * equal the number of ? marks in sql.
	 */
	private static void insert(Connection conn, String sql, Object[] values) throws SQLException
	{

	PreparedStatement ps = conn.prepareStatement(sql);
	for (int i = 0; i < values.length; i++)
	    ps.setObject(i + 1, values[i]);
	ps.executeUpdate();
	ps.close();

	} // insert

	private static void createNewUser(String username, String password) throws SQLException
	{

	// the name and password go straight into DDL, so only plain identifiers are accepted
	if (username == null || !username.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
	    throw new SQLException("Invalid user name");
	}
	if (password == null || !password.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
	    throw new SQLException("Invalid password");
	}

        // A separate administrative connection creates a tablespace, a user with unlimited quota
        // on it, and session, table and sequence grants; finally closes it even when a statement
        // fails, but statements already run stay in effect, since Oracle commits DDL as it
        // executes.
        Connection conn = 
                      DriverManager.getConnection(
                        "jdbc:oracle:thin:@db.example:1521:miribex",
                        "system","<PASSWORD>");

	try {

		// create tablespace

	    	Statement stmt = conn.createStatement();

		String sql = "create tablespace " + username + "_tbs" + 
		    " datafile '/export/home2/ora-datafiles/" + username + ".dbf'" +
		    " size 6M reuse autoextend on extent management local uniform" +
		    " size 5M";

		stmt.executeUpdate(sql);

		sql = "create user " + username + " identified by " + password +
		      " default tablespace " + username + "_tbs" +
		      " temporary tablespace temp_tbs" +
		      " quota unlimited on " + username + "_tbs";

		stmt.executeUpdate(sql);

		sql = "grant create session, create table, create sequence" + " to " + username;

		stmt.executeUpdate(sql);

	} finally {
	    conn.close();
	}

	return;

	} // createNewUser

	/**
	 * Queues DDL for seven tables, each with its sequence, plus cell1 to cell5, and runs it all in
	 * one batch; table cellN has one dimvalid column per dimension of a group with N dims followed
	 * by cellval.
	 */
	private static void createTables(Connection conn, String username) 
							throws SQLException
	{

    	Statement stmt = conn.createStatement();

	//----------------//

	String sql = "create table project (projectid\tnumber,\t"+
		"projectname\tvarchar2(100))";

        stmt.addBatch(sql);

	sql = "create sequence projectidseq";

        stmt.addBatch(sql);

	//----------------//

	sql = "create table expt (exptid     number, " +
		"exptname   varchar2(20), " +
		"exptdesc   varchar2(100)," +
		"projectid  number)";

        stmt.addBatch(sql);

	sql = "create sequence exptidseq";

        stmt.addBatch(sql);

	//----------------//

	sql = "create table run(runid\t    number," +
		"runord     varchar2(20)," +
		"rundesc\tvarchar2(100)," +
		"rundate\tdate," +
		"runmach\tvarchar2(20)," +
		"runengr\tvarchar2(50)," +
		"runloc\t\tvarchar2(100)," +
		"exptid\t\tnumber)";

        stmt.addBatch(sql);

	sql = "create sequence runidseq";

        stmt.addBatch(sql);

	//----------------//

	sql = "create table statdoc (docid      number," +
		"docname\tvarchar2(30)," +
		"runid\t\tnumber)";

        stmt.addBatch(sql);

	sql = "create sequence docidseq";

        stmt.addBatch(sql);

	//----------------//

	sql = "create table statgroup (docid\t\tnumber," +
		"groupid\tnumber," +
		"groupord   number," +
		"groupname\tvarchar2(60)," +
		"groupdims  number," +
		"grouptablename  varchar2(20))";

        stmt.addBatch(sql);

	sql = "create sequence sgidseq";

        stmt.addBatch(sql);
	//----------------//

	sql = "create table dim (groupid\tnumber," +
		"dimid\t\tnumber," +
		"dimord     number," +
		"dimname\tvarchar2(20))";

        stmt.addBatch(sql);

	sql = "create sequence dimidseq";

        stmt.addBatch(sql);

	//----------------//

	sql = "create table dimval(dimid\t\tnumber," +
		"dimvalid\tnumber," +
		"dimvalord  number," +
		"dimvalval\tvarchar2(60))";

        stmt.addBatch(sql);

	sql = "create sequence dimvalidseq";

        stmt.addBatch(sql);

	//----------------//
		
	sql = "create table cell1 (dimvalid1\tnumber," +
		"cellval\tvarchar2(60))";

        stmt.addBatch(sql);

	//----------------//
		
	sql = "create table cell2 (dimvalid1\tnumber," +
		"dimvalid2\tnumber," +
		"cellval\tvarchar2(60))";

        stmt.addBatch(sql);

	//----------------//
		
	sql = "create table cell3 (dimvalid1\tnumber," +
		"dimvalid2\tnumber," +
		"dimvalid3\tnumber," +
		"cellval\tvarchar2(60))";

        stmt.addBatch(sql);

	//----------------//
		
	sql = "create table cell4 (dimvalid1\tnumber," +
		"dimvalid2\tnumber," +
		"dimvalid3\tnumber," +
		"dimvalid4\tnumber," +
		"cellval\tvarchar2(60))";

        stmt.addBatch(sql);

	//----------------//
		
	sql = "create table cell5 (dimvalid1\tnumber," +
		"dimvalid2\tnumber," +
		"dimvalid3\tnumber," +
		"dimvalid4\tnumber," +
		"dimvalid5\tnumber," +
		"cellval\tvarchar2(60))";

        stmt.addBatch(sql);

	//----------------//

	stmt.executeBatch();

	return;

	} // createTables

	/**
	 * Scans all_users comparing names without regard to case and returns on the first match;
	 * finally closes the connection on either return. A null name matches nothing, so service then
	 * tries to create it and the name check in createNewUser rejects it.
	 */
	private static boolean foundUser(String dbname) throws SQLException
	{

        Connection conn = 
                      DriverManager.getConnection(
                        "jdbc:oracle:thin:@db.example:1521:miribex",
                        "dbbench","<PASSWORD>");

	try {

	    	Statement stmt = conn.createStatement();

		String sql = "select username from all_users";

	    	ResultSet rset = stmt.executeQuery(sql);

		String user = null;

		while (rset.next()) {

		    user = rset.getString(1);

		    if (user.equalsIgnoreCase(dbname)) {

			return true;

		    }

		}

		return false;

	} finally {
	    conn.close();
	}

	} // foundUser

} // DBLoader
