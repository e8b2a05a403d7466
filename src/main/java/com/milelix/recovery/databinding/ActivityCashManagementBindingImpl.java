/*
 * Concrete binding for activity_cash_management. The static tables tell mapBindings where each
 * view lands in a five-slot array, the constructor hands those slots to the superclass and links
 * the included action bar, and a dirty-flag word drives rebinding. No expression in this layout
 * reads the model, so invalidation, pending checks, lifecycle and execution all forward to topVv.
 */
package com.milelix.recovery.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityCashManagementBindingImpl extends ActivityCashManagementBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root RelativeLayout, slot 1 the included layout_action_bar1, and slots 2
        // to 4 the ids put below. The 5 here must match the count given to mapBindings.
        sIncludes = new IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"layout_action_bar1"},
            new int[] {1},
            new int[] {com.milelix.recovery.R.layout.layout_action_bar1});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.milelix.recovery.R.id.iv_banknote_animation, 2);
        sViewsWithIds.put(com.milelix.recovery.R.id.tv_insert_cash, 3);
        sViewsWithIds.put(com.milelix.recovery.R.id.tv_cash_dispensing, 4);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityCashManagementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityCashManagementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 matches the single observed field, which is topVv as local field 0 in
        // onFieldChange. The casts must agree with the slots set above even though the arguments
        // follow field-name order, so tvCashDispensing takes slot 4 and tvInsertCash takes slot 3.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[2]
            , (com.milelix.recovery.databinding.LayoutActionBar1Binding) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.topVv);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed, so an earlier 0x1 from onChangeTopVv is replaced. The
                // nested binding is invalidated separately just after.
                mDirtyFlags = 0x4L;
        }
        topVv.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
        // Only stores the model. Nothing reads it, so no dirty bit is set and no rebind is
        // requested.
        this.mModel = Model;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        topVv.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTopVv((com.milelix.recovery.databinding.LayoutActionBar1Binding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTopVv(com.milelix.recovery.databinding.LayoutActionBar1Binding TopVv, int fieldId) {
        // fieldId 0 means the whole topVv changed, which sets 0x1 and returns true. Any other
        // field id is ignored.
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
        synchronized(this) {
            // Flags are cleared before the nested action bar runs its own bindings, which is the
            // only work this layout has.
            mDirtyFlags = 0;
        }
        executeBindingsOn(topVv);
    }
}
