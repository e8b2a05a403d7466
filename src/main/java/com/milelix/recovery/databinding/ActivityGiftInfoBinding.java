/*
 * Declares typed handles for the views of activity_gift_info and the static factories that produce
 * them. inflate builds a new view tree from that layout and returns its binding, while bind wraps
 * a tree that already exists. Every view field is final and set once, by the constructor that the
 * concrete subclass calls with the views it located. The included action bar is held as a nested
 * binding, not a view. The model is kept in mModel and read through getModel, but assigning it is
 * left to the subclass.
 */
package com.milelix.recovery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.milelix.recovery.R;
import com.milelix.recovery.viewModel.MainViewModel;

/**
 * Binding for activity_gift_info.
 */
public abstract class ActivityGiftInfoBinding extends ViewDataBinding {
    @NonNull
    public final TextView contentTv;

    @NonNull
    public final ViewPager2 imageViewpager;

    @NonNull
    public final LinearLayout indicatorLayout;

    @NonNull
    public final TextView itemJineTv;

    @NonNull
    public final TextView itemNameTv;

    @NonNull
    public final RelativeLayout itemRy;

    @NonNull
    public final Button sumbitBt;

    /**
     * This is the binding of an included layout, not a plain view, so its views are reached
     * through it and its pending work runs when this binding executes.
     */
    @NonNull
    public final LayoutActionBar1Binding topVv;

    @NonNull
    public final TextView tvIntegral;

    @Bindable
    protected MainViewModel mModel;

    /**
     * _localFieldCount is the number of observed fields the base class tracks. The subclass passes
     * 1, for topVv. Views arrive in this parameter order, which differs from their slot order, so
     * a caller must match positions exactly.
     */
    protected ActivityGiftInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView contentTv,
            ViewPager2 imageViewpager,
            LinearLayout indicatorLayout,
            TextView itemJineTv,
            TextView itemNameTv,
            RelativeLayout itemRy,
            Button sumbitBt,
            LayoutActionBar1Binding topVv,
            TextView tvIntegral) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentTv = contentTv;
        this.imageViewpager = imageViewpager;
        this.indicatorLayout = indicatorLayout;
        this.itemJineTv = itemJineTv;
        this.itemNameTv = itemNameTv;
        this.itemRy = itemRy;
        this.sumbitBt = sumbitBt;
        this.topVv = topVv;
        this.tvIntegral = tvIntegral;
    }

    /**
     * Each generated implementation decides what assigning the model marks dirty; null is
     * accepted.
     */
    public abstract void setModel(@Nullable MainViewModel model);

    @Nullable
    public MainViewModel getModel() {
        return mModel;
    }

    /**
     * Uses the default binding component. With attachToRoot true the new tree is added to root;
     * with false, root only supplies layout parameters.
     */
    @NonNull
    public static ActivityGiftInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityGiftInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityGiftInfoBinding>inflateInternal(inflater, R.layout.activity_gift_info, root, attachToRoot, component);
    }

    /**
     * No parent is given, so the inflated root has no parent layout parameters until something
     * attaches it.
     */
    @NonNull
    public static ActivityGiftInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityGiftInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ActivityGiftInfoBinding>inflateInternal(inflater, R.layout.activity_gift_info, null, false, component);
    }

    /**
     * The view must have been inflated from activity_gift_info, so that the lookup by layout id
     * returns this type for the cast.
     */
    public static ActivityGiftInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityGiftInfoBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityGiftInfoBinding)bind(component, view, R.layout.activity_gift_info);
    }
}
