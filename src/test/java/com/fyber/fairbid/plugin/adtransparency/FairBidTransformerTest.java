/*
 * Checks the build step that rewrites ad network jars so that their code reports ads to the
 * interceptor classes. Each test builds jars in a temporary folder from javassist classes, calls
 * transform with a project holding Gradle properties and dependency coordinates, and then reads
 * the output directory. It inspects the rewritten jar, any jars passed through unchanged, and a
 * generated InjectionStatus class that it loads in isolation. When a rewrite fails, the input jar
 * is copied as it was, and the build fails only if the failIfInjectionProblemWithNetwork property
 * names that network.
 */
package com.fyber.fairbid.plugin.adtransparency;

import static com.fyber.fairbid.plugin.BuildHost.*;
import static org.junit.Assert.*;

import com.fyber.fairbid.adtransparency.interceptors.MetadataReport;
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore;
import com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor;
import com.fyber.fairbid.adtransparency.common.MissingMetadataException;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.plugin.adtransparency.exceptions.InjectionException;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;
import javassist.NotFoundException;
import org.gradle.api.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FairBidTransformerTest {
    /**
     * The rule gives each test a new folder and removes it afterwards, so jars and output from one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Builds a control jar whose only class belongs to no network, so the transformer has nothing
     * to hook in it and should copy it byte for byte.
     */
    private File unrelatedJar() throws Exception {
        return jar(dir.getRoot(), "util-1.0.jar", makeClass(sdkPool(), "com.example.Util", null, "public static int one() { return 1; }"));
    }

    /**
     * The loader's parent is null, so InjectionStatus can come only from the output's generated
     * directory and never from the test's own classpath. The field is static, which is why it is
     * read with a null target, and setAccessible lets it be read even if it is not public.
     */
    private static Object status(File out, String field) throws Exception {
        try (URLClassLoader loader = new URLClassLoader(new URL[] {new File(out, "generated").toURI().toURL()}, null)) {
            Field f = loader.loadClass("com.fyber.fairbid.InjectionStatus").getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        }
    }

    @Test
    public void rewritesTheNetworkJarAndCopiesEveryOtherInputUnchanged() throws Exception {
        File appLovin = appLovinJar(dir.getRoot());
        File unrelated = unrelatedJar();
        // The entries are taken before the transform so that they can be compared with the output
        // and with the input jar afterwards.
        Map<String, byte[]> before = entries(appLovin);

        // The project has no properties and declares the network at 9.9.9, so the output jar keeps
        // the name applovin-sdk-9.9.9.jar.
        File out = transform(project(Map.of(), "com.applovin:applovin-sdk:9.9.9"), appLovin, unrelated);

        assertArrayEquals(Files.readAllBytes(unrelated.toPath()), Files.readAllBytes(new File(out, "util-1.0.jar").toPath()));
        Map<String, byte[]> after = entries(new File(out, "applovin-sdk-9.9.9.jar"));
        // The same set of entry names means the rewrite neither adds nor drops any class or
        // resource.
        assertEquals(before.keySet(), after.keySet());
        for (String entry : before.keySet()) {
            boolean hooked = entry.equals("com/applovin/impl/sdk/utils/n.class");
            // For each entry, "unchanged" must be the opposite of "hooked". Every entry keeps its
            // bytes except the single hooked class, and that class must differ.
            assertEquals(entry, !hooked, Arrays.equals(before.get(entry), after.get(entry)));
        }
        // With ISO-8859-1 each byte becomes exactly one char, so the class file can be searched as
        // text without decoding errors. The internal slash form of the interceptor's name appears
        // there only if the rewritten code refers to it.
        assertTrue(new String(after.get("com/applovin/impl/sdk/utils/n.class"), "ISO-8859-1")
                .contains("com/fyber/fairbid/adtransparency/interceptors/applovin/AppLovinInterceptor"));
        // The input jar itself is left as it was.
        assertArrayEquals(before.get("com/applovin/impl/sdk/utils/n.class"), entries(appLovin).get("com/applovin/impl/sdk/utils/n.class"));
    }

    @Test
    public void theRewrittenSdkHandsItsAdToTheInterceptor() throws Exception {
        File out = transform(project(Map.of(), "com.applovin:applovin-sdk:9.9.9"), appLovinJar(dir.getRoot()));
        // The parent is the test's class loader, so the rewritten SDK and this test share the same
        // AppLovinInterceptor class and therefore the same INSTANCE.
        try (URLClassLoader sdk = new URLClassLoader(new URL[] {new File(out, "applovin-sdk-9.9.9.jar").toURI().toURL()}, getClass().getClassLoader())) {
            Object ad = sdk.loadClass("com.applovin.impl.sdk.ad.AppLovinAdImpl").getDeclaredConstructor().newInstance();
            Class<?> dispatcher = sdk.loadClass("com.applovin.impl.sdk.utils.n");
            // The listener argument is null and only the ad is real, so whatever the interceptor
            // records has to come from the ad.
            dispatcher.getMethod("a", sdk.loadClass("com.applovin.sdk.AppLovinAdDisplayListener"), sdk.loadClass("com.applovin.sdk.AppLovinAd"))
                    .invoke(null, null, ad);
        }
        // A one-element array lets the anonymous callback store its result, because it can only
        // capture effectively final locals.
        MetadataReport[] got = new MetadataReport[1];
        AppLovinInterceptor.INSTANCE.getMetadataForInstance(Constants.AdType.INTERSTITIAL, "zone", new MetadataStore.MetadataCallback() {
            public void onSuccess(MetadataReport adMetadata) {
                got[0] = adMetadata;
            }

            public void onError(MissingMetadataException error) {
                fail(error.toString());
            }
        });
        // If onSuccess never runs during the call, got[0] stays null and the test fails here.
        assertEquals("{\"ad\":\"fake\"}", got[0].getMetadata());
    }

    @Test
    public void injectionStatusTellsWhichNetworksWereRewrittenAndThePluginVersion() throws Exception {
        File out = transform(project(Map.of(), "com.applovin:applovin-sdk:9.9.9"), appLovinJar(dir.getRoot()), unrelatedJar());

        // The network whose jar was rewritten reports true, while vungle, which has no jar among
        // the inputs, reports false.
        assertEquals(true, status(out, "applovin"));
        assertEquals(false, status(out, "vungle"));
        assertEquals("3.41.0", status(out, "pluginVersion"));
    }

    @Test
    public void anInjectionProblemKeepsTheJarAndFailsTheBuildOnlyForTheNamedNetwork() throws Exception {
        // An AppLovin jar without the dispatcher class that the hook targets.
        ClassPool pool = sdkPool();
        // The jar is named like the real network jar but holds only the ad interface, so finding
        // the hooked class fails.
        File broken = jar(dir.getRoot(), "applovin-sdk-9.9.9.jar", makeClass(pool, "com.applovin.sdk.AppLovinAd", "interface"));

        // The loop covers two cases: no property at all, and a property naming another network. In
        // both, the transform finishes and writes the broken jar out unchanged.
        for (String named : new String[] {null, "Vungle"}) {
            Project project = project(named == null ? Map.of() : Map.of("failIfInjectionProblemWithNetwork", named), "com.applovin:applovin-sdk:9.9.9");
            File out = transform(project, broken);
            assertArrayEquals(Files.readAllBytes(broken.toPath()), Files.readAllBytes(new File(out, broken.getName()).toPath()));
        }
        try {
            // Once the property names this network, in lower case, the same problem stops the
            // transform.
            transform(project(Map.of("failIfInjectionProblemWithNetwork", "applovin"), "com.applovin:applovin-sdk:9.9.9"), broken);
            fail("the build goes on");
        } catch (InjectionException e) {
            // The cause is javassist's NotFoundException, which shows that the failure comes from
            // the missing class.
            assertTrue(e.getCause() instanceof NotFoundException);
        }
    }

    @Test
    public void everyNetworksHooksCompileAgainstTheInterceptors() throws Exception {
        ClassPool pool = sdkPool();
        String cb = "com.chartboost.sdk.impl.i";
        // The class is first made empty so that the pool knows its name before the member sources
        // that refer to it are compiled. The same pattern is used for the activity below.
        makeClass(pool, cb, null);
        File chartboost = jar(dir.getRoot(), "chartboost-sdk-1.0.jar", makeClass(pool, cb, null, "public " + cb + " a;", "public Object f;", "public " + cb + " i;"),
                makeClass(pool, "com.chartboost.sdk.ads.Rewarded", null, "public " + cb + " getApi() { return null; }", "public void show() { }"),
                makeClass(pool, "com.chartboost.sdk.ads.Interstitial", null, "public " + cb + " getApi() { return null; }", "public void show() { }"));

        String is = "com.ironsource.sdk.controller.";
        CtClass controller = makeClass(pool, is + "WebController", "android.webkit.WebView",
                "public WebController(android.content.Context c) { super(c); }", "public void load(String script) { }");
        // Client and Bridge are nested in WebController, and each must also be passed to jar to
        // end up in the output.
        CtClass client = controller.makeNestedClass("Client", true);
        client.setSuperclass(pool.get("android.webkit.WebViewClient"));
        client.addMethod(CtNewMethod.make("public void onPageFinished(android.webkit.WebView view, String url) { }", client));
        CtClass bridge = controller.makeNestedClass("Bridge", true);
        bridge.addField(CtField.make("public Object a;", bridge));
        bridge.addMethod(CtNewMethod.make("public void onShowInterstitialSuccess(String params) { }", bridge));
        File ironSource = jar(dir.getRoot(), "mediationsdk-1.0.jar", controller, client, bridge,
                makeClass(pool, is + "Handler", null, "public void messageHandler(String message, String params) { }"));

        String activity = "com.mbridge.msdk.reward.player.MBRewardVideoActivity";
        makeClass(pool, activity, null);
        File mintegral = jar(dir.getRoot(), "reward-1.0.jar",
                makeClass(pool, "com.mbridge.msdk.foundation.entity.CampaignUnit", null,
                        "public static com.mbridge.msdk.foundation.entity.CampaignUnit parseCampaignUnit(org.json.JSONObject json, String unit) { return null; }"),
                makeClass(pool, activity, null, "public String a;", "public " + activity + " r;", "public String t;",
                        "public String getEndScreenUrl() { return t; }", "protected void onCreate(android.os.Bundle state) { }"));

        String pg = "com.bytedance.sdk.openadsdk.";
        // The last two slots are filled below with the classes whose second argument names the two
        // ad interfaces made in this array.
        CtClass[] pangle = {makeClass(pool, pg + "AdSlot", null, "public String getCodeId() { return null; }"),
                makeClass(pool, pg + "core.model.a", null, "java.util.List f;", "String h;"),
                makeClass(pool, pg + "core.model.p", null, "com.bytedance.sdk.openadsdk.AdSlot ac;"),
                makeClass(pool, pg + "api.reward.PAGRewardedAd", "interface"),
                makeClass(pool, pg + "api.interstitial.PAGInterstitialAd", "interface"), null, null};
        pangle[5] = makeClass(pool, pg + "component.reward.h", pg + "api.reward.PAGRewardedAd", "com.bytedance.sdk.openadsdk.core.model.a b;", "public void show(android.app.Activity activity) { }");
        pangle[6] = makeClass(pool, pg + "component.reward.f", pg + "api.interstitial.PAGInterstitialAd", "com.bytedance.sdk.openadsdk.core.model.a b;", "public void show(android.app.Activity activity) { }");

        File unity = jar(dir.getRoot(), "unity-ads-1.0.jar", makeClass(pool, "com.unity3d.services.core.webview.WebViewApp", null,
                "public boolean sendEvent(Enum category, Enum event, Object[] params) { return true; }"));

        File vungle = jar(dir.getRoot(), "publisher-sdk-android-1.0.jar", makeClass(pool, "com.google.gson.JsonObject", null),
                makeClass(pool, "com.vungle.warren.model.Advertisement", null, "public Advertisement(com.google.gson.JsonObject json) { }"),
                makeClass(pool, "com.vungle.warren.ui.view.VungleWebClient", "android.webkit.WebViewClient", "Object advertisement;", "Object placement;",
                        "public void onPageFinished(android.webkit.WebView view, String url) { }"));

        // Each coordinate's artifact and version match the name of its jar, and each network
        // appears once.
        File out = transform(project(Map.of(), "com.applovin:applovin-sdk:9.9.9", "com.chartboost:chartboost-sdk:1.0", "com.ironsource.sdk:mediationsdk:1.0",
                        "com.mbridge.msdk.oversea:reward:1.0", "com.pangle.global:ads-sdk:1.0", "com.unity3d.ads:unity-ads:1.0", "com.vungle:publisher-sdk-android:1.0"),
                appLovinJar(dir.getRoot()), chartboost, ironSource, mintegral, jar(dir.getRoot(), "ads-sdk-1.0.jar", pangle), unity, vungle);

        // The status field names are lower case, and Unity's field is unityads.
        for (String network : new String[] {"applovin", "chartboost", "ironsource", "mintegral", "pangle", "unityads", "vungle"}) {
            assertEquals(network, true, status(out, network));
        }
    }
}
