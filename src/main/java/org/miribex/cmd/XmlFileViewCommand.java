/*
 * Handles a request to view an XML chart file: runs ReadXmlFileCommand against the shared cache,
 * then chooses the next page. The file name comes from a request attribute, else the "file"
 * parameter, and an "old" parameter remaps a directory in the session's FileResolver before
 * loading. Errors lead to /error.jsp with false; on success the file is added to the recent list,
 * and if RequestDB gives a detail view matching a cached chart header's hash code, control goes to
 * that chart's view, otherwise to the file's XML view.
 */
package org.miribex.cmd;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.miribex.chart.ChartBean;
import org.miribex.view.utility.ErrorHelper;
import org.miribex.view.utility.FileResolver;
import org.miribex.view.utility.LRUCache;
import org.miribex.view.utility.RequestDB;
import org.miribex.view.utility.ZError;

public class XmlFileViewCommand extends Command  {

  public boolean execute(HttpServletRequest request,
                           HttpServletResponse response) throws Exception {


      ArrayList chartBeanList = null;
      String forwardURL;

      String file = (String)request.getAttribute("file");

      if (file == null)  {
        file = request.getParameter("file");
      }

      HttpSession session = request.getSession(false);
      LRUCache lruc = (LRUCache)getAttribute("lruc");
      ZError zerr = null;
      Command cmd = new ReadXmlFileCommand();
      FileResolver fr = FileResolver.getFileResolver(session, true);

      // The sub-command shares this command's cache, so beans it loads are found by ID in the
      // lookup below.
      cmd.setAttribute("lruc", lruc);
      cmd.setAttribute("FileResolver", fr);

      String oldPath = request.getParameter("old");

      // Example: file "/data/run2/a.xml" with old "/data/run1" maps "/data/run1" to "/data/run2";
      // a file name without a slash skips the mapping.
      if (oldPath != null && file != null && file.lastIndexOf("/") >= 0)  {
         System.out.println("Mapping " + oldPath + " -> " +
                file.substring(0, file.lastIndexOf("/")));
         fr.mapPath(oldPath, file.substring(0, file.lastIndexOf("/")));

      }

      // Exec the command (Cache loaded)
      try {
        // Exceptions escaping the sub-command become UNKNOWN_ERROR here; failures it catches
        // itself arrive through its "zerror" attribute instead.
        cmd.execute(file);
      } catch (Exception e) {
        e.printStackTrace();
        setAttribute("zerror", new ZError(ErrorHelper.UNKNOWN_ERROR, e));
        setAttribute("next","/error.jsp");
        return false;
      }

      // Get errors and XML files loaded
      zerr = (ZError)cmd.getAttribute("zerror");
      chartBeanList = (ArrayList)cmd.getAttribute("chartbeanlist");

      // Took us to the error page
      if (zerr != null) {
        setAttribute("zerror",zerr);
        setAttribute("next","/error.jsp");
        return false;
      }

      // Use the mapped file name if there is one
      String mappedFile = (String)cmd.getAttribute("mappedfile");

      // The resolved path replaces the raw request value for the recent-file list and the view
      // URL.
      if (mappedFile != null && mappedFile.length()>0) {
          file = mappedFile;
          setAttribute("mappedfile",file);
      }

      // Add the file to the RecentFileList
      lruc.addFile(file);

      // Test the HASHCODE stored in DB with the chartbeanlist

      String detailView = RequestDB.getXmlFileViewDetailView(request);

      if  (detailView!=null && detailView.length() != 0) {

        boolean found = false;

        // Only beans still in the cache are compared; a match needs the stored view to equal the
        // decimal string of the header's hashCode.
        for (int i = 0;i < chartBeanList.size();i++) {

          String id = (String)chartBeanList.get(i);
          ChartBean cb = (ChartBean)lruc.get(id);
          if (cb != null && detailView.equals("" + cb.getChartData().getHeader().hashCode())) {

            forwardURL = "/chartview.jsp?id="+ cb.getID();
            found = true;
            setAttribute("next", forwardURL);
            break;

          }
        }

        // Bogus Chart From DB

        if (!found) {
            // A detail view with no matching chart falls back to the plain file view.
            forwardURL = "/xmlview.jsp?file=" + file;
            setAttribute("next", forwardURL);
        }

        return true;

      } else {
        forwardURL = "/xmlview.jsp?file=" + file;
        setAttribute("next", forwardURL);
        return true;
      } // if detailView
     
  } // execute

} // XmlFileViewCommand
