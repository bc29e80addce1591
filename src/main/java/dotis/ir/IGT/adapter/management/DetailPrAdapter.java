/*
 * Lists DetailPrModel entries in a RecyclerView, one row each, showing a 1-based row number, the
 * product name and a text built from height, width and count. Tapping a row passes the row view
 * and its position to the OnClick callback given to the constructor.
 */
package dotis.ir.IGT.adapter.management;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.model.management.DetailPrModel;
import dotis.ir.IGT.utils.Util;

import java.util.ArrayList;

public class DetailPrAdapter extends RecyclerView.Adapter<DetailPrAdapter.ContactViewHolder> {
    private ArrayList<DetailPrModel> list;
    private Util utils;
    private OnClick Click;

    public DetailPrAdapter(ArrayList<DetailPrModel> list, Context context, OnClick onItemClickListener) {
        try {
            this.list = list;
            this.Click = onItemClickListener;
            if (utils == null) {
                utils = new Util(context);
            }
        } catch (final ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        if (list == null) return 0;
        return list.size();
    }


    @Override
    public void onBindViewHolder(final ContactViewHolder holder, int position) {
        // The row number, the texts and the click position all use the holder's adapter position,
        // read at bind time, as the index into the list.
        final int adapterPosition = holder.getAdapterPosition();

        // Row labels are 1-based: position 0 shows "1".
        holder.rowText.setText((adapterPosition + 1) + "");
        // Built as height * width - count, so a model with height 120, width 80 and count 3 reads
        // "120 * 80 - 3".
        holder.numText.setText(list.get(adapterPosition).getHeight() + " * " + list.get(adapterPosition).getWidth() + " - " + list.get(adapterPosition).getCount());
        holder.descText.setText(list.get(adapterPosition).getProductName() + "");

        holder.viewgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the position captured at bind time; each rebind sets a new listener
                // carrying that bind's position.
                Click.Onclick(v, adapterPosition);

            }
        });

    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.item_detail_pr, viewGroup, false);


        return new ContactViewHolder(itemView);
    }

    //region ViewHolders
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        final TextView rowText;
        final TextView descText;
        final TextView numText;
        private LinearLayout viewgroup;

        public ContactViewHolder(View v) {
            super(v);

            rowText = (TextView) v.findViewById(R.id.txt_detail_row);
            descText = (TextView) v.findViewById(R.id.txt_detail_desc);
            numText = (TextView) v.findViewById(R.id.txt_detail_num);
            viewgroup = (LinearLayout) v.findViewById(R.id.viewgroup);

        }
    }
    //endregion

    public interface OnClick {
        /**
         * Receives the tapped row view and its position in the list.
         */
        void Onclick(View view, int position);
    }
}
