/*
 * Hosts the app's two-tab home screen and its first-launch privacy consent. Tab names from the
 * launching intent or from the bottom tab buttons go through selectTab, which creates each tab's
 * fragment once and swaps it in by hiding the current one and then adding or showing the target.
 * On start, a flag stored in the "wifi" preferences decides whether the privacy dialog appears.
 * Accepting stores the flag and then either requests the listed permissions or reports them as
 * granted, while declining loops back to the dialog.
 */
package net.fenrelix.wifi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.SPUtils;
import com.jaeger.library.StatusBarUtil;

import net.fenrelix.wifi.databinding.AuditWifiHomeBinding;
import net.fenrelix.wifi.dialog.BottomDialog;
import net.fenrelix.wifi.dialog.MsgDialog;

public class MainActivity extends AppCompatActivity {

    public static final String EXTRA_DEST = "dest";
    /**
     * This extra is read both at creation and in onNewIntent to pick the tab. The values matched
     * are "home", "wifi" and "wallet", compared ignoring case.
     */
    public static final String EXTRA_ACTIVE_TAB = "active_tab";

    AuditWifiHomeBinding mHomeBinding;
    /**
     * Checked with Utils.needPermissions after privacy consent, and requested as one batch so that
     * a single result callback covers all four.
     */
    private String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Preference key in the "wifi" file. False or absent means the privacy dialog still has to be
     * shown, and only the enter button sets it to true.
     */
    String sp_privacy = "privacy_showed";

    private static final int PERMISSION_REQUEST_CODE = 0x00;

