// Stand-in for the support library's FragmentActivity: an Activity that takes its support fragments through its lifecycle.
package android.support.v4.app;

import android.app.Activity;

/**
 * Fragments see only start, stop and destroy; the library forwards more.
 */
public class FragmentActivity extends Activity {
    final FragmentManager fragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatch(3);
    }

    @Override
    protected void onStop() {
        fragments.dispatch(2);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragments.dispatch(0);
        super.onDestroy();
    }
}
