// Stand-in for androidx.viewbinding.ViewBinding (Android's view-binding runtime, not served here):
// the one member that the app's binding classes implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
