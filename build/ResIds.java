/*
 * Reads resource ids from aapt's symbol list and from earlier R.java files, then either writes a
 * public.xml that keeps the earlier ids or checks that a build kept them. Both readers return a
 * sorted map from resource type to a sorted map from name to id, so every loop below visits types
 * and names in alphabetical order. main picks the mode from the first argument. writePublic and
 * check each take those two maps and share no other state.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the resource ids that the given R files record.
 *
 * <pre>
 * java build/ResIds.java public OUT_DIR R.txt GIVEN_R.java...  writes OUT_DIR/values/public.xml
 * java build/ResIds.java check R.txt GIVEN_R.java...           fails when an id moved
 * </pre>
 *
 * R.txt is aapt's --output-text-symbols list. The public.xml pins every resource that res/ defines
 * to its given id, declares every given id of type id, and gives names that no given R holds new ids
 * above the highest given one of their type (a type that no given R has gets a type id none uses).
 */
public class ResIds {
    /**
     * Matches the header of a nested R class; its name becomes the type of every field read after
     * it, until the next header.
     */
    private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
    /**
     * Matches "int NAME = VALUE;" with a decimal or 0x value, both of which Integer.decode reads.
     */
    private static final Pattern FIELD = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
    /**
     * Only symbol lines whose value is written in 0x form match; the styleable type is dropped
     * separately in symbols.
     */
    private static final Pattern SYMBOL = Pattern.compile("int (\\w+) (\\w+) (0x[0-9a-fA-F]+)");

    /** type -> name -> id of the given R files (styleable indices left out). */
    static Map<String, Map<String, Integer>> given(List<String> files) throws IOException {
        Map<String, Map<String, Integer>> ids = new TreeMap<>();
        for (String file : files) {
            // Fields read before the first class header have no type and are skipped. A later
            // file's value for the same type and name replaces an earlier one.
            String type = null;
            for (String line : Files.readAllLines(Paths.get(file))) {
                Matcher c = CLASS.matcher(line);
                if (c.find()) {
                    type = c.group(1);
                    continue;
                }
                Matcher f = FIELD.matcher(line);
                if (f.find() && type != null && !type.equals("styleable")) {
                    ids.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), Integer.decode(f.group(2)));
                }
            }
        }
        return ids;
    }

    /** type -> name -> id of an aapt symbol list. */
    static Map<String, Map<String, Integer>> symbols(String file) throws IOException {
        Map<String, Map<String, Integer>> ids = new TreeMap<>();
        for (String line : Files.readAllLines(Paths.get(file))) {
            Matcher m = SYMBOL.matcher(line);
            // lookingAt anchors the match at the start of the line, so a line counts only if it
            // begins with the pattern.
            if (m.lookingAt() && !m.group(1).equals("styleable")) {
                // Long.decode accepts a hex value above Integer.MAX_VALUE, and intValue keeps its
                // low 32 bits.
                ids.computeIfAbsent(m.group(1), k -> new TreeMap<>()).put(m.group(2), Long.decode(m.group(3)).intValue());
            }
        }
        return ids;
    }

    public static void main(String[] args) throws IOException {
        // Any first argument other than "public" runs the check, which reads R.txt from args[1];
        // the given R files are all remaining arguments.
        if (args[0].equals("public")) {
            writePublic(Paths.get(args[1]), symbols(args[2]), given(List.of(args).subList(3, args.length)));
        } else {
            check(symbols(args[1]), given(List.of(args).subList(2, args.length)));
        }
    }

    static void writePublic(Path out, Map<String, Map<String, Integer>> defined, Map<String, Map<String, Integer>> given)
            throws IOException {
        // The next unused type byte is one above the highest type byte among all given ids, and at
        // least 1. With given ids 0x7f010005 and 0x7f080003 the type bytes are 1 and 8, so types
        // new to the given files start at 9.
        int nextType = 1;
        for (Map<String, Integer> names : given.values()) {
            for (int id : names.values()) {
                nextType = Math.max(nextType, ((id >> 16) & 0xff) + 1);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Every given id name is declared, including names the new R.txt no longer defines, so
        // each pinned id below refers to a declared item.
        for (String name : given.getOrDefault("id", Map.of()).keySet()) {
            xml.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
        }
        Map<String, Map<String, Integer>> types = new TreeMap<>(defined);
        // Added even when R.txt has no id type, so the given ids still get pinned.
        types.computeIfAbsent("id", k -> new TreeMap<>());
        for (Map.Entry<String, Map<String, Integer>> type : types.entrySet()) {
            Map<String, Integer> known = given.getOrDefault(type.getKey(), Map.of());
            Map<String, Integer> pinned = new TreeMap<>();
            if (type.getKey().equals("id")) {
                // Only for id do the given names stay pinned after res/ stops defining them; other
                // types pin just the names R.txt defines.
                pinned.putAll(known);
            }
            // New names of a type that has given ids continue past its highest one, so a maximum
            // of 0x7f080003 gives 0x7f080004. A type with none takes the next unused type byte,
            // e.g. 0x7f090000, and moves nextType on for the following such type.
            int next = known.isEmpty() ? 0x7f000000 | (nextType++ << 16)
                    : known.values().stream().max(Integer::compare).get() + 1;
            for (String name : type.getValue().keySet()) {
                // Names arrive in alphabetical order, so new names take consecutive ids in that
                // order.
                pinned.put(name, known.containsKey(name) ? known.get(name) : next++);
            }
            for (Map.Entry<String, Integer> e : pinned.entrySet()) {
                // Given id names were declared above; this declares only the new ones, just before
                // their public entry.
                if (type.getKey().equals("id") && !known.containsKey(e.getKey())) {
                    xml.append("  <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
                }
                xml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n",
                        type.getKey(), e.getKey(), e.getValue()));
            }
        }
        xml.append("</resources>\n");
        // Creates OUT_DIR/values if it is missing; writeString replaces any public.xml already
        // there.
        Files.createDirectories(out.resolve("values"));
        Files.writeString(out.resolve("values/public.xml"), xml);
    }

    static void check(Map<String, Map<String, Integer>> built, Map<String, Map<String, Integer>> given) {
        List<String> faults = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> type : built.entrySet()) {
            Map<String, Integer> known = given.getOrDefault(type.getKey(), Map.of());
            // Maps each given id of this type back to its name. If two given names share an id,
            // the alphabetically later one is kept.
            Map<Integer, String> owner = new TreeMap<>();
            known.forEach((name, id) -> owner.put(id, name));
            for (Map.Entry<String, Integer> e : type.getValue().entrySet()) {
                String name = type.getKey() + "." + e.getKey();
                Integer want = known.get(e.getKey());
                // A given name must keep its given id, and a new name must not take an id a given
                // name holds. Given names missing from the build are not reported.
                if (want != null && !want.equals(e.getValue())) {
                    faults.add(String.format("%s is 0x%08x, given 0x%08x", name, e.getValue(), want));
                } else if (want == null && owner.containsKey(e.getValue())) {
                    faults.add(String.format("%s took 0x%08x, given to %s", name, e.getValue(), owner.get(e.getValue())));
                }
            }
        }
        // Every fault is printed before exiting with status 1, so one run lists all moved ids.
        if (!faults.isEmpty()) {
            faults.forEach(System.err::println);
            System.exit(1);
        }
        System.out.println("resource ids: all given ids kept");
    }
}
