import com.fyber.fairbid.plugin.BuildHost;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import org.gradle.api.Project;
import org.junit.Test;

/**
 * The build's part for the ad-transparency plugin: Gradle applies it by its id to a project that depends on
 * the AppLovin SDK, and the Android Gradle Plugin runs the registered transform over that SDK's jar and an
 * unrelated one. Prints the classes that changed and the generated InjectionStatus. The plugin runs in the
 * build's JVM, not on Android, so no Robolectric here. Run: mvn -q test -Dtest=AdTransparencyPluginExample
 */
public class AdTransparencyPluginExample {

    @Test
    public void run() throws Exception {
        // Both jars are written under this directory, and the transform writes its copies to its
        // own output directory.
        File dir = Files.createTempDirectory("example").toFile();
        File appLovin = BuildHost.appLovinJar(dir);
        File other = BuildHost.jar(dir, "util-1.0.jar", BuildHost.makeClass(BuildHost.sdkPool(), "com.example.Util", null));

        // The project declares the AppLovin SDK as a dependency, which is the kind of project the
        // plugin is applied to.
        Project project = BuildHost.project(Map.of(), "com.applovin:applovin-sdk:9.9.9");
        File out = BuildHost.transform(project, appLovin, other);

        for (File in : new File[] {appLovin, other}) {
            Map<String, byte[]> before = BuildHost.entries(in);
            // Each output jar keeps its input's file name. A missing entry gives null, which never
            // equals the input's bytes, so it prints as rewritten.
            Map<String, byte[]> after = BuildHost.entries(new File(out, in.getName()));
            for (String entry : before.keySet()) {
                boolean changed = !Arrays.equals(before.get(entry), after.get(entry));
                System.out.println(in.getName() + ": " + entry + (changed ? " rewritten" : " unchanged"));
            }
        }
        // A null parent makes the loader find InjectionStatus only in the generated directory,
        // never on the classpath.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {new File(out, "generated").toURI().toURL()}, null)) {
            for (Field field : loader.loadClass("com.fyber.fairbid.InjectionStatus").getDeclaredFields()) {
                field.setAccessible(true);
                // get(null) reads static fields only, so every field InjectionStatus declares must
                // be static.
                System.out.println("InjectionStatus." + field.getName() + " = " + field.get(null));
            }
        }
    }
}
