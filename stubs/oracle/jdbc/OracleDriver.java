/*
 * Stand-in for Oracle's JDBC driver: no Oracle server can be had here. Every
 * jdbc:oracle:thin:@host:port:SID connection is handed on to an in-process H2 database in Oracle
 * mode, one per SID, kept for the life of the JVM; the host is not contacted.
 *
 * The Oracle-only statements DBLoader sends are done within H2 as Oracle would: "create tablespace"
 * is accepted (there are no datafiles), "create user U identified by P" makes an account U with
 * password P and a schema of its own that U's connections use, "grant ... to U" is accepted, and
 * all_users lists the accounts. system and dbbench are the stand-in's own accounts, whose
 * passwords are not checked.
 */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:thin:@";
    private static final String[] OWN_ACCOUNTS = { "SYSTEM", "DBBENCH" };
    private static final Pattern CREATE_USER =
        Pattern.compile("(?is)\\s*create\\s+user\\s+(\\w+)\\s+identified\\s+by\\s+(\\S+).*");
    /** The SIDs whose databases hold the accounts table already. */
    private static final Set sids = new HashSet();
    private static final Pattern ACCEPTED =
        Pattern.compile("(?is)\\s*(create\\s+tablespace|grant)\\s.*");

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String sid = url.substring(url.lastIndexOf(':') + 1);
        String user = info.getProperty("user", "").toUpperCase();
        String password = info.getProperty("password");

        Properties h2 = new Properties();
        h2.setProperty("user", "sa");
        h2.setProperty("password", "");
        Connection conn = new org.h2.Driver().connect(
            "jdbc:h2:mem:" + sid + ";MODE=Oracle;DB_CLOSE_DELAY=-1", h2);
        Statement st = conn.createStatement();
        synchronized (sids) {
            if (!sids.contains(sid)) {
                st.execute("create schema standin");
                st.execute("create table standin.accounts"
                    + " (username varchar(128) primary key, password varchar(128))");
                st.execute("create view public.all_users as select username from standin.accounts");
                PreparedStatement own = conn.prepareStatement("insert into standin.accounts values (?, null)");
                for (int i = 0; i < OWN_ACCOUNTS.length; i++) {
                    own.setString(1, OWN_ACCOUNTS[i]);
                    own.executeUpdate();
                }
                own.close();
                sids.add(sid);
            }
        }

        if (!isOwnAccount(user)) {
            PreparedStatement ps = conn.prepareStatement(
                "select password from standin.accounts where username = ?");
            ps.setString(1, user);
            ResultSet rs = ps.executeQuery();
            if (!rs.next() || !rs.getString(1).equals(password)) {
                conn.close();
                throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
            }
            st.execute("set schema \"" + user + "\"");
        }
        st.close();
        return (Connection) wrap(Connection.class, conn);
    }

    private static boolean isOwnAccount(String user) {
        for (int i = 0; i < OWN_ACCOUNTS.length; i++)
            if (OWN_ACCOUNTS[i].equals(user))
                return true;
        return false;
    }

    /** Hands every call on to target, but statements made by a connection are wrapped too. */
    private static Object wrap(final Class type, final Object target) {
        return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] { type },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    if (type == Statement.class && args != null && args.length == 1
                            && args[0] instanceof String && isOracleOnly(m, (String) args[0]))
                        return doOracleOnly((Statement) target, m, (String) args[0]);
                    try {
                        Object result = m.invoke(target, args);
                        if (type == Connection.class && m.getName().equals("createStatement"))
                            return wrap(Statement.class, result);
                        return result;
                    } catch (InvocationTargetException x) {
                        throw x.getCause();
                    }
                }
            });
    }

    private static boolean isOracleOnly(Method m, String sql) {
        String name = m.getName();
        return (name.equals("execute") || name.equals("executeUpdate") || name.equals("addBatch"))
            && (ACCEPTED.matcher(sql).matches() || CREATE_USER.matcher(sql).matches());
    }

    private static Object doOracleOnly(Statement st, Method m, String sql) throws SQLException {
        Matcher user = CREATE_USER.matcher(sql);
        if (user.matches()) {
            String name = user.group(1).toUpperCase();
            PreparedStatement ps = st.getConnection().prepareStatement(
                "insert into standin.accounts (username, password) values (?, ?)");
            ps.setString(1, name);
            ps.setString(2, user.group(2));
            ps.executeUpdate();
            ps.close();
            st.execute("create schema \"" + name + "\"");
        }
        if (m.getName().equals("execute"))
            return Boolean.FALSE;
        return m.getName().equals("executeUpdate") ? Integer.valueOf(0) : null;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
