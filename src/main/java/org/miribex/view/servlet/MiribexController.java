/*
 * Front-controller servlet that sends every GET and POST through processRequest. It makes sure the
 * session has an LRUCache and exposes that cache as the request attribute "lruc". It then picks an
 * Action from the "action" parameter, runs it, and either redirects or forwards to the URL in the
 * returned ActionForward. Any failure is shown through /error.jsp with a GenericBean that carries
 * the exception and an ErrorHelper errno.
 */
package org.miribex.view.servlet;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.miribex.view.controller.Action;
import org.miribex.view.controller.ActionForward;
import org.miribex.view.model.GenericBean;
import org.miribex.view.utility.ErrorHelper;
import org.miribex.view.utility.LRUCache;

/**
 * The primary Controller servlet that generates the initial page.
 * Controller servlets are somewhat tricky to do right :)
 */
public class MiribexController extends HttpServlet {
    /**
     * Built once in init and shared by all concurrent requests, so each Action instance it holds
     * serves many threads at once.
     */
    ActionHash actionHash;

    public void init(ServletConfig config)
        throws ServletException {
        super.init(config);
        actionHash = new ActionHash();
    }

    public void destroy() {
    }

    protected void processRequest(HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {
        Action zaction;
        // Make session
        HttpSession session = request.getSession(true);
        zaction = null;
        // With create set to true, a missing cache is created with room for 500 entries and stored
        // in the session before it is returned.
        LRUCache lruc = LRUCache.getLRUCache(session, true);
        // Verify if the session is actually initialized
        if (lruc == null) {
            GenericBean bean = new GenericBean();
            bean.setException(new Exception("LRUCache is not initialized"));
            bean.setErrno(ErrorHelper.LRUC_NULL);
            request.setAttribute("bean", bean);
            RequestDispatcher rd = getServletContext()
                                       .getRequestDispatcher("/error.jsp");
            rd.forward(request, response);
            // The forward has already produced the response, so returning here stops the action
            // from running afterwards.
            return;
        }
        request.setAttribute("lruc", lruc);
        // Get the action. This is what determines the path of control flow
        String action = request.getParameter("action");
        // ActionHash lowercases the name, so "Detail" and "detail" match the same action; a null
        // or unknown name gives the NoSuchAction instance, so zaction is never null here.
        try {
            // Look up the action in a hash table
            zaction = actionHash.get(action);
            // Perform the action, and get the next action :-)
            ActionForward af = zaction.perform(request, response);
            // if the action forward is not null, then we have some others
            if (af != null) {
                // A redirect starts a new browser request, so no bean is passed along; a forward
                // reuses this request, so the bean set below is visible at the target URL.
                if (af.isIsRedirect()) {
                    response.sendRedirect(af.getForwardURL());
                } else {
                    request.setAttribute("bean", af.getBean());
                    String forwardURL = af.getForwardURL();
                    RequestDispatcher rd = getServletContext()
                                               .getRequestDispatcher(forwardURL);
                    rd.forward(request, response);
                }
            }
        } catch (Exception e) {
            // Exceptions from perform or from the forward itself end up here, including
            // ServletException and IOException, and are reported as UNKNOWN_ERROR.
            e.printStackTrace();
            GenericBean bean = new GenericBean();
            bean.setException(e);
            bean.setErrno(ErrorHelper.UNKNOWN_ERROR);
            request.setAttribute("bean", bean);
            RequestDispatcher rd = getServletContext()
                                       .getRequestDispatcher("/error.jsp");
            rd.forward(request, response);
        }
    }

    protected void doGet(HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {
        processRequest(request, response);
    }

    public String getServletInfo() {
        return "Miribex Controller";
    }
}
