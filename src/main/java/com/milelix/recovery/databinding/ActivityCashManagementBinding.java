/*
 * Holds direct references to the views of the activity_cash_management layout, including the
 * nested LayoutActionBar1Binding for the included action bar, and a bindable MainViewModel slot.
 * Every static inflate and bind method ends in ViewDataBinding.inflateInternal or bind with that
 * layout id, filling in DataBindingUtil's default component when none is given. The concrete
 * subclass supplies setModel and the field wiring.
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

public abstract class ActivityCashManagementBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivBanknoteAnimation;

    @NonNull
    public final LayoutActionBar1Binding topVv;

    @NonNull
    public final TextView tvCashDispensing;

    @NonNull
    public final TextView tvInsertCash;

    @Bindable
    protected MainViewModel mModel;

    /**
     * The subclass passes views it has already mapped out of the inflated tree. _localFieldCount
     * tells the base how many observable fields it tracks, which is one for topVv in the subclass.
     */
    protected ActivityCashManagementBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                            ImageView ivBanknoteAnimation, LayoutActionBar1Binding topVv, TextView tvCashDispensing,
                                            TextView tvInsertCash) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivBanknoteAnimation = ivBanknoteAnimation;
        this.topVv = topVv;
        this.tvCashDispensing = tvCashDispensing;
        this.tvInsertCash = tvInsertCash;
    }

    /**
     * The subclass stores the value in mModel, which getModel returns and which may be null.
     */
    public abstract void setModel(@Nullable MainViewModel model);

    @Nullable
    public MainViewModel getModel() {
        return mModel;
    }

    /**
     * attachToRoot follows LayoutInflater: true adds the new view to root, while false uses root
     * only for layout parameters.
     */
    @NonNull
    public static ActivityCashManagementBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityCashManagementBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityCashManagementBinding>inflateInternal(inflater, R.layout.activity_cash_management, root, attachToRoot, component);
    }

    /**
     * No parent and no attaching: this delegates to the overload below, which passes null and
     * false.
     */
    @NonNull
    public static ActivityCashManagementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityCashManagementBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable Object component) {
        return ViewDataBinding.<ActivityCashManagementBinding>inflateInternal(inflater, R.layout.activity_cash_management, null, false, component);
    }

    /**
     * The view must be the root of an inflated activity_cash_management layout, since the result
     * is cast to this type.
     */
    public static ActivityCashManagementBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityCashManagementBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityCashManagementBinding)bind(component, view, R.layout.activity_cash_management);
    }
}
