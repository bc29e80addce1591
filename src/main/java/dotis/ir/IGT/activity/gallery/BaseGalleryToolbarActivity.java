/*
 * Base activity that wires a toolbar into gallery screens: the overridden setContentView inflates
 * the layout, looks up the toolbar and logo views, installs the toolbar as the action bar with a
 * back arrow, and makes its navigation click finish the activity. The inbox menu item is only
 * reachable once the options menu has been created.
 */
package dotis.ir.IGT.activity.gallery;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dotis.ir.IGT.R;

@SuppressLint("Registered")
public class BaseGalleryToolbarActivity extends AppCompatActivity {

    @Nullable
    Toolbar toolbar;

    @Nullable
    TextView logoView;

    private MenuItem inboxMenuItem;

    /**
     * Either lookup yields null when the layout lacks that id; setupToolbar skips a missing
     * toolbar.
     */
    protected void findViews() {
        toolbar = findViewById(R.id.toolbar);
        logoView = findViewById(R.id.ivLogo);

        setupToolbar();
    }

    protected void setupToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        }
    }

    public MenuItem getInboxMenuItem() {
        return inboxMenuItem;
    }

    public TextView getIvLogo() {
        return logoView;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        // Stays null until the system builds the options menu, so getInboxMenuItem returns null
        // before then.
        inboxMenuItem = menu.findItem(R.id.action_inbox);
        inboxMenuItem.setActionView(R.layout.menu_item_view);
        return true;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        findViews();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Skips findViews, so the toolbar and logo fields keep their earlier values and no back-arrow
     * listener is attached.
     */
    public void setContentViewWithoutInject(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }
}