    public static final int PERMISSIONS_GRANTED = 0x00;
    public static final int PERMISSIONS_DENIED = 0x01;
    Handler mHandler;
    SPUtils spUtils = SPUtils.getInstance("wifi");
    AuditAnswerFragment wifiFragment;
    AuditMineFragment mineFragment;
    Fragment currentFragment;
    /**
     * Holds the raw tab string last selected, so "home" and "wifi" are stored as different values
     * even though both show the answer fragment.
     */
    String currentTab;
    BottomDialog privacyDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mHomeBinding = AuditWifiHomeBinding.inflate(LayoutInflater.from(this));
        mHandler = new Handler();
        setContentView(this.mHomeBinding.getRoot());

        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
        dealWithRedirection(getIntent());
        // Tab selection runs before the privacy check, so on first launch the answer fragment is
        // already added beneath the dialog.
        checkPrivacy(spUtils.getBoolean(sp_privacy, false));
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);

        // A new intent to the running activity can switch tabs, and if it names the tab already
        // selected, selectTab returns at once.
        dealWithRedirection(intent);
    }

    void dealWithRedirection(Intent intent) {
        if (intent == null)
            intent = getIntent();
        String tab = intent.getStringExtra(EXTRA_ACTIVE_TAB);
        selectTab(TextUtils.isEmpty(tab) ? "home" : tab);
    }

    void selectTab(String tab) {
        // currentTab starts null and equalsIgnoreCase(null) is false, so the first call always
        // proceeds.
        if (tab.equalsIgnoreCase(currentTab))
            return;
        currentTab = tab;
        // Both highlights are cleared first so that exactly one ends up selected for the two known
        // tab groups. Any other name, such as the one from onTabCalendarClick, still updates
        // currentTab but leaves both highlights cleared and the shown fragment unchanged.
        mHomeBinding.navTabCharge.setSelected(false);
        mHomeBinding.navTabWallet.setSelected(false);

        if ("home".equalsIgnoreCase(tab) || "wifi".equalsIgnoreCase(tab)) {
            if (wifiFragment == null)
                wifiFragment = new AuditAnswerFragment();
            showFragment(wifiFragment);

            mHomeBinding.navTabCharge.setSelected(true);
            StatusBarUtil.setDarkMode(this);
        } else if ("wallet".equalsIgnoreCase(tab)) {
            if (mineFragment == null)
                mineFragment = new AuditMineFragment();
            showFragment(mineFragment);

            mHomeBinding.navTabWallet.setSelected(true);
            StatusBarUtil.setLightMode(this);
        }
    }

    /**
     * Hides the given fragment in its own committed transaction. A null fragment, as on the very
     * first selection, is a no-op, and an already hidden fragment still gets an empty commit.
     */
    private void hiddenFragment(Fragment fragment) {
        if (null == fragment) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        if (!fragment.isHidden()) {
            fragmentTransaction.hide(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    void showFragment(Fragment fragment) {
        // The previous fragment is hidden before the target is handled, so after the swap only the
        // target is left showing.
        hiddenFragment(currentFragment);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // The simple class name serves as the tag, giving each fragment class one slot in the
        // container, and the tag lookup treats a fragment as added if one with that tag is already
        // in the manager.
        String key = fragment.getClass().getSimpleName();
        if (fragment.isAdded() || manager.findFragmentByTag(key) != null) {
            // 如果Fragment已经添加，不可见时再显示
            if (!fragment.isVisible()) {
                fragmentTransaction.show(fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            // 如果Fragment没有添加显示，那么先添加后做后续操作
            manager.executePendingTransactions();
            fragmentTransaction.add(R.id.fragment_container, fragment, key);
            // executePendingTransactions above applies the queued hide before this add.
            // commitAllowingStateLoss lets the swap commit even after the activity state has been
            // saved, at the cost of the change being lost if that state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Recorded even when no transaction ran, so the next swap hides this fragment.
        currentFragment = fragment;
    }

    public void onTabChargeClick(View v) {
        selectTab("home");
    }

    public void onTabCalendarClick(View v) {
        selectTab("calendar");
    }

    public void onTabWalletClick(View v) {
        selectTab("wallet");
    }

    /*************************************************************************************************************/
    /*** 隐私、权限相关的处理 start **/
    /*************************************************************************************************************/
    private void checkPrivacy(boolean isCheckPrivacy) {
        // Nothing happens when consent was already stored. Otherwise the dialog is built fresh on
        // each call, including each return from the decline path.
        if (!isCheckPrivacy) {
            privacyDialog = BottomDialog.create(getSupportFragmentManager())
                    .setViewListener(new BottomDialog.ViewListener() {
                        @Override
                        public void bindView(View v) {
                            TextView tvTips = v.findViewById(R.id.tv_privacy_tips);
                            TextView btnSkip = v.findViewById(R.id.btn_skip);
                            TextView btnEnter = v.findViewById(R.id.btn_enter);
                            String tips = getResources().getString(R.string.privacy_tips);
                            String key1 = getResources().getString(R.string.privacy_tips_key1);
                            String key2 = getResources().getString(R.string.privacy_tips_key2);
                            // Both key strings must occur in tips, because indexOf returns -1 for
                            // a missing key and setSpan rejects the negative start. Each key gets
                            // a red colour span and a click span over the same range.
                            int start1 = tips.indexOf(key1);
                            int start2 = tips.indexOf(key2);

                            SpannableString spannable = new SpannableString(tips);
                            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red)),
                                    start1, start1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red)),
                                    start2, start2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            spannable.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    WebActivity.start(MainActivity.this, getString(R.string.URL_AGREEMENT));
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    ds.setUnderlineText(false);
                                }
                            }, start1, start1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                            spannable.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    WebActivity.start(MainActivity.this, getString(R.string.URL_PRIVACY));
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    ds.setUnderlineText(false);
                                }
                            }, start2, start2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                            // A transparent highlight hides the tap flash on the links, and
                            // LinkMovementMethod routes touches to the ClickableSpans; without it
                            // the links would not respond.
                            tvTips.setHighlightColor(0x00000000);
                            tvTips.setMovementMethod(LinkMovementMethod.getInstance());
                            tvTips.setText(spannable);

                            btnSkip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Declining stores nothing. The confirm button calls
                                    // checkPrivacy with the same false flag, which reopens the
                                    // privacy dialog, so the only way past it is the enter button.
                                    privacyDialog.dismiss();
                                    MsgDialog msgDialog = MsgDialog.create(getSupportFragmentManager())
                                            .setCancelOutside(false);

                                    msgDialog.setMsg("你需要同意本隐私权政策才能继续使用" + getResources().getString(R.string.app_name))
                                            .setConfirmText("查看协议")
                                            .showCancel(false);
                                    msgDialog.setOnConfirmListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            msgDialog.dismiss();
                                            checkPrivacy(isCheckPrivacy);
                                        }
                                    }).show();
                                }
                            });
                            btnEnter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The flag is stored before dismissing so that later launches
                                    // skip the dialog. Permissions are requested only if
                                    // Utils.needPermissions reports some are missing; otherwise
                                    // allPermissionsGranted runs at once.
                                    spUtils.put(sp_privacy, true);
                                    privacyDialog.dismiss();
                                    if (Utils.needPermissions(MainActivity.this, PERMISSIONS))
                                        requestPermissions(PERMISSIONS);
                                    else
                                        allPermissionsGranted();
                                }
                            });
                        }
                    })
                    .setLayoutRes(R.layout.dialog_privacy)
                    .setDimAmount(0.6f)
                    .setCancelOutside(false)
                    .setShowOnBottom(false)
                    .setTag("privacy-dialog");
            privacyDialog.show();
        }
    }

    /**
     * 请求权限
     */
    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * With nothing missing this reports success. With permissions missing it asks again only when
     * ignore is true, and otherwise does nothing.
     */
    private void checkPermissions(boolean ignore) {
        if (!Utils.needPermissions(this, PERMISSIONS))
            allPermissionsGranted();
        else {
            if (ignore) {
                requestPermissions(PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // allPermissionsGranted runs only when every result is granted, and a denial leads to no
        // call at all.
        if (requestCode == PERMISSION_REQUEST_CODE)
            if (hasAllPermissionsGranted(grantResults)) {
                //权限全部授予，则返回成功
                allPermissionsGranted();
            }
    }

    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so results {0, -1} return false at
        // the second entry. An empty array, as when the request is interrupted, returns true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void allPermissionsGranted() {

    }
    /*************************************************************************************************************/
    /*** 隐私、权限相关的处理 end **/
    /*************************************************************************************************************/
}
