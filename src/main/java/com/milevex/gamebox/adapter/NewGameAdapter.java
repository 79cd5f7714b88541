/*
 * Binds a list of game entries (NewGameResult.ListsBean) to RecyclerView rows inflated from
 * item_game, showing each game's name and loading its picture with Glide. The adapter keeps the
 * list reference it was given and reads it on every bind and count, so changes to that list appear
 * only after the RecyclerView is notified. Row taps go to an optional OnItemClickListener together
 * with the bean bound to that row.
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
import com.milevex.gamebox.domain.NewGameResult;

import java.util.List;

/**
 * 游戏列表（热门、新游）
 */
public class NewGameAdapter extends RecyclerView.Adapter<NewGameAdapter.ViewHolder> {
    private final Context context;
    private final List<NewGameResult.ListsBean> datas;
    /**
     * Optional; while it is null, taps on rows are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public NewGameAdapter(Context context, List<NewGameResult.ListsBean> datas, int type) {
        this.context = context;
        this.datas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_game, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NewGameResult.ListsBean bean = datas.get(position);
        holder.tv_content.setText(bean.getGamename());
        Glide.with(context).load(bean.getPic()).into(holder.iv_icon);
        // A new listener is set on every bind, replacing the one left from the item this recycled
        // holder showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time with getAdapterPosition, so it reflects
                    // later inserts or removals, and it is -1 (NO_POSITION) if the item is gone.
                    // The bean is the one captured at bind time.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition(), bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up the two child views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_icon;
        final TextView tv_content;

        ViewHolder(View itemView) {
            super(itemView);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, NewGameResult.ListsBean data);
    }
}
