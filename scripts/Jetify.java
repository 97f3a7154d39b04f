// What the Android build's jetifier does for libraries written against the old support library:
// rewrites the support-library names in the class files under a folder to their AndroidX names, in place.
// Usage: java -cp asm.jar:asm-commons.jar scripts/Jetify.java <folder>...
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

public class Jetify {
    static final String[][] NAMES = {
            {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
            {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
            {"android/support/v4/app/ActivityOptionsCompat", "androidx/core/app/ActivityOptionsCompat"},
            {"android/support/annotation/", "androidx/annotation/"}};

    static String rename(String name, char sep) {
        for (String[] n : NAMES) {
            String from = n[0].replace('/', sep);
            if (name.equals(from) || (from.endsWith(String.valueOf(sep)) && name.startsWith(from))) {
                return n[1].replace('/', sep) + name.substring(from.length());
            }
        }
        return name;
    }

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                return rename(internalName, '/');
            }

            @Override
            public Object mapValue(Object value) {
                return value instanceof String ? rename((String) value, '.') : super.mapValue(value);
            }
        };
        for (String dir : args) {
            List<Path> classes;
            try (Stream<Path> s = Files.walk(Paths.get(dir))) {
                classes = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path p : classes) {
                ClassWriter w = new ClassWriter(0);
                new ClassReader(Files.readAllBytes(p)).accept(new ClassRemapper(w, remapper), 0);
                Files.write(p, w.toByteArray());
            }
        }
    }
}
