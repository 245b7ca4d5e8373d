/*
 * Turns the AARs in target/aar into a layout Robolectric can run against, in three steps that have
 * to run in this order: unpack, run aapt, write the config. The res folders gathered while
 * unpacking the compile AARs become the -S arguments of the single aapt run. That run's
 * resources.ap_ is the file the config then points at. A test AAR whose file name is also among
 * the compile AARs is not unpacked a second time. Test AARs add classes only, never resources.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step, JDK only: unpacks the AARs that maven-dependency-plugin copied (their classes into
 * target/classes, or target/test-classes for test-scope ones, their res aside), then runs aapt once
 * for R and the resource package, and writes the test_config.properties Robolectric reads.
 * Arguments: project dir, target dir, framework-res.apk.
 */
public class UnpackAars {

    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        File target = new File(args[1]);
        List<String> resDirs = new ArrayList<>();
        // The project's own res goes first because aapt gives the leftmost -S folder precedence
        // when resource names collide, so app resources override an AAR's.
        resDirs.add(new File(base, "src/main/res").getPath());
        File[] compile = list(new File(target, "aar/compile"));
        List<String> compileNames = new ArrayList<>();
        for (File aar : compile) {
            compileNames.add(aar.getName());
            // Each AAR gets its own res folder under aar/res, named after the AAR file, so
            // same-named resource files from different AARs don't overwrite one another.
            String res = unpack(aar, new File(target, "classes"), new File(target, "aar/res/" + aar.getName()));
            if (res != null) resDirs.add(res);
        }
        for (File aar : list(new File(target, "aar/test"))) {
            if (!compileNames.contains(aar.getName())) {
                unpack(aar, new File(target, "test-classes"), null);
            }
        }

        File gen = new File(target, "generated-sources/r");
        gen.mkdirs();
        File apk = new File(target, "resources.ap_");
        // -m with -J writes R.java under package folders, and --extra-packages adds R classes with
        // the same IDs for these library packages, so the unpacked library code finds its R class.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--extra-packages", "android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview",
                "-M", new File(base, "src/main/AndroidManifest.xml").getPath(),
                "-A", new File(base, "src/main/assets").getPath(),
                "-I", args[2], "-J", gen.getPath(), "-F", apk.getPath()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit stops here, before a config is written that would point at a missing or
        // stale resources.ap_.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        File config = new File(target, "classes/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        // Robolectric looks this file up on the classpath at com/android/tools; absolute paths
        // keep it valid whatever the working directory of the test run.
        Files.writeString(config.toPath(),
                "android_merged_manifest=" + new File(base, "src/main/AndroidManifest.xml").getAbsolutePath() + "\n"
                        + "android_merged_assets=" + new File(base, "src/main/assets").getAbsolutePath() + "\n"
                        + "android_resource_apk=" + apk.getAbsolutePath() + "\n"
                        + "android_custom_package=com.telnovex.jaldhut\n");
    }

    private static File[] list(File dir) {
        // listFiles gives null for a missing folder, and that becomes an empty array here. Sorting
        // fixes an order that listFiles does not promise, and that order is also the -S order.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".aar"));
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    /** Unpacks classes.jar and libs/*.jar into classes, res/ into resOut; returns the res path or null. */
    private static String unpack(File aar, File classes, File resOut) throws IOException {
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String name = e.getName();
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            // Only .class entries are copied, so any other files inside the jars
                            // are dropped. A class already written from an earlier jar or AAR is
                            // overwritten.
                            if (!c.isDirectory() && c.getName().endsWith(".class")) copy(jar, new File(classes, c.getName()));
                        }
                    }
                } else if (resOut != null && name.startsWith("res/") && !e.isDirectory()) {
                    hasRes = true;
                    try (InputStream in = zip.getInputStream(e)) {
                        // The entry name keeps its res/ prefix, which is why the path returned
                        // below is resOut/res.
                        copy(in, new File(resOut, name));
                    }
                }
            }
        }
        // Null when the AAR has no file under res/, or when resOut is null, so no empty -S folder
        // reaches aapt.
        return hasRes ? new File(resOut, "res").getPath() : null;
    }

    private static void copy(InputStream in, File out) throws IOException {
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // When in is a ZipInputStream, transferTo stops at the end of the current entry, and
            // in stays open for the caller to close.
            in.transferTo(os);
        }
    }
}
