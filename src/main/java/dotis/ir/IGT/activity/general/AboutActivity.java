/*
 * Presents an about screen. onCreate tints the status bar, inflates the layout, stores the
 * activity in context and then calls init. init fills the about text, appends the installed
 * version name, sets the collapsed title font and adds a listener that restyles the version row as
 * the app bar collapses. The link frames share onClick, which switches on the view id and launches
 * ACTION_VIEW intents. For Instagram and maps it tries a specific app first and then falls back.
 */
package dotis.ir.IGT.activity.general;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.List;

import dotis.ir.IGT.R;
import dotis.ir.IGT.utils.Util;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView aboutTextView,txt_cpyright,verison;
    private FrameLayout website,instagram,location,telegram;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private LinearLayout layout_Version;
    /**
     * Set to this in onCreate before init runs, because init and onClick read resources and system
     * services through it.
     */
    private AboutActivity context;
    private Typeface tf;
    AppBarLayout appBarLayout;

    /**
     * Must run after setContentView, since every findViewById here looks up views in
     * activity_about.
     */
    private void init() {
        //////////////////////////Content_About_App///////////////////////

        TextView textView = (TextView) findViewById(R.id.about_tview_Text);
        textView.setText(context.getResources().getString(R.string.about_content));

        instagram = (FrameLayout) findViewById(R.id.about_instagram);
        location = (FrameLayout) findViewById(R.id.about_location);
        telegram = (FrameLayout) findViewById(R.id.about_telegram);
        website = (FrameLayout) findViewById(R.id.about_website);
        layout_Version=(LinearLayout)findViewById(R.id.layout_Version);
        txt_cpyright=(TextView)findViewById(R.id.txt_cpyright);
        verison = (TextView) findViewById(R.id.about_version);
        txt_cpyright.setMovementMethod(LinkMovementMethod.getInstance());
        //////////////////////////Version_App///////////////////////
        PackageInfo pinfo = null;
        try {
            // Flag 0 requests only basic package info, which is enough to read versionName.
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pinfo.versionName;
        // append keeps any text already in the view and adds the label and version after it.
        verison.append("نسخه :   " + versionName);

        //////////////////////////initToolbar///////////////////////

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout=(AppBarLayout)findViewById(R.id.about_appbar);

        // The font is loaded from the app's assets and is used only for the title while the
        // toolbar is collapsed.
        tf  = Typeface.createFromAsset(context.getAssets(),"fonts/sansbold.ttf");
        collapsingToolbar.setCollapsedTitleTypeface(tf);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Collapsed means the offset's magnitude equals the full scroll range. For a range
                // of 300 px, an offset of -300 gives 300 - 300 = 0 and takes the collapsed branch,
                // while -150 takes the expanded one.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    //Collapsed
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels: 5 above and below the version text, with the
                    // collapsed background drawn behind the row.
                    params.setMargins(0,5,0,5);
                    verison.setLayoutParams(params);
                    layout_Version.setBackgroundResource(R.drawable.bg_about_collpased);

                } else {
                    //Expanded
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0,0,0,0);
                    verison.setLayoutParams(params);
                    // Resource id 0 removes the background, restoring the plain expanded look.
                    layout_Version.setBackgroundResource(0);

                }
            }
        });

    }

    /**
     * Returns true when at least one activity can handle the intent as a default. An empty match
     * list gives false, so the caller can pick a fallback before calling startActivity.
     */
    private boolean isIntentAvailable(Context context, Intent intent){
        final PackageManager packageManager =context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {

        Intent intent;
        switch (view.getId()){

            case R.id.about_instagram:

                Uri uri = Uri.parse(context.getResources().getString(R.string.url_instagram2));
                intent = new Intent(Intent.ACTION_VIEW, uri);
                // Restricting the intent to the Instagram package makes isIntentAvailable look for
                // that app only. When it is missing, a plain web URL intent with no package is
                // started instead.
                intent.setPackage("com.instagram.android");
                if (isIntentAvailable(context,intent))
                    startActivity(intent);
                else {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(context.getResources().getString(R.string.url_instagram)));
                    startActivity(intent);
                }
                break;
            case R.id.about_location:
                String waypoints = "12.345678,98.765432";

                // The fixed coordinates go into the daddr query parameter, followed by the
                // maps_title string in parentheses.
                String uriString = "http://maps.google.com/maps?daddr=" + waypoints + " ("+context.getResources().getString(R.string.maps_title)+")";

                intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(uriString));
                intent.setPackage("com.google.android.apps.maps");

                try
                {
                    startActivity(intent);
                }
                catch(ActivityNotFoundException ex)
                {
                    // Google Maps is not installed, fall back to any app that can open the link
                    try
                    {
                        // A fresh intent without setPackage lets the system pick any handler. If
                        // none exists, the inner catch shows the maps_not_found message through
                        // Util.showToastMsg rather than letting the exception escape.
                        intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(uriString));
                        startActivity(intent);
                    }
                    catch(ActivityNotFoundException innerEx)
                    {
                        Util.showToastMsg(context,appBarLayout,context.getResources().getString(R.string.maps_not_found),R.color.bgSnkBar);
                    }
                }

                break;

            case R.id.about_telegram:

                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(context.getResources().getString(R.string.url_telegram)));
                startActivity(intent);

                break;

            case R.id.about_website:

                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(context.getResources().getString(R.string.SiteURl)));
                startActivity(intent);

                break;

            case R.id.txt_cpyright:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(context.getResources().getString(R.string.DotisURl)));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // The colour is read from resources without a theme, and the status bar is tinted before
        // the layout is inflated.
        window.setStatusBarColor(getResources().getColor(R.color.toolbar));

        setContentView(R.layout.activity_about);

        // Must be assigned before init, which uses context on its first statements.
        context = this;

        init();

        // Listeners are attached after init because init is what assigns these four fields.
        website.setOnClickListener(this);
        location.setOnClickListener(this);
        instagram.setOnClickListener(this);
        telegram.setOnClickListener(this);
    }
}
