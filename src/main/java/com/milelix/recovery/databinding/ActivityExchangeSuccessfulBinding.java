/*
 * Holds direct references to the activity_exchange_successful layout's image, text views and
 * included action bar binding, plus a bindable MainViewModel slot. The static inflate and bind
 * methods all resolve to ViewDataBinding.inflateInternal or bind with that layout id, using
 * DataBindingUtil's default component where none is passed. setModel is left to the concrete
 * subclass.
 */
package com.milelix.recovery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.R;
import com.milelix.recovery.viewModel.MainViewModel;

public abstract class ActivityExchangeSuccessfulBinding extends ViewDataBinding {
    @NonNull
    public final ImageView itemIv;

    @NonNull
    public final TextView itemJineTv;

    @NonNull
    public final TextView itemNameTv;

    @NonNull
    public final TextView sumbitTv;

    @NonNull
    public final LayoutActionBar1Binding topVv;

    @NonNull
    public final TextView tvOrderTime;

    @Bindable
    protected MainViewModel mModel;

    /**
     * Views arrive in field-name order, not layout order, and the subclass maps each one from its
     * slot. _localFieldCount is the number of observable fields the base will track.
     */
    protected ActivityExchangeSuccessfulBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                                ImageView itemIv, TextView itemJineTv, TextView itemNameTv, TextView sumbitTv,
                                                LayoutActionBar1Binding topVv, TextView tvOrderTime) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemIv = itemIv;
        this.itemJineTv = itemJineTv;
        this.itemNameTv = itemNameTv;
        this.sumbitTv = sumbitTv;
        this.topVv = topVv;
        this.tvOrderTime = tvOrderTime;
    }

    /**
     * The subclass keeps the value in mModel, which getModel returns and which may be null.
     */
    public abstract void setModel(@Nullable MainViewModel model);

    @Nullable
    public MainViewModel getModel() {
        return mModel;
    }

    /**
     * Follows LayoutInflater's rule: with attachToRoot true the inflated tree is added to root,
     * otherwise root only supplies layout parameters.
     */
    @NonNull
    public static ActivityExchangeSuccessfulBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityExchangeSuccessfulBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityExchangeSuccessfulBinding>inflateInternal(inflater, R.layout.activity_exchange_successful, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and no attaching, by way of the overload that passes null and false.
     */
    @NonNull
    public static ActivityExchangeSuccessfulBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityExchangeSuccessfulBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable Object component) {
        return ViewDataBinding.<ActivityExchangeSuccessfulBinding>inflateInternal(inflater, R.layout.activity_exchange_successful, null, false, component);
    }

    /**
     * The view has to be the root of an inflated activity_exchange_successful layout, as the
     * result is cast to this type.
     */
    public static ActivityExchangeSuccessfulBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityExchangeSuccessfulBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityExchangeSuccessfulBinding)bind(component, view, R.layout.activity_exchange_successful);
    }
}
