package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity (not available here): a plain Activity
 * whose support action bar is the framework action bar of the window.
 */
public class AppCompatActivity extends Activity {

    /** The window's action bar, or null when the theme has none. */
    public ActionBar getSupportActionBar() {
        // Gives the framework ActionBar, not the library's own ActionBar class.
        return getActionBar();
    }
}
