/*
 * Shows CategoryManagementModel entries as cards in a RecyclerView, each with a name and a
 * drawable, and reports the tapped category's id to the OnClick callback. On each bind the row's
 * height is set to half of the screen height left after subtracting 80 dp, so about two rows fill
 * one screen. The context must be an Activity, because binding casts it to read the display
 * metrics through its window manager.
 */
package dotis.ir.IGT.adapter.management;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.model.management.CategoryManagementModel;

import java.util.ArrayList;

public class CategoryManagementAdapter extends RecyclerView.Adapter<CategoryManagementAdapter.ContactViewHolder> {
    private ArrayList<CategoryManagementModel> list;
    private Context context;
    private OnClick ItemClick;


    public CategoryManagementAdapter(ArrayList<CategoryManagementModel> list, Context context, OnClick ItemClick) {
        try {
            this.list = list;
            this.context = context;
            this.ItemClick = ItemClick;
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

        holder.itemText.setText(list.get(position).getName());
        // The loading indicator is hidden on every bind, and the image is set from the drawable
        // resource id held by the model.
        holder.Loading.hide();
        holder.itemImage.setImageResource(list.get(position).getDrawable());

        // The position is read when the tap happens, and the category's id, not its position, is
        // what reaches the callback.
        holder.viewgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemClick.clickItem(list.get(holder.getAdapterPosition()).getId());
            }
        });

        final int mHeightPixels;
        // Row height = (screen height in px - 80 dp in px) / 2. For example, a 1920 px screen at
        // density 3 gives 80 dp = 240 px and a row height of (1920 - 240) / 2 = 840 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
        final DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mHeightPixels = metrics.heightPixels;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = (mHeightPixels - px) / 2;
        holder.itemView.setLayoutParams(params);


    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.item_category_management, viewGroup, false);


        return new ContactViewHolder(itemView);
    }

    //region ViewHolders
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        final TextView itemText;
        final ImageView itemImage;
        private final CardView viewgroup;
        private AVLoadingIndicatorView Loading;

        public ContactViewHolder(View v) {
            super(v);
            Loading = (AVLoadingIndicatorView) v.findViewById(R.id.Loading);
            viewgroup = (CardView) v.findViewById(R.id.viewgroup);
            itemText = (TextView) v.findViewById(R.id.txt_item_home);
            itemImage = (ImageView) v.findViewById(R.id.img_item_home);

        }
    }
    //endregion

    public interface OnClick {
        /**
         * Receives the id of the tapped category, taken from its model.
         */
        void clickItem(int id);
    }
}
