/*
 * Concrete binding for activity_gift_info. It locates the views once, at construction, and hands
 * them to the parent's final fields. mapBindings fills a ten-slot array using the id table and
 * include table built in the static block. A long of dirty bits records what needs rebinding.
 * Invalidation, lifecycle and execution are all forwarded to the included action-bar binding,
 * since this layout has no expressions of its own.
 */
package com.milelix.recovery.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityGiftInfoBindingImpl extends ActivityGiftInfoBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ten slots: the root in 0, the include in 1, and eight id-tagged views in 2 through 9.
        // This count must match the 10 passed to mapBindings.
        sIncludes = new IncludedLayouts(10);
        // Registers one include under the root (slot 0 as parent). Its tag name layout_action_bar1
        // goes to slot 1 and is inflated from that layout, which yields the
        // LayoutActionBar1Binding cast in the constructor.
        sIncludes.setIncludes(0, 
            new String[] {"layout_action_bar1"},
            new int[] {1},
            new int[] {com.milelix.recovery.R.layout.layout_action_bar1});
        // Maps each view id to its slot so the constructor can cast bindings[n]; for example
        // sumbit_bt lands in slot 9 and becomes sumbitBt.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.milelix.recovery.R.id.item_ry, 2);
        sViewsWithIds.put(com.milelix.recovery.R.id.image_viewpager, 3);
        sViewsWithIds.put(com.milelix.recovery.R.id.indicator_layout, 4);
        sViewsWithIds.put(com.milelix.recovery.R.id.item_name_tv, 5);
        sViewsWithIds.put(com.milelix.recovery.R.id.item_jine_tv, 6);
        sViewsWithIds.put(com.milelix.recovery.R.id.tv_integral, 7);
        sViewsWithIds.put(com.milelix.recovery.R.id.content_tv, 8);
        sViewsWithIds.put(com.milelix.recovery.R.id.sumbit_bt, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityGiftInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    /**
     * Passes one local field (topVv, field id 0) and casts the slots in the parent's parameter
     * order; contentTv, for instance, comes from slot 8.
     */
    private ActivityGiftInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[8]
            , (androidx.viewpager2.widget.ViewPager2) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.Button) bindings[9]
            , (com.milelix.recovery.databinding.LayoutActionBar1Binding) bindings[1]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root carried a tag used only to find it during mapping; clearing it leaves the view
        // untagged for its own use.
        this.mboundView0.setTag(null);
        // Registers topVv so its change notifications reach onFieldChange as local field 0.
        setContainedBinding(this.topVv);
        // Tags the root with this binding so a later bind on the same view returns this instance
        // instead of mapping again.
        setRootTag(root);
        // The flags start as all ones; this replaces them with the full-rebind bit and schedules
        // the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 marks a full rebind and 0x1 marks a topVv change. Any nonzero value keeps
                // hasPendingBindings true until executeBindings clears it.
                mDirtyFlags = 0x4L;
        }
        // Invalidating the include as well makes its first pass run along with this one.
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
        // Pending work in the include counts as pending here, so a caller checking before
        // executePendingBindings does not skip it.
        if (topVv.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the model variable is accepted; any other id returns false and changes nothing.
        if (com.milelix.recovery.BR.model == variableId) {
            setModel((com.milelix.recovery.viewModel.MainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.milelix.recovery.viewModel.MainViewModel Model) {
        // Only stores the model. It sets no dirty bit and requests no rebind, because
        // executeBindings reads nothing from the model.
        this.mModel = Model;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarding the owner lets LiveData used in the included layout observe the same
        // lifecycle.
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
        // Field id 0 means the whole object changed. Setting bit 0x1 and returning true makes the
        // base class schedule a rebind; any other field id is ignored.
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
            // Flags are cleared under the lock before any work, so a change arriving mid-pass sets
            // a fresh bit and causes another pass.
            mDirtyFlags = 0;
        }
        // Runs the included binding's pending work, which is all this layout has to bind.
        executeBindingsOn(topVv);
    }
}
