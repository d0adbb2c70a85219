/*
 * Asks the implementer to show or hide an extra view, given the view the request came from.
 */
package managers.callbacks;

import android.view.View;

public interface OnExtraViewShowListener {

    void showExtraView(View fromView, View extraView);

    void hideExtraView(View fromView, View extraView);
}
