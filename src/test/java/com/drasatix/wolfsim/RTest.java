/*
 * Checks that the R class on the test classpath matches one freshly generated by aapt: aapt writes
 * R.java into a temporary folder, the system compiler builds it, an isolated loader loads it, and
 * both classes are reduced to name-to-value maps and compared.
 */
package com.drasatix.wolfsim;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import javax.tools.ToolProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RTest {
    @Rule
    public TemporaryFolder out = new TemporaryFolder();

    @Test
    public void aaptMakesTheSameR() throws Exception {
        File dir = out.getRoot();
        Process aapt = new ProcessBuilder("aapt", "package", "-m", "-J", dir.getPath(),
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res").inheritIO().start();
        assertEquals(0, aapt.waitFor());
        String source = new File(dir, "com/drasatix/wolfsim/R.java").getPath();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source));
        // A null parent stops the loader delegating to the test classpath, so it returns the newly
        // compiled R rather than the one already loaded.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toURI().toURL()}, null)) {
            assertEquals(ids(R.class), ids(loader.loadClass(R.class.getName())));
        }
    }

    private static Map<String, String> ids(Class<?> r) throws IllegalAccessException {
        // Sorted keys keep a stable order when a failing assertion prints both maps.
        Map<String, String> ids = new TreeMap<>();
        for (Class<?> type : r.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                Object value = field.get(null);
                // Arrays print their identity, not contents, so int arrays go through
                // Arrays.toString to compare element by element.
                ids.put(type.getSimpleName() + "." + field.getName(),
                        value instanceof int[] ? Arrays.toString((int[]) value) : value.toString());
            }
        }
        return ids;
    }
}
