/*
 * Checks that, under the test runner, CrittercismAndroid was initialized with the very Application
 * object Robolectric created, compared by identity.
 */
package com.crittercism.unity;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralnevan.testing.SdkTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(SdkTestRunner.class)
public class ExtendedApplicationTest {

	@Test
	public void applicationStartsCrashReporting() {
		assertSame(RuntimeEnvironment.getApplication(), CrittercismAndroid.initializedWith);
	}
}
