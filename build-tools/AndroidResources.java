// Build step run by exec-maven-plugin with the JDK's single-file source launcher:
//   java build-tools/AndroidResources.java <basedir>
// 1. unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}
//    (classes.jar + libs/*.jar -> target/classes or target/test-classes, res/ -> target/aars/<name>/res,
//    rewritten so that aapt v1 accepts it)
// 2. runs aapt (v1) once to learn which resources exist, writes public.xml pinning the ids of the
//    committed R.java for exactly those resources, runs aapt again to build target/resources.ap_
//    and the library R classes (target/generated-sources/aapt, WITHOUT the app's own R.java)
// 3. aapt v1 insists that attr is type 1, while R.java has anim there (and attr at 4): anim is built
//    at type 4 and the two type ids are swapped afterwards in resources.ap_, R.txt and the library R classes
// 4. checks that the resource table's ids equal the committed R.java ids.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Every member is static: main runs the build steps in order, and the helpers handle the file
 * trees, the zip archives and the binary resource chunks. The helpers share only base and
 * appPackage.
 */
public class AndroidResources {
  /**
   * Set once at the start of main from the first argument, or from the working directory if there
   * is none. It is made absolute and normalized, so paths built from it can be passed to
   * base.relativize in the summary line.
   */
  static Path base;
  /**
   * This value picks the committed R.java that is read. It also picks the generated app R.java
   * that is left out of target/generated-sources, and it keeps an AAR with the same package out of
   * --extra-packages.
   */
  static String appPackage = "co.bellavel.centrbeta";

  public static void main(String[] args) throws Exception {
    base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
    // Both tool locations can be set with -Daapt=... and -DframeworkRes=...; the default for aapt
    // is whatever the PATH finds.
    String aapt = System.getProperty("aapt", "aapt");
    String framework = System.getProperty("frameworkRes", "/usr/share/android-framework-res/framework-res.apk");
    Path target = base.resolve("target");
    Path aarFilesMain = target.resolve("aar-files/main");
    Path aarFilesTest = target.resolve("aar-files/test");
    Path aars = target.resolve("aars");
    Path classes = target.resolve("classes");
    Path testClasses = target.resolve("test-classes");
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    Path appRes = base.resolve("src/main/res");
    Path committedR = base.resolve("src/main/java/" + appPackage.replace('.', '/') + "/R.java");
    Path gen = target.resolve("generated-sources/aapt");
    Path apk = target.resolve("resources.ap_");
    Path work = target.resolve("aapt-work");

    // The start time for the duration printed in the summary line.
    long t0 = System.currentTimeMillis();
    // ---- 1. AARs
    Set<String> mainAars = listAars(aarFilesMain);
    List<Path> resDirs = new ArrayList<>();
    LinkedHashSet<String> extraPackages = new LinkedHashSet<>();
    // listAars returns a TreeSet, so AARs are unpacked in name order and resDirs and extraPackages
    // come out in the same order on every run.
    for (String name : mainAars) {
      // The directory name drops only a trailing .aar, e.g. foo-1.0.aar unpacks to
      // target/aars/foo-1.0.
      Path dir = aars.resolve(name.replaceAll("\\.aar$", ""));
      unpackAar(aarFilesMain.resolve(name), dir, classes);
      if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
      Path rtxt = dir.resolve("R.txt");
      // Only an AAR with a non-empty R.txt adds its package. In pass 2, --extra-packages makes
      // aapt write one more R.java under that package. The LinkedHashSet drops duplicate packages
      // and keeps the order in which they were first seen.
      if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
        String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
        if (pkg != null && !pkg.equals(appPackage)) extraPackages.add(pkg);
      }
    }
    for (String name : listAars(aarFilesTest)) {
      // A test AAR that is also a main AAR is skipped. A test-only AAR adds classes to
      // test-classes but adds no res directory.
      if (mainAars.contains(name)) continue;
      Path dir = target.resolve("test-aars").resolve(name.replaceAll("\\.aar$", ""));
      unpackAar(aarFilesTest.resolve(name), dir, testClasses);
    }

