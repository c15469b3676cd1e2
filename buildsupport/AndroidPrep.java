// Prepares an Android app for a plain-JVM (Robolectric) build. Run by Maven (exec-maven-plugin) as
//   java buildsupport/AndroidPrep.java key=value ...
// Steps:
//  1. stage src/main/java and src/test/java into <gen>, only files matching <includes> (if given) and not <excludes>,
//     so that kotlinc and javac see the same subset
//  2. unpack every AAR Maven resolved (<aars>/*.aar): classes.jar + libs/*.jar -> <classes>,
//     res/ kept per AAR, with two aapt1 fixes: <id name=".."/> -> <item type="id" name=".."/>, and no
//     format="" on <attr name="android:..."/> references inside <declare-styleable>
//  3. build <work>/android-extra.apk: framework resources newer than framework-res.apk (API 29),
//     e.g. android:attr/lStar, taken from android-all's android.R (names + real ids), so newer AARs link
//  4. aapt package: app res first, AAR res as overlays -> <apk>, app R.java (+ R.txt)
//  5. one small R class per AAR package, holding only the symbols in that AAR's R.txt (values from app R.txt)
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
  static Map<String, String> opt = new LinkedHashMap<>();

  public static void main(String[] args) throws Exception {
    for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1).trim()); }
    long t0 = System.currentTimeMillis();
    if (!Files.isRegularFile(path("framework"))) throw new IllegalStateException(
        opt.get("framework") + " missing (apt-get install -y aapt android-framework-res)");
    Path work = path("work"), gen = path("gen"), classes = path("classes");
    deleteTree(work); deleteTree(gen);
    Files.createDirectories(work); Files.createDirectories(gen); Files.createDirectories(classes);

    int staged = 0;
    for (String src : opt.get("src").split(","))
      staged += stageSources(Paths.get(src.trim()), gen, opt.getOrDefault("includes", ""), opt.getOrDefault("excludes", ""));

    // 2. AARs
    List<Path> aarFiles;
    Path aarDir = path("aars");
    try (Stream<Path> s = Files.exists(aarDir) ? Files.list(aarDir) : Stream.empty()) {
      aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
    List<String> resDirs = new ArrayList<>(); // (AAR assets/ are not merged: aapt1 takes a single -A)
    Map<String, Set<String>> libSymbols = new TreeMap<>(); // package -> "type name" lines from R.txt
    List<String> extraPackages = new ArrayList<>();
    String appPackage = opt.get("package");
    for (Path aar : aarFiles) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path dir = work.resolve("aars").resolve(name);
      unzip(aar, dir, e -> true);
      for (Path jar : jarsOf(dir)) unzip(jar, classes, AndroidPrep::keepClassEntry);
      String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      Path res = dir.resolve("res"), rtxt = dir.resolve("R.txt");
      boolean hasRes = Files.isDirectory(res) && hasFiles(res);
      if (hasRes) { patchValues(res); resDirs.add(res.toString()); }
      if (pkg == null || pkg.equals(appPackage)) continue;
      if (Files.exists(rtxt)) {
        Set<String> syms = libSymbols.computeIfAbsent(pkg, k -> new LinkedHashSet<>());
        for (String l : Files.readAllLines(rtxt)) { String[] p = l.split(" ", 4); if (p.length >= 3) syms.add(p[1] + " " + p[2]); }
      } else if (hasRes) {
        extraPackages.add(pkg); // no R.txt: let aapt write a full R for it
      }
    }

    // 3. framework resources newer than framework-res.apk
    Path extraApk = buildFrameworkExtras(work);

    // 4. aapt
    List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors", "-M", opt.get("manifest")));
    if (Files.isDirectory(path("res"))) { cmd.add("-S"); cmd.add(opt.get("res")); }
    for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
    if (opt.containsKey("assets") && Files.isDirectory(path("assets"))) { cmd.add("-A"); cmd.add(opt.get("assets")); }
    cmd.addAll(List.of("-I", opt.get("framework")));
    if (extraApk != null) cmd.addAll(List.of("-I", extraApk.toString()));
    if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
    cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", work.toString(), "-F", opt.get("apk")));
    run(cmd);

    // 5. small per-library R classes
    Map<String, String[]> appSyms = new HashMap<>(); // "type name" -> {javaType, value}
    for (String l : Files.readAllLines(work.resolve("R.txt"))) {
      String[] p = l.split(" ", 4);
      if (p.length == 4) appSyms.put(p[1] + " " + p[2], new String[] {p[0], p[3]});
    }
    // packages whose code imports the app's resources as a library R class get a copy of the app R
    String appR = Files.readString(gen.resolve(appPackage.replace('.', '/')).resolve("R.java"));
    for (String pkg : opt.getOrDefault("extraR", "").split("[\\s,]+")) {
      if (pkg.isBlank()) continue;
      Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, appR.replaceFirst("package " + Pattern.quote(appPackage) + ";", "package " + pkg + ";"));
    }
    int missing = 0;
    List<String> missingBy = new ArrayList<>();
    for (Map.Entry<String, Set<String>> e : libSymbols.entrySet()) {
      int m = writeR(gen, e.getKey(), e.getValue(), appSyms);
      if (m > 0) missingBy.add(e.getKey() + ": " + m);
      missing += m;
    }
    if (missing > 0) System.out.println("[android-prep] note: " + missing + " symbols of AAR R.txt files are not in the merged"
        + " resources and were left out of their R classes (" + String.join(", ", missingBy) + "); harmless unless that library's code uses them");
    System.out.printf("[android-prep] %d sources staged, %d AARs, %d library R classes, %d symbols missing, %d ms%n",
        staged, aarFiles.size(), libSymbols.size(), missing, System.currentTimeMillis() - t0);
  }

  static Path path(String k) {
    String v = opt.get(k);
    if (v == null) throw new IllegalArgumentException("missing option " + k);
    return Paths.get(v);
  }

  // ---- 1. staging -------------------------------------------------------------------------------
  // a file is staged when it matches an include glob (none given = all) and no exclude glob; globs are relative
  // to the source root, e.g. com/foo/**  or  com/foo/Bar.kt
  static int stageSources(Path src, Path dest, String includes, String excludes) throws IOException {
    if (!Files.isDirectory(src)) return 0;
    List<PathMatcher> in = globs(includes), ex = globs(excludes);
    int[] n = {0};
    try (Stream<Path> s = Files.walk(src)) {
      for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
        Path rel = src.relativize(f);
        if (!in.isEmpty() && in.stream().noneMatch(m -> m.matches(rel))) continue;
        if (ex.stream().anyMatch(m -> m.matches(rel))) continue;
        Path to = dest.resolve(rel.toString());
        Files.createDirectories(to.getParent());
        Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
        n[0]++;
      }
    }
    return n[0];
  }

  static List<PathMatcher> globs(String patterns) {
    List<PathMatcher> l = new ArrayList<>();
    for (String p : patterns.split("[\\s,]+")) if (!p.isBlank()) l.add(FileSystems.getDefault().getPathMatcher("glob:" + p));
    return l;
  }

  // ---- 2. AARs ----------------------------------------------------------------------------------
  interface EntryFilter { boolean keep(String name); }

  static boolean keepClassEntry(String n) {
    if (n.endsWith("/")) return false;
    if (n.equals("module-info.class") || n.startsWith("META-INF/versions/")) return false;
    if (n.startsWith("META-INF/")) return n.endsWith(".kotlin_module") || n.startsWith("META-INF/services/");
    return true;
  }

  static void unzip(Path zip, Path dest, EntryFilter f) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory() || !f.keep(e.getName())) continue;
        Path to = dest.resolve(e.getName()).normalize();
        if (!to.startsWith(dest)) continue;
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static List<Path> jarsOf(Path aarDir) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
    Path libs = aarDir.resolve("libs");
    if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
    return jars;
  }

  static boolean hasFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
  }

  static String manifestPackage(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    Matcher m = Pattern.compile("<manifest\\b[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  // aapt1 does not know the aapt2-only <id name="x"/> tag
  static final Pattern ID_TAG = Pattern.compile("<id(\\s+name=\"[^\"]*\")\\s*/>");
  // aapt1 takes <attr format=".." name="android:x"/> inside a styleable as a redefinition of android:x
  static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>"), FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");
  static void patchValues(Path res) throws IOException {
    try (Stream<Path> s = Files.walk(res)) {
      for (Path f : (Iterable<Path>) s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
          && p.toString().endsWith(".xml"))::iterator) {
        String x = Files.readString(f), y = ID_TAG.matcher(x).replaceAll("<item type=\"id\"$1/>");
        y = ATTR_TAG.matcher(y).replaceAll(m -> Matcher.quoteReplacement(
            m.group().contains("name=\"android:") ? FORMAT.matcher(m.group()).replaceAll("") : m.group()));
        if (!x.equals(y)) Files.writeString(f, y);
      }
    }
  }

  // ---- 3. framework extras ----------------------------------------------------------------------
  // value to give a placeholder of each type (only names and ids matter at link time;
  // at run time Robolectric uses the real SDK 35 framework)
  static final Map<String, String> PLACEHOLDER = Map.of(
      "attr", "<attr name=\"%s\"/>",
      "color", "<color name=\"%s\">#00000000</color>",
      "dimen", "<dimen name=\"%s\">0dp</dimen>",
      "string", "<string name=\"%s\"></string>",
      "bool", "<bool name=\"%s\">false</bool>",
      "integer", "<integer name=\"%s\">0</integer>",
      "id", "<item type=\"id\" name=\"%s\"/>");

  static Path buildFrameworkExtras(Path work) throws Exception {
    String androidJar = opt.get("androidJar");
    if (androidJar == null || androidJar.isEmpty()) return null;
    // highest public id per type in framework-res.apk
    Map<Integer, Integer> maxId = new HashMap<>();
    Map<String, Integer> typePrefix = new HashMap<>(); // "attr" -> 0x0101
    Process p = new ProcessBuilder(opt.getOrDefault("aapt", "aapt"), "dump", "resources", opt.get("framework"))
        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
    Pattern spec = Pattern.compile("^\\s+spec resource 0x([0-9a-f]{8}) android:(\\w+)/\\S+ flags=0x4");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String l; (l = r.readLine()) != null; ) {
        Matcher m = spec.matcher(l);
        if (m.find()) {
          int id = Integer.parseUnsignedInt(m.group(1), 16);
          maxId.merge(id >>> 16, id, Math::max);
          typePrefix.put(m.group(2), id >>> 16);
        }
      }
    }
    p.waitFor();
    StringBuilder vals = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
    int n = 0;
    try (URLClassLoader cl = new URLClassLoader(new URL[] {Paths.get(androidJar).toUri().toURL()}, null)) {
      for (String type : new TreeSet<>(PLACEHOLDER.keySet())) {
        Class<?> c;
        try { c = Class.forName("android.R$" + type, false, cl); } catch (ClassNotFoundException e) { continue; }
        for (Field f : c.getFields()) {
          if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
          int id = f.getInt(null);
          // skip staged ids (other type byte, e.g. 0x01b7....) and ids framework-res.apk already has
          if (!Objects.equals(typePrefix.get(type), id >>> 16)) continue;
          if (Integer.compareUnsigned(id, maxId.get(id >>> 16)) <= 0) continue;
          vals.append("  ").append(String.format(PLACEHOLDER.get(type), f.getName())).append('\n');
          pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, f.getName(), id));
          n++;
        }
      }
    }
    if (n == 0) return null;
    Path dir = work.resolve("android-extra");
    Files.createDirectories(dir.resolve("res/values"));
    Files.writeString(dir.resolve("res/values/values.xml"), vals + "</resources>\n");
    Files.writeString(dir.resolve("res/values/public.xml"), pub + "</resources>\n");
    Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
    Path apk = work.resolve("android-extra.apk");
    run(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString()));
    return apk;
  }

  // ---- 5. library R classes -----------------------------------------------------------------------
  static int writeR(Path gen, String pkg, Set<String> syms, Map<String, String[]> app) throws IOException {
    Map<String, List<String>> byType = new TreeMap<>();
    int missing = 0;
    for (String s : syms) {
      String[] v = app.get(s);
      if (v == null) { missing++; continue; }
      String[] tn = s.split(" ");
      String decl = v[0].equals("int[]")
          ? "public static final int[] " + tn[1] + " = new int[] " + v[1] + ";"
          : "public static final int " + tn[1] + " = " + v[1] + ";";
      byType.computeIfAbsent(tn[0], k -> new ArrayList<>()).add(decl);
    }
    StringBuilder b = new StringBuilder("/* generated by AndroidPrep from R.txt */\npackage ").append(pkg)
        .append(";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, List<String>> e : byType.entrySet()) {
      b.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey()).append("() {}\n");
      for (String d : e.getValue()) b.append("    ").append(d).append('\n');
      b.append("  }\n");
    }
    Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    if (Files.exists(f)) return 0; // the sources carry this R class themselves
    Files.createDirectories(f.getParent());
    Files.writeString(f, b.append("}\n"));
    return missing;
  }

  // ---- util -------------------------------------------------------------------------------------
  static void run(List<String> cmd) throws Exception {
    Process p;
    try {
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException e) {
      throw new IllegalStateException("cannot run " + cmd.get(0) + " (apt-get install -y aapt android-framework-res)", e);
    }
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    // aapt prints one harmless warning per lookup of an id that lives in android-extra.apk
    String shown = out.lines().filter(l -> !l.contains("is beyond type entryCount") && !l.contains("entry count inconsistent")).collect(Collectors.joining("\n"));
    if (rc != 0) {
      System.err.println(String.join(" ", cmd));
      System.err.println(shown);
      throw new IllegalStateException(cmd.get(0) + " failed with exit code " + rc);
    }
    if (!shown.isBlank() && opt.containsKey("verbose")) System.out.println(shown);
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
    }
  }
}
