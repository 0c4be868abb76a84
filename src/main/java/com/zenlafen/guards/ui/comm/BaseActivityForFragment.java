package com.zenlafen.guards.ui.comm;

/**
 * Host of BaseFragments: each added fragment replaces the one in the container and goes on the
 * back stack, so the one below resumes when it is popped.
 */
public abstract class BaseActivityForFragment extends BaseActivityNoTitle {
    /**
     * While this is set, Back runs it instead of going back.
     */
    private CompletionCallback completionCallback;

    protected abstract int getLayoutId();

    protected abstract int getFragmentContainerId();

    public void addFragment(BaseFragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(getFragmentContainerId(), fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Goes back one fragment; from the first one, the activity closes. A fragment's Back callback
     * ends with it.
     */
    public void goBack() {
        // Cleared first, so a callback left by the fragment being closed cannot take the next Back
        // press.
        completionCallback = null;
        // The first fragment went on the back stack too. Popping it would leave the container
        // empty, so at one entry the activity closes instead.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public void setCompletionCallback(CompletionCallback callback) {
        completionCallback = callback;
    }

    @Override
    public void onBackPressed() {
        if (completionCallback != null) {
            completionCallback.onComplete();
        } else {
            goBack();
        }
    }
}