    // ---- 2. app res copy (+ generated public.xml)
    Path mergedAppRes = work.resolve("app-res");
    // The work copy is rebuilt from scratch, so a source resource that was deleted, or the
    // previous zz_generated_public.xml, does not remain.
    deleteTree(mergedAppRes);
    copyTree(appRes, mergedAppRes);
    Map<String, Map<String, Integer>> committed = parseRJava(committedR);

    // With -m, aapt writes R.java into package directories below -J. With --auto-add-overlay,
    // later -S directories may add resources that the earlier ones lack.
    List<String> common = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework,
        "--min-sdk-version", "26", "--target-sdk-version", "34"));
    List<String> sArgs = new ArrayList<>();
    sArgs.add("-S"); sArgs.add(mergedAppRes.toString());
    // The app copy is passed first, then each AAR's res in name order.
    for (Path r : resDirs) { sArgs.add("-S"); sArgs.add(r.toString()); }
    // This is an empty string when no AAR has a non-empty R.txt.
    String extra = String.join(":", extraPackages);

    // pass 1: which resources exist at all?
    Path pass1 = work.resolve("pass1");
    deleteTree(pass1);
    Files.createDirectories(pass1);
    List<String> cmd1 = new ArrayList<>(common);
    cmd1.addAll(sArgs);
    // Pass 1 has no -F, so it builds no package; only the R.txt it writes into pass1 is read.
    cmd1.addAll(List.of("-J", pass1.toString(), "--output-text-symbols", pass1.toString()));
    run(cmd1);
    // These ids use aapt's own numbering, with no pinning, because the public.xml is written only
    // after this pass.
    Map<String, Map<String, Integer>> existing = parseRTxt(pass1.resolve("R.txt"));

    StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from R.java -->\n<resources>\n");
    int pinned = 0;
    List<String> notInRes = new ArrayList<>();
    // Each R.java entry that pass 1 also found gets a <public> whose id goes through swapType. For
    // example, R.java anim 0x7f010003 becomes id="0x7f040003", and step 3 turns it back to
    // 0x7f010003.
    for (var te : committed.entrySet()) {
      for (var ne : te.getValue().entrySet()) {
        if (existing.getOrDefault(te.getKey(), Map.of()).containsKey(ne.getKey())) {
          // ids made by @+id in layouts are not yet known when aapt v1 applies <public>: declare them here too
          if (te.getKey().equals("id")) pub.append(String.format("  <item type=\"id\" name=\"%s\"/>%n", ne.getKey()));
          pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", te.getKey(), ne.getKey(), swapType(ne.getValue())));
          pinned++;
        } else {
          // An R.java entry with no resource is not pinned. It is only listed in
          // r-java-not-in-res.txt and counted in the summary.
          notInRes.add(te.getKey() + "/" + ne.getKey());
        }
      }
    }
    pub.append("</resources>\n");
    Files.createDirectories(mergedAppRes.resolve("values"));
    // This file goes into the work copy, not into src/main/res, so pass 2 picks it up through the
    // same -S directory.
    Files.writeString(mergedAppRes.resolve("values/zz_generated_public.xml"), pub.toString());
    Files.writeString(work.resolve("r-java-not-in-res.txt"), String.join("\n", notInRes) + "\n");

    // pass 2: the real build
    Path pass2 = work.resolve("pass2");
    deleteTree(pass2);
    Files.createDirectories(pass2);
    List<String> cmd2 = new ArrayList<>(common);
    cmd2.addAll(sArgs);
    // Pass 2 writes R.txt straight into target, where steps 3 and 4 read it. The R.java files go
    // into pass2 and the package goes to resources.ap_.
    cmd2.addAll(List.of("-J", pass2.toString(), "--output-text-symbols", target.toString(),
        "--extra-packages", extra, "-F", apk.toString()));
    run(cmd2);

    // library R classes only: the app's R.java is the committed one
    deleteTree(gen);
    Path appR = pass2.resolve(appPackage.replace('.', '/')).resolve("R.java");
    {
      for (Path p : javaFiles(pass2)) {
        // The app's own R.java is skipped; every other R.java is copied with its package
        // directories kept through the relative path.
        if (p.equals(appR)) continue;
        Path dst = gen.resolve(pass2.relativize(p).toString());
        Files.createDirectories(dst.getParent());
        Files.copy(p, dst, StandardCopyOption.REPLACE_EXISTING);
      }
    }

    // ---- 3. swap types 1 and 4 back to R.java's numbering
    swapTypesInApk(apk);
    for (Path p : javaFiles(gen)) Files.writeString(p, swapTypesInText(Files.readString(p)));
    Files.writeString(target.resolve("R.txt"), swapTypesInText(Files.readString(target.resolve("R.txt"))));

    // ---- 4. verify
    Map<String, Map<String, Integer>> table = parseRTxt(target.resolve("R.txt"));
    int bad = 0;
    for (var te : committed.entrySet())
      for (var ne : te.getValue().entrySet()) {
        Integer got = table.getOrDefault(te.getKey(), Map.of()).get(ne.getKey());
        // A name the table lacks is not counted; only an id that differs counts as a mismatch.
        if (got != null && !got.equals(ne.getValue())) {
          System.err.printf("ID MISMATCH %s/%s: R.java 0x%08x, apk 0x%08x%n", te.getKey(), ne.getKey(), ne.getValue(), got);
          bad++;
        }
      }
    System.out.printf("[android-resources] %d AARs (%d with res), %d R packages, %d ids pinned from R.java (%d R.java entries not defined in res, see %s), %d mismatches, %d ms%n",
        mainAars.size(), resDirs.size(), extraPackages.size(), pinned, notInRes.size(),
        base.relativize(work.resolve("r-java-not-in-res.txt")), bad, System.currentTimeMillis() - t0);
    // The non-zero exit status marks this build step as failed.
    if (bad > 0) System.exit(1);
  }

  static List<Path> javaFiles(Path dir) throws IOException {
    // Collects every regular .java file below dir, at any depth.
    try (Stream<Path> s = Files.walk(dir)) {
      return s.filter(Files::isRegularFile).filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
    }
  }

  // The type ids that trade places: attr (1 in the aapt v1 build) and anim (4 there, 1 in R.java).
  static final int TYPE_A = 1, TYPE_B = 4;

  /**
   * Only ids whose top byte is 0x7f are changed; ids such as 0x0101xxxx pass through. The type
   * byte (bits 16 to 23) trades 1 for 4 and back while the package and entry bytes stay, so
   * 0x7f040002 becomes 0x7f010002 and 0x7f020005 is unchanged.
   */
  static int swapType(int id) {
    if ((id >>> 24) != 0x7f) return id;
    int t = (id >> 16) & 0xff;
    return t == TYPE_A ? (id & 0xff00ffff) | (TYPE_B << 16) : t == TYPE_B ? (id & 0xff00ffff) | (TYPE_A << 16) : id;
  }

  static String swapTypesInText(String text) {
    // Matches lower-case 8-digit literals whose type byte is 0x00 to 0x0f. An example is
    // 0x7f010003, which is rewritten as 0x7f040003.
    Matcher m = Pattern.compile("0x7f0([0-9a-f])([0-9a-f]{4})").matcher(text);
    StringBuilder out = new StringBuilder();
    while (m.find()) m.appendReplacement(out, String.format("0x%08x", swapType((int) Long.parseLong(m.group().substring(2), 16))));
    return m.appendTail(out).toString();
  }

  static void swapTypesInApk(Path apk) throws IOException {
    // The new archive is written to a sibling .tmp file and then moved over the original.
    Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(apk));
         ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
      ZipEntry e;
      while ((e = in.getNextEntry()) != null) {
        // Each entry is read whole and patched in place. The ByteBuffer is little-endian because
        // Android's binary resource chunks are.
        byte[] data = in.readAllBytes();
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // An entry is treated as binary XML only if it ends in .xml, is longer than 8 bytes and
        // starts with chunk type 0x0003. Text XML fails this check and is copied unchanged.
        if (e.getName().equals("resources.arsc")) swapInTable(b);
        else if (e.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) swapInXml(b);
        ZipEntry o = new ZipEntry(e.getName());
        o.setMethod(e.getMethod());
        // ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry. The
        // patching never changes the length, so data.length serves as both sizes.
        if (e.getMethod() == ZipEntry.STORED) {
          CRC32 crc = new CRC32();
          crc.update(data);
          o.setSize(data.length);
          o.setCompressedSize(data.length);
          o.setCrc(crc.getValue());
        }
        out.putNextEntry(o);
        out.write(data);
        out.closeEntry();
      }
    }
    Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
  }

  // A Res_value (size, res0, dataType, data) at pos: references and attribute references get swapped.
  static void swapValue(java.nio.ByteBuffer b, int pos) {
    // The dataType byte is at offset 3: 0x01 is a reference, 0x02 an attribute, 0x07 a dynamic
    // reference and 0x08 a dynamic attribute. Only these have an id in data at offset 4; strings,
    // numbers and colours are left as they are.
    int type = b.get(pos + 3) & 0xff;
    if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) b.putInt(pos + 4, swapType(b.getInt(pos + 4)));
  }

  static void swapInTable(java.nio.ByteBuffer b) {
    // Every chunk starts with type (u16), header size (u16) and total size (u32). The walk starts
    // after the table header and patches only package chunks (0x0200).
    int pos = b.getShort(2) & 0xffff;
    while (pos < b.limit()) {
      int type = b.getShort(pos) & 0xffff, size = b.getInt(pos + 4);
      if (type == 0x0200) swapInPackage(b, pos);
      pos += size;
    }
  }

  static void swapInPackage(java.nio.ByteBuffer b, int pkg) {
    // After the package's 8-byte chunk header come a 4-byte id and a 256-byte name, and then the
    // offset of the type string pool, relative to the package.
    int typeStrings = pkg + b.getInt(pkg + 8 + 4 + 256);
    int idx = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);  // the string offsets follow the pool header
    // Type ids start at 1, so type id t names itself by string index t-1. Swapping offsets 0 and 3
    // makes type 1 show the name that type 4 had, and the reverse, without moving any string data.
    int a = b.getInt(idx + 4 * (TYPE_A - 1));
    b.putInt(idx + 4 * (TYPE_A - 1), b.getInt(idx + 4 * (TYPE_B - 1)));
    b.putInt(idx + 4 * (TYPE_B - 1), a);
    int end = pkg + b.getInt(pkg + 4);
    int pos = pkg + (b.getShort(pkg + 2) & 0xffff);
    while (pos < end) {
      int type = b.getShort(pos) & 0xffff, header = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
      // TypeSpec (0x0202) and Type (0x0201) chunks both keep their type id byte at offset 8; it is
      // swapped to match the names.
      if (type == 0x0202 || type == 0x0201) {
        int id = b.get(pos + 8) & 0xff;
        b.put(pos + 8, (byte) (id == TYPE_A ? TYPE_B : id == TYPE_B ? TYPE_A : id));
      }
      if (type == 0x0201) {
        // entryCount is at offset 12 and entriesStart at offset 16. The offsets array follows the
        // chunk header.
        int count = b.getInt(pos + 12), entries = pos + b.getInt(pos + 16);
        for (int i = 0; i < count; i++) {
          int off = b.getInt(pos + header + 4 * i);
          // An offset of -1 means this configuration has no value for the entry.
          if (off == -1) continue;
          // An entry is size (u16), flags (u16) and key (u32). Flag 0x0001 marks a map entry such
          // as a style.
          int entry = entries + off, entrySize = b.getShort(entry) & 0xffff, flags = b.getShort(entry + 2) & 0xffff;
          // A simple entry's Res_value follows its header.
          if ((flags & 0x0001) == 0) { swapValue(b, entry + entrySize); continue; }
          b.putInt(entry + 8, swapType(b.getInt(entry + 8)));  // parent style
          // A map entry holds the parent id at +8 and the item count at +12. Each item is 12
          // bytes: an attribute id, which is swapped, then an 8-byte Res_value.
          int n = b.getInt(entry + 12);
          for (int j = 0, map = entry + entrySize; j < n; j++, map += 12) {
            b.putInt(map, swapType(b.getInt(map)));
            swapValue(b, map + 4);
          }
        }
      }
      // Chunks of any other type are stepped over unchanged.
      pos += size;
    }
  }

  static void swapInXml(java.nio.ByteBuffer b) {
    int pos = b.getShort(2) & 0xffff;
    while (pos < b.limit()) {
      int type = b.getShort(pos) & 0xffff, header = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
      // The resource map (0x0180) is a list of attribute ids that parallels the attribute name
      // strings; each one is swapped.
      if (type == 0x0180) for (int p = pos + header; p < pos + size; p += 4) b.putInt(p, swapType(b.getInt(p)));
      if (type == 0x0102) {
        // For a start element (0x0102), the extension holds attributeStart at +8, attributeSize at
        // +10 and attributeCount at +12. Each attribute's typed value is 12 bytes in, after ns,
        // name and rawValue.
        int ext = pos + header, start = ext + (b.getShort(ext + 8) & 0xffff);
        int attrSize = b.getShort(ext + 10) & 0xffff, count = b.getShort(ext + 12) & 0xffff;
        for (int i = 0; i < count; i++) swapValue(b, start + i * attrSize + 12);
      }
      // For a CDATA chunk (0x0104), the typed value follows a 4-byte string reference.
      if (type == 0x0104) swapValue(b, pos + header + 4);
      pos += size;
    }
  }

  static Set<String> listAars(Path dir) throws IOException {
    // A missing directory yields an empty set. Names are kept sorted, and only names ending in
    // .aar are kept.
    if (!Files.isDirectory(dir)) return new TreeSet<>();
    try (Stream<Path> s = Files.list(dir)) {
      return s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".aar")).collect(Collectors.toCollection(TreeSet::new));
    }
  }

  static void unpackAar(Path aar, Path dir, Path classesOut) throws IOException {
    Path stamp = dir.resolve(".unpacked");
    // If the .unpacked stamp is at least as new as the AAR, the unzip and the res rewrite are
    // skipped. The classes below are extracted on every call.
    if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0
        && Files.isDirectory(classesOut)) {
      // classes may have been wiped by a clean of target/classes only; re-extract cheaply below anyway
    } else {
      deleteTree(dir);
      Files.createDirectories(dir);
      unzip(aar, dir, null);
      if (Files.isDirectory(dir.resolve("res"))) fixResForAapt1(dir.resolve("res"));
      // The stamp is written last, so an unpack that stops partway is redone on the next run.
      Files.writeString(stamp, "");
    }
    Files.createDirectories(classesOut);
    // META-INF/ entries are left out. Classes from a later jar overwrite those with the same path.
    if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classesOut, "META-INF/");
    Path libs = dir.resolve("libs");
    if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
      for (Path j : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(j, classesOut, "META-INF/");
    }
  }

  // aapt v1 (Android 10) chokes on some things aapt2-era AARs contain.
  static void fixResForAapt1(Path res) throws IOException {
    try (Stream<Path> s = Files.walk(res)) {
      // Every XML file below res is handled: values* directories get the syntax rewrites, and all
      // other directories get the id rewrite.
      for (Path p : s.filter(Files::isRegularFile).filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
        String dirName = p.getParent().getFileName().toString();
        String x = Files.readString(p), y = x;
        if (dirName.startsWith("values")) {
          // <id name="x"/> is aapt2-only syntax
          y = y.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
          // a format on a framework attr inside declare-styleable = "already defined" for aapt v1
          y = y.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
          y = y.replaceAll("<attr name=\"android:([^\"]*)\" format=\"[^\"]*\"", "<attr name=\"android:$1\"");
        } else {
          // aapt v1 cannot reference an id defined (with @+id) in a file it compiles later
          y = y.replace("\"@id/", "\"@+id/");
        }
        // Only changed files are rewritten, so unchanged files keep their modification time.
        if (!y.equals(x)) Files.writeString(p, y);
      }
    }
  }

  static void unzip(Path zip, Path dest, String skipPrefix) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      ZipEntry e;
      while ((e = in.getNextEntry()) != null) {
        // A null skipPrefix extracts every entry.
        if (skipPrefix != null && e.getName().startsWith(skipPrefix)) continue;
        Path out = dest.resolve(e.getName()).normalize();
        // An entry whose normalized path ends up outside dest, such as ../x, stops the unpack with
        // an IOException.
        if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        // Parent directories are created per file, since an archive need not list its directory
        // entries.
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static String manifestPackage(Path m) throws IOException {
    if (!Files.exists(m)) return null;
    // Takes the first package="..." anywhere in the raw text. It returns null when there is none
    // or when the file is missing.
    Matcher mt = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
    return mt.find() ? mt.group(1) : null;
  }

  // type -> name -> id, from the committed R.java (nested "public static final class TYPE" blocks)
  static Map<String, Map<String, Integer>> parseRJava(Path r) throws IOException {
    Map<String, Map<String, Integer>> out = new TreeMap<>();
    String cur = null;
    // A class is recognized only when its header and { are on one line. The outer class R is
    // skipped, so fields count only once a nested class has been seen.
    Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{");
    // int[] fields do not match. find takes the first match, so only one field is read per line.
    Pattern fld = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)\\s*;");
    for (String line : Files.readAllLines(r)) {
      Matcher c = cls.matcher(line);
      if (c.find() && !c.group(1).equals("R")) { cur = c.group(1); continue; }
      Matcher f = fld.matcher(line);
      // styleable is left out because its int fields are indices into arrays, not resource ids.
      // Each hex value is parsed as a long and then narrowed to int.
      if (cur != null && f.find() && !cur.equals("styleable"))
        out.computeIfAbsent(cur, k -> new TreeMap<>()).put(f.group(1), (int) Long.parseLong(f.group(2).substring(2), 16));
    }
    return out;
  }

  static Map<String, Map<String, Integer>> parseRTxt(Path rtxt) throws IOException {
    Map<String, Map<String, Integer>> out = new TreeMap<>();
    for (String line : Files.readAllLines(rtxt)) {
      String[] p = line.split(" ");
      // R.txt lines read "int type name 0x7f...". int[] lines fail the first check, and int
      // styleable lines are excluded by the second.
      if (p.length == 4 && p[0].equals("int") && !p[1].equals("styleable"))
        out.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], (int) Long.parseLong(p[3].substring(2), 16));
    }
    return out;
  }

  static void run(List<String> cmd) throws Exception {
    // inheritIO sends aapt's output to the build log. A non-zero exit ends this JVM with the same
    // code.
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println("[android-resources] FAILED (" + rc + "): " + String.join(" ", cmd));
      System.exit(rc);
    }
  }

  static void copyTree(Path from, Path to) throws IOException {
    // A missing source still leaves an empty target directory.
    if (!Files.isDirectory(from)) { Files.createDirectories(to); return; }
    try (Stream<Path> s = Files.walk(from)) {
      // Files.walk lists a directory before its contents, so each directory exists before files
      // are copied into it.
      for (Path p : s.collect(Collectors.toList())) {
        Path d = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(d);
        else Files.copy(p, d, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Sorting in reverse order puts children before their parents, so every directory is empty
      // when it is deleted. A missing path is a no-op.
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }
}
