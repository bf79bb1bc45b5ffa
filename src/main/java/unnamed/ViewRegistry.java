/*
 * Declares finding, binding and attaching views, each keyed by a string name.
 */
package unnamed;

import android.view.View;

public interface ViewRegistry {

    View findView(String name);

    void bindView(String name, int position);

    void attachView(String name, ViewSpec spec, int position);
}
