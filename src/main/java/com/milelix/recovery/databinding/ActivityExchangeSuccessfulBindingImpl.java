/*
 * Concrete binding for activity_exchange_successful. The static tables place each view in a
 * seven-slot array that mapBindings fills, the constructor passes those slots up and links the
 * included action bar, and a dirty-flag word records what needs rebinding. No expression of this
 * layout uses the model, so setModel just stores it, and invalidation, pending checks, lifecycle
 * and execution are forwarded to topVv.
 */
package com.milelix.recovery.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityExchangeSuccessfulBindingImpl extends ActivityExchangeSuccessfulBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Seven slots: 0 is the root LinearLayout, 1 the included layout_action_bar1, and 2 to 6
        // the ids put below. mapBindings must be passed the same 7.
        sIncludes = new IncludedLayouts(7);
        sIncludes.setIncludes(0, 
            new String[] {"layout_action_bar1"},
            new int[] {1},
            new int[] {com.milelix.recovery.R.layout.layout_action_bar1});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.milelix.recovery.R.id.sumbit_tv, 2);
        sViewsWithIds.put(com.milelix.recovery.R.id.item_iv, 3);
        sViewsWithIds.put(com.milelix.recovery.R.id.item_name_tv, 4);
        sViewsWithIds.put(com.milelix.recovery.R.id.item_jine_tv, 5);
        sViewsWithIds.put(com.milelix.recovery.R.id.tv_order_time, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityExchangeSuccessfulBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityExchangeSuccessfulBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 matches the single observed field, which is topVv as local field 0 in
        // onFieldChange. The casts follow field-name order, so itemIv takes slot 3, itemJineTv
        // slot 5, itemNameTv slot 4, sumbitTv slot 2 and tvOrderTime slot 6.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (com.milelix.recovery.databinding.LayoutActionBar1Binding) bindings[1]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.topVv);
        setRootTag(root);
        // Leaves the binding dirty so the first frame runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        topVv.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending while any flag bit is set here or while the included action bar has work of its
        // own.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (topVv.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // BR.model is the only variable. Any other id is rejected by returning false.
        if (com.milelix.recovery.BR.model == variableId) {
            setModel((com.milelix.recovery.viewModel.MainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.milelix.recovery.viewModel.MainViewModel Model) {
        this.mModel = Model;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the included action bar observes the same lifecycle as this binding.
        topVv.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is topVv. Any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeTopVv((com.milelix.recovery.databinding.LayoutActionBar1Binding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTopVv(com.milelix.recovery.databinding.LayoutActionBar1Binding TopVv, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are cleared first, then only the nested action bar's bindings run.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(topVv);
    }
}
