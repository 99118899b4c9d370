/*
 * Binds the audit_wifi_home layout to typed fields: a LinearLayout root that also serves as the
 * container, a frame for fragments, and LinearLayouts for the navigation tabs. inflate builds the
 * view tree and hands it to bind, which looks up each child by id and fails fast with an exception
 * naming the first id it cannot find.
 */
package net.fenrelix.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.fenrelix.wifi.R;

public final class AuditWifiHomeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final LinearLayout navTabCharge;

    @NonNull
    public final LinearLayout navTabWallet;

    @NonNull
    public final LinearLayout navTabs;

    private AuditWifiHomeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
            @NonNull FrameLayout fragmentContainer, @NonNull LinearLayout navTabCharge,
            @NonNull LinearLayout navTabWallet, @NonNull LinearLayout navTabs) {
        this.rootView = rootView;
        this.container = container;
        this.fragmentContainer = fragmentContainer;
        this.navTabCharge = navTabCharge;
        this.navTabWallet = navTabWallet;
        this.navTabs = navTabs;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AuditWifiHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AuditWifiHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false still lets parent supply layout params, while
        // attaching stays optional; passing attachToParent true with a null parent makes addView
        // throw.
        View root = inflater.inflate(R.layout.audit_wifi_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AuditWifiHomeBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be named in the exception.
        LinearLayout container = (LinearLayout) rootView;

        int id;
        // Each failed lookup breaks out with id holding the missing view's id, while a complete
        // set returns from inside, so the code after the block runs only on failure.
        missingId: {
            id = R.id.fragment_container;
            FrameLayout fragmentContainer = rootView.findViewById(id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.nav_tab_charge;
            LinearLayout navTabCharge = rootView.findViewById(id);
            if (navTabCharge == null) {
                break missingId;
            }

            id = R.id.nav_tab_wallet;
            LinearLayout navTabWallet = rootView.findViewById(id);
            if (navTabWallet == null) {
                break missingId;
            }

            id = R.id.nav_tabs;
            LinearLayout navTabs = rootView.findViewById(id);
            if (navTabs == null) {
                break missingId;
            }

            return new AuditWifiHomeBinding((LinearLayout) rootView, container, fragmentContainer,
                    navTabCharge, navTabWallet, navTabs);
        }
        // Turns the numeric id into its resource name, so the message names the missing view
        // rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
