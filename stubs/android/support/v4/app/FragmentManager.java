// Stand-in for the support library's FragmentManager: holds the added fragments and moves them with the activity (0 none, 1 attached, 2 view made, 3 started).
package android.support.v4.app;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final FragmentActivity host;
    final List<Fragment> added = new ArrayList<Fragment>();
    int state = 1;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        // The oldest match wins here; the library searches newest first.
        for (Fragment f : added) {
            if (tag != null && tag.equals(f.tag)) return f;
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return added.isEmpty() ? null : new ArrayList<Fragment>(added);
    }

    void add(Fragment f, int containerId, String tag) {
        f.containerId = containerId;
        f.tag = tag;
        added.add(f);
        move(f, state);
    }

    void remove(Fragment f) {
        added.remove(f);
        move(f, 0);
    }

    void dispatch(int to) {
        state = to;
        for (Fragment f : new ArrayList<Fragment>(added)) move(f, to);
    }

    /**
     * This skips onCreate, onActivityCreated, onResume, onPause and onDestroyView, which the
     * library calls.
     */
    private void move(Fragment f, int to) {
        while (f.state < to) {
            switch (++f.state) {
                case 1:
                    f.activity = host;
                    f.onAttach(host);
                    break;
                case 2:
                    ViewGroup container = f.containerId == 0 ? null : (ViewGroup) host.findViewById(f.containerId);
                    f.view = f.onCreateView(host.getLayoutInflater(), container, null);
                    if (f.view != null && container != null) container.addView(f.view);
                    break;
                case 3:
                    f.onStart();
            }
        }
        while (f.state > to) {
            switch (f.state--) {
                case 3:
                    f.onStop();
                    break;
                case 2:
                    if (f.view != null && f.view.getParent() != null) ((ViewGroup) f.view.getParent()).removeView(f.view);
                    f.view = null;
                    break;
                case 1:
                    f.onDestroy();
                    f.onDetach();
                    f.activity = null;
            }
        }
    }
}
