package org.miribex.view.utility;

import java.io.File;
import java.io.FileNotFoundException;

import javax.servlet.http.HttpSession;

/**
 * Resolves Paths of server relative to user relative paths. For example, a servlet
 * accesses absolute prefix c:\data\..., where as a user accesses e:\dump\... Map
 * path to absolute c:\data
 * 
 */
public class FileResolver {

    private LRUCache mapping;

    /**
     * Creates a FileResolver with an LRUCache of size "size".
     * 
     * @param size The size of the LRUCache.
     */
    private FileResolver(int size) {
        mapping = new LRUCache(size);
    }

    /**
     * Resolve the corresponding Path to one accessible by the servlets. If the
     * file exists and is readable it is returned as is. Otherwise the directory
     * part (up to the last "/") is looked up in the maps added by mapPath(),
     * and the file name is appended to the mapped directory.
     * 
     * @param file File path
     * @return String the input "file" if it exists, else the file in the
     *         mapped directory.
     * @exception Exception thrown if the file/path is null, relative, not
     *            readable or not found
     */
    public String resolvePath(String file) throws Exception {
        File f;
        String currPath,filename;
        String modPath;
        int index;

        if (file == null || file.length()==0) {
            throw new Exception("File is null");
        }
        f = new File(file);
        if (!f.exists()) { // Try and get the map
            System.out.println("FileResolver: file=" + file + " lastIndexOf / = "
                    + file.lastIndexOf("/"));
            //Not successfully resolved
            index = file.lastIndexOf("/");
            if (index<0) {
            	throw new Exception("Path has to be absolute( no relative path)");
            }
            currPath = file.substring(0, file.lastIndexOf("/"));
            filename = file.substring(file.lastIndexOf("/"));
            System.out.println("Path = " + currPath + " file=" + filename);
            modPath = (String) mapping.get(currPath);

            // if none exist, its not found anyway
            f = new File(modPath + "/" + filename);
            if (f.exists()) {
                if (f.canRead()) {
                    System.out.println("Successfully mapped " + file + " -> " + modPath + "/" + filename);
                    return modPath + "/" + filename;
                } else {
                    throw new Exception("File Exists, but cannot read");
                }
            } else {
                throw new FileNotFoundException();
            }
        } else { // file exists
            if (f.canRead()) {
                return file;
            } else {
                throw new Exception("File Exists, but cannot read");
            }
        }
    }

    /**
     * Maps oldPath to newPath. If a map exists, then the map is
     * overwritten
     * 
     * @param oldPath
     *            An old path
     * @param newPath
     *            A new path
     * @return always true
     */
    public boolean mapPath(String oldPath, String newPath) {
        System.out.println("Mapping " + oldPath + " ==> " + newPath);
        mapping.put(oldPath, newPath);
        return true;
    }

    /**
     * Return the FileResolver from the current session (HttpSession).
     * @param session The HttpSession from which to pull out the FileResolver.
     * @param create If set to true, then a new instance will be created and stored in the session.
     * @return the file Resolver object
     */
    public static synchronized FileResolver getFileResolver(HttpSession session, boolean create) {
        FileResolver fr = (FileResolver) session.getAttribute("FileResolver");
        if (fr == null && create) { // Create a new FileResolver
            System.out.println("Creating FileResolver");
            fr = new FileResolver(50); // Maximum number of maps, does not
                                        // really matter
            session.setAttribute("FileResolver", fr);
        }
        return fr;
    }

}
