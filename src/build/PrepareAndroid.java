/*
 * Prepares Android inputs for a plain Java build. Each main AAR is unpacked and mined for classes,
 * resource folders, R packages and data binding artifacts, while test-only AARs add classes for
 * the tests alone. The data binding tool then writes stripped layouts into
 * target/databinding/stripped-res. Only after that does aapt run, because its first -S folder is
 * that output. Last, a properties file points the test runtime at the manifest, the linked
 * resources and the package.
 */
import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.DataBindingBuilder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by the pom in generate-sources, in place of the Android Gradle plugin: unpacks the
 * AARs that Maven copied (classes into target/classes or target/test-classes), runs the real data
 * binding tool on src/main/res, links every resource with Debian's aapt into R classes and
 * target/resources.ap_, and tells Robolectric where they are.
 * Arguments: project directory, app package.
 */
public class PrepareAndroid {
    /**
     * Passed to aapt with -I, so app resources can refer to framework attributes and styles
     * without linking them in.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        String pkg = args[1];
        File target = new File(base, "target");
        File db = new File(target, "databinding");
        // Both trees are rebuilt on each run, so output from an AAR or layout removed since the
        // last run cannot linger.
        deleteTree(db);
        deleteTree(new File(target, "aar-unpacked"));

        // The list is mutable because AAR res folders and --extra-packages are appended later; -m
        // puts R.java under package folders in the -J root, and -F names the linked archive.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", new File(base, "src/main/AndroidManifest.xml").getPath(),
                "-I", FRAMEWORK, "-J", mkdirs(new File(target, "generated-sources/r")).getPath(),
                "-F", new File(target, "resources.ap_").getPath(),
                "-S", new File(db, "stripped-res").getPath(), "-A", new File(base, "src/main/assets").getPath()));
        List<String> extraPackages = new ArrayList<>();
        List<File> classLogDirs = new ArrayList<>();
        File depArtifacts = mkdirs(new File(db, "dependency-artifacts"));

        List<String> mainAars = new ArrayList<>();
        // Sorted order keeps the -S order the same on every run, and with it which copy wins when
        // two AARs hold the same file.
        for (File aar : listSorted(new File(target, "aar/main"))) {
            mainAars.add(aar.getName());
            File dir = unpack(aar, new File(target, "aar-unpacked/" + aar.getName()));
            mergeJars(dir, new File(target, "classes"));
            File res = new File(dir, "res");
            // The support library 27 (for material-dialogs) repeats androidx's resources under the
            // same names, some in formats that clash; androidx's are linked alone, and the support
            // packages' R classes are made from them through --extra-packages.
            if (res.isDirectory() && res.list().length > 0 && !aar.getName().startsWith("com.android.support.")) {
                fixIds(res);
                command.add("-S");
                command.add(res.getPath());
            }
            File rTxt = new File(dir, "R.txt");
            // Only an AAR with a non-empty R.txt needs an R class. Its package comes from its
            // manifest and is kept once, even if several AARs repeat it.
            if (rTxt.isFile() && rTxt.length() > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(new File(dir, "AndroidManifest.xml").toPath()));
                if (m.find() && !extraPackages.contains(m.group(1))) {
                    extraPackages.add(m.group(1));
                }
            }
            for (File f : listSorted(new File(dir, "data-binding"))) {
                // Copies are flattened by name, so a later AAR's file replaces an earlier one of
                // the same name.
                Files.copy(f.toPath(), new File(depArtifacts, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            File classLog = new File(dir, "data-binding-base-class-log");
            if (classLog.isDirectory()) {
                classLogDirs.add(classLog);
            }
        }
        // Test-only AARs (such as androidx.test:monitor) go on the test class path alone.
        for (File aar : listSorted(new File(target, "aar/test"))) {
            // An AAR on both lists is skipped here, since its classes are already in
            // target/classes.
            if (!mainAars.contains(aar.getName())) {
                mergeJars(unpack(aar, new File(target, "aar-unpacked/" + aar.getName())), new File(target, "test-classes"));
            }
        }

        // Data binding, step 1: strip the <layout> files and write their layout info.
        File layoutInfo = mkdirs(new File(db, "layout-info"));
        LayoutXmlProcessor processor = new LayoutXmlProcessor(pkg, new DataBindingBuilder.GradleFileWriter(db.getPath()),
                file -> file, true);
        // Writes stripped copies into the folder that aapt's first -S names, so this step must
        // come before aapt starts.
        processor.processResources(new LayoutXmlProcessor.ResourceInput(false, new File(base, "src/main/res"),
                new File(db, "stripped-res")), false, true);
        processor.writeLayoutInfoFiles(layoutInfo);
        // Step 2: the base binding classes (ActivityMainBinding, ...) and the class log for javac.
        List<File> infoFiles = listSorted(layoutInfo);
        // Layout info files are read in name order, together with the dependencies' class logs;
        // the last lambda answers pkg whatever it is asked.
        new BaseDataBinder(new LayoutInfoInput(new LayoutInfoInput.Args(infoFiles, Collections.emptyList(), layoutInfo,
                classLogDirs, mkdirs(new File(db, "class-log")), mkdirs(new File(db, "log")), pkg, false,
                mkdirs(new File(db, "v1-artifacts")), true, false, true)), (a, b) -> pkg)
                .generateAll(new DataBindingBuilder.GradleFileWriter(mkdirs(new File(target, "generated-sources/databinding")).getPath()));

        if (!extraPackages.isEmpty()) {
            command.add("--extra-packages");
            // The packages are joined by colons, so a.b and c.d give a.b:c.d, and aapt writes an R
            // class for each.
            command.add(String.join(":", extraPackages));
        }
        // inheritIO shows aapt's output in the build log; a nonzero exit fails the build with the
        // whole command in the message.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }

        File config = new File(target, "test-classes/com/android/tools/test_config.properties");
        mkdirs(config.getParentFile());
        // Absolute paths keep the file valid from any working directory; the file sits on the test
        // class path.
        Files.writeString(config.toPath(), "android_merged_manifest=" + new File(base, "src/main/AndroidManifest.xml").getAbsolutePath()
                + "\nandroid_resource_apk=" + new File(target, "resources.ap_").getAbsolutePath()
                + "\nandroid_custom_package=" + pkg + "\n");
    }

    static File mkdirs(File dir) {
        dir.mkdirs();
        return dir;
    }

    static List<File> listSorted(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing folder or a plain file, and that becomes an empty
        // list here.
        List<File> list = new ArrayList<>(files == null ? List.of() : List.of(files));
        Collections.sort(list);
        return list;
    }

    static void deleteTree(File dir) throws IOException {
        if (dir.exists()) {
            try (Stream<Path> paths = Files.walk(dir.toPath())) {
                // Reverse path order puts each entry inside a folder before the folder itself, so
                // every folder is empty when it is deleted; a missing tree is skipped.
                paths.sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    static File unpack(File zip, File to) throws IOException {
        try (InputStream in = Files.newInputStream(zip.toPath())) {
            unzip(in, to);
        }
        return to;
    }

    /**
     * Each file entry gets its parent folders first and overwrites any existing file, so a later
     * jar or AAR wins.
     */
    static void unzip(InputStream stream, File to) throws IOException {
        ZipInputStream in = new ZipInputStream(stream);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            File out = new File(to, e.getName());
            if (e.isDirectory()) {
                out.mkdirs();
            } else {
                out.getParentFile().mkdirs();
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Unzips an unpacked AAR's classes.jar and libs/*.jar into a class folder. */
    static void mergeJars(File aarDir, File classes) throws IOException {
        List<File> jars = new ArrayList<>(listSorted(new File(aarDir, "libs")));
        // classes.jar goes first and the sorted libs jars after it, so on a clash a libs jar's
        // class wins; isFile skips a jar that is absent.
        jars.add(0, new File(aarDir, "classes.jar"));
        for (File jar : jars) {
            if (jar.isFile() && jar.getName().endsWith(".jar")) {
                try (InputStream in = Files.newInputStream(jar.toPath())) {
                    unzip(in, classes);
                }
            }
        }
    }

    /** aapt v1 does not know the short form <id name="..."/> of newer AARs. */
    static void fixIds(File res) throws IOException {
        // Only folders whose names start with values are touched. In each of their files that has
        // the short tag, <id name="x"/> becomes <item type="id" name="x"/>.
        for (File values : listSorted(res)) {
            if (values.getName().startsWith("values")) {
                for (File xml : listSorted(values)) {
                    String text = Files.readString(xml.toPath());
                    if (text.contains("<id name=")) {
                        Files.writeString(xml.toPath(), text.replace("<id name=", "<item type=\"id\" name="));
                    }
                }
            }
        }
    }
}
