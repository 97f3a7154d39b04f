// What the Android build's jetifier does for libraries written against the old support library:
// rewrites the support-library names in the class files under a folder to their AndroidX names, in place.
// A Java 7 class file without stack map frames (Android reads none) is marked Java 6, which the JVM verifies without them.
// Usage: java -cp asm.jar:asm-commons.jar scripts/Jetify.java <folder>...
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Walks every folder given on the command line and collects its .class files first, then rewrites
 * each one through ASM. The reader feeds a ClassRemapper, which renames class references through
 * rename, then a visitor that may lower the class version, then a writer whose bytes replace the
 * file. The one remapper is shared by all files and holds no state. A file whose names match no
 * entry is still rewritten, and a second run finds nothing left to rename.
 */
public class Jetify {
    /**
     * Pairs of old and new internal names, checked in order with the first match winning; an entry
     * ending in '/' renames a whole package prefix, any other entry only that exact class.
     */
    static final String[][] NAMES = {
            {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
            {"android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"},
            {"android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/widget/DrawerLayout", "androidx/drawerlayout/widget/DrawerLayout"},
            {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
            {"android/support/v4/widget/SwipeRefreshLayout", "androidx/swiperefreshlayout/widget/SwipeRefreshLayout"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
            {"android/support/v7/widget/SearchView", "androidx/appcompat/widget/SearchView"},
            {"android/support/v7/widget/Toolbar", "androidx/appcompat/widget/Toolbar"},
            {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
            {"android/support/v4/app/ActivityOptionsCompat", "androidx/core/app/ActivityOptionsCompat"},
            {"android/support/annotation/", "androidx/annotation/"}};

    static String rename(String name, char sep) {
        for (String[] n : NAMES) {
            String from = n[0].replace('/', sep);
            // Only the annotation entry ends with the separator, so only it matches by prefix;
            // "android/support/v4/app/FragmentActivity" is not taken by the Fragment entry because
            // that entry needs equality.
            if (name.equals(from) || (from.endsWith(String.valueOf(sep)) && name.startsWith(from))) {
                // The part after the prefix is kept: with sep '.',
                // "android.support.annotation.NonNull" becomes "androidx.annotation.NonNull".
                return n[1].replace('/', sep) + name.substring(from.length());
            }
        }
        // Names that match nothing come back unchanged, and that includes every AndroidX name.
        return name;
    }

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                // Internal names use '/'; ASM's Remapper also maps descriptors and signatures
                // through this method.
                return rename(internalName, '/');
            }

            @Override
            public Object mapValue(Object value) {
                // String constants are renamed in dotted form, so a literal such as
                // "android.support.v7.widget.Toolbar" follows the class; other constants get the
                // default handling.
                return value instanceof String ? rename((String) value, '.') : super.mapValue(value);
            }
        };
        for (String dir : args) {
            List<Path> classes;
            // The walk is collected and its stream closed before any file is written.
            try (Stream<Path> s = Files.walk(Paths.get(dir))) {
                classes = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path p : classes) {
                byte[] b = Files.readAllBytes(p);
                // ISO-8859-1 turns each byte into one char, so this is a byte search for the
                // attribute name, which is in the constant pool when any method has a stack map
                // table.
                boolean noFrames = !new String(b, StandardCharsets.ISO_8859_1).contains("StackMapTable");
                // Flag 0 recomputes nothing: max stack, max locals and any existing frames are
                // copied from the reader as they are.
                ClassWriter w = new ClassWriter(0);
                new ClassReader(b).accept(new ClassRemapper(new ClassVisitor(Opcodes.ASM9, w) {
                    @Override
                    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                        // Only version 51 without frames is lowered to 50; every other version
                        // passes through.
                        super.visit(noFrames && version == Opcodes.V1_7 ? Opcodes.V1_6 : version, access, name, signature, superName, interfaces);
                    }
                }, remapper), 0);
                // Overwrites the file in place, with no backup.
                Files.write(p, w.toByteArray());
            }
        }
    }
}
