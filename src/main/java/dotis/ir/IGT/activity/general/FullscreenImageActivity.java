/*
 * Shows one picture over the whole screen. It reads the image key, the title and the thumbnail
 * bounds from the intent, then loads the image with Util.setImageAvatar for http or https keys and
 * Util.setImagePreview for anything else. A blank title is hidden. On a fresh start with a
 * positive thumbnail size, a one-shot pre-draw listener runs startEnterAnimation after layout,
 * when the view's real size and position are known. A tap on the image or a back press closes the
 * screen with a fade.
 */
package dotis.ir.IGT.activity.general;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dotis.ir.IGT.R;
import dotis.ir.IGT.utils.Util;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows the picture of "key" over the whole screen with "title" under it. "key" is either an
 * http(s) URL or a local file path; "isExist" is not trusted for that. The caller turns off the
 * window animation and sends the thumbnail bounds (left, top, width, height), so the picture
 * grows from there.
 */
public class FullscreenImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Length of the enter animation in milliseconds.
     */
    private static final int ANIM_DURATION = 250;
    private FullscreenImageActivity context;
    private View root;
    private ImageView img_fullscreen;
    private TextView txt_title;
    private String key, title;
    /**
     * The thumbnail bounds in screen pixels. Each is 0 when its extra is missing, and a zero width
     * or height skips the animation.
     */
    private int thumbLeft, thumbTop, thumbWidth, thumbHeight;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image);
        context = this;
        Init();
        // A null savedInstanceState means the animation is not replayed after a rotation.
        if (savedInstanceState == null && thumbWidth > 0 && thumbHeight > 0) {
            img_fullscreen.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the animation starts once. Returning true lets this frame
                    // draw with the start transform already applied.
                    img_fullscreen.getViewTreeObserver().removeOnPreDrawListener(this);
                    startEnterAnimation();
                    return true;
                }
            });
        }
    }

    private void Init() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            key = extras.getString("key");
            title = extras.getString("title");
            thumbLeft = extras.getInt("left");
            thumbTop = extras.getInt("top");
            thumbWidth = extras.getInt("width");
            thumbHeight = extras.getInt("height");
        }
        InitViews();
        InitOnClick();
    }

    private void InitViews() {
        root = findViewById(R.id.fullscreen_root);
        img_fullscreen = findViewById(R.id.img_fullscreen);
        txt_title = findViewById(R.id.txt_fullscreen_title);

        // A null, empty or whitespace-only title removes the title view from layout.
        if (title == null || title.trim().isEmpty()) {
            txt_title.setVisibility(View.GONE);
        } else {
            txt_title.setText(title);
        }
        // With a null key nothing is loaded and the view stays empty.
        if (key != null) {
            if (key.startsWith("http://") || key.startsWith("https://")) {
                Util.setImageAvatar(context, img_fullscreen, key);
            } else {
                Util.setImagePreview(context, img_fullscreen, key);
            }
        }
    }

    private void InitOnClick() {
        img_fullscreen.setOnClickListener(this);
    }

    /**
     * Places the image over the thumbnail, then scales and moves it to full size while the black
     * background fades in.
     */
    private void startEnterAnimation() {
        // A zero size would divide by zero in the scale factors below.
        if (img_fullscreen.getWidth() == 0 || img_fullscreen.getHeight() == 0)
            return;
        int[] location = new int[2];
        img_fullscreen.getLocationOnScreen(location);
        // mutate() so the fade does not touch the shared colour drawable of other views.
        final Drawable background = root.getBackground().mutate();
        // With the pivot at the top-left corner, scale plus translation put the view's corner
        // exactly on the thumbnail's corner.
        img_fullscreen.setPivotX(0);
        img_fullscreen.setPivotY(0);
        // For example, a 200x150 thumbnail over a 1080x1920 view starts at scaleX 200/1080 ≈ 0.185
        // and scaleY 150/1920 ≈ 0.078.
        img_fullscreen.setScaleX((float) thumbWidth / img_fullscreen.getWidth());
        img_fullscreen.setScaleY((float) thumbHeight / img_fullscreen.getHeight());
        // The offset is measured from the view's own screen position. A thumbnail at left 40 over
        // a view at x 0 starts 40 px to the right.
        img_fullscreen.setTranslationX(thumbLeft - location[0]);
        img_fullscreen.setTranslationY(thumbTop - location[1]);
        // Fully transparent, so the screen behind shows through at the start.
        background.setAlpha(0);

        // All four properties return to identity, ending at the view's laid-out size and place.
        img_fullscreen.animate().scaleX(1).scaleY(1).translationX(0).translationY(0)
                .setDuration(ANIM_DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .setUpdateListener(animation ->
                        background.setAlpha((int) (255 * animation.getAnimatedFraction())))
                .start();
    }

    @Override
    public void onClick(View v) {
        // Only the image is registered with this listener.
        switch (v.getId()) {
            case R.id.img_fullscreen:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No enter animation, and this screen fades out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
