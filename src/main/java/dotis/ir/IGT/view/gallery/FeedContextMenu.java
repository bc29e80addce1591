/*
 * A white vertical panel that inflates its buttons into itself, makes itself the click handler of
 * all five, and passes each click on to a single listener, together with the position last given
 * to bindToItem. Clicks are dropped while no listener is set.
 */
package dotis.ir.IGT.view.gallery;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import dotis.ir.IGT.R;

/**
 * Popup menu for one list item: report, share photo, copy share URL, save photo and cancel. Each
 * button reports the position given to bindToItem. The menu type (Constant.menuTypeGallery or
 * menuTypeInbox) is kept, but both types show the same buttons.
 */
public class FeedContextMenu extends LinearLayout implements View.OnClickListener {

    /**
     * Stays -1 until bindToItem is called, so a click before binding reports -1.
     */
    private int feedItem = -1;
    private int menuType;
    private OnFeedContextMenuItemClickListener onItemClickListener;

    public FeedContextMenu(Context context, int menuType) {
        super(context);
        this.menuType = menuType;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Elevation is given in pixels, so 8 dp is converted by hand: at density 3 it is 24 px.
        ViewCompat.setElevation(this, 8 * getResources().getDisplayMetrics().density);
        // attachToRoot is true, so the inflated children go straight into this LinearLayout and
        // the findViewById calls below find them here.
        LayoutInflater.from(context).inflate(R.layout.view_context_menu, this, true);
        findViewById(R.id.btnReport).setOnClickListener(this);
        findViewById(R.id.btnSharePhoto).setOnClickListener(this);
        findViewById(R.id.btnCopyShareUrl).setOnClickListener(this);
        findViewById(R.id.btnSavePhoto).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    public void bindToItem(int feedItem) {
        this.feedItem = feedItem;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setOnFeedMenuItemClickListener(OnFeedContextMenuItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener == null) {
            return;
        }
        // A click from any id outside the five cases does nothing.
        switch (v.getId()) {
            case R.id.btnReport:
                onItemClickListener.onReportClick(feedItem);
                break;
            case R.id.btnSharePhoto:
                onItemClickListener.onSharePhotoClick(feedItem);
                break;
            case R.id.btnCopyShareUrl:
                onItemClickListener.onCopyShareUrlClick(feedItem);
                break;
            case R.id.btnSavePhoto:
                onItemClickListener.onSavePhotoClick(feedItem);
                break;
            case R.id.btnCancel:
                onItemClickListener.onCancelClick(feedItem);
                break;
        }
    }

    /**
     * Receives the list position the menu was opened for.
     */
    public interface OnFeedContextMenuItemClickListener {
        void onReportClick(int feedItem);

        void onSharePhotoClick(int feedItem);

        void onCopyShareUrlClick(int feedItem);

        void onSavePhotoClick(int feedItem);

        void onCancelClick(int feedItem);
    }
}
