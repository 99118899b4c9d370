/*
 * Configurable DialogFragment: create stores the manager, chained setters fill the fields, and
 * show adds the dialog under its tag; onCreateView inflates layoutRes and lets the listener wire
 * it up, and onStart then sizes, places and dims the window.
 */
package net.fenrelix.wifi.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog showing one layout, at the bottom of the screen or in its centre. The view listener binds
 * the layout's views once it is inflated.
 */
public class BottomDialog extends DialogFragment {

    /**
     * Called with the freshly inflated root before it is returned to the fragment, so findViewById
     * on it sees the whole layout.
     */
    public interface ViewListener {
        void bindView(View v);
    }

    private FragmentManager fragmentManager;
    private int layoutRes;
    private ViewListener viewListener;
    private float dimAmount = 0.5f;
    private boolean cancelOutside = true;
    private boolean showOnBottom = true;
    private String tag = "bottom-dialog";

    /**
     * The only place fragmentManager is set; an instance made with new has no manager for show().
     */
    public static BottomDialog create(FragmentManager manager) {
        BottomDialog dialog = new BottomDialog();
        dialog.fragmentManager = manager;
        return dialog;
    }

    public BottomDialog setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public BottomDialog setViewListener(ViewListener listener) {
        this.viewListener = listener;
        return this;
    }

    public BottomDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BottomDialog setCancelOutside(boolean cancelOutside) {
        this.cancelOutside = cancelOutside;
        return this;
    }

    public BottomDialog setShowOnBottom(boolean showOnBottom) {
        this.showOnBottom = showOnBottom;
        return this;
    }

    public BottomDialog setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Uses the manager given to create and the tag, "bottom-dialog" unless setTag changed it;
     * callers find the dialog again by that tag.
     */
    public void show() {
        show(fragmentManager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, container, false);
        if (viewListener != null)
            viewListener.bindView(view);
        return view;
    }

    @Override
    public void onStart() {
        // Runs after super.onStart has made the dialog window; width fills the screen, height
        // wraps the layout, and dimAmount ranges from 0 (no dimming) to 1 (opaque).
        super.onStart();
        getDialog().setCanceledOnTouchOutside(cancelOutside);
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(showOnBottom ? Gravity.BOTTOM : Gravity.CENTER);
        window.setDimAmount(dimAmount);
    }
}
