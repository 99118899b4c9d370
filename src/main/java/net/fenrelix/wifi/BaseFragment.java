package net.fenrelix.wifi;

import androidx.fragment.app.Fragment;

/**
 * Base of the tab fragments.
 */
public class BaseFragment extends Fragment {
}
