/*
 * Fills category cards from CategoryModel entries: each shows the name and, when the entry has an
 * image path, loads it with Glide while a loading indicator is visible. Tapping a card reports the
 * entry's id and name to the OnClick listener. Every bind also sizes the card from the display
 * height, which needs the stored Context to be an Activity. That same Context drives the Glide
 * requests and the dp-to-pixel conversion.
 */
package dotis.ir.IGT.adapter.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.wang.avi.AVLoadingIndicatorView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.model.gallery.CategoryModel;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ContactViewHolder> {
    /**
     * Used for Glide, resources and the display size; onBindViewHolder casts it to Activity, so
     * another kind of Context throws ClassCastException there.
     */
    private Context c;
    private ArrayList<CategoryModel> list;
    private OnClick ItemClick;

    public CategoryAdapter(ArrayList<CategoryModel> ITEMS, Context mContex, OnClick listener) {
        try {
            this.list = ITEMS;
            this.c = mContex;
            this.ItemClick = listener;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    public interface OnClick {
        void clickItem(int id, String name);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, int position) {
        // Entries are read at the holder's adapter position rather than the position parameter.
        int adapterPosition = holder.getAdapterPosition();
        holder.title.setText(list.get(adapterPosition).getName());
        // Only a non-empty image path starts a Glide load. With an empty string, an earlier
        // binding's image, pending load and indicator are cleared, back to the layout's state.
        if (!list.get(adapterPosition).getImg().equals("")) {
            // Indicator on and image disabled until one of the Glide callbacks below runs; both
            // undo it, so a failed load does not leave the card stuck in the loading state.
            holder.Loading.setVisibility(View.VISIBLE);
            holder.image.setEnabled(false);
            Glide.with(c)
                    .load(list.get(adapterPosition).getImg())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.Loading.setVisibility(View.GONE);
                            holder.image.setEnabled(true);
                            // Returning false lets Glide go on to show the error drawable in the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.Loading.setVisibility(View.GONE);
                            holder.image.setEnabled(true);
                            // Returning false lets Glide set the loaded drawable into the
                            // ImageView; true would leave that to this listener.
                            return false;
                        }
                    })
                    .into(holder.image);
        } else {
            Glide.with(c).clear(holder.image);
            holder.Loading.setVisibility(View.GONE);
            holder.image.setEnabled(true);
        }
        holder.viewgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id and name are both read at click time from the holder's current position, so
                // they come from the same entry.
                ItemClick.clickItem(list.get(holder.getAdapterPosition()).getId(), list.get(holder.getAdapterPosition()).getName());
            }
        });
        // 80dp in pixels; at a density of 3.0 this is 240.
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, c.getResources().getDisplayMetrics());
        DisplayMetrics dis = new DisplayMetrics();

        Activity activity = (Activity) c;
        // Fills dis with the default display's size; done on every bind, not once per adapter.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dis);

        // each item takes a third of the screen height minus 80dp
        int height = dis.heightPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: a 1920px-tall display at density 3.0 gives h = 240, so each card is (1920 -
        // 240) / 3 = 560px tall; integer division drops any remainder.
        layoutParams.height = (height - h) / 3;
        // The new params replace those set by inflation, leaving width at wrap_content.
        holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the card itself.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category, viewGroup, false);
        return new ContactViewHolder(view);
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        private final CardView viewgroup;
        final TextView title;
        final ImageView image;
        private AVLoadingIndicatorView Loading;

        public ContactViewHolder(View itemView) {
            super(itemView);
            // The loading indicator comes from item_category and is toggled around each image
            // load.
            Loading=itemView.findViewById(R.id.Loading);
            viewgroup = itemView.findViewById(R.id.viewgroup);
            title = itemView.findViewById(R.id.txt_item_home);
            image = itemView.findViewById(R.id.img_item_home);
        }
    }
}
