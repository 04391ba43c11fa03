/*
 * For each test method, builds Robolectric's usual class-loader configuration plus one rule: every
 * javax.microedition class is loaded inside the sandbox, except the marker name listed as a class
 * not to acquire. Copying the builder's fields into an anonymous InstrumentationConfiguration
 * keeps all the base settings while allowing shouldAcquire to be overridden.
 */
package com.solsatra.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that also loads the J2ME host stand-ins (javax.microedition.*) inside the
 * sandbox. Robolectric leaves every javax. class to the outer class loader, where
 * javax.microedition.midlet.BaseActivity would extend an Activity other than the sandbox's.
 */
public class HostTestRunner extends RobolectricTestRunner {

    public HostTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        // Makes this configuration differ from the plain one, so the two never share a sandbox.
        b.doNotAcquireClass("javax.microedition.HostTestRunner");
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // The marker is excluded here too, so it stays outside; every other name still
                // follows Robolectric's own rules.
                return (name.startsWith("javax.microedition.") && !name.equals("javax.microedition.HostTestRunner"))
                        || super.shouldAcquire(name);
            }
        };
    }
}
