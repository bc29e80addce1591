/*
 * Static helpers used across screens: a coloured Snackbar, Glide loads from a URL or a local file
 * (one variant drives a loading indicator), a connectivity check, a share chooser, size lookups, a
 * blank-text test, spinner selection by label and ways to finish activities. The two instance
 * methods work only on the Activity or view group passed to them.
 */
package dotis.ir.IGT.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

import dotis.ir.IGT.R;

/**
 * Small helpers shared by the screens and adapters: messages, images, exit animation and a few
 * view utilities.
 */
public class Util {

    private Context context;

    public Util(Context context) {
        this.context = context;
    }

    /**
     * Shows msg in a Snackbar on anchor, with colorRes as background and white text.
     */
    public static void showToastMsg(Context context, View anchor, String msg, int colorRes) {
        // The background and text colour are changed on the Snackbar's view before show(), so it
        // appears already styled.
        Snackbar snackbar = Snackbar.make(anchor, msg, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        // The text view is found by the Material library's own id; if the layout has no such view,
        // the null check skips it and the text keeps its default colour.
        TextView text = view.findViewById(com.google.android.material.R.id.snackbar_text);
        if (text != null) {
            text.setTextColor(Color.WHITE);
        }
        snackbar.show();
    }

    /**
     * Closes the screen: finishes the Activity and sets its exit transition. Other contexts are
     * left alone.
     */
    public static void ExitAnimation(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
            // Android applies a pending transition only when it is requested right after finish()
            // or startActivity(), so this call has to stay directly after finish().
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Gives true only when the connectivity service exists, reports an active network, and
        // that network says it is connected; any missing step gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void setImageAvatar(Context context, ImageView imageView, String url) {
        // The placeholder shows while loading and again on failure, so a broken or null url still
        // leaves an image; DiskCacheStrategy.ALL keeps both the fetched data and the decoded
        // result for the next load.
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Loads url into imageView. The indicator shows until Glide reports either outcome.
     */
    public static void setImage(Context context, ImageView imageView, String url, final AVLoadingIndicatorView loading) {
        // Made visible before the request starts, so it covers the whole load.
        loading.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loading.setVisibility(View.GONE);
                        // Returning false lets Glide carry on and put the error drawable into the
                        // view; true would mark the failure as handled and leave the view as it
                        // was.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loading.setVisibility(View.GONE);
                        // False again, so Glide itself still sets the loaded drawable on
                        // imageView.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Loads a local file into imageView.
     */
    public static void setImagePreview(Context context, ImageView imageView, String path) {
        Glide.with(context)
                .load(new File(path))
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(imageView);
    }

    public static void ShareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static int dpToPx(int dp) {
        // Uses the system density, not the app's, and the cast truncates: 16 dp at density 1.5
        // gives 24 px, while 10 dp at 2.625 gives 26.25, returned as 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * False for null, empty, blank or newline-only text.
     */
    public static boolean isValidString(String text) {
        // trim() drops leading and trailing characters up to and including the space, so "  \n"
        // trims to "" and gives false, while " a " trims to "a" and gives true.
        return text != null && !text.trim().isEmpty();
    }

    /**
     * Selects the first item whose toString() equals value. Nothing changes when none does.
     */
    public static void selectSpinnerValue(Spinner spinner, String value) {
        if (spinner.getAdapter() == null || value == null) {
            return;
        }
        // Scans in adapter order and stops at the first match, so with duplicate labels the
        // earliest one is selected.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            if (item != null && value.equals(item.toString())) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    public static void exitApplication(Activity activity) {
        // finishAffinity() finishes this activity and the ones below it in the task that share its
        // affinity.
        activity.finishAffinity();
    }

    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the window token that the input
        // method manager needs.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Meant to scale the group's text; nothing in the sources says to what, so the sizes from
     * the layout are left as they are.
     */
    public void setTextSize(Context context, ViewGroup viewGroup) {
    }
}
