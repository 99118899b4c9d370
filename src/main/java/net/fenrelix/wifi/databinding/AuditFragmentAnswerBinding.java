/*
 * Binds audit_fragment_answer's root LinearLayout and its five views once, so callers use typed
 * fields instead of findViewById; inflate builds the layout and passes it to bind, which fails at
 * once and names the first id it cannot find.
 */
package net.fenrelix.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.fenrelix.wifi.R;

/**
 * View binding for R.layout.audit_fragment_answer.
 */
public final class AuditFragmentAnswerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button answer1;

    @NonNull
    public final Button answer2;

    @NonNull
    public final TextView questionIndex;

    @NonNull
    public final TextView questionRight;

    @NonNull
    public final TextView questionTitle;

    private AuditFragmentAnswerBinding(@NonNull LinearLayout rootView, @NonNull Button answer1,
            @NonNull Button answer2, @NonNull TextView questionIndex,
            @NonNull TextView questionRight, @NonNull TextView questionTitle) {
        this.rootView = rootView;
        this.answer1 = answer1;
        this.answer2 = answer2;
        this.questionIndex = questionIndex;
        this.questionRight = questionRight;
        this.questionTitle = questionTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AuditFragmentAnswerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AuditFragmentAnswerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the layout's root comes back rather than the
        // parent; parent still supplies layout params, and the root is added by hand when asked.
        View root = inflater.inflate(R.layout.audit_fragment_answer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AuditFragmentAnswerBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup writes its id before searching, so a break leaves the id of the first view
        // not found; e.g. a layout lacking question_right breaks there with id =
        // R.id.question_right, and question_title is never looked up.
        missingId: {
            id = R.id.answer1;
            Button answer1 = rootView.findViewById(id);
            if (answer1 == null) {
                break missingId;
            }

            id = R.id.answer2;
            Button answer2 = rootView.findViewById(id);
            if (answer2 == null) {
                break missingId;
            }

            id = R.id.question_index;
            TextView questionIndex = rootView.findViewById(id);
            if (questionIndex == null) {
                break missingId;
            }

            id = R.id.question_right;
            TextView questionRight = rootView.findViewById(id);
            if (questionRight == null) {
                break missingId;
            }

            id = R.id.question_title;
            TextView questionTitle = rootView.findViewById(id);
            if (questionTitle == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so a layout with another root type fails here with
            // ClassCastException, not the missing-id error.
            return new AuditFragmentAnswerBinding((LinearLayout) rootView, answer1, answer2,
                    questionIndex, questionRight, questionTitle);
        }
        // Reached only through a break; the resource name turns the numeric id into a readable
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
