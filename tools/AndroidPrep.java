// Build step (JDK only) run by maven-antrun-plugin: puts the AARs' classes on the class path,
// links the app's and the libraries' resources with aapt2 into target/resources.ap_ and R.java,
// and writes Robolectric's test_config.properties. Usage: java AndroidPrep.java main|test <basedir>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Runs in one of two modes chosen by the first argument, and sets base and target first because
 * every helper resolves its paths against them. Test mode only copies the classes of AARs that are
 * in target/test-aars but not in target/aars into test-classes, then returns. Main mode explodes
 * each AAR from target/aars, adds its classes to classes, compiles its res folder into a flat zip,
 * collects library packages, and compiles the app's own resources. It then makes one aapt2 link
 * call over all of these. Any tool run that fails throws and stops the step.
 */
public class AndroidPrep {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[1]).toAbsolutePath();
        target = base.resolve("target");
        // Matching is by file name only, so an AAR in both folders is skipped here because main
        // mode already expands it into target/classes.
        if (args[0].equals("test")) {
            Set<String> mainAars = names(target.resolve("aars"));
            for (Path aar : list(target.resolve("test-aars"))) {
                if (!mainAars.contains(aar.getFileName().toString())) expandClasses(aar, target.resolve("test-classes"));
            }
            return;
        }
        Path flat = Files.createDirectories(target.resolve("res-flat"));
        // With --auto-add-overlay, later -R inputs may add resources that earlier ones lack.
        // Library zips are appended first and the app zip last, so app values take precedence.
        List<String> cmd = new ArrayList<>(List.of("aapt2", "link", "--auto-add-overlay",
                "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "--java", target.resolve("generated-sources/r").toString(),
                "-o", target.resolve("resources.ap_").toString()));
        // This colon-separated list feeds --extra-packages, so aapt2 also writes R classes for
        // these packages and not only for the manifest's package.
        StringBuilder packages = new StringBuilder("com.welvovel.base:com.welvovel.main");
        for (Path aar : list(target.resolve("aars"))) {
            Path dir = expandClasses(aar, target.resolve("classes"));
            Path res = dir.resolve("res");
            // A missing or empty res folder is skipped because there is nothing to compile.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                Path zip = flat.resolve(aar.getFileName() + ".zip");
                // The compiled zip is keyed by AAR file name and reused when it already exists.
                if (!Files.exists(zip)) run("aapt2", "compile", "--dir", res.toString(), "-o", zip.toString());
                cmd.addAll(List.of("-R", zip.toString()));
            }
            Path rTxt = dir.resolve("R.txt");
            // Only libraries with a non-empty R.txt get an R class. The package comes from the
            // first package attribute in the exploded manifest, and if none matches, the library
            // is left out.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.append(':').append(m.group(1));
            }
        }
        Path appZip = flat.resolve("app.zip");
        // Deleting first makes every run recompile src/main/res, unlike the cached library zips.
        Files.deleteIfExists(appZip);
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appZip.toString());
        cmd.addAll(List.of("--extra-packages", packages.toString(), "-R", appZip.toString()));
        run(cmd.toArray(new String[0]));

        // Placing the file under test-classes/com/android/tools puts it on the test class path
        // under that resource name.
        Path config = Files.createDirectories(target.resolve("test-classes/com/android/tools")).resolve("test_config.properties");
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.seldetra.prompter\n");
    }

    static Set<String> names(Path dir) throws IOException {
        Set<String> names = new HashSet<>();
        for (Path p : list(dir)) names.add(p.getFileName().toString());
        return names;
    }

    /**
     * Returns only .aar entries, sorted by path, so the command order stays the same between runs.
     * A missing folder gives an empty list instead of an error.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (var s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** Explodes the AAR under target/aar/ and copies the classes of classes.jar and libs/*.jar to out. */
    static Path expandClasses(Path aar, Path out) throws IOException {
        Path dir = target.resolve("aar").resolve(aar.getFileName().toString());
        // An existing folder is treated as already exploded and reused.
        if (!Files.isDirectory(dir)) unzip(Files.newInputStream(aar), dir, false);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (var s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        }
        // Jars are unpacked in list order with REPLACE_EXISTING, so a class found in several jars
        // comes from the last one.
        for (Path jar : jars) unzip(Files.newInputStream(jar), out, true);
        return dir;
    }

    static void unzip(InputStream in, Path out, boolean classesOnly) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // In classesOnly mode, each jar's manifest is dropped so jars don't overwrite one
                // another's. The AAR explosion keeps its manifest.
                if (e.isDirectory() || (classesOnly && e.getName().equals("META-INF/MANIFEST.MF"))) continue;
                Path p = out.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves out, such as ../x, are skipped.
                if (!p.startsWith(out)) continue;
                Files.createDirectories(p.getParent());
                // Copies only the current entry, because the zip stream ends at the entry's end.
                Files.copy(zip, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // Output goes to this process's streams, and any nonzero exit throws with the full
        // command.
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
