/*
 * Prints the launched app's screen text for a person to read: it waits for the first question
 * title, then walks the window and any dialog that is showing and prints each visible, non-empty
 * TextView.
 */
package net.fenrelix.wifi;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/**
 * Starts the app the way its host would (mvn -q test -Dtest=Launch): the stand-in quiz server on
 * 127.0.0.1, MainActivity launched, the network callbacks run, then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class Launch {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.question_title);
        // The result is ignored, so after 10 s the screen is printed even if no title arrived.
        AppRule.waitFor(() -> title.getText().length() > 0);
        System.out.println("== screen");
        print(activity.getWindow().getDecorView());
        // On a first launch this can be the privacy dialog, which has its own window outside the
        // activity's decor view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
