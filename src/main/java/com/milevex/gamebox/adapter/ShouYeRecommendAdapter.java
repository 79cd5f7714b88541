/*
 * Feeds recommended games (RecommendedGameBean.Bean) into a RecyclerView, one item_recommend row
 * per bean, showing its name and a Glide-loaded picture. The list reference can be swapped with
 * setData. Both taps and long presses go to one OnItemClickListener, which gets only the row's
 * current position and must look the bean up itself.
 */
package com.milevex.gamebox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.milevex.gamebox.R;
import com.milevex.gamebox.domain.RecommendedGameBean;

import java.util.List;

/**
 * 首页推荐游戏（横向）
 */
public class ShouYeRecommendAdapter extends RecyclerView.Adapter<ShouYeRecommendAdapter.ViewHolder> {
    private List<RecommendedGameBean.Bean> datas;
    private final Context context;
    /**
     * Optional; with none set, taps do nothing, but long presses are still consumed.
     */
    private OnItemClickListener onItemClickListener;

    public ShouYeRecommendAdapter(List<RecommendedGameBean.Bean> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Replaces only the reference and does not notify the RecyclerView, so the caller must call
     * notifyDataSetChanged or a similar method afterwards for rows to refresh.
     */
    public void setData(List<RecommendedGameBean.Bean> datas) {
        this.datas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RecommendedGameBean.Bean bean = datas.get(position);
        holder.tv_game_name.setText(bean.getGamename());
        Glide.with(context).load(bean.getPic()).into(holder.iv_icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition gives the position at tap time, which may differ from the
                    // bound one, or -1 if the item was removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press even without a listener, so no tap is
                // delivered after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts whichever list setData last installed.
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_icon;
        final TextView tv_game_name;

        ViewHolder(View itemView) {
            super(itemView);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_game_name = (TextView) itemView.findViewById(R.id.tv_game_name);
        }
    }

    /**
     * Both methods receive the pressed row view and its current adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
