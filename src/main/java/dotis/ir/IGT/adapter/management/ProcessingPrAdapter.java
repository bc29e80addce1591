/*
 * Lists ProcessingPrModel entries in a RecyclerView, one row each, with a 1-based row number,
 * date, getSFact value, description and finish percent. Tapping a row passes the row view and its
 * position to the OnClick callback given to the constructor. The holder selects the date, number
 * and description views when it is created so their text can scroll if the layout allows it.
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
import dotis.ir.IGT.model.management.ProcessingPrModel;
import dotis.ir.IGT.utils.Util;

import java.util.ArrayList;

public class ProcessingPrAdapter extends RecyclerView.Adapter<ProcessingPrAdapter.ContactViewHolder> {
    private ArrayList<ProcessingPrModel> list;
    private Util utils;
    private OnClick Click;

    public ProcessingPrAdapter(ArrayList<ProcessingPrModel> list, Context context, OnClick onItemClickListener) {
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
        // The holder's adapter position, read at bind time, is the list index for every text and
        // for the click callback.
        final int adapterPosition = holder.getAdapterPosition();

        // Row labels are 1-based: position 0 shows "1".
        holder.rowText.setText((adapterPosition + 1) + "");
        holder.dateText.setText(list.get(adapterPosition).getDate());
        // Appending "" turns each value into a string, so numbers show as plain text and a null
        // value shows as "null".
        holder.numText.setText(list.get(adapterPosition).getSFact() + "");
        holder.descText.setText(list.get(adapterPosition).getDesc() + "");
        // The finish percent is shown as a bare number with no percent sign, for example 75 shows
        // as "75".
        holder.productText.setText(list.get(adapterPosition).getFinishPercent() + "");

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
                inflate(R.layout.item_processing_pr, viewGroup, false);


        return new ContactViewHolder(itemView);
    }

    //region ViewHolders
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        final TextView rowText;
        final TextView descText;
        final TextView numText;
        final TextView dateText;
        final TextView productText;
        private LinearLayout viewgroup;

        public ContactViewHolder(View v) {
            super(v);

            descText = (TextView) v.findViewById(R.id.txt_process_desc);
            numText = (TextView) v.findViewById(R.id.txt_process_num);
            dateText = (TextView) v.findViewById(R.id.txt_process_date);
            rowText = (TextView) v.findViewById(R.id.txt_process_row);
            productText = (TextView) v.findViewById(R.id.txt_process_product);
            viewgroup = (LinearLayout) v.findViewById(R.id.viewgroup);
            // A TextView must be selected for marquee ellipsizing to scroll, so if the layout
            // gives these three views marquee ellipsizing, their long text scrolls.
            dateText.setSelected(true);
            descText.setSelected(true);
            numText.setSelected(true);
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
