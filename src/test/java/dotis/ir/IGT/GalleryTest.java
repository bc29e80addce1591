/*
 * Drives the gallery screens against the local server: the category grid that opens a product's
 * gallery, the like, dislike and view counters, the full-screen image, and an image's comments.
 * Each check compares what the screen shows with the server's own state, read through `get` from
 * the product and comment endpoints for customer 2. On-screen counters are compared with the app's
 * own plural strings through `count`, so the wording of a number does not matter. Network results
 * arrive later, so most checks poll with `waitFor`.
 */
package dotis.ir.IGT;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import dotis.ir.IGT.activity.gallery.CategoryActivity;
import dotis.ir.IGT.activity.gallery.CommentsActivity;
import dotis.ir.IGT.activity.gallery.GalleryActivity;
import dotis.ir.IGT.activity.general.FullscreenImageActivity;
import dotis.ir.IGT.adapter.gallery.CategoryAdapter;
import dotis.ir.IGT.adapter.gallery.GalleryHomeAdapter;
import dotis.ir.IGT.model.gallery.CategoryModel;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.volley.MyVolleySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Product categories, a category's gallery (like, dislike, view count, full screen)
 * and an image's comments, each against the server stand-in. Each test uses its own product so
 * the server's counts are its own.
 */
public class GalleryTest extends AppTestBase {

    private static JSONArray get(String path) throws Exception {
        // Every endpoint used here wraps its answer in Data.result, and this returns that array. A
        // reply of a different shape throws JSONException and fails the test.
        String reply = new String(new java.net.URL(Constant.URL + path).openStream().readAllBytes(), "UTF-8");
        return new JSONObject(reply).getJSONObject("Data").getJSONArray("result");
    }

