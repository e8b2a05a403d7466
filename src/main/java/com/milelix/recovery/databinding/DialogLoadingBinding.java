/*
 * Declares the binding for dialog_loading: one text view handle, tvMsg, plus the model variable
 * and the factories that inflate the layout or attach to an existing tree. tvMsg is final and set
 * by the constructor the concrete subclass calls, and setModel is left abstract for that subclass.
 */
package com.milelix.recovery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.R;
import com.milelix.recovery.viewModel.MainViewModel;

/**
 * Binding for dialog_loading.
 */
public abstract class DialogLoadingBinding extends ViewDataBinding {
    /**
     * The only named view in the layout; the subclass fills it from mapped slot 1.
     */
    @NonNull
    public final TextView tvMsg;

    /**
     * Bindable property assigned directly by the subclass setter.
     */
    @Bindable
    protected MainViewModel mModel;

    /**
     * The view follows the local field count, which the subclass passes as 0 because nothing is
     * observed.
     */
    protected DialogLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView tvMsg) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvMsg = tvMsg;
    }

    /**
     * Implemented by the generated subclass; null is allowed.
     */
    public abstract void setModel(@Nullable MainViewModel model);

    @Nullable
    public MainViewModel getModel() {
        return mModel;
    }

    /**
     * With attachToRoot false, root only lends layout parameters; with true, the tree is added to
     * it.
     */
    @NonNull
    public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<DialogLoadingBinding>inflateInternal(inflater, R.layout.dialog_loading, root, attachToRoot, component);
    }

    /**
     * Inflates without a parent, so the root has no parent layout parameters yet.
     */
    @NonNull
    public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<DialogLoadingBinding>inflateInternal(inflater, R.layout.dialog_loading, null, false, component);
    }

    /**
     * Requires a tree inflated from dialog_loading, because the result is cast to this type.
     */
    public static DialogLoadingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogLoadingBinding bind(@NonNull View view, @Nullable Object component) {
        return (DialogLoadingBinding)bind(component, view, R.layout.dialog_loading);
    }
}
