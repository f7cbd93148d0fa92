/*
 * Unpacks every .aar in target/aars of the project directory given as the first argument. Classes
 * from its jars go into target/classes, its res/ files are rewritten into target/aar-res/<name>,
 * and its manifest package is kept when it has a non-blank R.txt. Then aapt runs once over the
 * app's resources and the written library folders, producing target/resources.ap_ and R sources,
 * which have their block comments removed. Last, it writes the properties file that points at the
 * manifest and that resource package. writeRes gathers macros from all values folders first, so
 * rewrite can expand references in any file.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/** Build step (JDK only): unpacks target/aars into target/classes and target/aar-res, runs aapt, writes Robolectric's test config. */
public class PrepareAars {
    /**
     * Takes the first package="..." attribute of the manifest text; an empty manifest matches
     * nothing, so that library adds no package.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Captures a macro's name and its text up to the next '<', so a macro whose body holds markup
     * does not match.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    static final Pattern MACRO_USE = Pattern.compile("@macro/(\\w+)");
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr [^>]*name=\"android:[^>]*>");
    static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>");
    static final Pattern COMMENT = Pattern.compile("(?s)\\s*/\\*.*?\\*/");
    /**
     * Reads a trailing version qualifier of a folder name, e.g. "values-v31" gives 31, while
     * "values-night" does not match.
     */
    static final Pattern API_LEVEL = Pattern.compile("-v(\\d+)$");

    public static void main(String[] args) throws Exception {
        // args[0] must be the project directory; every other path is resolved from it.
        Path base = Paths.get(args[0]).toAbsolutePath().normalize(), target = base.resolve("target");
        Path classes = target.resolve("classes"), aarRes = target.resolve("aar-res"), gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(gen);
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorting fixes the order: a later AAR's classes overwrite an earlier one's at the
            // same path, and its resource folder comes later in the aapt command.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path res = aarRes.resolve(name);
            // Clears what an earlier run wrote for this AAR, so resources dropped from it do not
            // linger.
            deleteTree(res);
            // Keys drop the "res/" prefix, e.g. "layout/foo.xml", and the TreeMap keeps them in
            // path order.
            Map<String, byte[]> files = new TreeMap<>();
            String rTxt = "", manifest = "";
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Jar contents are unpacked straight into target/classes, while res files and
                    // the two text files are read into memory before the zip closes; any other
                    // entry is ignored.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzipJar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/")) {
                        files.put(n.substring(4), zip.getInputStream(e).readAllBytes());
                    } else if (n.equals("R.txt")) {
                        rTxt = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                    } else if (n.equals("AndroidManifest.xml")) {
                        manifest = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                    }
                }
            }
            Matcher pm = PACKAGE.matcher(manifest);
            // These packages become --extra-packages, so aapt also writes an R class in each of
            // them.
            if (!rTxt.isBlank() && pm.find()) packages.add(pm.group(1));
            // Only folders that received at least one file are passed to aapt.
            if (writeRes(files, res)) resDirs.add(res.toString());
        }
        Path appRes = base.resolve("src/main/res"), assets = base.resolve("src/main/assets");
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), apk = target.resolve("resources.ap_");
        // -m puts the R sources in package folders under gen; --auto-add-overlay lets later -S
        // folders add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", apk.toString()));
        // The app's own res folder comes first, ahead of every library folder, and aapt gives the
        // left-most folder precedence for a resource defined twice.
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        for (String r : resDirs) cmd.addAll(List.of("-S", r));
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        // With no library packages this passes an empty string.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build and reports the full command.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path r : s.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
                Files.writeString(r, COMMENT.matcher(Files.readString(r)).replaceAll(""));
            }
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Robolectric reads this file from com/android/tools on the test classpath; both paths are
        // absolute because base was made absolute.
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk + "\n");
    }

    /**
     * Copies each file entry of a nested jar into dest at its own path, replacing existing files
     * and skipping module-info.class; Files.copy reads only up to the end of the current entry.
     */
    static void unzipJar(InputStream in, Path dest) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().endsWith("module-info.class")) continue;
            Path out = dest.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Writes the AAR's resources with the rewrites aapt v1 needs; false when there are none. */
    static boolean writeRes(Map<String, byte[]> files, Path res) throws IOException {
        // A later definition of the same name replaces an earlier one, in path order.
        Map<String, String> macros = new HashMap<>();
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            if (!f.getKey().startsWith("values")) continue;
            Matcher m = MACRO.matcher(new String(f.getValue(), "UTF-8"));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        boolean any = false;
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            // folder is the first path segment, e.g. "values-v31/values.xml" gives "values-v31"; a
            // file directly under res/ gives "".
            String path = f.getKey(), folder = path.contains("/") ? path.substring(0, path.indexOf('/')) : "";
            Matcher api = API_LEVEL.matcher(folder);
            // Folders qualified for API level 30 or higher are left out, e.g. "values-v31" is
            // skipped and "values-v21" kept.
            if (api.find() && Integer.parseInt(api.group(1)) >= 30) continue;
            byte[] data = f.getValue();
            // Only XML is rewritten; other files such as images are copied byte for byte.
            if (path.endsWith(".xml")) data = rewrite(new String(data, "UTF-8"), folder, macros).getBytes("UTF-8");
            Path out = res.resolve(path);
            Files.createDirectories(out.getParent());
            Files.write(out, data);
            any = true;
        }
        // False when every file was skipped or there were none, so the caller adds no -S for this
        // AAR.
        return any;
    }

    static String rewrite(String xml, String folder, Map<String, String> macros) {
        if (folder.startsWith("values")) {
            xml = MACRO.matcher(xml).replaceAll("");
            // Both <id name="x"/> and <id name="x"></id> become <item type="id" name="x"/>.
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            // Strips format="..." only inside attr tags naming an android: attribute, e.g. <attr
            // name="android:textSize" format="dimension"/> becomes <attr
            // name="android:textSize"/>.
            xml = ANDROID_ATTR.matcher(xml).replaceAll(m -> m.group().replaceAll("\\s*format=\"[^\"]*\"", ""));
            // Runs after the strip, so an lStar attr that had a format also matches and is renamed
            // with a float format.
            xml = xml.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            // A dimen ending in '%', e.g. <dimen name="w">50%</dimen>, becomes an item of type
            // dimen with fraction format.
            xml = PERCENT_DIMEN.matcher(xml).replaceAll("<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        }
        // Each "@id/ reference in a layout becomes "@+id/, which declares the id there.
        if (folder.startsWith("layout")) xml = xml.replace("\"@id/", "\"@+id/");
        // The matcher restarts on the new text after each replacement, so a value that itself
        // holds @macro/ is expanded too; e.g. with m = "8dp", "@macro/m" becomes "8dp". A name
        // missing from the map stops the build.
        for (Matcher m = MACRO_USE.matcher(xml); m.find(); m = MACRO_USE.matcher(xml)) {
            String value = macros.get(m.group(1));
            if (value == null) throw new IllegalStateException("unknown macro " + m.group());
            xml = xml.substring(0, m.start()) + value + xml.substring(m.end());
        }
        return xml;
    }

    /**
     * Reverse path order puts each child before its parent folder, so every folder is already
     * empty when deleted; a missing folder is left alone.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
