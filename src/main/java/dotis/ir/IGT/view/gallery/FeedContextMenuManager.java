package dotis.ir.IGT.view.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows one FeedContextMenu at a time, laid over the activity content next to the view that
 * opened it.
 */
public class FeedContextMenuManager {
    private static final int MENU_WIDTH_DP = 240;

    private static FeedContextMenuManager instance;

    private FeedContextMenu contextMenuView;

    public static FeedContextMenuManager getInstance() {
        if (instance == null) {
            instance = new FeedContextMenuManager();
        }
        return instance;
    }

    private FeedContextMenuManager() {
    }

    /**
     * Opens the menu for the item at feedItem, or closes it when it is already open.
     */
    public void toggleContextMenuFromView(View openingView, int feedItem, FeedContextMenu.OnFeedContextMenuItemClickListener listener, int menuType) {
        // A menu left open by another screen is dropped and a new one is shown.
        if (contextMenuView != null && contextMenuView.getContext() == openingView.getContext()) {
            hideContextMenu();
        } else {
            hideContextMenu();
            showContextMenuFromView(openingView, feedItem, listener, menuType);
        }
    }

    private void showContextMenuFromView(View openingView, int feedItem, FeedContextMenu.OnFeedContextMenuItemClickListener listener, int menuType) {
        ViewGroup content = openingView.getRootView().findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        contextMenuView = new FeedContextMenu(openingView.getContext(), menuType);
        contextMenuView.bindToItem(feedItem);
        contextMenuView.setOnFeedMenuItemClickListener(listener);

        int width = (int) (MENU_WIDTH_DP * openingView.getResources().getDisplayMetrics().density);
        contextMenuView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = contextMenuView.getMeasuredHeight();

        // Right edge lines up with the anchor's right edge, just below it; above it when there
        // is no room below.
        int[] anchorLocation = new int[2];
        int[] contentLocation = new int[2];
        openingView.getLocationInWindow(anchorLocation);
        content.getLocationInWindow(contentLocation);
        int x = anchorLocation[0] - contentLocation[0] + openingView.getWidth() - width;
        int y = anchorLocation[1] - contentLocation[1] + openingView.getHeight();
        if (y + height > content.getHeight()) {
            y = anchorLocation[1] - contentLocation[1] - height;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        content.addView(contextMenuView, params);
        contextMenuView.setTranslationX(Math.max(0, x));
        contextMenuView.setTranslationY(Math.max(0, y));
        contextMenuView.setAlpha(0f);
        contextMenuView.animate().alpha(1f).setDuration(150).start();
    }

    /**
     * Removes the open menu, if any.
     */
    public void hideContextMenu() {
        if (contextMenuView != null) {
            contextMenuView.animate().cancel();
            ViewGroup parent = (ViewGroup) contextMenuView.getParent();
            if (parent != null) {
                parent.removeView(contextMenuView);
            }
            contextMenuView = null;
        }
    }

    /**
     * The menu would no longer sit next to its item once the list moves, so it is closed.
     */
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx != 0 || dy != 0) {
            hideContextMenu();
        }
    }
}
