package org.miribex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

/** The tests' stat_doc files, and the command-line tools run as their users run them. */
public class Data {

    /** The absolute path of a file in src/test/resources/org/miribex. */
    public static String path(String name) {
        return new File("src/test/resources/org/miribex/" + name).getAbsolutePath();
    }

    /** A new folder holding copies of the named files under the names that follow each, gzipped for a ".gz" name. */
    public static File folder(String... fromTo) throws Exception {
        File dir = Files.createTempDirectory("miribex").toFile();
        for (int i = 0; i < fromTo.length; i += 2) {
            OutputStream out = new FileOutputStream(new File(dir, fromTo[i + 1]));
            if (fromTo[i + 1].endsWith(".gz"))
                out = new GZIPOutputStream(out);
            Files.copy(new File(path(fromTo[i])).toPath(), out);
            out.close();
        }
        return dir;
    }

    public static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** Runs a tool's main in a JVM of its own, with the README's class path and settings; gives its standard output. */
    public static String java(String mainClass, String... args) throws Exception {
        return java(null, mainClass, args);
    }

    /** The same, in the working folder dir (null: this one). */
    public static String java(File dir, String mainClass, String... args) throws Exception {
        return java(dir, false, mainClass, args);
    }

    /** Runs a tool as java does; gives its standard output and standard error together. */
    public static String javaErr(String mainClass, String... args) throws Exception {
        return java(null, true, mainClass, args);
    }

    private static String java(File dir, boolean err, String mainClass, String... args) throws Exception {
        String[] cmd = new String[5 + args.length];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-cp";
        cmd[2] = new File("target/classes").getAbsolutePath() + File.pathSeparator + read(new File("target/classpath.txt")).trim();
        cmd[3] = "-Dmiribex.basedir=" + new File("").getAbsolutePath();
        cmd[4] = mainClass;
        System.arraycopy(args, 0, cmd, 5, args.length);
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(err);
        Process p = (err ? pb : pb.redirectError(ProcessBuilder.Redirect.INHERIT)).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; )
            out.write(b, 0, n);
        if (p.waitFor() != 0)
            throw new AssertionError(mainClass + " exited with " + p.exitValue());
        return new String(out.toByteArray(), "UTF-8");
    }
}
