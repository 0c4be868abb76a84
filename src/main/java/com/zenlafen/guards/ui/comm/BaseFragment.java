package com.zenlafen.guards.ui.comm;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    /**
     * Returns null while detached, which addFragment checks but notifyHost does not.
     */
    protected BaseActivityForFragment getHostActivity() {
        return (BaseActivityForFragment) getActivity();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that is not a BaseActivityForFragment throws ClassCastException.
        this.host = (BaseActivityForFragment) context;
    }

    public void addFragment(BaseFragment baseFragment) {
        if (baseFragment == null || getHostActivity() == null) return;
        getHostActivity().addFragment(baseFragment);
    }

    public void notifyHost() {
        getHostActivity().goBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching, so the fragment manager adds it to the
        // container.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    protected BaseActivityForFragment host;
}
