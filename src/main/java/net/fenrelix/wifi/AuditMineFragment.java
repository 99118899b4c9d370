/*
 * Inflates audit_fragment_mine, fills the label with the app name and version, and makes each of
 * the two rows open WebActivity on a URL taken from string resources.
 */
package net.fenrelix.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The wallet tab's page: the app's name and version, and the user agreement and privacy policy.
 */
public class AuditMineFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audit_fragment_mine, container, false);
        TextView appInfo = view.findViewById(R.id.tv_app_info);
        // The label joins the app name, " v" and the build's version name, so a version name of
        // 1.0 reads as the name followed by " v1.0".
        appInfo.setText(getString(R.string.app_name) + " v" + BuildConfig.VERSION_NAME);
        // requireContext runs at click time, when the fragment is attached, not when the view is
        // built.
        view.findViewById(R.id.tv_agreement).setOnClickListener(
                v -> WebActivity.start(requireContext(), getString(R.string.URL_AGREEMENT)));
        view.findViewById(R.id.tv_privacy).setOnClickListener(
                v -> WebActivity.start(requireContext(), getString(R.string.URL_PRIVACY)));
        return view;
    }
}
