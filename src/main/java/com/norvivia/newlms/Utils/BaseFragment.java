/*
 * Gives every fragment a fixed creation order and an EventBus lifetime. onCreateView fills root
 * and managedActivity before handing control to the subclass's setUpView. onStart and
 * onDestroyView pair registration with unregistration.
 */
package com.norvivia.newlms.Utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvivia.newlms.ManagedActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's fragments: inflates getLayout(), sets root and managedActivity, then calls
 * setUpView(root). Fragments with @Subscribe methods are registered with EventBus while their
 * view exists.
 */
public abstract class BaseFragment extends Fragment {

    public ManagedActivity managedActivity;
    public View root;

    public abstract int getLayout();

    public abstract void setUpView(View view);

    public void refreshFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(getLayout(), container, false);
        // This is set before setUpView runs, so subclasses may use managedActivity there. The cast
        // fails if the host is not a ManagedActivity.
        managedActivity = (ManagedActivity) getActivity();
        setUpView(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops a later onStart, after a stop that kept the view, from
        // registering twice, which EventBus rejects.
        if (ManagedActivity.hasSubscribers(this) && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
