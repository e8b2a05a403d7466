/*
 * Declares typed handles for the views of activity_login, including a custom code input view, the
 * two text fields, the tab rows and the included action bar, along with the static factories that
 * create or attach the binding. Each handle is final and set once by the protected constructor,
 * which the generated subclass calls with views taken from its mapped slots. The model lives in
 * mModel behind getModel, and how it is assigned is left to the subclass.
 */
package com.milelix.recovery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.R;
import com.milelix.recovery.view.CodeInputView;
import com.milelix.recovery.viewModel.MainViewModel;

/**
 * Binding for activity_login.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
    /**
     * A project view type, so the layout must declare this exact class for the subclass cast to
     * succeed.
     */
    @NonNull
    public final CodeInputView codeInputView;

    @NonNull
    public final EditText etPassword;

    @NonNull
    public final EditText etUsername;

    @NonNull
    public final ImageView ivInputBoxBg;

    @NonNull
    public final ImageView ivQrCode;

    @NonNull
    public final LinearLayout llAccount;

    @NonNull
    public final LinearLayout llTabAccount;

    @NonNull
    public final LinearLayout llTabQrCode;

    @NonNull
    public final RelativeLayout rlAuthCode;

    @NonNull
    public final RelativeLayout rlLogin;

    @NonNull
    public final RelativeLayout rlQrCode;

    /**
     * Nested binding of the included action bar; its own views and pending bindings are handled
     * through it.
     */
    @NonNull
    public final LayoutActionBar1Binding topVv;

    @NonNull
    public final TextView tvAccount;

    @NonNull
    public final TextView tvQrCode;

    @NonNull
    public final TextView tvVersionCode;

    @NonNull
    public final View vAccount;

    @NonNull
    public final View vQrCode;

    /**
     * Observable through the binding system; the subclass setter writes it directly.
     */
    @Bindable
    protected MainViewModel mModel;

    /**
     * Seventeen views follow the local field count, which the subclass passes as 1 for topVv. The
     * order here is alphabetical by field name, not by slot, so the subclass must cast each slot
     * into the matching position.
     */
    protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CodeInputView codeInputView,
            EditText etPassword,
            EditText etUsername,
            ImageView ivInputBoxBg,
            ImageView ivQrCode,
            LinearLayout llAccount,
            LinearLayout llTabAccount,
            LinearLayout llTabQrCode,
            RelativeLayout rlAuthCode,
            RelativeLayout rlLogin,
            RelativeLayout rlQrCode,
            LayoutActionBar1Binding topVv,
            TextView tvAccount,
            TextView tvQrCode,
            TextView tvVersionCode,
            View vAccount,
            View vQrCode) {
        super(_bindingComponent, _root, _localFieldCount);
        this.codeInputView = codeInputView;
        this.etPassword = etPassword;
        this.etUsername = etUsername;
        this.ivInputBoxBg = ivInputBoxBg;
        this.ivQrCode = ivQrCode;
        this.llAccount = llAccount;
        this.llTabAccount = llTabAccount;
        this.llTabQrCode = llTabQrCode;
        this.rlAuthCode = rlAuthCode;
        this.rlLogin = rlLogin;
        this.rlQrCode = rlQrCode;
        this.topVv = topVv;
        this.tvAccount = tvAccount;
        this.tvQrCode = tvQrCode;
        this.tvVersionCode = tvVersionCode;
        this.vAccount = vAccount;
        this.vQrCode = vQrCode;
    }

    /**
     * Implemented by the generated subclass; a null model is allowed.
     */
    public abstract void setModel(@Nullable MainViewModel model);

    @Nullable
    public MainViewModel getModel() {
        return mModel;
    }

    /**
     * Goes through the default binding component. attachToRoot decides whether the new tree joins
     * root or only borrows its layout parameters.
     */
    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the root lacks parent layout parameters until attached.
     */
    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
    }

    /**
     * The view must already be an inflated activity_login tree; otherwise the lookup by layout id
     * does not give a binding of this type and the cast fails.
     */
    public static ActivityLoginBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
    }
}
