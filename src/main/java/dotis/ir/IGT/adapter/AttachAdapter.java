/*
 * Binds a list of SelectModel entries into rows inflated from item_attach, each showing the
 * entry's title and drawable. Tapping a row's container reports the entry's id, not its position,
 * to the OnClick listener given at construction. The list is kept by reference, so the caller's
 * list is the one read on every bind and click.
 */
package dotis.ir.IGT.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.chat.model.SelectModel;

import java.util.ArrayList;

public class AttachAdapter extends RecyclerView.Adapter<AttachAdapter.ContactViewHolder> {
    private ArrayList<SelectModel> list;
    private OnClick ItemClick;

    /**
     * The Context argument is not kept; rows are inflated from the parent's context in
     * onCreateViewHolder instead.
     */
    public AttachAdapter(ArrayList<SelectModel> ITEMS, Context mContex, OnClick listener) {
        try {
            this.list = ITEMS;
            this.ItemClick = listener;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    public interface OnClick {
        void clickItem(int id);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, int position) {


        holder.title.setText(list.get(position).getTitle());
        holder.image.setImageDrawable(list.get(position).getImg());
        // The position is read from the holder at click time rather than captured at bind time, so
        // a row shifted by later inserts or removals still reports the entry it now shows.
        holder.viewgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemClick.clickItem(list.get(holder.getAdapterPosition()).getId());
            }
        });
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's params are resolved.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_attach, viewGroup, false);
        return new ContactViewHolder(view);
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout viewgroup;
        final TextView title;
        final ImageView image;


        public ContactViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            viewgroup = itemView.findViewById(R.id.viewgroup);
            title = itemView.findViewById(R.id.txt_access_title);
            image = itemView.findViewById(R.id.img_access);
        }
    }
}
