package com.fyber.fairbid.plugin;

import com.android.build.api.transform.DirectoryInput;
import com.android.build.api.transform.JarInput;
import com.android.build.api.transform.TransformInput;
import com.android.build.api.transform.TransformInvocation;
import com.android.build.api.transform.TransformOutputProvider;
import com.android.build.gradle.BaseExtension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewConstructor;
import javassist.CtNewMethod;
import org.gradle.api.Plugin;
import org.gradle.api.Project;

/**
 * The build host's part for the plugin's tests and example: Gradle applies the plugin by its id to a
 * project with the android extension, AGP runs the registered transform over input jars (with the
 * app's classes, where the interceptors are, as a referenced input), and network SDK jars are made
 * with the classes that the hooks name.
 */
public final class BuildHost {
    public static final String PLUGIN_ID = "com.fyber.fairbid.adtransparency";

    /** The android-all jar: the platform classes (WebView, Activity, org.json) the hooks compile against. */
    public static File androidJar() throws Exception {
        // Finds the jar holding WebView on the test classpath and returns it as a file.
        JarURLConnection connection = (JarURLConnection) ClassLoader.getSystemResource("android/webkit/WebView.class").openConnection();
        return new File(connection.getJarFileURL().toURI());
    }

    /** A project with the given -P properties and "group:name:version" dependencies, the plugin applied by its id. */
    @SuppressWarnings("unchecked")
    public static Project project(Map<String, ?> properties, String... dependencies) throws Exception {
        Project project = new Project(properties);
        // The extension is added before the plugin is applied, with the android-all jar as its
        // boot classpath.
        project.getExtensions().add("android", new BaseExtension(List.of(androidJar())));
        for (String dependency : dependencies) {
            project.getDependencies().add("implementation", dependency);
        }
        Properties descriptor = new Properties();
        // The plugin is found through its id's descriptor. A wrong id makes the stream missing and
        // loading fails.
        try (InputStream in = BuildHost.class.getClassLoader().getResourceAsStream("META-INF/gradle-plugins/" + PLUGIN_ID + ".properties")) {
            descriptor.load(in);
        }
        Class<?> pluginClass = Class.forName(descriptor.getProperty("implementation-class"));
        ((Plugin<Project>) pluginClass.getDeclaredConstructor().newInstance()).apply(project);
        return project;
    }

    /** Runs the transform that the plugin registered over the jars and returns the output folder. */
    public static File transform(Project project, File... jars) throws Exception {
        List<JarInput> jarInputs = new ArrayList<>();
        for (File jar : jars) {
            // The input's name is the file name without .jar.
            jarInputs.add(new JarInput(jar.getName().replace(".jar", ""), jar));
        }
        // The app's compiled classes are passed as a referenced input only, not transformed.
        List<DirectoryInput> app = List.of(new DirectoryInput("app", new File("target/classes")));
        File out = Files.createTempDirectory("transform").toFile();
        BaseExtension android = (BaseExtension) project.getExtensions().getByName("android");
        // As in a build, the app's classes (the stand-in ad SDKs among them) reach the transform's class pool only as
        // its inputs, not through the class loader it runs in.
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        thread.setContextClassLoader(ClassLoader.getPlatformClassLoader());
        try {
            // Only the first registered transform runs.
            android.getTransforms().get(0).transform(new TransformInvocation(List.of(new TransformInput(jarInputs, List.of())),
                    List.of(new TransformInput(List.of(), app)), new TransformOutputProvider(out)));
        } finally {
            // The loader is restored even when the transform throws.
            thread.setContextClassLoader(loader);
        }
        return out;
    }

    /** A pool to make SDK classes in, which sees the platform classes. */
    public static ClassPool sdkPool() throws Exception {
        // The true argument appends the system class path.
        ClassPool pool = new ClassPool(true);
        pool.appendClassPath(androidJar().getPath());
        return pool;
    }

    /**
     * Makes a class (an interface when superclass is "interface") with members given as Java source:
     * a field ends with ';' and has no '(', a constructor starts with "public <SimpleName>(".
     */
    public static CtClass makeClass(ClassPool pool, String name, String superclass, String... members) throws Exception {
        // The literal "interface" makes an interface; a null superclass leaves the default.
        CtClass c = "interface".equals(superclass) ? pool.makeInterface(name) : pool.makeClass(name);
        if (superclass != null && !"interface".equals(superclass)) {
            CtClass parent = pool.get(superclass);
            // A named interface is implemented rather than extended.
            if (parent.isInterface()) {
                c.addInterface(parent);
            } else {
                c.setSuperclass(parent);
            }
        }
        for (String member : members) {
            // Members are told apart by text alone, so a field whose initializer contains a call
            // is read as a method.
            if (!member.contains("(")) {
                c.addField(CtField.make(member, c));
            } else if (member.startsWith("public " + c.getSimpleName() + "(")) {
                c.addConstructor(CtNewConstructor.make(member, c));
            } else {
                c.addMethod(CtNewMethod.make(member, c));
            }
        }
        return c;
    }

    /** Writes the classes into a jar. */
    public static File jar(File dir, String fileName, CtClass... classes) throws Exception {
        File jar = new File(dir, fileName);
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (CtClass c : classes) {
                // The entry path is the class name with dots turned into slashes.
                out.putNextEntry(new JarEntry(c.getName().replace('.', '/') + ".class"));
                out.write(c.toBytecode());
            }
        }
        return jar;
    }

    /** A jar's entries with their bytes. */
    public static Map<String, byte[]> entries(File jar) throws Exception {
        // A TreeMap keeps entries sorted by name, so comparisons do not depend on the order inside
        // the jar.
        Map<String, byte[]> entries = new TreeMap<>();
        try (JarFile file = new JarFile(jar)) {
            for (JarEntry entry : java.util.Collections.list(file.entries())) {
                try (InputStream in = file.getInputStream(entry)) {
                    entries.put(entry.getName(), in.readAllBytes());
                }
            }
        }
        return entries;
    }

    /** The fake AppLovin SDK: the display dispatcher n.a(listener, ad) and an ad that holds its full response. */
    public static File appLovinJar(File dir) throws Exception {
        ClassPool pool = sdkPool();
        CtClass ad = makeClass(pool, "com.applovin.sdk.AppLovinAd", "interface");
        CtClass listener = makeClass(pool, "com.applovin.sdk.AppLovinAdDisplayListener", "interface");
        CtClass impl = makeClass(pool, "com.applovin.impl.sdk.ad.AppLovinAdImpl", "com.applovin.sdk.AppLovinAd",
                "public org.json.JSONObject getOriginalFullResponse() { return new org.json.JSONObject(\"{\\\"ad\\\":\\\"fake\\\"}\"); }");
        CtClass n = makeClass(pool, "com.applovin.impl.sdk.utils.n", null,
                "public static void a(com.applovin.sdk.AppLovinAdDisplayListener listener, com.applovin.sdk.AppLovinAd ad) { }");
        return jar(dir, "applovin-sdk-9.9.9.jar", ad, listener, impl, n);
    }

    private BuildHost() {
    }
}
