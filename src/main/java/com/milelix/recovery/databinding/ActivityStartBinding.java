/*
 * Declares the binding for activity_start, a layout with no named views, so this type holds only
 * the model variable and the factories that inflate the layout or wrap an existing tree. The
 * concrete subclass supplies setModel, and getModel returns whatever it stored.
 */
package com.milelix.recovery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.R;
import com.milelix.recovery.viewModel.MainViewModel;

/**
 * Binding for activity_start.
 */
public abstract class ActivityStartBinding extends ViewDataBinding {
    /**
     * Observable property for the binding system; written directly by the subclass.
     */
    @Bindable
    protected MainViewModel mModel;

    /**
     * No view fields exist, so only the binding component, the root and the local field count are
     * passed on.
     */
    protected ActivityStartBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * The subclass decides how assignment is handled; null is accepted.
     */
    public abstract void setModel(@Nullable MainViewModel model);

    @Nullable
    public MainViewModel getModel() {
        return mModel;
    }

    /**
     * The default component is used. attachToRoot picks whether the tree joins root or root only
     * provides layout parameters.
     */
    @NonNull
    public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityStartBinding>inflateInternal(inflater, R.layout.activity_start, root, attachToRoot, component);
    }

    /**
     * Parentless inflation; layout parameters are applied once the root is attached.
     */
    @NonNull
    public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ActivityStartBinding>inflateInternal(inflater, R.layout.activity_start, null, false, component);
    }

    /**
     * Only valid for a tree inflated from activity_start, since the result is cast to this type.
     */
    public static ActivityStartBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityStartBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityStartBinding)bind(component, view, R.layout.activity_start);
    }
}
