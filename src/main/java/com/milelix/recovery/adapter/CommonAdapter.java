/*
 * Generic RecyclerView adapter base that inflates one layout for every row through ViewHolder.get
 * and hands each item and its position to the subclass's convert. The list passed in is held by
 * reference. setDates replaces it and addDates(List) appends into it, and both then redraw every
 * row.
 */
package com.milelix.recovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class CommonAdapter <T> extends  RecyclerView.Adapter<ViewHolder> {

    /**
     * Only the most recently created holder is kept here, because each onCreateViewHolder call
     * overwrites it.
     */
    ViewHolder viewHolder;
    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext= context;
        this.mInflater= LayoutInflater.from(context);
        this.mLayoutId= layoutId;
        this.mDatas= datas;
    }

    public void setDates(List<T> datas){
        this.mDatas=datas;
        notifyDataSetChanged();
    }

    public void addDates(List<T> datas){
        this.mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public List<T> getDates(){
        return this.mDatas;
    }

    /**
     * Only notifies; call after the last count items were appended to mDatas.
     */
    public void addDates(int count){
        // For example, after appending 3 items to a list that now holds 10, this reports positions
        // 7 to 9 as inserted.
        notifyItemRangeInserted(this.mDatas.size() - count, count);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        viewHolder = ViewHolder.get(mContext, parent, mLayoutId);
        return viewHolder;
        }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position),position);
    }

    public abstract void convert(ViewHolder holder, T t,int position);

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
