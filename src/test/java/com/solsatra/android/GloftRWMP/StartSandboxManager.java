package com.solsatra.android.GloftRWMP;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.ResourcesMode;
import org.robolectric.annotation.SQLiteMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.plugins.SdkCollection;

/**
 * Test support, not a test. Robolectric never loads "javax." classes inside its sandbox: it takes
 * them from the JVM's class path, where they extend the plain, non-sandbox android.app.Activity.
 * The game's activities extend javax.microedition.midlet.MIDlet / BaseActivity, so without this
 * no MIDlet, MainActivity, GamePermission or IGP activity can run under Robolectric. Registered
 * in META-INF/services (Robolectric's plug-in lookup), it makes every sandbox also load the
 * package javax.microedition.midlet itself; all else stays as Robolectric configures it.
 */
public class StartSandboxManager extends SandboxManager {
    private static final String MIDLET_PACKAGE = "javax.microedition.midlet.";

    @Inject
    public StartSandboxManager(SandboxBuilder sandboxBuilder, SdkCollection sdkCollection) {
        super(sandboxBuilder, sdkCollection);
    }

    @Override
    public synchronized AndroidSandbox getAndroidSandbox(InstrumentationConfiguration config, Sdk sdk,
            ResourcesMode.Mode resourcesMode, LooperMode.Mode looperMode, SQLiteMode.Mode sqliteMode,
            GraphicsMode.Mode graphicsMode) {
        if (!(config instanceof MidletAcquiring))
            config = new MidletAcquiring(config);
        return super.getAndroidSandbox(config, sdk, resourcesMode, looperMode, sqliteMode, graphicsMode);
    }

    /** Robolectric's configuration, copied, with the MIDlet package acquired by the sandbox. */
    static class MidletAcquiring extends InstrumentationConfiguration {
        @SuppressWarnings("unchecked")
        MidletAcquiring(InstrumentationConfiguration c) {
            super((Map<String, String>) field(c, "classNameTranslations"),
                    (Collection<MethodRef>) field(c, "interceptedMethods"),
                    (Collection<String>) field(c, "instrumentedPackages"),
                    (Collection<String>) field(c, "instrumentedClasses"),
                    (Collection<String>) field(c, "classesToNotAcquire"),
                    (Collection<String>) field(c, "packagesToNotAcquire"),
                    (Collection<String>) field(c, "classesToNotInstrument"),
                    (Collection<String>) field(c, "packagesToNotInstrument"),
                    (String) field(c, "classesToNotInstrumentRegex"));
        }

        private static Object field(InstrumentationConfiguration c, String name) {
            try {
                Field f = InstrumentationConfiguration.class.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(c);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Robolectric's InstrumentationConfiguration changed: " + name, e);
            }
        }

        @Override
        public boolean shouldAcquire(String name) {
            return name.startsWith(MIDLET_PACKAGE) || super.shouldAcquire(name);
        }
    }
}
