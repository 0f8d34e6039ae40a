/*
 * Loads the charts defined in one XML file through a shared LRU cache and reports the outcome as
 * command attributes instead of throwing. The cache holds two kinds of entries: a file path maps
 * to a list of chart IDs, and each ID maps to its ChartBean. A cached list is reused only while
 * each of its IDs still resolves; otherwise its IDs are dropped and the file is parsed again.
 * Callers set "lruc" and "FileResolver" before execute, then read "chartbeanlist", "zerror" and
 * "mappedfile".
 */
package org.miribex.cmd;

import com.sun.xml.sp.ParseException;

import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.miribex.chart.ChartBean;
import org.miribex.chart.ChartData;
import org.miribex.view.utility.ErrorHelper;
import org.miribex.view.utility.FileResolver;
import org.miribex.view.utility.LRUCache;
import org.miribex.view.utility.ZError;
import org.miribex.xml.Xml2ChartData;

public class ReadXmlFileCommand extends Command {

  /**
   * Returns true on every path; a caught failure is reported only through the "zerror" attribute,
   * which stays null on success.
   */
  public boolean execute(String file) {

    ArrayList chartBeanList = null;
    ArrayList objList = null;
    LRUCache lruc = (LRUCache) getAttribute("lruc");
    ZError zerr = null;

    try {

      if (file == null) {
        throw new FileNotFoundException("File is null");
      }

      // Lookup the cache with the file name

      chartBeanList = (ArrayList) lruc.get(file);
      boolean cleanup = false;

      // See if we need to clean up

      if (chartBeanList != null) {

        System.out.println("Found charList in cache: " + file);

        // If any listed ID no longer resolves in the cache, the whole list is treated as stale.
        for (int i = 0; i < chartBeanList.size(); i++) {

          String id = (String) chartBeanList.get(i);
          if (lruc.get(id) == null) {
            cleanup = true;
            break;
          }
        }

        if (cleanup) {
          System.out.println("Cleanup required");

          // The IDs that still resolve are removed too, so no bean from a stale list stays cached;
          // nulling the list then sends control into the reload branch below.
          for (int i = 0; i < chartBeanList.size(); i++) {
            String id = (String) chartBeanList.get(i);
            lruc.remove(id);
          }

          chartBeanList.clear();
          chartBeanList = null;

        }

      }

      if (chartBeanList == null) {

        FileResolver fileResolver = (FileResolver) getAttribute("FileResolver");
        String resolvedFile = fileResolver.resolvePath(file);
        // Set before parsing, so the attribute is present whichever way the load ends.
        setAttribute("mappedfile", resolvedFile);

        System.out.println("File not found in cache: " + resolvedFile);

        objList = Xml2ChartData.getChartData(resolvedFile);

        // A null or empty parse result is turned into ChartDataNullException, which the first
        // handler below maps to CHART_DATA_NULL.
        if (objList == null || objList.size() == 0) {
          throw new ChartDataNullException("Chart Data is null");
        }

        // Translate data  into ChartBeans

        chartBeanList = new ArrayList();

        // Each ChartData becomes a bean cached under its own ID, and the list keeps only the IDs,
        // so the list is usable only while those beans remain cached.
        for (int i = 0; i < objList.size(); i++) {
          ChartBean cb = new ChartBean( (ChartData) objList.get(i));
          chartBeanList.add(cb.getID());
          cb.setFilename(resolvedFile);
          lruc.put(cb.getID(), cb);
        }

        lruc.put(resolvedFile, chartBeanList);

      }

    } catch (ChartDataNullException cdne) {

      // The specific handlers come before the catch-all; only the unknown-host case stores the
      // input under "uri" rather than "file".
      zerr = new ZError(ErrorHelper.CHART_DATA_NULL, cdne);
      zerr.setAttribute("file", file);

    } catch (UnknownHostException uhe) {

      zerr = new ZError(ErrorHelper.UNKNOWN_HOST, uhe);
      zerr.setAttribute("uri", file);

    } catch (ParseException pe) {

      zerr = new ZError(ErrorHelper.XML_PARSE_ERROR, pe);
      zerr.setAttribute("file", file);

    } catch (FileNotFoundException ioe) {

      zerr = new ZError(ErrorHelper.XML_FILE_NOT_FOUND, ioe);
      zerr.setAttribute("file", file);

    } catch (Exception e) {

      e.printStackTrace();
      zerr = new ZError(ErrorHelper.UNKNOWN_ERROR, e);
      zerr.setAttribute("file", file);

    } // top level catch-all

    // - Set the return items into the command

    setAttribute("chartbeanlist", chartBeanList);
    setAttribute("zerror", zerr);

    return true;

  } // execute

  /**
   * Internal marker for an empty parse result, so execute can tell it apart from other failures.
   */
  static class ChartDataNullException extends Exception {

    ChartDataNullException(String message) {
      super(message);
    }

  } // ChartDataNullException

} // ReadXmlFileCommand