    /** The image as the server gives it to the seed customer. */
    private static JSONObject image(int product, int imageId) throws Exception {
        // The gallery as customer 2 sees it, so Isliked and IsDisliked are that customer's flags.
        JSONArray all = get("ProductApi/ProductGetGallery?productId=" + product + "&userId=2");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("ImgId") == imageId) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no image " + imageId);
    }

    /** The gallery of a product as CategoryActivity opens it. */
    private static ActivityController<GalleryActivity> gallery(int id, String name) {
        // These are the extras the category tap was seen to set: the product id under "id" and its
        // name under "key".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("id", id).putExtra("key", name);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup();
    }

    private static String shown(View row, int switcher) {
        // A TextSwitcher holds two TextViews and shows one of them. Only the current one holds the
        // shown value; the other may still hold the earlier count.
        return ((TextView) ((TextSwitcher) row.findViewById(switcher)).getCurrentView()).getText().toString();
    }

    private static String count(int plural, int n) {
        // n is passed as both the quantity and the format argument, which gives the exact text the
        // app shows for a count of n.
        return RuntimeEnvironment.getApplication().getResources().getQuantityString(plural, n, n);
    }

    @Test
    public void categoryOpensItsGallery() throws Exception {
        signIn();
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView grid = categories.findViewById(R.id.rvCategory);
        // Tapping the tile starts the gallery with product id 2 and its name. The test then builds
        // the gallery from that same intent.
        rowWithText(grid, "Double glazing").findViewById(R.id.viewgroup).performClick();
        Intent intent = started(categories);
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("id", 0));
        assertEquals("Double glazing", intent.getStringExtra("key"));

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        assertEquals("Double glazing", ((TextView) gallery.findViewById(R.id.ivLogo)).getText().toString());
        RecyclerView feed = gallery.findViewById(R.id.rvFeed);
        View row = rowWithText(feed, "Double glazed office window");
        assertTrue(hasText(row, "Office window"));
        // The picture loads after the row is shown. A BitmapDrawable in the view shows the image
        // was set, and any other drawable type does not pass.
        waitFor(() -> ((ImageView) row.findViewById(R.id.ivFeedCenter)).getDrawable() instanceof BitmapDrawable);
        assertNotNull(rowWithText(feed, "Double glazed balcony doors"));
        // Exactly the two images of this product, and no more.
        assertEquals(2, feed.getAdapter().getItemCount());
    }

    /**
     * One image goes through like, dislike, like again and a second like. After each tap, the
     * screen counter follows and the server's flags and counts show that like and dislike exclude
     * each other.
     */
    @Test
    public void likeDislikeViewCountAndFullScreen() throws Exception {
        signIn();
        RecyclerView feed = gallery(3, "Stained glass").get().findViewById(R.id.rvFeed);
        String desc = "Coloured glass panel";
        rowWithText(feed, desc);
        // Showing the row counts the view on the server.
        waitFor(() -> image(3, 15).getInt("ViewedCnt") == 1);

        rowWithText(feed, desc).findViewById(R.id.btnLike).performClick();
        waitFor(() -> shown(rowWithText(feed, desc), R.id.tsLikesCounter).equals(count(R.plurals.likes_count, 1)));
        // Server state is read only after the counter on screen has changed, so it is known to
        // include this tap.
        JSONObject state = image(3, 15);
        assertTrue(state.getBoolean("Isliked"));
        assertEquals(1, state.getInt("LikeCnt"));

        // A dislike takes the like back.
        rowWithText(feed, desc).findViewById(R.id.btnunLike).performClick();
        waitFor(() -> shown(rowWithText(feed, desc), R.id.tsUnLikesCounter).equals(count(R.plurals.Unlikes_count, 1)));
        assertEquals(count(R.plurals.likes_count, 0), shown(rowWithText(feed, desc), R.id.tsLikesCounter));
        state = image(3, 15);
        assertTrue(state.getBoolean("IsDisliked") && !state.getBoolean("Isliked"));
        assertEquals(0, state.getInt("LikeCnt"));

        // A like clears the dislike.
        rowWithText(feed, desc).findViewById(R.id.btnLike).performClick();
        waitFor(() -> shown(rowWithText(feed, desc), R.id.tsUnLikesCounter).equals(count(R.plurals.Unlikes_count, 0)));
        assertEquals(count(R.plurals.likes_count, 1), shown(rowWithText(feed, desc), R.id.tsLikesCounter));
        state = image(3, 15);
        assertTrue(state.getBoolean("Isliked") && !state.getBoolean("IsDisliked"));
        assertEquals(0, state.getInt("DisLikeCnt"));

        // A second tap on like takes it back.
        rowWithText(feed, desc).findViewById(R.id.btnLike).performClick();
        waitFor(() -> shown(rowWithText(feed, desc), R.id.tsLikesCounter).equals(count(R.plurals.likes_count, 0)));
        // The second tap on like takes the like away, so the server flag goes back to false.
        assertTrue(!image(3, 15).getBoolean("Isliked"));

        // Opened again, the gallery shows the counted view.
        GalleryActivity second = gallery(3, "Stained glass").get();
        RecyclerView again = second.findViewById(R.id.rvFeed);
        assertEquals(count(R.plurals.likes_count, 1), shown(rowWithText(again, desc), R.id.tsViewCounter));

        View picture = rowWithText(again, desc).findViewById(R.id.ivFeedCenter);
        picture.performClick();
        Intent intent = started(second);
        assertEquals(FullscreenImageActivity.class.getName(), intent.getComponent().getClassName());
        // The full-screen intent carries the full image URL under "key", built from
        // Constant.URLImage and the file name.
        assertEquals(Constant.URLImage + "g5.png", intent.getStringExtra("key"));
        FullscreenImageActivity full = Robolectric.buildActivity(FullscreenImageActivity.class, intent).setup().get();
        assertEquals(desc, ((TextView) full.findViewById(R.id.txt_fullscreen_title)).getText().toString());
        waitFor(() -> ((ImageView) full.findViewById(R.id.img_fullscreen)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void commentsReadAndAdd() throws Exception {
        signIn();
        ActivityController<GalleryActivity> gallery = gallery(1, "Tempered glass");
        RecyclerView feed = gallery.get().findViewById(R.id.rvFeed);
        String desc = "Tempered glass shop front";
        // The comment count is read before the comment is added, to compare with the row's count
        // at the end.
        int before = image(1, 11).getInt("CmntCnt");
        rowWithText(feed, desc).findViewById(R.id.btnComments).performClick();
        Intent intent = started(gallery.get());
        assertEquals(CommentsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(11, intent.getIntExtra("id", 0));
        assertEquals(Constant.URLImage + "g1.png", intent.getStringExtra("image"));
        assertEquals(desc, intent.getStringExtra("Desc"));

        // The gallery is paused while the comments screen runs, so the resume below is like coming
        // back to it.
        gallery.pause();
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        assertEquals(desc, ((TextView) comments.findViewById(R.id.tvComment)).getText().toString());
        RecyclerView list = comments.findViewById(R.id.rvComments);
        assertNotNull(rowWithText(list, "Very clean work."));
        assertNotNull(rowWithText(list, "Thank you!"));

        List<String> sent = new ArrayList<>();
        // The URL of every request added to the app's Volley queue is recorded. An empty list
        // after the first tap shows that an empty comment sends nothing.
        MyVolleySingleton.getInstance(comments).getRequestQueue()
                .addRequestEventListener((request, event) -> sent.add(request.getUrl()));
        View send = comments.findViewById(R.id.btnSendComment);
        send.performClick();
        // The tap on an empty comment sets an animation on the send button, and this checks that
        // one is set.
        assertNotNull("the button shakes", send.getAnimation());
        assertTrue(sent.isEmpty());

        String text = "Are the edges polished? " + System.nanoTime();
        EditText field = comments.findViewById(R.id.etComment);
        field.setText(text);
        send.performClick();
        // The new comment appears at once with the customer's name, the box is cleared, and the
        // server keeps it as the last comment on this image.
        assertTrue(hasText(rowWithText(list, text), "Demo Customer"));
        assertEquals("", field.getText().toString());
        JSONArray onServer = get("ProductApi/GetComments?imageId=11");
        assertEquals(text, onServer.getJSONObject(onServer.length() - 1).getString("Dsc"));

        // Back in the gallery the row counts the new comment.
        gallery.resume();
        // The row must show before + 1: for example, 3 comments before means the text "4".
        waitFor(() -> hasText(rowWithText(feed, desc), "" + (before + 1)));
    }

    @Test
    public void commentsServerErrorRetryThenFirstComment() throws Exception {
        signIn();
        // Nothing listens on port 1, so the first load fails and the empty view shows the
        // connection error.
        pointAt("http://127.0.0.1:1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("id", 12).putExtra("image", Constant.URLImage + "g2.png").putExtra("Desc", "Frameless shower screen");
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        View empty = comments.findViewById(R.id.empty_view);
        TextView title = comments.findViewById(R.id.empty_view_title1);
        String error = comments.getString(R.string.connection_error);
        waitFor(() -> empty.getVisibility() == View.VISIBLE && title.getText().toString().equals(error));

        // Retry reaches the server, which has no comments on this picture yet.
        pointAt(server.baseUrl());
        // The empty view's button reloads. With the server back, the list is empty, and the empty
        // view switches to the no-comments text.
        comments.findViewById(R.id.empty_view_btn).performClick();
        String none = comments.getString(R.string.commentEmpty);
        waitFor(() -> title.getText().toString().equals(none));

        String text = "First! " + System.nanoTime();
        ((EditText) comments.findViewById(R.id.etComment)).setText(text);
        comments.findViewById(R.id.btnSendComment).performClick();
        assertNotNull(rowWithText(comments.findViewById(R.id.rvComments), text));
        // The first comment hides the empty view and shows the content instead.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, comments.findViewById(R.id.content).getVisibility());
    }

    /**
     * A like still on its way when the list is cleared with animation: the rows leave, taps on a
     * row being removed are ignored and the late response finds no row to write to.
     */
    @Test
    public void likePendingWhileListIsCleared() throws Exception {
        // Product 2 is used here, and no other test in this class changes its likes.
        signIn();
        RecyclerView feed = gallery(2, "Double glazing").get().findViewById(R.id.rvFeed);
        View row = rowWithText(feed, "Double glazed balcony doors");
        View like = row.findViewById(R.id.btnLike);
        List<String> done = new ArrayList<>();
        // Records the URL of each finished request. It is removed in finally so the shared queue
        // keeps no listener from this test.
        RequestQueue.RequestFinishedListener<Object> listener = r -> done.add(r.getUrl());
        RequestQueue queue = MyVolleySingleton.getInstance(feed.getContext()).getRequestQueue();
        queue.addRequestFinishedListener(listener);
        try {
            like.performClick();
            ((GalleryHomeAdapter) feed.getAdapter()).updateItems(true);
            // The second like tap and the comments tap land on a row that is being removed. Only
            // one Like request may finish.
            like.performClick();
            row.findViewById(R.id.btnComments).performClick();
            // Waits until the Like request has finished and the list has no child views left.
            waitFor(() -> done.stream().anyMatch(u -> u.contains("ProductApi/Like")) && feed.getChildCount() == 0);
            assertEquals(1, done.stream().filter(u -> u.contains("ProductApi/Like")).count());
        } finally {
            queue.removeRequestFinishedListener(listener);
        }
    }

    /** A tile rebound to a category without an image no longer shows the earlier category's picture. */
    @Test
    public void recycledCategoryTileWithoutImage() throws Exception {
        // No sign-in; the grid only has to load its first row so that a tile view exists.
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView grid = categories.findViewById(R.id.rvCategory);
        rowWithText(grid, "Double glazing");
        ArrayList<CategoryModel> items = new ArrayList<>();
        // A single category with a picture, shown through a new adapter on the same grid.
        items.add(new CategoryModel(2, 0, 0, 0, 0, "With picture", "", 0, 0, 0, false, Constant.URLImage + "p2.png"));
        CategoryAdapter adapter = new CategoryAdapter(items, categories, categories);
        grid.setAdapter(adapter);
        ImageView image = rowWithText(grid, "With picture").findViewById(R.id.img_item_home);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        items.get(0).setName("No picture");
        items.get(0).setImg("");
        adapter.notifyDataSetChanged();
        // assertSame shows the same tile view was rebound, not recreated. The picture check below
        // then tests the ImageView that held the earlier image.
        assertSame(image, rowWithText(grid, "No picture").findViewById(R.id.img_item_home));
        assertFalse(image.getDrawable() instanceof BitmapDrawable);
    }
}
