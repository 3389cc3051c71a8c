package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Stand-in for the support library's AppCompatSpinner (not available here): a plain Spinner.
 */
public class AppCompatSpinner extends Spinner {

    /**
     * No tinting or popupTheme support, unlike the library's spinner.
     */
    public AppCompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
