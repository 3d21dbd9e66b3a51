/*
 * Covers the exit dialog and ending the app. Back does nothing until Params.platFormSdkInited is
 * set, and the ApkManager back flag blocks PressBack until the dialog's cancel button clears it.
 * Confirming the dialog, or calling ExitGame, finishes the activity, stores the exit time and ends
 * the process. endsProcess catches that process exit so the test can observe it without the JVM
 * actually stopping.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import prinoRio.ApkManager;

/** The exit dialog and ending the app. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    @Before
    public void setUp() throws Exception {
        Game.reset();
    }

    @After
    public void tearDown() throws Exception {
        Game.reset();
    }

    @Test
    public void backShowsExitDialogOncePlatformIsUpAndCancelClearsBackFlag() {
        MainActivity activity = Game.launch();
        activity.onBackPressed();
        Game.idle();
        // Before the platform SDK is marked as started, back shows no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Params.platFormSdkInited = true;
        // With the back flag already set, PressBack does nothing even though the platform is up.
        ApkManager.setBackBtnPress(true);
        ApkManager.PressBack();
        Game.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The activity's own back press still shows the dialog while the flag is set.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Cancel cleared the flag, so PressBack now opens a new dialog.
        ApkManager.PressBack();
        Game.idle();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void confirmAndExitGameStoreExitTimeAndEndTheApp() {
        MainActivity activity = Game.launch();
        Params.platFormSdkInited = true;
        ApkManager.PressBack();
        Game.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Taken before the click, so the stored exit time has to be at or after this instant.
        long before = System.currentTimeMillis();

        // Confirming finishes the activity and stores exitTime before the process exits with
        // status 0.
        endsProcess(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Game.idle();
        });
        assertTrue(activity.isFinishing());
        long exitTime = Params.getKeyLong("exitTime");
        assertTrue(exitTime >= before);

        MainActivity again = Game.launch();
        // ExitGame takes the same path without any dialog, and it stores an exit time no earlier
        // than the first one.
        endsProcess(ApkManager::ExitGame);
        assertTrue(again.isFinishing());
        assertTrue(Params.getKeyLong("exitTime") >= exitTime);
    }

    /** The app ends its process with System.exit; here that exit is refused and seen. */
    private static void endsProcess(Runnable action) {
        // The current manager is saved so that the finally block can put it back, even when an
        // assertion fails.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            fail("the app did not end");
        } catch (SecurityException e) {
            // The app has to exit with status 0; any other status fails here.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }
}
