/*
 * Shows a list of chat messages in a RecyclerView, using one of seven row layouts chosen by each
 * message's type. getItemViewType passes the type through, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder points the adapter's shared view fields at the
 * bound row before calling that holder's bind, which in turn uses ChangeFileImg and ReplyMode.
 * Every tap (row, reply header, file button, retry, more, link) goes either to the
 * CLickerInterFace listener, with a position and a ChatConstant state or type code, or straight to
 * an activity intent. Some taps also change the bound ChatMessageModel, and each attachment is
 * handed the row's progress view.
 */
package dotis.ir.IGT.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.wang.avi.AVLoadingIndicatorView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.chat.helper.FileUtil;
import dotis.ir.IGT.chat.helper.ReplyHelper;
import dotis.ir.IGT.chat.model.ChatMessageModel;
import dotis.ir.IGT.chat.utils.ChatConstant;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.utils.Intents;
import dotis.ir.IGT.utils.LinkUtils;
import dotis.ir.IGT.utils.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * Works on the caller's message list directly. The shared view fields below mean ChangeFileImg and
 * ReplyMode are correct only while called from inside the current bind, after onBindViewHolder has
 * re-pointed those fields.
 */
public class MessageeListAdapter extends RecyclerView.Adapter {

    private String TAG = MessageeListAdapter.class.getSimpleName();
    /**
     * These view fields belong to the adapter, not to a holder. Every holder constructor
     * overwrites the ones its layout has, and onBindViewHolder points them all into the bound
     * holder's item view (null where its layout has none) before binding it. onBindViewHolder,
     * ChangeFileImg and ReplyMode work on whatever the fields point to at that moment.
     */
    private View layout_reply_include;
    private ConstraintLayout layer_click;
    private DonutProgress file_progress;
    private ImageView img_message_status, file_download;
    private TextView reply_title, reply_subTitle;
    /**
     * Activity used to load drawables and strings, start link and fullscreen activities, open
     * files and show toasts.
     */
    private Activity mContext;
    /**
     * Kept by reference, not copied, so the item count and every bind read the caller's current
     * list, and positions index straight into it.
     */
    private ArrayList<ChatMessageModel> mMessageList;
    /**
     * Written with the current adapter position each time a row's layer_click is tapped.
     */
    private int SelectPos;
    /**
     * Source of the signed-in user's avatar, read as the first entry of getUserData(), which sent
     * rows show in place of the sender's own image.
     */
    private Login_Session session;
    /**
     * Receives every row, reply, download, retry and more tap, always with a position and, for
     * downloads and uploads, one of ChatConstant's file-state codes.
     */
    private CLickerInterFace mListener;

    /**
     * Stores the activity, list and listener as given, then builds a Login_Session from the same
     * activity.
     */
    public MessageeListAdapter(Activity context, ArrayList<ChatMessageModel> messageList
            , CLickerInterFace mListener) {
        this.mContext = context;
        this.mMessageList = messageList;
        this.mListener = mListener;

        // The field has no initializer, so this builds the session on every construction.
        if (session == null) {
            session = new Login_Session(context);
        }
        if (!session.checkLogin()) {
            String userId = session.getUserDetails().get("UId");
        }
    }

    @Override
    public int getItemCount() {
        // One row per list entry, so an empty list shows no rows and nothing is bound.
        return mMessageList.size();
    }

