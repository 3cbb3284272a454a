package com.pelrelio.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.xmcamera.core.sys.XmSystem;

public class BaseFragment extends Fragment {
    protected BaseActivity hostActivity;
    protected Context hostContext;
    protected XmSystem xmSystem = XmSystem.getInstance();

    @Override
    public void onAttach(Context context) {
        hostContext = context;
        hostActivity = (BaseActivity) context;
        super.onAttach(context);
    }

    /**
     * The host activity, the Context that dialogs and system services are built from.
     */
    public Context getHostContext() {
        return hostActivity;
    }

    /**
     * Whether the fragment is still added to a host that is not finishing.
     */
    public boolean isHostAlive() {
        return isAdded() && !hostActivity.isFinishing();
    }
}
