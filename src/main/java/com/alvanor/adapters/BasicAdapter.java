/*
 * Base RecyclerView adapter over a mixed list of objects, where the type of each item picks its
 * view: a NativeAdItem gets a frame holding an AdView, anything else a blank 16 dp spacer.
 * Subclasses add their own view types and fall back to these methods for the rest.
 */
package com.alvanor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanor.R;
import com.alvanor.helpers.AdsHelper;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * A list whose EmptyItem rows are spacers and whose NativeAdItem rows each show an ad.
 */
public class BasicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class EmptyItem {
    }

    public static class NativeAdItem {
    }

    static final int TYPE_EMPTY = 0;
    static final int TYPE_NATIVE_AD = 1;

    /**
     * The caller's list itself is kept, so later changes to it show once the adapter is notified.
     */
    protected final ArrayList<Object> mData;
    protected final Context mContext;

    public BasicAdapter(ArrayList<Object> data, Context context) {
        mData = data;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any object that is not a NativeAdItem, unknown types included, becomes a spacer.
        return mData.get(position) instanceof NativeAdItem ? TYPE_NATIVE_AD : TYPE_EMPTY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_NATIVE_AD) {
            // The ad is loaded once, when the holder is made; since bind does nothing, a recycled
            // holder keeps showing the ad it already loaded.
            AdView adView = new AdView(mContext);
            adView.setAdUnitId(mContext.getString(R.string.nativeAd));
            adView.loadAd(AdsHelper.adRequest);
            FrameLayout frame = new FrameLayout(mContext);
            frame.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view = frame;
        } else {
            view = new View(mContext);
            // 16 dp in pixels: at density 2.0 this is 32 px.
            view.setMinimumHeight((int) (16 * mContext.getResources().getDisplayMetrics().density));
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }
}
