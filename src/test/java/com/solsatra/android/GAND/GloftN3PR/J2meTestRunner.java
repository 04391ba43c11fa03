package com.solsatra.android.GAND.GloftN3PR;

import java.lang.reflect.Field;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that also loads the J2ME host classes (javax.microedition.*) inside the
 * sandbox. Robolectric never acquires "javax." classes, so MIDlet, BaseActivity, the Canvas and
 * RecordStore would otherwise link against the Android and app classes outside the sandbox.
 * Use it for every test that reaches a javax.microedition class.
 */
public class J2meTestRunner extends RobolectricTestRunner {

    public J2meTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(InstrumentationConfiguration config, String name) {
        try {
            Field f = InstrumentationConfiguration.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(config);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration c = super.createClassLoaderConfig(method);
        return new InstrumentationConfiguration(field(c, "classNameTranslations"), field(c, "interceptedMethods"),
                field(c, "instrumentedPackages"), field(c, "instrumentedClasses"), field(c, "classesToNotAcquire"),
                field(c, "packagesToNotAcquire"), field(c, "classesToNotInstrument"), field(c, "packagesToNotInstrument"),
                field(c, "classesToNotInstrumentRegex")) {
            @Override
            public boolean shouldAcquire(String name) {
                return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
            }
        };
    }
}
