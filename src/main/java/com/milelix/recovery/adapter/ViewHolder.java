/*
 * Generic row holder that inflates a layout and caches child views by id in a SparseArray, so a
 * found child is not searched for again on later calls. setText and setOnClickListener return the
 * holder itself, which lets a convert method chain several updates on one row.
 */
package com.milelix.recovery.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public  class ViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews;
    private View mConvertView;
    private Context mContext;

    public ViewHolder(Context context, View itemView, ViewGroup parent) {
        super(itemView);
        this.mContext= context;
        mConvertView = itemView;
        mViews= new SparseArray<View>();

    }

    public static ViewHolder get(Context context, ViewGroup parent,int layoutId) {
        // With attachToRoot set to false, the parent's layout params still apply, and RecyclerView
        // attaches the view itself.
        View itemView= LayoutInflater.from(context).inflate(layoutId,parent,false);
        ViewHolder holder= new ViewHolder(context,itemView,parent);
        return holder;
    }

    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A child that findViewById cannot find is stored as null, so it is searched for again on
        // the next call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for a type that does not match the view fails with
        // ClassCastException at the caller's assignment.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String s) {
        TextView tv =getView(viewId);
        tv.setText(s);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, final View.OnClickListener onClickListener) {
        View view = getView(viewId);
        view.setOnClickListener(onClickListener);
        return this;
    }

}
