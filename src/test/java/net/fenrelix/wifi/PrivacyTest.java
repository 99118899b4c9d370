/*
 * Tests the privacy consent flow on first launch: the centred dialog and its linked keywords,
 * skipping to a message that leads back, entering to store consent and ask for permissions, and
 * which permission results count as a full grant.
 */
package net.fenrelix.wifi;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.fenrelix.wifi.dialog.BottomDialog;
import net.fenrelix.wifi.dialog.MsgDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
@Config(shadows = PrivacyTest.ShadowMainActivity.class, instrumentedPackages = "net.fenrelix.wifi.MainActivity")
public class PrivacyTest {

    /** Counts the calls of MainActivity's empty allPermissionsGranted. */
    @Implements(MainActivity.class)
    public static class ShadowMainActivity extends ShadowActivity {
        /**
         * Static, so it carries over between tests and launches; the test that reads it resets it
         * first.
         */
        static int granted;

        @Implementation
        protected void allPermissionsGranted() {
            granted++;
        }
    }

    @Rule
    public AppRule app = new AppRule();

    private MainActivity activity;

    private MainActivity launch() {
        // Keeps the activity in the field so the helpers below search its fragment manager.
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private DialogFragment privacyDialog() {
        // Null once the dialog is dismissed, which the tests use to check that it closed.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("privacy-dialog");
    }

    private void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        // Idles so that any dismissals and shows posted by the click have committed before the
        // test checks.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchShowsDialogWhoseKeysOpenTheirPages() {
        launch();
        BottomDialog privacy = (BottomDialog) privacyDialog();
        Dialog dialog = privacy.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Gravity.CENTER, dialog.getWindow().getAttributes().gravity);
        assertEquals(0.6f, dialog.getWindow().getAttributes().dimAmount, 0.001f);
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        TextView tips = privacy.requireView().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        int red = activity.getResources().getColor(R.color.color_red);
        String[] keys = {activity.getString(R.string.privacy_tips_key1), activity.getString(R.string.privacy_tips_key2)};
        String[] urls = {activity.getString(R.string.URL_AGREEMENT), activity.getString(R.string.URL_PRIVACY)};
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < 2; i++) {
            // indexOf finds each key's first occurrence; the red span must end where the key ends
            // and the click span must start where it begins, e.g. a 6-character key at 10 spans 10
            // to 16.
            int start = text.toString().indexOf(keys[i]);
            int end = start + keys[i].length();
            ForegroundColorSpan[] colours = text.getSpans(start, end, ForegroundColorSpan.class);
            assertEquals(red, colours[0].getForegroundColor());
            assertEquals(end, text.getSpanEnd(colours[0]));
            ClickableSpan[] links = text.getSpans(start, end, ClickableSpan.class);
            assertEquals(start, text.getSpanStart(links[0]));
            // Clicking the span starts an intent, which is then run as a real WebActivity to check
            // the URL its WebView loaded.
            links[0].onClick(tips);

            Intent intent = shadow.getNextStartedActivity();
            WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            // setContentView makes the WebView the content frame's only child, hence index 0.
            WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void skipShowsMessageWhoseConfirmBringsTheDialogBack() {
        launch();
        // Skipping removes the privacy dialog and shows the message dialog, with cancel hidden,
        // its own confirm text and no cancelling on outside touch.
        click(privacyDialog(), R.id.btn_skip);
        assertNull(privacyDialog());

        MsgDialog message = (MsgDialog) activity.getSupportFragmentManager().findFragmentByTag("msg-dialog");
        View view = message.requireView();
        assertEquals("你需要同意本隐私权政策才能继续使用" + activity.getString(R.string.app_name),
                ((TextView) view.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals("查看协议", ((TextView) view.findViewById(R.id.btn_confirm)).getText().toString());
        assertFalse(shadowOf(message.getDialog()).isCancelableOnTouchOutside());

        // Confirm closes the message and shows the privacy dialog again under the same tag.
        click(message, R.id.btn_confirm);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("msg-dialog"));
        assertTrue(privacyDialog().getDialog().isShowing());
    }

    @Test
    public void enterStoresConsentAndAsksForMissingPermissions() {
        launch();
        // Location is granted beforehand, yet the request still lists READ_PHONE_STATE, which was
        // not granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(privacyDialog(), R.id.btn_enter);

        assertNull(privacyDialog());
        // Consent is kept as privacy_showed in the wifi preferences file, which is why the second
        // launch shows no dialog.
        assertTrue(activity.getSharedPreferences("wifi", Context.MODE_PRIVATE).getBoolean("privacy_showed", false));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));

        launch();
        assertNull(privacyDialog());
    }

    @Test
    public void onlyAFullGrantForThisRequestCounts() {
        launch();
        // Reset here because the counter is static and outlives earlier tests.
        ShadowMainActivity.granted = 0;
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};

        // Three cases: request code 0 with a denial, code 1 with all granted, and code 0 with all
        // granted; only the last calls allPermissionsGranted, so both the code and every result
        // must match.
        activity.onRequestPermissionsResult(0, permissions, new int[]{granted, denied});
        assertEquals(0, ShadowMainActivity.granted);
        activity.onRequestPermissionsResult(1, permissions, new int[]{granted, granted});
        assertEquals(0, ShadowMainActivity.granted);
        activity.onRequestPermissionsResult(0, permissions, new int[]{granted, granted});
        assertEquals(1, ShadowMainActivity.granted);
    }
}
