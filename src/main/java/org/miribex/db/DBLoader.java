package org.miribex.db;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdbc.OracleDriver;

public class DBLoader extends HttpServlet {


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
	String reuseParam = request.getParameter("reuse");
	reuse = (reuseParam != null && reuseParam.length() > 0);

	boolean found = false;

        // Find out if this is a valid username in DB

	try {
		found = foundUser(dbUser);
	} catch (Exception ex) {
		ex.printStackTrace(System.err);
		throw new ServletException("Error querying DB for user " + dbUser);
	}

	if (found && !reuse) {

	    throw new ServletException(dbUser + " already present in DB");

	} else if (!found) {

	    try { 
		createNewUser(dbUser); 
	    } catch (Exception ex) { 
		ex.printStackTrace(System.err); 
		throw new ServletException("Error creating new user "+dbUser); 
	    }

	}

	try {
		conn = DriverManager.getConnection("jdbc:oracle:thin:@db.example:1521:miribex",dbUser,dbUser);
	} catch (Exception ex) {
		ex.printStackTrace(System.err);
		throw new ServletException("Error connecting to DB as " + dbUser);
	}

	if (!found) {

	    try { 
		createTables(conn,dbUser); 
	    } catch (Exception ex) { 
		ex.printStackTrace(System.err); 
		throw new ServletException("Error creating tables"); 
	    }

	}

	try { 
	loadDirectory(conn,xmlDir); } catch (Exception ex) { 
	ex.printStackTrace(System.err); 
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

	private static void loadDirectory(Connection conn, String xmlDir)
	{

	return;

	} // loadDirectory

	private static void createNewUser(String username) throws SQLException
	{

	// the name goes straight into DDL, so only plain identifiers are accepted
	if (username == null || !username.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
	    throw new SQLException("Invalid user name");
	}

        Connection conn = 
                      DriverManager.getConnection(
                        "jdbc:oracle:thin:@db.example:1521:miribex",
                        "system","<PASSWORD>");

	// create tablespace

    	Statement stmt = conn.createStatement();

	String sql = "create tablespace " + username + "_tbs" + 
	    " datafile '/export/home2/ora-datafiles/" + username + ".dbf'" +
	    " size 6M reuse autoextend on extent management local uniform" +
	    " size 5M";

	stmt.executeUpdate(sql);

	sql = "create user " + username + " identified by " + username +
	      " default tablespace " + username + "_tbs" +
	      " temporary tablespace temp_tbs" +
	      " quota unlimited on " + username + "_tbs";

	stmt.executeUpdate(sql);

	sql = "grant create session, create table, create sequence" + " to " + username;

	stmt.executeUpdate(sql);

	conn.close();

	return;

	} // createNewUser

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

	private static boolean foundUser(String dbname) throws SQLException
	{

        Connection conn = 
                      DriverManager.getConnection(
                        "jdbc:oracle:thin:@db.example:1521:miribex",
                        "dbbench","<PASSWORD>");

    	Statement stmt = conn.createStatement();

	String sql = "select username from all_users";

    	ResultSet rset = stmt.executeQuery(sql);

	String user = null;

	while (rset.next()) {

	    user = rset.getString(1);

	    if (dbname.equalsIgnoreCase(user)) {

		conn.close();
		return true;

	    }

	}

	conn.close();
	return false;

	} // foundUser

} // DBLoader
