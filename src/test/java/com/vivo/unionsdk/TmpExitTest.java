package com.vivo.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TmpExitTest {
    @Test
    public void exit() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder sb = new StringBuilder();
        VivoExitCallback cb = new VivoExitCallback() {
            public void onExitCancel() { sb.append("cancel;"); }
            public void onExitConfirm() { sb.append("confirm;"); }
        };
        VivoUnionSDK.exit(a, cb);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VivoUnionSDK.exit(a, cb);
        d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("confirm;cancel;", sb.toString());
    }
}
