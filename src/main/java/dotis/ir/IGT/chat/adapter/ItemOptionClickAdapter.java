package dotis.ir.IGT.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.chat.model.ItemOptionClick;

import java.util.ArrayList;

/**
 * Shows the chat item options; a tap reports the tapped option's id, not its row position.
 */
public class ItemOptionClickAdapter extends RecyclerView.Adapter<ItemOptionClickAdapter.OptionViewHolder> {
    private ArrayList<ItemOptionClick> list;
    private OnClick ItemClick;

    public ItemOptionClickAdapter(ArrayList<ItemOptionClick> ITEMS, Context mContex, OnClick listener) {
        this.list = ITEMS;
        this.ItemClick = listener;
    }

    /**
     * Receives the id (ChatConstant.Select_Option_*) and the title of the tapped option.
     */
    public interface OnClick {
        void clickItem(int id, String title);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(final OptionViewHolder holder, int position) {
        holder.title.setText(list.get(position).getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, so the option belongs to the row
                // the holder shows now.
                ItemOptionClick item = list.get(holder.getAdapterPosition());
                ItemClick.clickItem(item.getId(), item.getTitle());
            }
        });
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_option_click, viewGroup, false);
        return new OptionViewHolder(view);
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        public OptionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_option_title);
        }
    }
}
