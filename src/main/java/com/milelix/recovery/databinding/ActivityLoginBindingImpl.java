/*
 * Concrete binding for activity_login. mapBindings walks the inflated tree into eighteen slots
 * using the static id and include tables, and the constructor casts those slots into the parent's
 * view fields. Change tracking is a long of dirty bits guarded by the instance lock. The only
 * observed field is the included action-bar binding, whose invalidation, pending state, lifecycle
 * owner and execution are all forwarded from here. The model is stored but never read during
 * binding.
 */
package com.milelix.recovery.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityLoginBindingImpl extends ActivityLoginBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eighteen slots: the root in 0, the include in 1, and sixteen id-tagged views in 2
        // through 17, matching the 18 given to mapBindings.
        sIncludes = new IncludedLayouts(18);
        // One include under the root: the layout_action_bar1 tag fills slot 1 with a binding
        // inflated from that layout.
        sIncludes.setIncludes(0, 
            new String[] {"layout_action_bar1"},
            new int[] {1},
            new int[] {com.milelix.recovery.R.layout.layout_action_bar1});
        // Slot numbers follow the order views appear in the tree; codeInputView, for example, is
        // slot 16 and tv_version_code slot 17.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.milelix.recovery.R.id.ll_tab_qr_code, 2);
        sViewsWithIds.put(com.milelix.recovery.R.id.tv_qr_code, 3);
        sViewsWithIds.put(com.milelix.recovery.R.id.v_qr_code, 4);
        sViewsWithIds.put(com.milelix.recovery.R.id.ll_tab_account, 5);
        sViewsWithIds.put(com.milelix.recovery.R.id.tv_account, 6);
        sViewsWithIds.put(com.milelix.recovery.R.id.v_account, 7);
        sViewsWithIds.put(com.milelix.recovery.R.id.iv_input_box_bg, 8);
        sViewsWithIds.put(com.milelix.recovery.R.id.ll_account, 9);
        sViewsWithIds.put(com.milelix.recovery.R.id.et_username, 10);
        sViewsWithIds.put(com.milelix.recovery.R.id.et_password, 11);
        sViewsWithIds.put(com.milelix.recovery.R.id.rl_login, 12);
        sViewsWithIds.put(com.milelix.recovery.R.id.rl_qr_code, 13);
        sViewsWithIds.put(com.milelix.recovery.R.id.iv_qr_code, 14);
        sViewsWithIds.put(com.milelix.recovery.R.id.rl_auth_code, 15);
        sViewsWithIds.put(com.milelix.recovery.R.id.codeInputView, 16);
        sViewsWithIds.put(com.milelix.recovery.R.id.tv_version_code, 17);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * The public entry used when the binding system creates this class for a view; mapping happens
     * before the private constructor runs.
     */
    public ActivityLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    /**
     * Passes one local field and casts slots into parameter order. etPassword, for example, is
     * bindings[11], while etUsername, the next parameter, is bindings[10].
     */
    private ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.milelix.recovery.view.CodeInputView) bindings[16]
            , (android.widget.EditText) bindings[11]
            , (android.widget.EditText) bindings[10]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[13]
            , (com.milelix.recovery.databinding.LayoutActionBar1Binding) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[17]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the mapping tag left on the root so the view's tag is free once binding owns it.
        this.mboundView0.setTag(null);
        // Makes topVv report changes into onFieldChange as local field 0.
        setContainedBinding(this.topVv);
        // Lets bind on this root find and return this existing binding.
        setRootTag(root);
        // Resets the all-ones initial flags to the full-rebind bit and requests the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit layout here: 0x1 for a topVv change and 0x4 for a full rebind. Nonzero means
                // work is pending.
                mDirtyFlags = 0x4L;
        }
        // Keeps the include in step, so it rebinds in the same pass.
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
        // Pending work in the include counts as pending here; without this check, callers would
        // see false while the action bar still had updates queued.
        if (topVv.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only the model id; an unknown id returns false with no side effect.
        if (com.milelix.recovery.BR.model == variableId) {
            setModel((com.milelix.recovery.viewModel.MainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.milelix.recovery.viewModel.MainViewModel Model) {
        // Assignment only: no dirty bit and no rebind request, since binding never reads the model
        // here.
        this.mModel = Model;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same owner, so its LiveData observers follow this screen's
        // lifecycle.
        topVv.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is topVv, the only field registered; other ids fall through to false.
        switch (localFieldId) {
            case 0 :
                return onChangeTopVv((com.milelix.recovery.databinding.LayoutActionBar1Binding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTopVv(com.milelix.recovery.databinding.LayoutActionBar1Binding TopVv, int fieldId) {
        // Id 0 stands for every property of the include. That marks bit 0x1 and returns true so a
        // rebind is scheduled.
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
            // Clearing under the lock first means notifications during the pass raise new bits
            // rather than being lost.
            mDirtyFlags = 0;
        }
        // Delegates to the include; this layout binds nothing itself.
        executeBindingsOn(topVv);
    }
}