    // Determines the appropriate ViewType according to the type of the message.
    @Override
    public int getItemViewType(int position) {
        // Each of the seven known types is returned unchanged as the view type. Any other type
        // gives -1, for which onCreateViewHolder has no case and returns null.
        ChatMessageModel message = mMessageList.get(position);
        switch (message.getType()) {
            case ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Inbox: // inbox
                return message.getType();
            case ChatConstant.VIEW_TYPE_MESSAGE_SENT: // sent text
                return message.getType();
            case ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED: // received text
                return message.getType();
            case ChatConstant.VIEW_TYPE_MESSAGE_SENT_File: // sent file
                return message.getType();
            case ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_File: // received file
                return message.getType();
            case ChatConstant.VIEW_TYPE_MESSAGE_SENT_Image: // sent image
                return message.getType();
            case ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Image: // received image
                return message.getType();
            default:
                return -1;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a message's id changes whenever rows before it are
        // inserted or removed.
        return position;
    }

    // Inflates the appropriate layout according to the ViewType.
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case inflates with attachToRoot false, since RecyclerView attaches the row view
        // itself, and wraps it in the holder whose constructor finds that layout's views.
        View view;

        switch (viewType) {
            case ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Inbox:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_received_inbox, parent, false);
                return new ReceivedMessageInboxHolder(view);
            case ChatConstant.VIEW_TYPE_MESSAGE_SENT:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_sent, parent, false);
                return new SentMessageHolder(view);
            case ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_received, parent, false);
                return new ReceivedMessageHolder(view);
            case ChatConstant.VIEW_TYPE_MESSAGE_SENT_File:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_sent_file, parent, false);
                return new SentMessageFileHolder(view);
            case ChatConstant.VIEW_TYPE_MESSAGE_SENT_Image:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_sent_image, parent, false);
                return new SentMessageImageHolder(view);
            case ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_File:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_received_file, parent, false);
                return new ReceivedMessageFileHolder(view);
            case ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Image:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_received_image, parent, false);
                return new ReceivedMessageImageHolder(view);
        }
        // Reached only for a view type none of the seven cases matches, such as the -1 from
        // getItemViewType.
        return null;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Reads the message by the bound position. The click listeners below look it up again by
        // getAdapterPosition at tap time, so they follow the row if it moves.
        final ChatMessageModel message = mMessageList.get(position);

        // Keeps RecyclerView from putting this holder into its recycle pool, so the listeners,
        // icons and visibility states left by this bind are never carried onto a different message
        // through reuse.
        holder.setIsRecyclable(false);

        // Holders may be created before any of them is bound, so the shared view fields are
        // pointed at this holder's views here.
        layer_click = holder.itemView.findViewById(R.id.layer_click);
        layout_reply_include = holder.itemView.findViewById(R.id.layout_reply_include);
        reply_title = holder.itemView.findViewById(R.id.txt_reply_title);
        reply_subTitle = holder.itemView.findViewById(R.id.txt_sub_reply_name);
        img_message_status = holder.itemView.findViewById(R.id.img_message_status);
        file_download = holder.itemView.findViewById(R.id.file_download);
        file_progress = holder.itemView.findViewById(R.id.file_progress);

        // The holder class always matches its view type, because onCreateViewHolder built it from
        // the same type, so each cast holds. Only the received-text holder's bind takes no
        // position.
        switch (holder.getItemViewType()) {
            case ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Inbox:
                ((ReceivedMessageInboxHolder) holder).bind(message, position);
                break;
            case ChatConstant.VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message, position);
                break;
            case ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
                break;
            case ChatConstant.VIEW_TYPE_MESSAGE_SENT_File:
                ((SentMessageFileHolder) holder).bind(message, position);
                break;
            case ChatConstant.VIEW_TYPE_MESSAGE_SENT_Image:
                ((SentMessageImageHolder) holder).bind(message, position);
                break;
            case ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_File:
                ((ReceivedMessageFileHolder) holder).bind(message, position);
                break;
            case ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Image:
                ((ReceivedMessageImageHolder) holder).bind(message, position);
                break;
        }

        //region layer_click
        if (layer_click != null) {
            // Only messages whose server id is neither 0 nor -1 get a row tap listener. For
            // example, id 57 or -2 gets one, while 0 and -1 leave layer_click without a listener
            // from this bind.
            if (message.getServerChatMessageId() != 0 && message.getServerChatMessageId() != -1) {
                layer_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the adapter position at tap time, not the bound position, so the
                        // value stays right after rows above have been added or removed.
                        SelectPos = holder.getAdapterPosition();

                        // A message with readCustomerId 0 is reported as
                        // VIEW_TYPE_MESSAGE_SENT_NotRead whatever its real type. Any non-zero
                        // reader id reports the message's own type, so a received image read by
                        // customer 12 reports VIEW_TYPE_MESSAGE_RECEIVED_Image.
                        int mType = message.getReadCustomerId() != 0
                                ? message.getType()
                                : ChatConstant.VIEW_TYPE_MESSAGE_SENT_NotRead;

                        mListener.itemClick(mType, holder.getAdapterPosition());
                    }
                });
            }
        }
        //endregion

        //region reply click
        if (message.getForwardMessage() != null) {

            // Only rows whose layout has the reply header get this listener, and only when the
            // message quotes another.
            if (layout_reply_include != null) {
                layout_reply_include.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Scans the whole list without stopping at the first hit, so ReplyClick
                        // fires once for every row whose chat message id equals the quoted message
                        // id. With no match, the listener is not called at all.
                        for (int i = 0; i < mMessageList.size(); i++) {
                            // Reads the quoting message again at the holder's current adapter
                            // position rather than using the message captured at bind time.
                            if (mMessageList.get(holder.getAdapterPosition()).getForwardMessage().getMessageId() == mMessageList.get(i).getChatMessageId()) {
                                mListener.ReplyClick(i);
                            }
                        }
                    }
                });
            }
        }
        //endregion

        if (message.getForwardMessage() != null) {
            // This runs after the holder's bind. For messages with a forwarded message, this
            // listener is put on this row's file_download only where bind gave it no download or
            // retry listener.
            if (file_download != null && !file_download.hasOnClickListeners()) {
                file_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the local file only when FileUtil.checkImageResource reports the
                        // tapped button as showing ic_attach. Any other icon gets the json_error
                        // toast, shown in the bgSnkBar colour.
                        if (FileUtil.checkImageResource(mContext, (ImageView) view, R.drawable.ic_attach)) {
                            // The file path comes from the message at the current adapter
                            // position, so the tap opens that row's attachment even if the row has
                            // moved since binding.
                            File newFile = new File(mMessageList.get(holder.getAdapterPosition()).getChatAttach().getFilePath());

                            FileUtil.openFile(mContext, newFile);
                        } else {
                            Util.showToastMsg(mContext, view,
                                    "" + mContext.getResources().getString(R.string.json_error),
                                    R.color.bgSnkBar);
                        }
                    }
                });
            }
        }
    }

    // sent text message
    private class SentMessageHolder extends RecyclerView.ViewHolder {
        /**
         * Views that only this holder uses. The shared status, reply and click views are stored on
         * the adapter.
         */
        private TextView messageText, timeText, nameText;
        private ImageView profileImage;

        /**
         * Besides its own views, points the adapter's shared layer_click, status and reply fields
         * at this new row.
         */
        SentMessageHolder(View itemView) {
            super(itemView);

            messageText = (TextView) itemView.findViewById(R.id.tvComment);
            timeText = (TextView) itemView.findViewById(R.id.txt_date);
            nameText = (TextView) itemView.findViewById(R.id.txt_user);
            profileImage = (ImageView) itemView.findViewById(R.id.image_message_profile);
            layer_click = (ConstraintLayout) itemView.findViewById(R.id.layer_click);
            img_message_status = (ImageView) itemView.findViewById(R.id.img_message_status);
            layout_reply_include = itemView.findViewById(R.id.layout_reply_include);
            reply_title = (TextView) itemView.findViewById(R.id.txt_reply_title);
            reply_subTitle = (TextView) itemView.findViewById(R.id.txt_sub_reply_name);
        }

        /**
         * Sets the status icon from the server id: above 0 it shows read or unread, depending on
         * whether readCustomerId is above 0. At -1 it shows refresh with a retry listener, and at
         * 0 a clock. Any other negative id, such as -2, leaves the icon as the layout gives it.
         */
        void bind(final ChatMessageModel message, final int position) {
            if (message.getServerChatMessageId() > 0) {
                img_message_status.setImageDrawable(
                        (message.getReadCustomerId() > 0
                                ? mContext.getResources().getDrawable(R.drawable.ic_read)
                                : mContext.getResources().getDrawable(R.drawable.ic_unread)));
            } else if (message.getServerChatMessageId() == -1) {
                img_message_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));
                // The retry listener captures the position from bind time, not getAdapterPosition,
                // so RetryClick gets the row index the message had when it was bound.
                img_message_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        ((ImageView) itemView.findViewById(R.id.img_message_status)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_clock));

                        mListener.RetryClick(position, message.getType());

                    }
                });
            } else if (message.getServerChatMessageId() == 0) {
                img_message_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_clock));
            }

            // Makes links in the message text tappable. A tapped link opens through an ACTION_VIEW
            // intent with the link as its data, while a plain tap only logs.
            LinkUtils.autoLink(this.messageText, new LinkUtils.OnClickListener() {
                @Override
                public void onClicked() {
                    Log.i("SensibleUrlSpan", " : ");
                }

                @Override
                public void onLinkClicked(String link) {
                    Log.i("SensibleUrlSpan", "link:" + link);

                    Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
                    openURL.setData(Uri.parse(link));

                    mContext.startActivity(openURL);

                }
            });

            // Text and time are always set. Name and avatar below are set only for a sender with a
            // non-zero cust id, otherwise those views keep the layout's defaults.
            messageText.setText(message.getText());
            timeText.setText(message.getCreatedAt());

            if (message.getSender() != null) {
                if (message.getSender().getCustId() != 0) {
                    nameText.setText(message.getSender().getName());

                    // A sent message shows the signed-in user's image from the session, not an
                    // image from the message's sender.
                    Util.setImageAvatar(mContext, profileImage,
                            session.getUserData().get(0).getImageUrl());
                }
            }

            // Runs after the shared reply fields were pointed at this row by onBindViewHolder, so
            // the header shown is this message's.
            ReplyMode(message);
        }
    }

    // received text message
    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText, timeText, nameText;
        ImageView profileImage;


        /**
         * This layout has no status icon or file views, so the constructor sets only the shared
         * click and reply fields.
         */
        ReceivedMessageHolder(View itemView) {
            super(itemView);

            layer_click = (ConstraintLayout) itemView.findViewById(R.id.layer_click);
            layout_reply_include = itemView.findViewById(R.id.layout_reply_include);
            reply_title = (TextView) itemView.findViewById(R.id.txt_reply_title);
            reply_subTitle = (TextView) itemView.findViewById(R.id.txt_sub_reply_name);

            messageText = (TextView) itemView.findViewById(R.id.tvComment);
            timeText = (TextView) itemView.findViewById(R.id.txt_date);
            nameText = (TextView) itemView.findViewById(R.id.txt_user);
            profileImage = (ImageView) itemView.findViewById(R.id.image_message_profile);
        }

        /**
         * Same flow as the sent text bind but without a status icon, and the avatar comes from the
         * sender's own profile image URL.
         */
        void bind(ChatMessageModel message) {

            LinkUtils.autoLink(this.messageText, new LinkUtils.OnClickListener() {
                @Override
                public void onClicked() {
                    Log.i("SensibleUrlSpan", " : ");
                }

                @Override
                public void onLinkClicked(String link) {
                    Log.i("SensibleUrlSpan", "link:" + link);

                    Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
                    openURL.setData(Uri.parse(link));
                    mContext.startActivity(openURL);
                }
            });

            messageText.setText(message.getText());

            timeText.setText(message.getCreatedAt());

            if (message.getSender() != null) {
                if (message.getSender().getCustId() != 0) {
                    nameText.setText(message.getSender().getName());

                    Util.setImageAvatar(mContext, profileImage, message.getSender().getProfileImageFullUrl());
                }
            }

            ReplyMode(message);
        }
    }


    // sent file message
    private class SentMessageFileHolder extends RecyclerView.ViewHolder {
        private TextView file_size, file_name, timeText, nameText;
        private ImageView profileImage;

        /**
         * Besides the shared click and reply fields, this row also points the shared status icon,
         * download button and progress view at itself.
         */
        SentMessageFileHolder(View itemView) {
            super(itemView);

            layer_click = (ConstraintLayout) itemView.findViewById(R.id.layer_click);
            layout_reply_include = itemView.findViewById(R.id.layout_reply_include);

            RelativeLayout layout_dl = (RelativeLayout) itemView.findViewById(R.id.layout_dl);

            reply_title = (TextView) itemView.findViewById(R.id.txt_reply_title);
            reply_subTitle = (TextView) itemView.findViewById(R.id.txt_sub_reply_name);

            img_message_status = (ImageView) itemView.findViewById(R.id.img_message_status);

            file_download = (ImageView) itemView.findViewById(R.id.file_download);
            file_progress = (DonutProgress) itemView.findViewById(R.id.file_progress);

            file_name = (TextView) itemView.findViewById(R.id.txt_file_name);
            file_size = (TextView) itemView.findViewById(R.id.txt_file_size);

            timeText = (TextView) itemView.findViewById(R.id.txt_date);
            nameText = (TextView) itemView.findViewById(R.id.txt_user);
            profileImage = (ImageView) itemView.findViewById(R.id.image_message_profile);
        }

        @SuppressLint("SetTextI18n")
        void bind(final ChatMessageModel message, final int position) {

            // ChangeFileImg first sets the download button's icon and listener from the file's
            // local state. The steps after it may override that visibility, icon and listener, so
            // this call must stay first.
            ChangeFileImg(message, position);

            // An attachment marked imageChange shows the progress ring instead of the button,
            // overriding what ChangeFileImg chose.
            if (message.getChatAttach().isImageChange()) {
                file_download.setVisibility(View.GONE);
                file_progress.setVisibility(View.VISIBLE);
            } else {
                file_download.setVisibility(View.VISIBLE);
                file_progress.setVisibility(View.GONE);
            }

            // Server id above 0 shows the read or unread icon, then decides between progress and
            // button from the attachment's URL, path and imageChange flag.
            if (message.getServerChatMessageId() > 0) {
                img_message_status.setImageDrawable((message.getReadCustomerId() > 0 ? mContext.getResources().getDrawable(R.drawable.ic_read) : mContext.getResources().getDrawable(R.drawable.ic_unread)));

                // The progress ring stays only while imageChange is set and the attachment's URL
                // or local path is still empty. For example, URL set but path "" with imageChange
                // true keeps the ring showing.
                if ((message.getChatAttach() == null ||
                        (message.getChatAttach().getFileUrl().equals("") ||
                                message.getChatAttach().getFilePath().equals("")))
                        && message.getChatAttach().isImageChange()) {
                    file_download.setVisibility(View.GONE);
                    file_progress.setVisibility(View.VISIBLE);

                    // A progress value of -1 swaps the ring for a refresh button whose tap asks
                    // the listener to download again.
                    if (message.getChatAttach().getProgress() == -1) {
                        file_progress.setVisibility(View.GONE);
                        file_download.setVisibility(View.VISIBLE);
                        file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));

                        file_download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View clickedView) {
                                mListener.DownloadClick(position, ChatConstant.FileShouldDownload);
                            }
                        });
                    }
                } else {
                    // Any other combination shows the download button and hides the ring, even
                    // when the imageChange check above showed the ring.
                    file_download.setVisibility(View.VISIBLE);
                    file_progress.setVisibility(View.GONE);
                }
            } else if (message.getServerChatMessageId() == -1) {
                file_download.setVisibility(View.VISIBLE);
                file_progress.setVisibility(View.GONE);
                file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));
                img_message_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));
                file_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ImageView) itemView.findViewById(R.id.img_message_status)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_clock));

                        // Before calling the listener, the tap changes the message itself: server
                        // id becomes 0 and imageChange true, so a later rebind of this row takes
                        // the 0 branch and shows the ring.
                        message.setServerChatMessageId(0);
                        message.getChatAttach().setImageChange(true);
                        // Toggles the views through itemView, because the shared fields may by now
                        // point at a different row.
                        itemView.findViewById(R.id.file_download).setVisibility(View.GONE);
                        itemView.findViewById(R.id.file_progress).setVisibility(View.VISIBLE);

                        mListener.DownloadClick(position, ChatConstant.FileShouldDownload);
                    }
                });
            } else if (message.getServerChatMessageId() == 0) {
                img_message_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_clock));

                if (message.getChatAttach().getProgress() == -1) {
                    file_progress.setVisibility(View.GONE);
                    file_download.setVisibility(View.VISIBLE);
                    file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));

                    file_download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            mListener.DownloadClick(position, ChatConstant.FileShouldUpload);
                        }
                    });
                }
            }

            // Writes the current progress number as text to the ring, then passes this row's ring
            // to the attachment through setProgressBar.
            file_progress.setDonut_progress(String.valueOf(message.getChatAttach().getProgress()));
            message.getChatAttach().setProgressBar(file_progress);


            // Shows file type and a readable size joined by " - ". For example, type "pdf" gives
            // "pdf - " followed by FileUtil's readable form of the byte count.
            file_size.setText(message.getChatAttach().getFileType() + " - " + FileUtil.readableFileSize(message.getChatAttach().getFileSize()));

            LinkUtils.autoLink(this.file_name, new LinkUtils.OnClickListener() {
                @Override
                public void onClicked() {
                    Log.i("SensibleUrlSpan", " : ");
                }

                @Override
                public void onLinkClicked(String link) {
                    Log.i("SensibleUrlSpan", "link:" + link);

                    Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
                    openURL.setData(Uri.parse(link));
                    mContext.startActivity(openURL);
                }
            });

            // Link detection is applied to the file name before its text is set here.
            file_name.setText(message.getChatAttach().getFileName());

            timeText.setText(message.getCreatedAt());

            if (message.getSender() != null) {
                if (message.getSender().getCustId() != 0) {
                    nameText.setText(message.getSender().getName());

                    // As in sent text rows, the avatar is the signed-in user's session image.
                    Util.setImageAvatar(mContext, profileImage,
                            session.getUserData().get(0).getImageUrl());
                }
            }

            ReplyMode(message);
        }
    }

    private class ReceivedMessageFileHolder extends RecyclerView.ViewHolder {
        private TextView file_size, file_name, timeText, nameText;
        private final ImageView profileImage;

        /**
         * The received file layout has no status icon, so img_message_status is not set here and
         * onBindViewHolder leaves it null for these rows.
         */
        ReceivedMessageFileHolder(View itemView) {
            super(itemView);

            layer_click = (ConstraintLayout) itemView.findViewById(R.id.layer_click);
            layout_reply_include = itemView.findViewById(R.id.layout_reply_include);

            reply_title = (TextView) itemView.findViewById(R.id.txt_reply_title);
            reply_subTitle = (TextView) itemView.findViewById(R.id.txt_sub_reply_name);

            file_download = (ImageView) itemView.findViewById(R.id.file_download);
            file_progress = (DonutProgress) itemView.findViewById(R.id.file_progress);

            file_name = (TextView) itemView.findViewById(R.id.txt_file_name);
            file_size = (TextView) itemView.findViewById(R.id.txt_file_size);

            timeText = (TextView) itemView.findViewById(R.id.txt_date);
            nameText = (TextView) itemView.findViewById(R.id.txt_user);
            profileImage = (ImageView) itemView.findViewById(R.id.image_message_profile);
        }

        /**
         * Follows the sent file bind step for step, except that no read or unread status is shown
         * and the avatar is the sender's own image.
         */
        void bind(final ChatMessageModel message, final int position) {

            ChangeFileImg(message, position);

            if (message.getChatAttach().isImageChange()) {
                file_download.setVisibility(View.GONE);
                file_progress.setVisibility(View.VISIBLE);
            } else {
                file_download.setVisibility(View.VISIBLE);
                file_progress.setVisibility(View.GONE);
            }

            // Server id above 0 only chooses between ring and button. The ring stays while
            // imageChange is set and the attachment's URL or path is empty.
            if (message.getServerChatMessageId() > 0) {
                if ((message.getChatAttach() == null ||
                        (message.getChatAttach().getFileUrl().equals("") ||
                                message.getChatAttach().getFilePath().equals("")))
                        && message.getChatAttach().isImageChange()) {
                    file_download.setVisibility(View.GONE);
                    file_progress.setVisibility(View.VISIBLE);

                    // Progress -1 turns the button into a refresh that asks the listener to
                    // download again.
                    if (message.getChatAttach().getProgress() == -1) {
                        file_progress.setVisibility(View.GONE);
                        file_download.setVisibility(View.VISIBLE);
                        file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));

                        file_download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View clickedView) {
                                mListener.DownloadClick(position, ChatConstant.FileShouldDownload);
                            }
                        });
                    }
                } else {
                    file_download.setVisibility(View.VISIBLE);
                    file_progress.setVisibility(View.GONE);
                }
            } else if (message.getServerChatMessageId() == -1) {
                file_download.setVisibility(View.VISIBLE);
                file_progress.setVisibility(View.GONE);
                file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));
                file_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        message.setServerChatMessageId(0);
                        message.getChatAttach().setImageChange(true);
                        itemView.findViewById(R.id.file_download).setVisibility(View.GONE);
                        itemView.findViewById(R.id.file_progress).setVisibility(View.VISIBLE);

                        mListener.DownloadClick(position, ChatConstant.FileShouldDownload);
                    }
                });
            } else if (message.getServerChatMessageId() == 0) {
                // This layout has no status icon; the field is null for it.
                if (img_message_status != null)
                    img_message_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_clock));

                // Progress -1 with server id 0 shows a refresh that asks the listener to upload.
                if (message.getChatAttach().getProgress() == -1) {
                    file_progress.setVisibility(View.GONE);
                    file_download.setVisibility(View.VISIBLE);
                    file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));

                    file_download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            mListener.DownloadClick(position, ChatConstant.FileShouldUpload);
                        }
                    });
                }
            }

            // Same progress hand-off as the sent file row: the number goes to the ring as text,
            // and the ring is passed to the attachment.
            file_progress.setDonut_progress(String.valueOf(message.getChatAttach().getProgress()));
            message.getChatAttach().setProgressBar(file_progress);


            // Same "type - readable size" label as the sent file row.
            file_size.setText(message.getChatAttach().getFileType() + " - " + FileUtil.readableFileSize(message.getChatAttach().getFileSize()));

            LinkUtils.autoLink(this.file_name, new LinkUtils.OnClickListener() {
                @Override
                public void onClicked() {
                    Log.i("SensibleUrlSpan", " : ");
                }

                @Override
                public void onLinkClicked(String link) {
                    Log.i("SensibleUrlSpan", "link:" + link);

                    Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
                    openURL.setData(Uri.parse(link));
                    mContext.startActivity(openURL);
                }
            });

            file_name.setText(message.getChatAttach().getFileName());

            timeText.setText(message.getCreatedAt());

            if (message.getSender() != null) {
                if (message.getSender().getCustId() != 0) {
                    nameText.setText(message.getSender().getName());

                    // A received file row shows the sender's profile image, not the session
                    // user's.
                    Util.setImageAvatar(mContext, profileImage, message.getSender().getProfileImageFullUrl());
                }
            }

            ReplyMode(message);
        }
    }

    private class SentMessageImageHolder extends RecyclerView.ViewHolder {
        private TextView timeText, nameText, txt_img_desc;
        private LinearLayout layer_fullsize;

        private ImageView profileImage, messageImage;
        private AVLoadingIndicatorView Loading;

        /**
         * Points the shared click, reply, status, download and progress fields at this row, and
         * keeps its own image, loading indicator and full-size tap area.
         */
        SentMessageImageHolder(View itemView) {
            super(itemView);

            layer_click = (ConstraintLayout) itemView.findViewById(R.id.layer_click);
            layer_fullsize = (LinearLayout) itemView.findViewById(R.id.layer_fullsize);

            layout_reply_include = itemView.findViewById(R.id.layout_reply_include);

            reply_title = (TextView) itemView.findViewById(R.id.txt_reply_title);
            reply_subTitle = (TextView) itemView.findViewById(R.id.txt_sub_reply_name);
            img_message_status = (ImageView) itemView.findViewById(R.id.img_message_status);

            file_download = (ImageView) itemView.findViewById(R.id.file_download);
            file_progress = (DonutProgress) itemView.findViewById(R.id.file_progress);

            Loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.Loading);

            messageImage = (ImageView) itemView.findViewById(R.id.img_message_body);
            timeText = (TextView) itemView.findViewById(R.id.txt_date);
            nameText = (TextView) itemView.findViewById(R.id.txt_user);
            txt_img_desc = (TextView) itemView.findViewById(R.id.text_img_desc);
            profileImage = (ImageView) itemView.findViewById(R.id.image_message_profile);
        }

        void bind(final ChatMessageModel message, final int position) {
            // FileUtil.checkFileExist gives one of three ChatConstant states, and each state
            // chooses where the image is loaded from and what a tap on it opens.
            int mResult = FileUtil.checkFileExist(message);

            // File on disk: both buttons are hidden, the preview loads from the local path, and
            // tapping the full-size area opens it fullscreen with the local path and flag true.
            if (mResult == ChatConstant.FileExist) {
                file_progress.setVisibility(View.GONE);
                file_download.setVisibility(View.GONE);

                Util.setImagePreview(mContext, messageImage, message.getChatAttach().getFilePath());

                layer_fullsize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intents.startFullscreenIActivity(mContext, messageImage,
                                message.getChatAttach().getFilePath(), message.getChatAttach().getFileName(), true);
                    }
                });
            } else if (mResult == ChatConstant.FileShouldDownload) {
                file_progress.setVisibility(View.GONE);
                file_download.setVisibility(View.GONE);

                Util.setImage(mContext, messageImage, message.getChatAttach().getFileFullUrl(), Loading);

                messageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        Intents.startFullscreenIActivity(mContext, messageImage,
                                message.getChatAttach().getFileFullUrl(), message.getChatAttach().getFileName(), false);
                    }
                });
            } else if (mResult == ChatConstant.FileShouldUpload) {
                Util.setImagePreview(mContext, messageImage, message.getChatAttach().getFilePath());

                if (message.getServerChatMessageId() == 0) {
                    file_progress.setVisibility(View.GONE);
                    file_download.setVisibility(View.VISIBLE);
                    file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));

                    file_download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            mListener.DownloadClick(position, ChatConstant.FileShouldUpload);
                        }
                    });
                }
            }

            // Runs after the three branches above and overrides their visibility. For example, a
            // FileExist image with imageChange false ends with the download button visible again.
            if (message.getChatAttach().isImageChange()) {
                file_download.setVisibility(View.GONE);
                file_progress.setVisibility(View.VISIBLE);
            } else {
                file_download.setVisibility(View.VISIBLE);
                file_progress.setVisibility(View.GONE);
            }

            // Server id above 0 uses the same status, ring and refresh rules as the file rows.
            if (message.getServerChatMessageId() > 0) {
                img_message_status.setImageDrawable((message.getReadCustomerId() > 0 ? mContext.getResources().getDrawable(R.drawable.ic_read) : mContext.getResources().getDrawable(R.drawable.ic_unread)));

                if ((message.getChatAttach() == null ||
                        (message.getChatAttach().getFileUrl().equals("") ||
                                message.getChatAttach().getFilePath().equals("")))
                        && message.getChatAttach().isImageChange()) {
                    file_download.setVisibility(View.GONE);
                    file_progress.setVisibility(View.VISIBLE);

                    if (message.getChatAttach().getProgress() == -1) {
                        file_progress.setVisibility(View.GONE);
                        file_download.setVisibility(View.VISIBLE);
                        file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));

                        file_download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View clickedView) {
                                mListener.DownloadClick(position, ChatConstant.FileShouldDownload);
                            }
                        });
                    }
                } else {
                    file_download.setVisibility(View.VISIBLE);
                    file_progress.setVisibility(View.GONE);
                }
            } else if (message.getServerChatMessageId() == -1) {
                file_download.setVisibility(View.VISIBLE);
                file_progress.setVisibility(View.GONE);
                file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));
                img_message_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));
                file_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        ((ImageView) itemView.findViewById(R.id.img_message_status)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_clock));

                        itemView.findViewById(R.id.file_download).setVisibility(View.GONE);
                        itemView.findViewById(R.id.file_progress).setVisibility(View.VISIBLE);

                        mListener.DownloadClick(position, ChatConstant.FileShouldDownload);
                    }
                });
            } else if (message.getServerChatMessageId() == -2) {
                file_download.setVisibility(View.VISIBLE);
                file_progress.setVisibility(View.GONE);
                file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));
                img_message_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_clock));
                file_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        ((ImageView) itemView.findViewById(R.id.img_message_status)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_clock));
                        itemView.findViewById(R.id.file_download).setVisibility(View.GONE);
                        itemView.findViewById(R.id.file_progress).setVisibility(View.VISIBLE);

                        mListener.DownloadClick(position, ChatConstant.FileShouldUpload);
                    }
                });
            } else if (message.getServerChatMessageId() == 0) {
                img_message_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_clock));

                if (message.getChatAttach().getProgress() == -1) {
                    file_progress.setVisibility(View.GONE);
                    file_download.setVisibility(View.VISIBLE);
                    file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));

                    file_download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            mListener.DownloadClick(position, ChatConstant.FileShouldUpload);
                        }
                    });
                }
            }

            // Progress number and ring are handed on the same way as in the file rows.
            file_progress.setDonut_progress(String.valueOf(message.getChatAttach().getProgress()));
            message.getChatAttach().setProgressBar(file_progress);


            timeText.setText(message.getCreatedAt());

            // The caption shows only when the message text is not empty. Otherwise its view is
            // hidden, so no blank line is left under the image.
            if (!message.getText().equals("")) {
                txt_img_desc.setVisibility(View.VISIBLE);
                txt_img_desc.setText(message.getText());
            } else {
                txt_img_desc.setVisibility(View.GONE);
            }

            if (message.getSender() != null) {
                if (message.getSender().getCustId() != 0) {
                    nameText.setText(message.getSender().getName());

                    // Sent images, like other sent rows, use the session user's avatar.
                    Util.setImageAvatar(mContext, profileImage,
                            session.getUserData().get(0).getImageUrl());
                }
            }

            ReplyMode(message);
        }
    }


    private class ReceivedMessageImageHolder extends RecyclerView.ViewHolder {
        private TextView timeText, nameText, txt_img_desc;

        private ImageView profileImage, messageImage;
        private AVLoadingIndicatorView Loading;

       private LinearLayout layer_fullsize;

        /**
         * Has no status, download or progress views, so those shared fields are not set here and
         * stay null for these rows after onBindViewHolder.
         */
        ReceivedMessageImageHolder(View itemView) {
            super(itemView);

            layer_click = (ConstraintLayout) itemView.findViewById(R.id.layer_click);

            txt_img_desc = (TextView) itemView.findViewById(R.id.text_img_desc);

            layer_fullsize = (LinearLayout) itemView.findViewById(R.id.layer_fullsize);

            layout_reply_include = itemView.findViewById(R.id.layout_reply_include);

            reply_title = (TextView) itemView.findViewById(R.id.txt_reply_title);
            reply_subTitle = (TextView) itemView.findViewById(R.id.txt_sub_reply_name);

            Loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.Loading);

            messageImage = (ImageView) itemView.findViewById(R.id.img_message_body);
            timeText = (TextView) itemView.findViewById(R.id.txt_date);
            nameText = (TextView) itemView.findViewById(R.id.txt_user);
            profileImage = (ImageView) itemView.findViewById(R.id.image_message_profile);
        }

        /**
         * Has no server-id handling. Each file state only picks the image source, and in every
         * state the full-size area opens the image fullscreen with flag true.
         */
        void bind(final ChatMessageModel message, final int position) {
            int mResult = FileUtil.checkFileExist(message);

            // File on disk: preview from the local path, and fullscreen uses the same path.
            if (mResult == ChatConstant.FileExist) {

                Util.setImagePreview(mContext, messageImage, message.getChatAttach().getFilePath());

                layer_fullsize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intents.startFullscreenIActivity(mContext, messageImage,
                                message.getChatAttach().getFilePath(), message.getChatAttach().getFileName(), true);
                    }
                });
            } else if (mResult == ChatConstant.FileShouldDownload) {

                Util.setImage(mContext, messageImage, message.getChatAttach().getFileFullUrl(), Loading);

                layer_fullsize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        Intents.startFullscreenIActivity(mContext, messageImage,
                                message.getChatAttach().getFileFullUrl(), message.getChatAttach().getFileName(), true);
                    }
                });
            } else if (mResult == ChatConstant.FileShouldUpload) {

                Util.setImagePreview(mContext, messageImage, message.getChatAttach().getFilePath());

                layer_fullsize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        Intents.startFullscreenIActivity(mContext, messageImage,
                                message.getChatAttach().getFilePath(), message.getChatAttach().getFileName(), true);
                    }
                });
            }


            timeText.setText(message.getCreatedAt());

            // Links in the caption open through an ACTION_VIEW intent, the same way as in text
            // rows.
            LinkUtils.autoLink(this.txt_img_desc, new LinkUtils.OnClickListener() {
                @Override
                public void onClicked() {
                    Log.i("SensibleUrlSpan", " : ");
                }

                @Override
                public void onLinkClicked(String link) {
                    Log.i("SensibleUrlSpan", "link:" + link);

                    Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
                    openURL.setData(Uri.parse(link));
                    mContext.startActivity(openURL);

                }
            });

            // The caption is hidden when the message text is empty, the same as in sent image
            // rows.
            if (!message.getText().equals("")) {
                txt_img_desc.setVisibility(View.VISIBLE);
                txt_img_desc.setText(message.getText());
            } else {
                txt_img_desc.setVisibility(View.GONE);
            }

            if (message.getSender() != null) {
                if (message.getSender().getCustId() != 0) {
                    nameText.setText(message.getSender().getName());

                    // The avatar comes from the sender's profile image URL.
                    Util.setImageAvatar(mContext, profileImage, message.getSender().getProfileImageFullUrl());
                }
            }

            ReplyMode(message);
        }
    }

    private class ReceivedMessageInboxHolder extends RecyclerView.ViewHolder {
        private TextView timeText, nameText, txt_desc;
        private final TextView file_size, file_name;
        private RelativeLayout layout_fileAttach;

        private ImageButton btnMore;

        private ImageView messageImage;
        private AVLoadingIndicatorView Loading;

        /**
         * Sets only the shared download and progress fields. The reply and status fields are left
         * for onBindViewHolder, which sets them to null when this layout lacks those views.
         */
        ReceivedMessageInboxHolder(View itemView) {
            super(itemView);

            file_download = (ImageView) itemView.findViewById(R.id.file_download);
            file_progress = (DonutProgress) itemView.findViewById(R.id.file_progress);

            layout_fileAttach = (RelativeLayout) itemView.findViewById(R.id.layout_fileAttach);

            Loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.Loading);

            messageImage = (ImageView) itemView.findViewById(R.id.img_Img);
            btnMore = (ImageButton) itemView.findViewById(R.id.btnMore);

            txt_desc = (TextView) itemView.findViewById(R.id.txt_desc);

            file_name = (TextView) itemView.findViewById(R.id.txt_file_name);
            file_size = (TextView) itemView.findViewById(R.id.txt_file_size);

            timeText = (TextView) itemView.findViewById(R.id.txt_date);

            nameText = (TextView) itemView.findViewById(R.id.txt_user);
        }

        /**
         * Wires the more button, fills an attachment block only for a non-empty file URL, then
         * sets name, text and time. This row does not call ReplyMode.
         */
        void bind(final ChatMessageModel message, final int position) {

            // The more-button listener is given the position from bind time together with the
            // tapped view.
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mListener.onMoreClick(v, position);
                }
            });

            // A missing attachment, or one whose URL is null or empty, skips the image and file
            // views, leaving them as the layout or an earlier bind set them.
            if (message.getChatAttach() != null) {
                if (message.getChatAttach().getFileUrl() != null &&
                        !message.getChatAttach().getFileUrl().equals("")) {
                    file_size.setText(message.getChatAttach().getFileType() + " - " + FileUtil.readableFileSize(message.getChatAttach().getFileSize()));

                    file_name.setText(message.getChatAttach().getFileName());

                    // ReplyHelper.CheckTypeImageFile decides from the message type whether the
                    // attachment shows as an image or as a file block.
                    if (ReplyHelper.CheckTypeImageFile(message.getType())) {
                        layout_fileAttach.setVisibility(View.GONE);

                        int mResult = FileUtil.checkFileExist(message);

                        // The image path mirrors the received image row, except that the tap goes
                        // on the image itself. Every state opens fullscreen with flag true, using
                        // the local path except in the download state, which uses the full URL.
                        if (mResult == ChatConstant.FileExist) {

                            Util.setImagePreview(mContext, messageImage, message.getChatAttach().getFilePath());

                            messageImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intents.startFullscreenIActivity(mContext, messageImage,
                                            message.getChatAttach().getFilePath(), message.getChatAttach().getFileName(), true);
                                }
                            });
                        } else if (mResult == ChatConstant.FileShouldDownload) {

                            Util.setImage(mContext, messageImage, message.getChatAttach().getFileFullUrl(), Loading);

                            messageImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View clickedView) {
                                    Intents.startFullscreenIActivity(mContext, messageImage,
                                            message.getChatAttach().getFileFullUrl(), message.getChatAttach().getFileName(), true);
                                }
                            });
                        } else if (mResult == ChatConstant.FileShouldUpload) {

                            Util.setImagePreview(mContext, messageImage, message.getChatAttach().getFilePath());

                            messageImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View clickedView) {
                                    Intents.startFullscreenIActivity(mContext, messageImage,
                                            message.getChatAttach().getFilePath(), message.getChatAttach().getFileName(), true);
                                }
                            });
                        }
                    } else {
                        // File attachments run the same button and ring state machine as the
                        // received file row, with extra null checks on the attachment.
                        layout_fileAttach.setVisibility(View.VISIBLE);

                        ChangeFileImg(message, position);

                        if (message.getChatAttach() != null && message.getChatAttach().isImageChange()) {
                            file_download.setVisibility(View.GONE);
                            file_progress.setVisibility(View.VISIBLE);
                        } else {
                            file_download.setVisibility(View.VISIBLE);
                            file_progress.setVisibility(View.GONE);
                        }

                        // Server id above 0: ring while imageChange is set and URL or path is
                        // empty, with a refresh-to-download when progress is -1.
                        if (message.getServerChatMessageId() > 0) {
                            if ((message.getChatAttach() == null ||
                                    (message.getChatAttach().getFileUrl().equals("") ||
                                            message.getChatAttach().getFilePath().equals("")))
                                    && message.getChatAttach().isImageChange()) {
                                file_download.setVisibility(View.GONE);
                                file_progress.setVisibility(View.VISIBLE);

                                if (message.getChatAttach() != null && message.getChatAttach().getProgress() == -1) {
                                    file_progress.setVisibility(View.GONE);
                                    file_download.setVisibility(View.VISIBLE);
                                    file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));

                                    file_download.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View clickedView) {
                                            mListener.DownloadClick(position, ChatConstant.FileShouldDownload);
                                        }
                                    });
                                }
                            } else {
                                file_download.setVisibility(View.VISIBLE);
                                file_progress.setVisibility(View.GONE);
                            }
                        } else if (message.getChatAttach() != null && message.getServerChatMessageId() == -1) {
                            file_download.setVisibility(View.VISIBLE);
                            file_progress.setVisibility(View.GONE);
                            file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));

                            file_download.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View clickedView) {
                                    message.setServerChatMessageId(0);
                                    message.getChatAttach().setImageChange(true);
                                    itemView.findViewById(R.id.file_download).setVisibility(View.GONE);
                                    itemView.findViewById(R.id.file_progress).setVisibility(View.VISIBLE);

                                    mListener.DownloadClick(position, ChatConstant.FileShouldDownload);
                                }
                            });
                        } else if (message.getChatAttach() != null && message.getServerChatMessageId() == 0) {
                            // This layout has no status icon; the field is null for it.
                            if (img_message_status != null)
                                img_message_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_clock));

                            if (message.getChatAttach().getProgress() == -1) {
                                file_progress.setVisibility(View.GONE);
                                file_download.setVisibility(View.VISIBLE);
                                file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));

                                file_download.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View clickedView) {
                                        mListener.DownloadClick(position, ChatConstant.FileShouldUpload);
                                    }
                                });
                            }
                        }

                        // Gives the ring the current progress and passes it to the attachment only
                        // when an attachment exists.
                        if (message.getChatAttach() != null) {
                            file_progress.setDonut_progress(String.valueOf(message.getChatAttach().getProgress()));
                            message.getChatAttach().setProgressBar(file_progress);
                        }
                    }
                }
            }

            if (message.getSender() != null) {
                if (message.getSender().getCustId() != 0) {
                    // Shows the fixed titleMsgAdmin string instead of the sender's name, and only
                    // for a sender with a non-zero cust id.
                    nameText.setText(mContext.getResources().getString(R.string.titleMsgAdmin));
                }
            }

            // Message text and time are always set, with or without an attachment.
            txt_desc.setText(message.getText());

            timeText.setText(message.getCreatedAt());
        }
    }

    //region Handel Holder
    private void ChangeFileImg(ChatMessageModel message, int position) {

        // The three-way file state from FileUtil.checkFileExist chooses the icon and the state
        // code that the button passes to DownloadClick.
        int mResult = FileUtil.checkFileExist(message);

        // A file on disk shows an icon chosen by FileUtil.getFileType from the file name, and the
        // tap reports FileExist.
        if (mResult == ChatConstant.FileExist) {
            file_progress.setVisibility(View.GONE);
            file_download.setVisibility(View.VISIBLE);
            file_download.setImageDrawable(FileUtil.getFileType(mContext, message.getChatAttach().getFileName()));

            file_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    mListener.DownloadClick(position, ChatConstant.FileExist);
                }
            });

        } else if (mResult == ChatConstant.FileShouldDownload) {
            file_progress.setVisibility(View.GONE);
            file_download.setVisibility(View.VISIBLE);
            file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_inbox_white));

            file_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    mListener.DownloadClick(position, ChatConstant.FileShouldDownload);
                }
            });

        } else if (mResult == ChatConstant.FileShouldUpload) {
            // A file waiting to upload gets a refresh button only at server id 0 or -1. For any
            // other id this method leaves the button's icon and listener unchanged.
            if (message.getServerChatMessageId() == 0 || message.getServerChatMessageId() == -1) {
                file_progress.setVisibility(View.GONE);
                file_download.setVisibility(View.VISIBLE);
                file_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_refresh));

                file_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        mListener.DownloadClick(position, ChatConstant.FileShouldUpload);
                    }
                });
            }
        }
    }

    /**
     * Fills the reply header using the shared reply fields, which point at the row being bound.
     */
    private void ReplyMode(ChatMessageModel message) {

        // Shows the header only for a message that quotes another and whose layout includes the
        // header. Otherwise it goes to the else branch that hides it.
        if (message.getForwardMessage() != null && layout_reply_include != null) {
            layout_reply_include.setVisibility(View.VISIBLE);

            // The title is set only for a sender with a non-zero cust id. Otherwise it keeps
            // whatever text the layout had.
            if (message.getSender() != null) {
                if (message.getSender().getCustId() != 0) {
                    reply_title.setText(message.getForwardMessage().getSenderName());
                }
            }

            // An empty quoted text falls back to the message's own text. For example, quoted ""
            // with own text "ok" shows "ok". A null or non-empty quoted text is shown as it is.
            if (message.getForwardMessage().getText() != null && message.getForwardMessage().getText().equals("")) {
                reply_subTitle.setText(message.getText());
            } else {
                reply_subTitle.setText(message.getForwardMessage().getText());
            }
        } else {
            layout_reply_include.setVisibility(View.GONE);
        }
    }
    //endregion

    public interface CLickerInterFace {
        void ReplyClick(int positon); // clicker for the reply header

        /**
         * The state is one of ChatConstant's FileExist, FileShouldDownload or FileShouldUpload.
         * File rows pass the bind-time position, not getAdapterPosition.
         */
        void DownloadClick(int position, int state); // clicker for image,file message

        void RetryClick(int position, int messageType); // clicker for error status message type

        void onMoreClick(View v, int position); // clicker for item more button

        /**
         * The type is the message's own type, or VIEW_TYPE_MESSAGE_SENT_NotRead when no reader is
         * recorded, and the position is the adapter position at tap time.
         */
        void itemClick(int type, int position);
    }
}
