/*
 * Drives the home screen under Robolectric, starting from the intent that sign-in launches and
 * clicking tiles to check which activity each one starts. The helper home builds MainActivity from
 * that intent, and opened clicks a view inside a tile and reads back the started intent's class
 * name. One news article is followed from the list into DetailNewsActivity, whose extras, rendered
 * HTML, header image and share chooser are checked in turn. Both tests rely on asynchronous loads,
 * so they poll with waitFor instead of asserting at once.
 */
package dotis.ir.IGT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import dotis.ir.IGT.activity.MainActivity;
import dotis.ir.IGT.activity.gallery.CategoryActivity;
import dotis.ir.IGT.activity.gallery.DetailNewsActivity;
import dotis.ir.IGT.activity.general.AboutActivity;
import dotis.ir.IGT.activity.general.ProfileActivity;
import dotis.ir.IGT.activity.inbox.InboxActivity;
import dotis.ir.IGT.activity.management.CategoryManagementActivity;
import dotis.ir.IGT.chat.activity.ChatActivity;
import dotis.ir.IGT.view.Constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home screen's tiles open their screens; the news list opens an article. */
public class HomeTest extends AppTestBase {

    private MainActivity home() throws Exception {
        // Sign-in must hand over to MainActivity, and the same intent is reused so the screen
        // starts with the extras sign-in put on it.
        Intent intent = started(signIn());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The click target is looked up inside the tile because several tiles use the same child id,
     * such as layer_click. It returns null when the click started nothing, so assertEquals reports
     * a null class instead of throwing.
     */
    private static String opened(Activity host, int tile, int clickable) {
        host.findViewById(tile).findViewById(clickable).performClick();
        Intent next = started(host);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        MainActivity home = home();
        assertEquals(CategoryActivity.class.getName(), opened(home, R.id.tile_category, R.id.layer_click));
        assertEquals(InboxActivity.class.getName(), opened(home, R.id.tile_inbox, R.id.layer_click));
        assertEquals(ChatActivity.class.getName(), opened(home, R.id.tile_chat, R.id.layer_click));
        assertEquals(AboutActivity.class.getName(), opened(home, R.id.tile_about, R.id.layer_click));
        assertEquals(ProfileActivity.class.getName(), opened(home, R.id.tile_profile, R.id.layer_click));
        // The management tile responds on layer_bundle, not layer_click.
        assertEquals(CategoryManagementActivity.class.getName(), opened(home, R.id.tile_manage, R.id.layer_bundle));
        // The news tile reloads the list under the tiles.
        ListView news = home.findViewById(R.id.lv_news);
        // Clearing the adapter means the wait below passes only once the news click has installed
        // a new adapter, here one holding two items.
        news.setAdapter(null);
        home.findViewById(R.id.tile_news).findViewById(R.id.layer_click).performClick();
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 2);
    }

    @Test
    public void newsArticleOpensAndShares() throws Exception {
        MainActivity home = home();
        ListView news = home.findViewById(R.id.lv_news);
        // The list fills asynchronously after setup, so rows are read only once an adapter with at
        // least one item exists.
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 0);
        assertEquals("New furnace line", news.getAdapter().getItem(0));
        // Clicking position 0 opens the item checked above; its intent carries the title, the
        // brief and an image URL built as Constant.URLImage plus "a1.png".
        news.performItemClick(null, 0, 0);
        Intent intent = started(home);
        assertEquals(DetailNewsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("New furnace line", intent.getStringExtra("Title"));
        assertEquals("Our second tempering furnace is running.", intent.getStringExtra("Brief"));
        assertEquals(Constant.URLImage + "a1.png", intent.getStringExtra("Image"));

        DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class, intent).setup().get();
        // The body is read through the WebView shadow's last loadDataWithBaseURL call, so the
        // check sees the HTML as passed in, markup included.
        String html = Shadows.shadowOf((android.webkit.WebView) detail.findViewById(R.id.buy_web))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("The second <b>tempering furnace</b> is now in production."));
        ImageView header = detail.findViewById(R.id.imgHeader);
        // The header image loads in the background, and a BitmapDrawable shows it has been set.
        waitFor(() -> header.getDrawable() instanceof BitmapDrawable);

        detail.findViewById(R.id.fab).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent, with the title as
        // subject and the brief as text.
        Intent chooser = started(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("New furnace line", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Our second tempering furnace is running.", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
