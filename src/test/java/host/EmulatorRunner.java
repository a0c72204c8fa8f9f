/*
 * Replaces JUnit's runner so each test method runs against a reset phone. newPhone sets up
 * MicroEmulator once and then swaps in empty in-memory record stores. loadGameClass builds a new
 * class loader over the compiled game and test classes, and a BlockJUnit4ClassRunner over the
 * reloaded test class runs just that one method. restart reuses loadGameClass without resetting
 * the stores, so a test can check what a fresh game reads back from saved data.
 */
package host;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.log.Logger;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs each test method inside MicroEmulator, the phone runtime that loads the game: a 240x320 device,
 * fresh record stores, and the game's classes (and the test class) loaded through MicroEmulator's MIDlet
 * class loader, fresh for each method, so resources load as on the phone and static state starts clean.
 */
public final class EmulatorRunner extends Runner {
    /**
     * Last URL the game passed to platformRequest; null after each reset until the game calls it.
     */
    public static String platformRequest;
    /**
     * Set when the MIDlet reports itself destroyed; cleared by each reset.
     */
    public static boolean destroyed;
    /**
     * Created on first use and kept for the whole JVM; per test, only the record stores and the
     * two flags are reset.
     */
    private static Common emulator;
    private final Class testClass;

    public EmulatorRunner(Class testClass) {
        this.testClass = testClass;
    }

    public Description getDescription() {
        // Lists public methods annotated with @Test, inherited ones included because getMethods is
        // used.
        Description suite = Description.createSuiteDescription(testClass);
        Method[] methods = testClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getAnnotation(Test.class) != null) {
                suite.addChild(Description.createTestDescription(testClass, methods[i].getName()));
            }
        }
        return suite;
    }

    public void run(RunNotifier notifier) {
        ArrayList children = getDescription().getChildren();
        for (int i = 0; i < children.size(); i++) {
            final Description test = (Description) children.get(i);
            try {
                newPhone();
                // The test class comes from a new loader, so it and the game classes it names
                // start with fresh static state; the filter keeps the run to this one description.
                BlockJUnit4ClassRunner runner = new BlockJUnit4ClassRunner(loadGameClass(testClass.getName()));
                runner.filter(Filter.matchMethodDescription(test));
                runner.run(notifier);
            } catch (Exception e) {
                notifier.fireTestStarted(test);
                notifier.fireTestFailure(new org.junit.runner.notification.Failure(test, e));
                notifier.fireTestFinished(test);
            }
        }
    }

    /** Runs the public static no-argument method of a test class in a game started afresh, on the same record stores. */
    public static Object restart(String className, String method) throws Exception {
        // Reloads the class in a new loader but keeps the record stores, so the method sees what
        // the previous game saved.
        return loadGameClass(className).getMethod(method, new Class[0]).invoke(null, new Object[0]);
    }

    private static void newPhone() {
        // Logger appenders are removed once, before the emulator is built, and the context uses a
        // display with no UI.
        if (emulator == null) {
            Logger.removeAllAppenders();
            EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent display = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return display;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    // Resources come from the current game loader; a leading slash is stripped
                    // because class loader lookups take relative names.
                    return MIDletResourceLoader.classLoader.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
                }

                // Keeps the URL for assertions and returns false.
                public boolean platformRequest(String url) {
                    platformRequest = url;
                    return false;
                }
            };
            emulator = new Common(context) {
                // Records destruction in the flag that tests can check.
                public void notifyDestroyed(MIDletContext midletContext) {
                    destroyed = true;
                }
            };
            List params = new ArrayList();
            // A resizable device sized 240 by 320.
            params.add("--resizableDevice");
            params.add("240");
            params.add("320");
            emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        // A new in-memory store for each test, so one test's saves do not reach the next.
        emulator.setRecordStoreManager(new MemoryRecordStoreManager());
        emulator.getRecordStoreManager().init(emulator);
        platformRequest = null;
        destroyed = false;
    }

    private static Class loadGameClass(String name) throws Exception {
        MIDletClassLoader loader = new MIDletClassLoader(EmulatorRunner.class.getClassLoader()) {
            public boolean classLoadByParent(String className) {
                // Names containing a dot, such as the host, JUnit, emulator and SMS connection
                // packages, go to the parent loader; the game and test classes in the default
                // package are loaded anew.
                return className.indexOf('.') >= 0 || super.classLoadByParent(className);
            }
        };
        // Both output folders are on one loader, so the game and its tests load together and see
        // each other's statics.
        loader.addURL(new File("target/classes").toURI().toURL());
        loader.addURL(new File("target/test-classes").toURI().toURL());
        // Points resource lookups at this loader, which the context's getResourceAsStream reads,
        // and gives the thread a new MIDlet context before loading.
        MIDletResourceLoader.classLoader = loader;
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        return loader.loadClass(name);
    }
}
