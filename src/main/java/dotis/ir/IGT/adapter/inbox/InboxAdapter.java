/*
 * Shows a list of chat messages as inbox rows in a RecyclerView, each with a title, text, creation
 * time and an attachment icon. Rows are colored one way when the message's getReadCustomerId() is
 * positive and another way otherwise. Each position slides up and fades in the first time it is
 * bound, until any one animation finishes and locks all later ones. Taps on a row's txt_more view
 * are passed, with the row position, to the OnItemClickListener given to the constructor or
 * setter. The adapter keeps the caller's list by reference, so the caller edits that list and then
 * calls updateItems to redraw.
 */
package dotis.ir.IGT.adapter.inbox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.chat.model.ChatMessageModel;

import java.util.ArrayList;

public class InboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String ACTION_LIKE_BUTTON_CLICKED = "action_like_button_button";
    public static final String ACTION_LIKE_IMAGE_CLICKED = "action_like_image_button";
    public static final int VIEW_TYPE_DEFAULT = 1;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so edits
     * to it show only after updateItems.
     */
    private final ArrayList<ChatMessageModel> list;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private boolean doubleClick;
    /**
     * Highest position that has already run its enter animation; starting at -1 lets position 0
     * animate.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Once true, runEnterAnimation does nothing; it becomes true when any enter animation ends,
     * and only setAnimationsLocked can clear it.
     */
    private boolean animationsLocked = false;
    /**
     * When true, each row's start delay grows by 20 ms per position so the rows cascade in.
     */
    private boolean delayEnterAnimation = true;


    public InboxAdapter(Context context, ArrayList<ChatMessageModel> list, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Moves a row from 100 px below and fully transparent back to its place over 300 ms on a
     * decelerating curve. For example, with delayEnterAnimation on, position 5 waits 20 * 5 = 100
     * ms before it starts.
     */
    private void runEnterAnimation(View view, int position) {
        if (animationsLocked) return;

        // Only positions past the last animated one run, so rebinding an already animated
        // position, such as when scrolling back up, shows the row with no animation.
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setTranslationY(100);
            view.setAlpha(0.f);
            view.animate()
                    .translationY(0)
                    .alpha(1.f)
                    .setStartDelay(delayEnterAnimation ? 20 * (position) : 0)
                    .setInterpolator(new DecelerateInterpolator(2.f))
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The first animation to finish locks all later ones, so only rows
                            // bound before that moment animate; setAnimationsLocked(false) allows
                            // more.
                            animationsLocked = true;
                        }
                    })
                    .start();
        }
    }

    /**
     * Wires the click once per holder when it is created, not on every bind; the view parameter is
     * not used.
     */
    private void setupClickableViews(final View view, final CellFeedViewHolder holder) {
        holder.Item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it follows the current list. It is
                // RecyclerView.NO_POSITION (-1) while a layout pass is pending, and the tap is
                // then ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                onItemClickListener.onItemInboxClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_DEFAULT;
    }

    /**
     * Starts the enter animation, shows or hides the attachment icon, fills in title, text and
     * creation time, then picks colors and the attachment drawable from getReadCustomerId().
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        runEnterAnimation(holder.itemView, position);

        // Every holder is created as a CellFeedViewHolder, because getItemViewType returns
        // VIEW_TYPE_DEFAULT for every position.
        CellFeedViewHolder viewHolderItem = (CellFeedViewHolder) holder;

        //set icon
        if (list.get(position).getChatAttach() != null && list.get(position).getChatAttach().getFileUrl() != null
                && !list.get(position).getChatAttach().getFileUrl().equals("")) {
            // The attachment icon shows only when an attachment exists with a non-empty file URL.
            viewHolderItem.imgAttach.setVisibility(View.VISIBLE);
        } else
            viewHolderItem.imgAttach.setVisibility(View.GONE);


        viewHolderItem.txtDesc.setText(list.get(position).getText());
        viewHolderItem.txt_title.setText(list.get(position).getTitle());
        viewHolderItem.txtDate.setText(list.get(position).getCreatedAt());

        //color
        viewHolderItem.txtDate.setTextColor(list.get(position).getReadCustomerId() > 0 ? context.getResources().getColor(R.color.title1) : context.getResources().getColor(R.color.white));

        // A positive getReadCustomerId() selects title1 date text, the black attachment icon and a
        // trans_400 header. Zero or a negative value selects white text, the plain icon and a
        // toolbarDark header. Each branch sets all three, so a recycled row never keeps the look
        // of the message it showed before.
        viewHolderItem.imgAttach.setImageDrawable(list.get(position).getReadCustomerId() > 0 ? context.getResources().getDrawable(R.drawable.ic_attachment_black) : context.getResources().getDrawable(R.drawable.ic_attachment));
        viewHolderItem.layoutHeader.setBackgroundColor(list.get(position).getReadCustomerId() > 0 ? context.getResources().getColor(R.color.trans_400) : context.getResources().getColor(R.color.toolbarDark));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only VIEW_TYPE_DEFAULT, so this case is the one that runs.
        switch (viewType) {
            case VIEW_TYPE_DEFAULT: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_inbox, parent, false);
                CellFeedViewHolder cellFeedViewHolder = new CellFeedViewHolder(view);
                setupClickableViews(view, cellFeedViewHolder);
                return cellFeedViewHolder;
            }

        }
        return null;
    }

    //region Public Methods
    public void setAnimationsLocked(boolean animationsLocked) {
        this.animationsLocked = animationsLocked;
    }

    public void setDelayEnterAnimation(boolean delayEnterAnimation) {
        this.delayEnterAnimation = delayEnterAnimation;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void showLoadingView() {

    }
    //endregion

    public void updateItems() {
        // Rebinds every row. The enter animation still plays only for positions above
        // lastAnimatedPosition and only while animations are not locked.
        notifyDataSetChanged();

    }

    /**
     * Receives the tapped view and the current adapter position, which indexes the list passed to
     * the constructor.
     */
    public interface OnItemClickListener {
        void onItemInboxClick(View view, int position);
    }

    //region ViewHolders
    public class CellFeedViewHolder extends RecyclerView.ViewHolder {
        ImageButton imgAttach;
        TextView txtDesc;
        TextView txtDate;
        AVLoadingIndicatorView loading;
        RelativeLayout layoutHeader;

        /**
         * The txt_more text view; it is the only view in the row that gets a click listener.
         */
        private final TextView Item;
        private TextView txt_title;


        public CellFeedViewHolder(View itemView) {
            super(itemView);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txtDesc = (TextView) itemView.findViewById(R.id.txt_desc);
            txtDate = (TextView) itemView.findViewById(R.id.txt_date);
            imgAttach = (ImageButton) itemView.findViewById(R.id.imgAttach);
            loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.Loading);
            Item = (TextView) itemView.findViewById(R.id.txt_more);
            layoutHeader = (RelativeLayout) itemView.findViewById(R.id.layout_header);

        }
    }
    //endregion

}
