/*
 * Checks that LauncherDetector names a launcher by which emulator store activity the
 * PackageManager can resolve. The result is cached in the static AtomicReference selectedLauncher
 * for the rest of the process, and the text "null" is stored when nothing resolves. The @Before
 * clears that reference, since the static field would otherwise carry one test's result into the
 * next.
 */
package com.vivo.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.vivo.unionsdk.launch.LauncherDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LauncherDetectorTest {

    @Before
    public void freshProcess() {
        AtomicReference<String> selected = ReflectionHelpers.getStaticField(LauncherDetector.class, "selectedLauncher");
        selected.set(null);
    }

    @Test
    public void namesTheEmulatorWhoseStoreResolvesOncePerProcess() {
        // Registering the activity makes it resolvable, so detection finds this emulator.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.flysilkworm", "com.android.flysilkworm.app.activity.FrameworkActivity"));
        LauncherDetector.detectInstalledLauncher(RuntimeEnvironment.getApplication());
        assertEquals("雷电", LauncherDetector.getSelectedLauncher());

        // A second store added later does not change the answer: the first detected name is kept.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.mumu.launcher", "com.mumu.launcher.Launcher"));
        LauncherDetector.detectInstalledLauncher(RuntimeEnvironment.getApplication());
        assertEquals("雷电", LauncherDetector.getSelectedLauncher());
    }

    @Test
    public void storesNullTextWhenNoEmulatorResolves() {
        LauncherDetector.detectInstalledLauncher(RuntimeEnvironment.getApplication());
        // The stored value is the four-letter string "null", not a null reference.
        assertEquals("null", LauncherDetector.getSelectedLauncher());
    }
}
