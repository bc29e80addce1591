/*
 * Shows a RecyclerView feed of gallery images, each row with a title, description, image, comment
 * count and like, dislike and view counters, and sends like, dislike and view requests through the
 * shared Volley queue. onCreateViewHolder inflates a row and wires its buttons once, and
 * onBindViewHolder hands the model to CellFeedViewHolder.bindView, which fills the views and
 * reports a view. Like and dislike taps change the shared GalleryModel and the icons at once, then
 * send a request carrying the user id read in the constructor. A reply copies the server's counts
 * and flags back into the model and refreshes the row, and a network error restores the flags held
 * before the tap. Comment, more and profile taps go to the OnFeedItemClickListener the caller
 * sets.
 */
package dotis.ir.IGT.adapter.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wang.avi.AVLoadingIndicatorView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.model.gallery.GalleryModel;
import dotis.ir.IGT.utils.Intents;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The only type getItemViewType returns, and the only case onCreateViewHolder builds.
     */
    public static final int VIEW_TYPE_DEFAULT = 1;
    /**
     * These action strings are passed as the change payload to notifyItemChanged by addLike and
     * addUnLike, naming which tap caused the change.
     */
    public static final String ACTION_LIKE_BUTTON_CLICKED = "action_like_button_button";
    public static final String ACTION_LIKE_IMAGE_CLICKED = "action_like_image_button";
    public static final String ACTION_UnLIKE_BUTTON_CLICKED = "action_unlike_button_button";

    /**
     * The caller's own list, not a copy: flag and count changes, and the clear in updateItems, are
     * seen by the caller, and adapter positions index straight into it.
     */
    private final ArrayList<GalleryModel> feedItems;

    private OnFeedItemClickListener onFeedItemClickListener;

    private Activity context;
    private Login_Session session;
    /**
     * Set in the constructor only when checkLogin() returns false; otherwise it stays null, and
     * string concatenation then writes the text "null" into the request URLs.
     */
    private String UsrId;
    private boolean checkViewCount = false;
    private boolean doubleClick;

    /**
     * Login state is read once here, so a later login or logout does not change UsrId for this
     * adapter.
     */
    public GalleryHomeAdapter(Activity context, ArrayList<GalleryModel> feedItems) {
        this.context = context;
        this.feedItems = feedItems;
        if (session == null) {
            session = new Login_Session(context);
        }
        if (!session.checkLogin()) {
            UsrId = session.getUserDetails().get("UId");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns VIEW_TYPE_DEFAULT for every position, so this switch always
        // takes its one case and the closing return null is not reached.
        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
                View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
                CellFeedViewHolder cellFeedViewHolder = new CellFeedViewHolder(view);
                // Wiring here rather than in onBindViewHolder sets each listener once per holder,
                // however often the holder is rebound.
                setupClickableViews(view, cellFeedViewHolder);

                return cellFeedViewHolder;
        }
        return null;
    }

    /**
     * Listeners are attached once per holder, not once per bind. Each one reads
     * getAdapterPosition() at click time, so a recycled holder reports its current row; a tap
     * while that position is pending (NO_POSITION) is ignored.
     * onFeedItemClickListener must be set before any comment, more or profile click, or those
     * clicks throw.
     */
    private void setupClickableViews(final View parent, final CellFeedViewHolder cellFeedViewHolder) {
        cellFeedViewHolder.commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cellFeedViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                onFeedItemClickListener.onCommentsClick(parent, cellFeedViewHolder.getAdapterPosition());
            }
        });

        cellFeedViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cellFeedViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                onFeedItemClickListener.onMoreClick(v, cellFeedViewHolder.getAdapterPosition());
            }
        });
        // No NO_POSITION check is needed here, because addLike and addUnLike make that check
        // themselves.
        cellFeedViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLike(cellFeedViewHolder, ACTION_LIKE_BUTTON_CLICKED);
            }
        });

        cellFeedViewHolder.unlikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUnLike(cellFeedViewHolder, ACTION_UnLIKE_BUTTON_CLICKED);
            }
        });

        // The profile callback gets only the row view, with no position and no NO_POSITION check.
        cellFeedViewHolder.userProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeedItemClickListener.onProfileClick(parent);
            }
        });

    }

    /**
     * Updates the row optimistically, then lets the server's counts and flags overwrite it. Like
     * and dislike exclude each other: liking clears the dislike, but un-liking leaves the dislike
     * as it is. The position is read once at click time; the response writes to the item taken
     * there and finds its row again, as the list may have changed meanwhile.
     */
    private void addLike(final CellFeedViewHolder holder, final String action) {
        final int postion = holder.getAdapterPosition();
        // While a layout update is pending the holder has no position, and the tap is ignored.
        if (postion == RecyclerView.NO_POSITION) {
            return;
        }
        final GalleryModel item = feedItems.get(postion);
        // The flags from before the tap are kept so that onErrorResponse can put them back.
        final boolean liked = item.isLiked(), unLiked = item.isUnLiked();
        // Example: liked=false, unLiked=true. The else branch sets liked=true and unLiked=false,
        // swaps both icons, and sends likeDislike=1. Tapping again takes the if branch: liked
        // becomes false, unLiked stays false, and likeDislike=0 is sent.
        if (feedItems.get(postion).isLiked()) {
            holder.likeButton.setImageResource(R.drawable.ic_like_unselect);
            feedItems.get(postion).setLiked(false);
        } else {
            holder.likeButton.setImageResource(R.drawable.ic_like);
            feedItems.get(postion).setLiked(true);
            holder.unlikeButton.setImageResource(R.drawable.ic_unlike_unselect);
            feedItems.get(postion).setUnLiked(false);
        }
        // The value sent is read from the flag after the toggle, so it states the new choice
        // rather than the old one.
        String Url = Constant.URL + "ProductApi/Like"
                + "?imageId=" + feedItems.get(postion).getId()
                + "&uId=" + UsrId
                + "&likeDislike=" + (feedItems.get(postion).isLiked() ? 1 : 0);
        Log.d("addlike", "url " + Url);
        MyVolleyRequest stringRequest = new MyVolleyRequest(context, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("addlike", "response " + response);
                        try {
                            MyResponse myResponse = MyResponse.parse(context, Constant.URL,
                                    Constant.Acc_system, "", response);
                            // Only an error code of zero or below counts as success; a higher code
                            // changes nothing, leaving the flags as the tap set them.
                            if (myResponse.getMeta().getErrorCode() <= 0) {
                                JSONObject dataObject = (JSONObject) myResponse.getData();
                                // A row that left the list meanwhile is not updated.
                                int at = feedItems.indexOf(item);
                                if (at < 0) {
                                    return;
                                }

                                // LikeCnt is read as an int, while DisLikeCnt below is read as a
                                // string and parsed.
                                item.setLikesCount(dataObject.getInt("LikeCnt"));
                                boolean isLiked = dataObject.getBoolean("IsLiked");
                                item.setLiked(isLiked);
                                // The first notify carries the action as its payload. Only the
                                // two-argument onBindViewHolder is overridden, and RecyclerView's
                                // default payload version forwards to it, so both notifies end in
                                // a full bindView, which also calls addViewCnt again.
                                notifyItemChanged(at, action);

                                item.setUnlikesCount(Integer.parseInt(dataObject.getString("DisLikeCnt")));
                                isLiked = dataObject.getBoolean("IsDisLiked");
                                item.setUnLiked(isLiked);
                                notifyItemChanged(at);
                                // A holder recycled for another row meanwhile keeps that row's counts.
                                if (holder.getFeedItem() != item) {
                                    return;
                                }

                                // Writing to the holder shows the new counts at once;
                                // notifyItemChanged only schedules a rebind for the next layout
                                // pass.
                                holder.viewCounterSwitcher.setCurrentText(holder.imageRoot.getResources()
                                        .getQuantityString(R.plurals.likes_count, item.getViewedCnt(),
                                                item.getViewedCnt()));

                                // TextSwitcher.setText animates to the switcher's next view, while
                                // setCurrentText replaces the text without animation, so only the
                                // like counter animates here.
                                holder.likesCounterSwitcher.setText(holder.imageRoot.getResources()
                                        .getQuantityString(R.plurals.likes_count, item.getLikesCount(),
                                                item.getLikesCount()));

                                holder.unlikesCounterSwitcher.setCurrentText(holder.imageRoot.getResources()
                                        .getQuantityString(R.plurals.Unlikes_count, item.getUnlikesCount(),
                                                item.getUnlikesCount()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("addlike", "onErrorResponse: " + e);
                            Util.showToastMsg(context, holder.viewCounterSwitcher, context.getResources().getString(R.string.json_error), R.color.bgSnkBar);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("addlike", "onErrorResponse: " + error);
                // The server did not take the tap, so its optimistic state is taken back.
                item.setLiked(liked);
                item.setUnLiked(unLiked);
                int at = feedItems.indexOf(item);
                if (at >= 0) {
                    notifyItemChanged(at);
                }
                Util.showToastMsg(context, holder.viewCounterSwitcher, context.getResources().getString(R.string.connection_error), R.color.bgSnkBar);
            }
        });
        // The request is only queued here; both listeners run later on the main thread, by which
        // time the holder may show another row.
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
    }

    /**
     * Works like addLike for the dislike button. Disliking clears the like, and un-disliking
     * leaves the like as it is. The same endpoint gets -1 for a dislike and 0 for clearing it.
     * Reply handling, rollback and the stale-row checks match addLike, and here too only the like
     * counter animates.
     */
    private void addUnLike(final CellFeedViewHolder holder, final String action) {
        final int postion = holder.getAdapterPosition();
        // While a layout update is pending the holder has no position, and the tap is ignored.
        if (postion == RecyclerView.NO_POSITION) {
            return;
        }
        final GalleryModel item = feedItems.get(postion);
        final boolean liked = item.isLiked(), unLiked = item.isUnLiked();
        // Example: liked=true, unLiked=false. The else branch sets unLiked=true and liked=false
        // and sends likeDislike=-1. A second tap clears unLiked and sends 0.
        if (feedItems.get(postion).isUnLiked()) {
            holder.unlikeButton.setImageResource(R.drawable.ic_unlike_unselect);
            feedItems.get(postion).setUnLiked(false);
        } else {
            holder.unlikeButton.setImageResource(R.drawable.ic_unlike);
            feedItems.get(postion).setUnLiked(true);
            holder.likeButton.setImageResource(R.drawable.ic_like_unselect);
            feedItems.get(postion).setLiked(false);
        }
        String Url = Constant.URL + "ProductApi/Like"
                + "?imageId=" + feedItems.get(postion).getId()
                + "&uId=" + UsrId
                + "&likeDislike=" + (feedItems.get(postion).isUnLiked() ? -1 : 0);
        Log.d("addlike", "url " + Url);
        MyVolleyRequest stringRequest = new MyVolleyRequest(context, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("addlike", "response " + response);
                        try {
                            MyResponse myResponse = MyResponse.parse(context, Constant.URL,
                                    Constant.Acc_system, "", response);
                            if (myResponse.getMeta().getErrorCode() <= 0) {
                                JSONObject dataObject = (JSONObject) myResponse.getData();
                                // A row that left the list meanwhile is not updated.
                                int at = feedItems.indexOf(item);
                                if (at < 0) {
                                    return;
                                }

                                item.setLikesCount(dataObject.getInt("LikeCnt"));
                                boolean isLiked = dataObject.getBoolean("IsLiked");
                                item.setLiked(isLiked);
                                notifyItemChanged(at, action);

                                item.setUnlikesCount(Integer.parseInt(dataObject.getString("DisLikeCnt")));
                                isLiked = dataObject.getBoolean("IsDisLiked");
                                item.setUnLiked(isLiked);
                                notifyItemChanged(at);
                                // A holder recycled for another row meanwhile keeps that row's counts.
                                if (holder.getFeedItem() != item) {
                                    return;
                                }

                                holder.likesCounterSwitcher.setText(holder.imageRoot.getResources()
                                        .getQuantityString(R.plurals.likes_count, item.getLikesCount(),
                                                item.getLikesCount()));

                                holder.unlikesCounterSwitcher.setCurrentText(holder.imageRoot.getResources()
                                        .getQuantityString(R.plurals.Unlikes_count, item.getUnlikesCount(),
                                                item.getUnlikesCount()));

                                holder.viewCounterSwitcher.setCurrentText(holder.imageRoot.getResources()
                                        .getQuantityString(R.plurals.likes_count, item.getViewedCnt(),
                                                item.getViewedCnt()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("addlike", "onErrorResponse: " + e);
                            Util.showToastMsg(context, holder.viewCounterSwitcher, context.getResources().getString(R.string.json_error), R.color.bgSnkBar);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("addlike", "onErrorResponse: " + error);
                // The server did not take the tap, so its optimistic state is taken back.
                item.setLiked(liked);
                item.setUnLiked(unLiked);
                int at = feedItems.indexOf(item);
                if (at >= 0) {
                    notifyItemChanged(at);
                }
                Util.showToastMsg(context, holder.viewCounterSwitcher, context.getResources().getString(R.string.connection_error), R.color.bgSnkBar);
            }
        });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
    }

    /**
     * Reports one view of the image at postion to the server. bindView calls it on every bind, so
     * a row scrolled back into view or rebound by notifyItemChanged is reported again. The reply
     * is not copied into the model, so the view counter keeps the count the model already holds.
     */
    private void addViewCnt(final int postion) {
        String Url = Constant.URL + "ProductApi/GalleryImageViewed"
                + "?imageId=" + feedItems.get(postion).getId()
                + "&userId=" + UsrId;
        Log.d("addViewCnt", "url " + Url);
        MyVolleyRequest stringRequest = new MyVolleyRequest(context, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("addViewCnt", "response " + response);
                        try {
                            MyResponse myResponse = MyResponse.parse(context, Constant.URL,
                                    Constant.Acc_system, "", response);
                            if (myResponse.getMeta().getErrorCode() <= 0) {
                                JSONObject dataObject = (JSONObject) myResponse.getData();
                                checkViewCount = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("addlike", "onErrorResponse: " + e);
                            // Unlike the like paths, errors here show a plain Toast instead of
                            // going through Util.showToastMsg.
                            Toast.makeText(context, context.getString(R.string.json_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("addlike", "onErrorResponse: " + error);
                Toast.makeText(context, context.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }
        });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder builds only CellFeedViewHolder.
        CellFeedViewHolder holder = (CellFeedViewHolder) viewHolder;
        // The bind-time position is used by bindView only for the immediate addViewCnt call, and
        // is not kept.
        holder.bindView(feedItems.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    public void setOnFeedItemClickListener(OnFeedItemClickListener onFeedItemClickListener) {
        this.onFeedItemClickListener = onFeedItemClickListener;
    }


    /**
     * Empties the shared list, so the caller's list is emptied too. The size is read before
     * clear() so that the animated path can report how many rows were removed. The other path asks
     * for a full redraw.
     */
    public void updateItems(boolean animated) {
        int removed = feedItems.size();
        feedItems.clear();

        if (animated) {
            notifyItemRangeRemoved(0, removed);
        } else {
            notifyDataSetChanged();
        }
    }
    public void showLoadingView() {
    }

    /**
     * An inner, non-static class, so bindView can use the adapter's context and call addViewCnt
     * directly.
     */
    public class CellFeedViewHolder extends RecyclerView.ViewHolder {
        ImageView feedCenterImage;
        TextView feedBottomText;
        TextView adminNameText;
        ImageButton likeButton;
        ImageButton unlikeButton;
        ImageButton commentsButton;
        ImageButton moreButton;
        View likeBackground;
        ImageView likeImage;
        TextSwitcher viewCounterSwitcher;
        TextSwitcher likesCounterSwitcher;
        TextSwitcher unlikesCounterSwitcher;
        ImageView userProfileImage;
        FrameLayout imageRoot;
        AVLoadingIndicatorView loadingIndicator;
        public TextView feedTitleText;
        public TextView commentCounterText;
        /**
         * The model last bound. addLike and addUnLike compare it by reference with the item they
         * changed to learn whether this holder still shows that row.
         */
        private GalleryModel feedItem;

        public CellFeedViewHolder(View itemView) {
            super(itemView);
            // Each cast assumes item_gallery has a view of this type under this id.
            feedCenterImage = (ImageView) itemView.findViewById(R.id.ivFeedCenter);
            feedBottomText = (TextView) itemView.findViewById(R.id.txtFeedBottom);
            adminNameText = (TextView) itemView.findViewById(R.id.txtAdminName);
            commentsButton = (ImageButton) itemView.findViewById(R.id.btnComments);
            likeButton = (ImageButton) itemView.findViewById(R.id.btnLike);
            moreButton = (ImageButton) itemView.findViewById(R.id.btnMore);
            likeBackground = itemView.findViewById(R.id.vBgLike);
            likeImage = (ImageView) itemView.findViewById(R.id.ivLike);
            viewCounterSwitcher = (TextSwitcher) itemView.findViewById(R.id.tsViewCounter);
            likesCounterSwitcher = (TextSwitcher) itemView.findViewById(R.id.tsLikesCounter);
            userProfileImage = (ImageView) itemView.findViewById(R.id.ivUserProfile);
            imageRoot = (FrameLayout) itemView.findViewById(R.id.vImageRoot);
            loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.Loading);
            feedTitleText = (TextView) itemView.findViewById(R.id.txtFeedTitle);
            unlikeButton = (ImageButton) itemView.findViewById(R.id.btnunLike);
            unlikesCounterSwitcher = (TextSwitcher) itemView.findViewById(R.id.tsUnLikesCounter);
            commentCounterText = (TextView) itemView.findViewById(R.id.txtCommentCounter);
        }

        @SuppressLint("SetTextI18n")
        public void bindView(final GalleryModel feedItem, final int pos) {
            this.feedItem = feedItem;
            Util.setImageAvatar(context, userProfileImage, feedItem.getUserImage());
            Util.setImage(context, feedCenterImage, feedItem.getUrlImage(), loadingIndicator);
            // Title and description must not be null, because equals is called on them.
            if (feedItem.getTitle().equals("")) {
                // INVISIBLE keeps the name's space in the layout, while the empty description
                // below uses GONE and gives up its space.
                adminNameText.setVisibility(View.INVISIBLE);
            } else {
                adminNameText.setVisibility(View.VISIBLE);
                adminNameText.setText(feedItem.getTitle());
            }
            if (feedItem.getDesc().equals("")) {
                feedBottomText.setVisibility(View.GONE);
            } else {
                feedBottomText.setVisibility(View.VISIBLE);
                feedBottomText.setText(feedItem.getDesc());
            }
            // Concatenating with "" turns the int count into text.
            commentCounterText.setText(feedItem.getCommentsCount() + "");
            // Every view is set in both branches on each bind, because a recycled holder still
            // shows the icons and texts of its previous row.
            likeButton.setImageResource(feedItem.isLiked() ? R.drawable.ic_like : R.drawable.ic_like_unselect);
            likesCounterSwitcher.setCurrentText(imageRoot.getResources()
                    .getQuantityString(R.plurals.likes_count, feedItem.likesCount, feedItem.likesCount));
            viewCounterSwitcher.setCurrentText(imageRoot.getResources()
                    .getQuantityString(R.plurals.likes_count, feedItem.ViewedCnt, feedItem.ViewedCnt));

            unlikeButton.setImageResource(feedItem.isUnLiked() ? R.drawable.ic_unlike : R.drawable.ic_unlike_unselect);
            unlikesCounterSwitcher.setCurrentText(imageRoot.getResources()
                    .getQuantityString(R.plurals.Unlikes_count, feedItem.unlikesCount, feedItem.unlikesCount));
            addViewCnt(pos);

            Log.d("ContentValues", "onBindViewHolder: " + feedItem.getUrlImage());
            // A new listener is made on each bind, capturing this bind's feedItem, so a tap opens
            // the image of the row now shown.
            feedCenterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intents.startFullscreenIActivity(context, feedCenterImage, feedItem.getUrlImage(), feedItem.getDesc(), true);
                }
            });
        }

        /**
         * Read by the like and dislike replies to detect a holder that was recycled while the
         * request was pending.
         */
        public GalleryModel getFeedItem() {
            return feedItem;
        }
    }

    /**
     * Implemented by the caller. Positions are adapter positions read at click time, never
     * NO_POSITION.
     */
    public interface OnFeedItemClickListener {
        void onMoreClick(View v, int position);

        void onCommentsClick(View v, int position);

        void onProfileClick(View v);
    }

}
