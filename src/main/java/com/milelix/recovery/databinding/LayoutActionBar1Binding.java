/*
 * Declares the typed binding for the layout_action_bar1 layout. It holds final references to
 * eleven views, which are set once at construction, and a bindable MainViewModel slot. The static
 * inflate overloads build that layout through ViewDataBinding.inflateInternal, and the bind
 * overloads attach to a view already inflated from it. Both return the concrete subclass that
 * supplies setModel. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(), so most callers can use those.
 */
package com.milelix.recovery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.R;
import com.milelix.recovery.viewModel.MainViewModel;

public abstract class LayoutActionBar1Binding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView ivId;

  @NonNull
  public final ImageView ivIntegral;

  @NonNull
  public final LinearLayout llId;

  @NonNull
  public final LinearLayout llIntegral;

  @NonNull
  public final AppCompatTextView menuTv;

  @NonNull
  public final AppCompatTextView titleTv;

  @NonNull
  public final LinearLayout topLyF;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvIntegral;

  @NonNull
  public final TextView tvLogOut;

  /**
   * Written by the subclass's setModel and read back by getModel; it stays null until setModel is
   * called.
   */
  @Bindable
  protected MainViewModel mModel;

  /**
   * Each view argument is stored unchanged in its field, and _localFieldCount goes up to
   * ViewDataBinding as the number of observable local fields; the implementation passes 0.
   */
  protected LayoutActionBar1Binding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backButton, ImageView ivId, ImageView ivIntegral, LinearLayout llId,
      LinearLayout llIntegral, AppCompatTextView menuTv, AppCompatTextView titleTv,
      LinearLayout topLyF, TextView tvId, TextView tvIntegral, TextView tvLogOut) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.ivId = ivId;
    this.ivIntegral = ivIntegral;
    this.llId = llId;
    this.llIntegral = llIntegral;
    this.menuTv = menuTv;
    this.titleTv = titleTv;
    this.topLyF = topLyF;
    this.tvId = tvId;
    this.tvIntegral = tvIntegral;
    this.tvLogOut = tvLogOut;
  }

  public abstract void setModel(@Nullable MainViewModel model);

  @Nullable
  public MainViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static LayoutActionBar1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutActionBar1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a non-null root, LayoutInflater applies the root's layout params to the inflated view
    // even when attachToRoot is false.
    return ViewDataBinding.<LayoutActionBar1Binding>inflateInternal(inflater, R.layout.layout_action_bar1, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutActionBar1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutActionBar1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given here, so the inflated view is not attached and gets no parent layout
    // params.
    return ViewDataBinding.<LayoutActionBar1Binding>inflateInternal(inflater, R.layout.layout_action_bar1, null, false, component);
  }

  public static LayoutActionBar1Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutActionBar1Binding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from layout_action_bar1, because bind looks up or
    // creates the binding registered for that layout id.
    return (LayoutActionBar1Binding)bind(component, view, R.layout.layout_action_bar1);
  }
}
