// Stand-in for the support library's FragmentTransaction: collects add/replace and applies them at once on commit.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Object[]> ops = new ArrayList<Object[]>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        ops.add(new Object[]{fragment, 0, tag});
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        ops.add(new Object[]{fragment, containerViewId, null});
        return this;
    }

    /**
     * This applies the changes at once; the library schedules commit for later.
     */
    public int commit() {
        for (Object[] op : ops) {
            int id = (Integer) op[1];
            for (Fragment old : new ArrayList<Fragment>(manager.added)) {
                if (id != 0 && old.containerId == id) manager.remove(old);
            }
            manager.add((Fragment) op[0], id, (String) op[2]);
        }
        return -1;
    }

    public int commitAllowingStateLoss() {
        return commit();
    }
}
