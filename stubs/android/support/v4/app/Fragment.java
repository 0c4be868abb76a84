// Stand-in for the support library's Fragment: lifecycle callbacks driven by FragmentManager.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentActivity activity;
    View view;
    String tag;
    int state, containerId;

    public final FragmentActivity getActivity() {
        return activity;
    }

    public Fragment getParentFragment() {
        return null;
    }

    public void onAttach(Activity activity) {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onDetach() {}

    /**
     * Nothing here calls this; the support library forwards low memory.
     */
    public void onLowMemory() {}
}
