/*
 * Concrete binding for activity_gift. The static tables place every view in an eleven-slot array
 * that mapBindings fills, the constructor hands those slots to the superclass and links the
 * included action bar, and a dirty-flag word tracks pending rebinding. Nothing in the layout binds
 * the model, so setModel only stores it, while invalidation, pending checks, lifecycle and
 * execution all forward to topVv.
 */
package com.milelix.recovery.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityGiftBindingImpl extends ActivityGiftBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eleven slots: 0 is the root RelativeLayout, 1 the included layout_action_bar1, and 2 to
        // 10 the ids put below. mapBindings is given the same count.
        sIncludes = new IncludedLayouts(11);
        sIncludes.setIncludes(0, 
            new String[] {"layout_action_bar1"},
            new int[] {1},
            new int[] {com.milelix.recovery.R.layout.layout_action_bar1});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.milelix.recovery.R.id.ll_title, 2);
        sViewsWithIds.put(com.milelix.recovery.R.id.btn_open_all_grids, 3);
        sViewsWithIds.put(com.milelix.recovery.R.id.bg_layout, 4);
        sViewsWithIds.put(com.milelix.recovery.R.id.tv_scre_in, 5);
        sViewsWithIds.put(com.milelix.recovery.R.id.tv_scre_out, 6);
        sViewsWithIds.put(com.milelix.recovery.R.id.gift_container, 7);
        sViewsWithIds.put(com.milelix.recovery.R.id.empty_view, 8);
        sViewsWithIds.put(com.milelix.recovery.R.id.debug_sv, 9);
        sViewsWithIds.put(com.milelix.recovery.R.id.debug_tv, 10);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityGiftBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityGiftBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow field-name order, so each cast must match its slot from the static
        // block: bgLayout 4, btnOpenAllGrids 3, debugSv 9, debugTv 10, emptyView 8, giftContainer
        // 7, llTitle 2, topVv 1, tvScreIn 5 and tvScreOut 6.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[4]
            , (android.widget.Button) bindings[3]
            , (android.widget.ScrollView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[2]
            , (com.milelix.recovery.databinding.LayoutActionBar1Binding) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.topVv);
        setRootTag(root);
        // Starts dirty, so the first frame runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is assigned, not ORed, which replaces any 0x1 from onChangeTopVv. The nested
                // binding gets its own invalidation on the next line.
                mDirtyFlags = 0x4L;
        }
        topVv.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending while a flag bit is set here or while topVv still has work of its own.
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
        // Stores the model only. No flag is set and no rebind is requested, as executeBindings
        // reads nothing from it.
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
        // fieldId 0 stands for the whole included binding changing, which sets 0x1 and returns
        // true. Any other id is ignored.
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
            // Clears all flags before the action bar runs its bindings, which is the only binding
            // work this layout has.
            mDirtyFlags = 0;
        }
        executeBindingsOn(topVv);
    }
}
