/*
 * Lists OrderSubList entries in a RecyclerView, one row each, with a 1-based row number, the
 * getGate text and the getPrcnt value. Tapping a row passes the row view and its position to the
 * OnClick callback given to the constructor.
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
import dotis.ir.IGT.model.management.OrderSubList;
import dotis.ir.IGT.utils.Util;

import java.util.ArrayList;

public class ProcessingSubPrAdapter extends RecyclerView.Adapter<ProcessingSubPrAdapter.ContactViewHolder> {
    private ArrayList<OrderSubList> list;
    private Util utils;
    private OnClick Click;

    public ProcessingSubPrAdapter(ArrayList<OrderSubList> list, Context context, OnClick onItemClickListener) {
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
        // The holder's adapter position, read at bind time, is the list index for both texts and
        // for the click callback.
        final int adapterPosition = holder.getAdapterPosition();

        // Row labels are 1-based: position 0 shows "1".
        holder.rowText.setText((adapterPosition + 1) + "");
        holder.descText.setText(list.get(adapterPosition).getGate());
        // Appending "" turns the percent value into text, for example 40 shows as "40".
        holder.productText.setText((list.get(adapterPosition).getPrcnt()) + "");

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
                inflate(R.layout.item_sub_processing_pr, viewGroup, false);


        return new ContactViewHolder(itemView);
    }

    //region ViewHolders
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        final TextView rowText;
        final TextView descText;
        final TextView productText;
        private LinearLayout viewgroup;

        public ContactViewHolder(View v) {
            super(v);

            descText = (TextView) v.findViewById(R.id.txt_process_desc);
            rowText = (TextView) v.findViewById(R.id.txt_process_row);
            productText = (TextView) v.findViewById(R.id.txt_process_product);
            viewgroup = (LinearLayout) v.findViewById(R.id.viewgroup);
            // Selecting the view is what lets marquee ellipsizing scroll, if the layout gives this
            // view marquee ellipsizing.
            descText.setSelected(true);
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
