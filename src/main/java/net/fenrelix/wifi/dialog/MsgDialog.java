/*
 * Builder-style message dialog: create keeps the manager, setters fill the fields, show adds it
 * under the fixed tag "msg-dialog", and onCreateView copies the fields onto dialog_msg's views, so
 * setters must be called before show.
 */
package net.fenrelix.wifi.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import net.fenrelix.wifi.R;

/**
 * A message dialog: an optional title, a message, and a cancel and a confirm button, either of which
 * can be hidden. Cancel closes it; confirm runs the confirm listener.
 */
public class MsgDialog extends DialogFragment {

    private FragmentManager fragmentManager;
    private String title;
    private String msg;
    private String confirmText;
    /**
     * Both buttons and cancelling on an outside touch default to on; callers switch each one off.
     */
    private boolean showCancel = true;
    private boolean showConfirm = true;
    private boolean cancelOutside = true;
    private View.OnClickListener onConfirmListener;

    public static MsgDialog create(FragmentManager manager) {
        MsgDialog dialog = new MsgDialog();
        dialog.fragmentManager = manager;
        return dialog;
    }

    public MsgDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MsgDialog setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public MsgDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public MsgDialog showCancel(boolean show) {
        this.showCancel = show;
        return this;
    }

    public MsgDialog showConfirm(boolean show) {
        this.showConfirm = show;
        return this;
    }

    public MsgDialog setCancelOutside(boolean cancelOutside) {
        this.cancelOutside = cancelOutside;
        return this;
    }

    public MsgDialog setOnConfirmListener(View.OnClickListener listener) {
        this.onConfirmListener = listener;
        return this;
    }

    /**
     * The tag is fixed, so callers and tests look this dialog up by "msg-dialog".
     */
    public void show() {
        show(fragmentManager, "msg-dialog");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_msg, container, false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        // A null or empty title hides the title view entirely rather than leaving a blank line.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(msg);

        View btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // Cancel only dismisses and calls no listener.
        btnCancel.setOnClickListener(v -> dismiss());

        TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setVisibility(showConfirm ? View.VISIBLE : View.GONE);
        // A null confirmText keeps the layout's own button text.
        if (confirmText != null)
            btnConfirm.setText(confirmText);
        // Confirm does not dismiss by itself, and with no listener the click does nothing; the
        // given listener must close the dialog, as PrivacyTest expects it gone after confirm.
        btnConfirm.setOnClickListener(onConfirmListener);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart because the dialog exists by then; the default true lets a touch outside
        // close it.
        getDialog().setCanceledOnTouchOutside(cancelOutside);
    }
}
