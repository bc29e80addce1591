/*
 * Shows one news item: a header image, a share button and an HTML body in a WebView. onCreate
 * reads Content, Image, Title and Brief from the intent extras before calling init, laod_WEBVIEW
 * and initClick, which all use those fields, so that order must stay. Back, from the toolbar arrow
 * or the device, finishes with Util.ExitAnimation.
 */
package dotis.ir.IGT.activity.gallery;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dotis.ir.IGT.R;
import dotis.ir.IGT.utils.Util;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class DetailNewsActivity extends AppCompatActivity {


    private TextView txtDesc;

    private DetailNewsActivity context;
    /**
     * Filled from the intent extras in onCreate; without extras they stay null.
     */
    private String content, ImageUrl, Title, Brief;


    private FloatingActionButton share;

    private void init() {

        txtDesc = (TextView) findViewById(R.id.txtDesc);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);


        ImageView ContentImage = (ImageView) findViewById(R.id.imgHeader);

        share = (FloatingActionButton) findViewById(R.id.fab);


        // An empty image URL skips loading, leaving the header with whatever the layout provides.
        if (!ImageUrl.equals(""))
            Util.setImageAvatar(context, ContentImage, ImageUrl);


    }


    private void initClick() {


        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shares only Title and Brief as text, not the full content.
                Util.ShareText(context, Title, Brief);


            }
        });


    }

    private void laod_WEBVIEW() {
        WebView webView = (WebView) findViewById(R.id.buy_web);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links inside the content are not followed
                return true;
            }

        });

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Wraps the received content in a style block that sets right-to-left, justified text,
        // 15px size, tall line height and fonts loaded from the app's assets.
        content = "<style> @font-face { font-family: 'nazanin1'; src: url('file:///android_asset/fonts/BNazanin.ttf') format('truetype');}@font-face { font-family: 'nazanin2'; src: url('file:///android_asset/fonts/BNazanin.eot?#')format('eot');}@font-face { font-family: 'nazanin3'; src: url('file:///android_asset/fonts/BNazanin.woff')format('woff');}a { text-decoration: none; color: #000; } a:active, a:hover, a:visited{ color: #000; } * { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); } body{ direction: rtl;padding: 10px; Text-align : justify; font-size: 15px;font-family: nazanin1,nazanin2,nazanin3; line-height: 2.8em; word-break: break-all;}p{word-break: break-all;}</style><p style='font-family:nazanin1;font-size:70px;padding:50px; direction: rtl;padding: 10px; Text-align : justify; font-size: 15px;font-family: nazanin1,nazanin2,nazanin3; line-height: 2.8em; word-break: break-all;'>" + content + "</p>";

        webView.loadDataWithBaseURL("file:///android_asset", content, "text/html", "UTF-8", "");
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed() has already asked the activity to finish.
        Util.ExitAnimation(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);

        context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            content = extras.getString("Content");
            ImageUrl = extras.getString("Image");
            Title = extras.getString("Title");
            Brief = extras.getString("Brief");

        }


        init();
        laod_WEBVIEW();
        initClick();


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar arrow goes through onBackPressed so it gets the same exit animation as the
        // device back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
