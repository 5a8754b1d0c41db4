// Unpacks the AARs Maven resolved, puts their classes on the class path (by unpacking them into
// the output folders), and runs aapt (v1) over app + AAR resources to get R.java and an .ap_.
// Run as: java build/AarPrep.java <basedir> <targetDir>   (Java 11+ single-file launch)
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarPrep {
  public static void main(String[] a) throws Exception {
    Path base = Paths.get(a[0]).toAbsolutePath(), target = Paths.get(a[1]).toAbsolutePath();
    Path work = target.resolve("aar");
    deleteTree(work);
    List<Path> mainAars = unpackAll(readList(target.resolve("aars-main.txt")), work.resolve("main"), target.resolve("classes"));
    unpackAll(readList(target.resolve("aars-test.txt")), work.resolve("test"), target.resolve("test-classes"));

    // aapt: app res first (wins), then each AAR's res as an overlay, in Maven's class path order.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors",
        "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
        "-I", "/usr/share/android-framework-res/framework-res.apk",
        "-J", target.resolve("generated-sources/aapt").toString(),
        "-F", target.resolve("resources.ap_").toString(),
        "-S", base.resolve("src/main/res").toString()));
    Set<String> pkgs = new LinkedHashSet<>();
    for (Path d : mainAars) {
      Path res = d.resolve("res");
      boolean hasRes = Files.isDirectory(res) && hasFiles(res);
      if (hasRes) { cmd.add("-S"); cmd.add(res.toString()); }
      // a library whose code reads its own R: it has resources (R.txt lists them)
      Path rtxt = d.resolve("R.txt");
      if (hasRes || (Files.exists(rtxt) && Files.size(rtxt) > 0)) pkgs.add(manifestPackage(d.resolve("AndroidManifest.xml")));
    }
    pkgs.remove(null);
    if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
    Files.createDirectories(target.resolve("generated-sources/aapt"));
    int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed (" + rc + "): " + String.join(" ", cmd));
  }

  static List<Path> readList(Path f) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.exists(f)) return out;
    for (String s : Files.readString(f).trim().split(File.pathSeparator)) if (!s.isBlank()) out.add(Paths.get(s.trim()));
    return out;
  }

  // Each AAR goes to its own folder (two of them share a file name); classes.jar and libs/*.jar
  // are unpacked into classesDir.
  static List<Path> unpackAll(List<Path> aars, Path into, Path classesDir) throws IOException {
    List<Path> dirs = new ArrayList<>();
    int i = 0;
    for (Path aar : aars) {
      Path d = into.resolve(String.format("%02d-%s", i++, aar.getFileName().toString().replaceAll("\\.aar$", "")));
      unzip(Files.readAllBytes(aar), d, n -> true);
      List<Path> jars = new ArrayList<>();
      if (Files.exists(d.resolve("classes.jar"))) jars.add(d.resolve("classes.jar"));
      Path libs = d.resolve("libs");
      if (Files.isDirectory(libs)) try (var s = Files.list(libs)) { s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(jars::add); }
      for (Path j : jars) unzip(Files.readAllBytes(j), classesDir, n -> !n.startsWith("META-INF/"));
      dirs.add(d);
    }
    return dirs;
  }

  interface Filter { boolean keep(String name); }

  static void unzip(byte[] zip, Path dest, Filter f) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(zip))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (!f.keep(e.getName())) continue;
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static String manifestPackage(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    Matcher m = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  static boolean hasFiles(Path dir) throws IOException {
    try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete()); }
  }
}
