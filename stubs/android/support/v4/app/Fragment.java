package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment (not available here): a framework
 * android.app.Fragment, run by the activity's framework FragmentManager.
 */
public class Fragment extends android.app.Fragment {
}
