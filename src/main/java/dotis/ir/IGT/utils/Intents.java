/*
 * Static helpers that start an activity from any Context, placing extras in the layout each target
 * reads. When the context is an AppCompatActivity the start is followed by a slide-in and fade-out
 * transition, and anim also runs Util.ExitAnimation; the fullscreen image helper instead turns the
 * window animation off.
 */
package dotis.ir.IGT.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import dotis.ir.IGT.R;
import dotis.ir.IGT.activity.general.FullscreenImageActivity;
import dotis.ir.IGT.chat.model.ChatMessageModel;
import dotis.ir.IGT.model.management.AccYearModel;

import java.util.ArrayList;

public class Intents {

    /**
     * overridePendingTransition must follow startActivity to apply to that launch, so the order
     * here matters; other contexts start the activity without it.
     */
    public static void startActivity(Context context, Class<? extends Activity> clz, boolean anim) {
        Intent intent = new Intent(context, clz);
        context.startActivity(intent);
        if (context instanceof AppCompatActivity)
            ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
        if (anim)
            Util.ExitAnimation(context);
    }

    public static void startActivityBundle(Context context, Class<? extends Activity> activityClass, boolean anim, int id, String key) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("id", id);
        // key is added only when non-null and non-empty, so the target must treat a missing "key"
        // extra as no key, while "id" is always sent.
        if (key != null && !key.equals("")) {
            intent.putExtra("key", key);
        }
        context.startActivity(intent);
        if (context instanceof AppCompatActivity)
            ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
        if (anim)
            Util.ExitAnimation(context);
    }

    /**
     * id, key and list go into one Bundle stored under "extra", so the target reads them from
     * getBundleExtra("extra") rather than from the intent itself.
     */
    public static void startActivityBundleAccYearList(Context context, Class<? extends Activity> activityClass, boolean anim, int id, String key, ArrayList<AccYearModel> list) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        if (key != null && !key.equals("")) {
            bundle.putString("key", key);
        }
        // Stored as Serializable, so every item in the list must be serializable when the intent
        // extras are written.
        bundle.putSerializable("list", list);
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("extra", bundle);
        context.startActivity(intent);
        if (context instanceof AppCompatActivity)
            ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
        if (anim)
            Util.ExitAnimation(context);
    }

    public static void startActivityBundleInbox(Context context, Class<? extends Activity> activityClass, boolean anim, int id,String key, ChatMessageModel model) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        if (key != null && !key.equals("")) {
            bundle.putString("key", key);
        }
        bundle.putSerializable("list", model);
        Intent intent = new Intent(context, activityClass);
        // putExtras copies the bundle's entries into the intent directly, so "id", "key" and the
        // model under "list" are read straight from the intent.
        intent.putExtras(bundle);
        context.startActivity(intent);
        if (context instanceof AppCompatActivity)
            ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
        if (anim)
            Util.ExitAnimation(context);
    }

    public static void startFullscreenIActivity(Activity activity, ImageView imageView, String key, String title, boolean isExist) {
        Intent intent = new Intent(activity, FullscreenImageActivity.class);
        int[] screenLocation = new int[2];
        // getLocationOnScreen fills screenLocation with the view's x then y in screen pixels;
        // these, with its height and width, tell FullscreenImageActivity where the image sat.
        imageView.getLocationOnScreen(screenLocation);
        intent.putExtra("left", screenLocation[0]);
        intent.putExtra("top", screenLocation[1]);
        intent.putExtra("height", imageView.getHeight());
        intent.putExtra("width", imageView.getWidth());
        intent.putExtra("key", key);
        intent.putExtra("isExist", isExist);
        intent.putExtra("title", title);
        activity.startActivity(intent);
        // Zero for both animations turns off the default window transition for this launch.
        activity.overridePendingTransition(0, 0);
    }

}
