/*
 * Starts one embedded Jetty server per JVM, serving the web application with JSP support on a port
 * the system picks. Its address is kept in a static field shared by every instance. Each instance
 * is a client with its own cookie store, so separate instances hold separate sessions. get sends
 * the stored cookie, records the response's status, Location and body, and stores any cookies the
 * response sets.
 */
package org.miribex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application as mvn jetty:run serves it (src/main/webapp, its web.xml and JSPs), on a
 * free port of this machine, and a browser of it: one session, kept by its cookies.
 */
public class WebServer {
    /**
     * Null until the first start. Once set, later constructors reuse the running server.
     */
    private static String base;
    private final CookieManager cookies = new CookieManager();

    /** Status, Location header and body of the last response. */
    public int status;
    public String location;
    public byte[] body;

    public WebServer() throws Exception {
        start();
    }

    /**
     * Synchronized together with the null check, so concurrent constructors start only one server.
     */
    private static synchronized void start() throws Exception {
        if (base != null)
            return;
        // Port 0 lets the system choose a free port, and the real port is read back after start.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext context = new WebAppContext("src/main/webapp", "/");
        // Classes are looked up on the test's class path before the web application's own.
        context.setParentLoaderPriority(true);
        // Registers Jasper as a container initializer, with an instance manager, so the JSPs can
        // be compiled.
        List initializers = Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null));
        context.setAttribute("org.eclipse.jetty.containerInitializers", initializers);
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
    }

    /** Requests a path of the application, such as "xc?action=view&file=...", without following redirects. */
    public String get(String path) throws Exception {
        URL url = new URL(base + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // Redirects are not followed, so status and location describe the redirect itself.
        c.setInstanceFollowRedirects(false);
        List sent = cookies.getCookieStore().get(url.toURI());
        if (!sent.isEmpty())
            c.setRequestProperty("Cookie", sent.get(0).toString());
        // getResponseCode sends the request, so the cookie header must be set before this line.
        status = c.getResponseCode();
        location = c.getHeaderField("Location");
        cookies.put(url.toURI(), c.getHeaderFields());
        // Error statuses are read from the error stream, which may be null, hence the null check
        // in the loop.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; in != null && (n = in.read(b)) > 0; )
            out.write(b, 0, n);
        body = out.toByteArray();
        return new String(body, "UTF-8");
    }
}
