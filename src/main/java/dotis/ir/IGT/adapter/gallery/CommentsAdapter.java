/*
 * Shows comments from CommentsModel entries, each with user name, time, text and an avatar set
 * through Util.setImageAvatar. A row slides up and fades in only when its position is higher than
 * any animated before. Once any animation ends, animationsLocked turns true and blocks further
 * entry animations until setAnimationsLocked(false). The list belongs to the caller: after
 * appending to it, addItem announces the last index, and updateItems rebinds everything.
 */
package dotis.ir.IGT.adapter.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.model.gallery.CommentsModel;
import dotis.ir.IGT.utils.Util;

import java.util.ArrayList;

    public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<CommentsModel> comments;
        private Context context;

        /**
         * Highest position that has run the entry animation; starting at -1 lets position 0
         * animate first.
         */
        private int lastAnimatedPosition = -1;
        /**
         * Set true when any entry animation ends; while true, runEnterAnimation returns at once.
         */
        private boolean animationsLocked = false;
        /**
         * When true, each row's start delay grows with its position so rows appear one after
         * another.
         */
        private boolean delayEnterAnimation = true;

         public CommentsAdapter(Context context, ArrayList<CommentsModel> ITEMS)

        {
            this.context = context;
            this.comments=ITEMS;
        }

        private void runEnterAnimation(View view, int position) {
            if (animationsLocked) return;

            // Positions at or below the last animated one, as when scrolling back up, bind with no
            // animation and keep their current offset and alpha.
            if (position > lastAnimatedPosition) {
                lastAnimatedPosition = position;
                // Starts 100px lower and fully transparent, then animates back to its laid-out
                // place.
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
                                // Rows that started before this point still finish animating; only
                                // later binds are skipped.
                                animationsLocked = true;
                            }
                        })
                        .start();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final View view = LayoutInflater.from(context).inflate(R.layout.item_comment, viewGroup, false);
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Passes the bind-time position, which is compared against lastAnimatedPosition.
            runEnterAnimation(holder.itemView, position);
            ((CommentViewHolder) holder).txt_user.setText(comments.get(position).getUserName());
            ((CommentViewHolder) holder).txt_date.setText(comments.get(position).getTime());
            ((CommentViewHolder) holder).tvComment.setText(comments.get(position).getComment());

            Util.setImageAvatar(context,((CommentViewHolder) holder).ivUserAvatar,comments.get(position).getUserImage());

        }

        public void addItem() {
            // The caller must append the comment to the shared list first; if the list has grown
            // to 8, this announces an insert at position 7.
            notifyItemInserted(comments.size() - 1);
        }

        @Override
        public int getItemCount() {
            return comments == null ? 0 : comments.size();
        }
        public static class CommentViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivUserAvatar;
            private TextView tvComment;
            private TextView txt_user,txt_date;

            public CommentViewHolder(View itemView) {
                super(itemView);
                ivUserAvatar = itemView.findViewById(R.id.ivUserAvatar);
                tvComment=itemView.findViewById(R.id.tvComment);
                txt_user=itemView.findViewById(R.id.txt_user);
                txt_date=itemView.findViewById(R.id.txt_date);
            }
        }

        public void setAnimationsLocked(boolean animationsLocked) {
            this.animationsLocked = animationsLocked;
        }

        public void setDelayEnterAnimation(boolean delayEnterAnimation) {
            this.delayEnterAnimation = delayEnterAnimation;
        }

        public void updateItems() {
                        // Rebinds every row but does not reset lastAnimatedPosition, so only
                        // positions beyond those already animated can animate, and only while
                        // unlocked.
                        notifyDataSetChanged();
        }
    }
