// Stand-in for androidx.viewbinding (not served by any registry): the root-view accessor of a generated binding.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
