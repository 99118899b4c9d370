/*
 * Robolectric tests of MainActivity's two tabs: each test launches the activity, optionally with a
 * tab extra, switches tabs through extras, onNewIntent, clicks or handlers, idles the main looper
 * so fragment transactions commit, then checks which fragment shows, which tab is selected and how
 * the status bar looks.
 */
package net.fenrelix.wifi;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class HomeTabsTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * A null tab leaves the extra out, so the activity's default tab applies.
     */
    private MainActivity launch(String tab) {
        Intent intent = new Intent(app.context(), MainActivity.class);
        if (tab != null)
            intent.putExtra(MainActivity.EXTRA_ACTIVE_TAB, tab);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Reads the light-status-bar bit: set means dark icons, as the wallet page expects, and clear
     * on the answer page.
     */
    private static boolean lightStatusBar(MainActivity activity) {
        return (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    /** The one fragment shown in fragment_container; every added fragment stays added. */
    private static Fragment shown(MainActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Hidden fragments stay added, so only the container's unhidden one counts; the assert
            // fails if two are visible, and null comes back if none is.
            if (fragment.getId() == R.id.fragment_container && !fragment.isHidden()) {
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void startsOnAnswerPageWithAnswerTabSelected() {
        MainActivity activity = launch(null);

        assertTrue(shown(activity) instanceof AuditAnswerFragment);
        assertTrue(activity.mHomeBinding.navTabCharge.isSelected());
        assertFalse(activity.mHomeBinding.navTabWallet.isSelected());
        assertFalse(lightStatusBar(activity));
        // The answer page draws its own status bar background with colour 0, which is fully
        // transparent.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertEquals(0, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void walletFromLaunchAndNewIntentThenBackHome() {
        MainActivity activity = launch("wallet");
        assertTrue(shown(activity) instanceof AuditMineFragment);
        assertTrue(activity.mHomeBinding.navTabWallet.isSelected());
        assertFalse(activity.mHomeBinding.navTabCharge.isSelected());
        assertTrue(lightStatusBar(activity));

        // An empty tab value goes back to the answer page; the idle lets the switch commit before
        // the checks, and the wallet fragment stays added, only hidden.
        activity.onNewIntent(new Intent().putExtra(MainActivity.EXTRA_ACTIVE_TAB, ""));
        shadowOf(activity.getMainLooper()).idle();
        assertSame(activity.wifiFragment, shown(activity));
        assertTrue(activity.mineFragment.isAdded());
        assertFalse(lightStatusBar(activity));

        // Uppercase WALLET still selects the wallet tab, so the match ignores case, and the answer
        // fragment stays added rather than being removed.
        activity.onNewIntent(new Intent().putExtra(MainActivity.EXTRA_ACTIVE_TAB, "WALLET"));
        shadowOf(activity.getMainLooper()).idle();
        assertSame(activity.mineFragment, shown(activity));
        assertTrue(activity.wifiFragment.isAdded());
        assertTrue(activity.mHomeBinding.navTabWallet.isSelected());
    }

    @Test
    public void unknownTabClearsHighlightsAndKeepsPage() {
        MainActivity activity = launch(null);

        // An unknown tab clears both highlights but keeps the answer page, and since the wallet
        // page was never opened, mineFragment stays null.
        activity.onTabCalendarClick(null);
        shadowOf(activity.getMainLooper()).idle();

        assertFalse(activity.mHomeBinding.navTabCharge.isSelected());
        assertFalse(activity.mHomeBinding.navTabWallet.isSelected());
        assertSame(activity.wifiFragment, shown(activity));
        assertEquals(null, activity.mineFragment);
    }

    @Test
    public void tappingTabsSwitchesPagesAndReselectingDoesNothing() {
        MainActivity activity = launch(null);

        activity.mHomeBinding.navTabWallet.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertSame(activity.mineFragment, shown(activity));

        activity.mHomeBinding.navTabCharge.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertSame(activity.wifiFragment, shown(activity));

        // Clearing the flag by hand shows the second click is ignored: had it been handled, charge
        // would be selected again.
        activity.mHomeBinding.navTabCharge.setSelected(false);
        activity.mHomeBinding.navTabCharge.performClick();
        assertFalse(activity.mHomeBinding.navTabCharge.isSelected());
    }

    @Test
    public void mineRowsOpenTheirPages() {
        MainActivity activity = launch("wallet");
        // Launching on the wallet tab has already created mineFragment, so its view can be
        // searched directly.
        View page = activity.mineFragment.requireView();
        ShadowActivity shadow = shadowOf(activity);

        page.findViewById(R.id.tv_agreement).performClick();
        // getNextStartedActivity pops started intents in order, so the second click's intent is
        // the next one read.
        Intent agreement = shadow.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(activity.getString(R.string.URL_AGREEMENT), agreement.getStringExtra(WebActivity.EXTRA_URL));

        page.findViewById(R.id.tv_privacy).performClick();
        assertEquals(activity.getString(R.string.URL_PRIVACY),
                shadow.getNextStartedActivity().getStringExtra(WebActivity.EXTRA_URL));
    }
}
