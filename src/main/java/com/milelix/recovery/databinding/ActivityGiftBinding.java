/*
 * Exposes direct references to the activity_gift layout's views, such as the open-all-grids
 * button, the container and empty views, the debug scroll and text views, and the included action
 * bar binding, together with a bindable MainViewModel slot. Every static inflate and bind method
 * resolves to ViewDataBinding.inflateInternal or bind with that layout id, supplying
 * DataBindingUtil's default component when none is given. setModel is left to the concrete
 * subclass.
 */
package com.milelix.recovery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.R;
import com.milelix.recovery.viewModel.MainViewModel;

public abstract class ActivityGiftBinding extends ViewDataBinding {
    @NonNull
    public final ImageView bgLayout;

    @NonNull
    public final Button btnOpenAllGrids;

    @NonNull
    public final ScrollView debugSv;

    @NonNull
    public final TextView debugTv;

    @NonNull
    public final LinearLayout emptyView;

    @NonNull
    public final LinearLayout giftContainer;

    @NonNull
    public final LinearLayout llTitle;

    @NonNull
    public final LayoutActionBar1Binding topVv;

    @NonNull
    public final TextView tvScreIn;

    @NonNull
    public final TextView tvScreOut;

    @Bindable
    protected MainViewModel mModel;

    /**
     * Ten views arrive in field-name order rather than layout order, and the subclass maps each
     * one from its slot. _localFieldCount is how many observable fields the base tracks.
     */
    protected ActivityGiftBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                  ImageView bgLayout, Button btnOpenAllGrids, ScrollView debugSv, TextView debugTv,
                                  LinearLayout emptyView, LinearLayout giftContainer, LinearLayout llTitle,
                                  LayoutActionBar1Binding topVv, TextView tvScreIn, TextView tvScreOut) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bgLayout = bgLayout;
        this.btnOpenAllGrids = btnOpenAllGrids;
        this.debugSv = debugSv;
        this.debugTv = debugTv;
        this.emptyView = emptyView;
        this.giftContainer = giftContainer;
        this.llTitle = llTitle;
        this.topVv = topVv;
        this.tvScreIn = tvScreIn;
        this.tvScreOut = tvScreOut;
    }

    /**
     * The subclass keeps the value in mModel, which getModel reads back; null is allowed.
     */
    public abstract void setModel(@Nullable MainViewModel model);

    @Nullable
    public MainViewModel getModel() {
        return mModel;
    }

    /**
     * attachToRoot follows LayoutInflater: true adds the inflated tree to root, while false uses
     * root only for layout parameters.
     */
    @NonNull
    public static ActivityGiftBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityGiftBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityGiftBinding>inflateInternal(inflater, R.layout.activity_gift, root, attachToRoot, component);
    }

    /**
     * No parent and no attaching: this delegates to the overload that passes null and false.
     */
    @NonNull
    public static ActivityGiftBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityGiftBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable Object component) {
        return ViewDataBinding.<ActivityGiftBinding>inflateInternal(inflater, R.layout.activity_gift, null, false, component);
    }

    /**
     * Works only on the root of an inflated activity_gift layout, since the result is cast to this
     * type.
     */
    public static ActivityGiftBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityGiftBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityGiftBinding)bind(component, view, R.layout.activity_gift);
    }
}
