package com.ralnevan.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with org.apache.http taken from httpclient 4.5 rather than from the few old copies that the
 * android-all jar carries (whose missing fields break httpclient's SSL set-up). Robolectric does not compare
 * the packages not acquired when it shares a sandbox between test classes, so the runner also names itself as a
 * class not acquired: that it does compare, and a plain Robolectric sandbox is never shared with these tests.
 */
public class SdkTestRunner extends RobolectricTestRunner {

	/**
	 * JUnit builds a runner from the test class alone, so this constructor is required.
	 */
	public SdkTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default configuration, so its other settings stay. org.apache.http then
		// loads from the test classpath. Naming this class makes the configuration differ from a
		// plain runner's.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").doNotAcquireClass(SdkTestRunner.class).build();
	}
}
