// Stand-in for RushOrm (not served by any registry): holds the context and model classes for RushCore.initialize.
package co.uk.rushorm.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AndroidInitializeConfig {
    private final Context context;
    private final List<Class<?>> classes;

    public AndroidInitializeConfig(Context context, List<Class<?>> classes) {
        this.context = context;
        this.classes = new ArrayList<>(classes);
    }

    public Context getContext() {
        return context;
    }

    public List<Class<?>> getClasses() {
        return classes;
    }
}
