/*
 * Adapter that shows a list of image URL strings, one per page, loading each with Glide into the
 * iv_image view of the item_image_viewpager layout. setImages swaps in a new list and redraws
 * every page. Each holder looks up its ImageView once, when it is created, so binding only has to
 * start a Glide load.
 */
package com.milelix.recovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.milelix.recovery.R;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPagerAdapter extends RecyclerView.Adapter<ImageViewPagerAdapter.ViewHolder> {
    
    private Context context;
    private List<String> imageList = new ArrayList<>();
    
    public ImageViewPagerAdapter(Context context) {
        this.context = context;
    }
    
    public void setImages(List<String> images) {
        // A null argument becomes an empty list, so getItemCount reports 0 instead of throwing.
        this.imageList = images != null ? images : new ArrayList<>();
        notifyDataSetChanged();
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_viewpager, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position comes from RecyclerView and is always below getItemCount, so this lookup
        // stays inside the current list.
        String imageUrl = imageList.get(position);
        
        // The same mipmap is shown while loading and when the load fails, so a page whose URL
        // cannot be loaded still shows a picture.
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.mipmap.index_item)
                .error(R.mipmap.index_item)
                .into(holder.imageView);
    }
    
    @Override
    public int getItemCount() {
        return imageList.size();
    }
    
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        
        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
        }
    }
}
