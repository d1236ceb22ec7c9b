package app.ui.lifecycle;

import android.view.Window;

/** Anything with a window; an Activity or a Dialog implements it as it is. */
public interface WindowHost {
    Window getWindow();
}
