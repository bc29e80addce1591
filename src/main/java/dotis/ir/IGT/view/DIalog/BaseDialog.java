/*
 * Wraps an Android Dialog that inflates a given layout, sizes it to the screen and shows it over a
 * dimmed background with a transparent window. Subclasses call onCreateDialog first, which builds
 * or reuses the Dialog and sets currView, and only then look up their child views in currView.
 * Cancable may run earlier, since it creates the Dialog lazily, and onCreateDialog then reuses
 * that same instance. destroy dismisses and drops the Dialog, so the next onCreateDialog starts
 * from a fresh one without the earlier Cancable settings.
 */
package dotis.ir.IGT.view.DIalog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import dotis.ir.IGT.R;

public class  BaseDialog {

    /**
     * Root of the inflated layout; null until onCreateDialog runs.
     */
    public View currView;
    private Context mContext;
    private int layoutID;
    /**
     * Shared by every method and set back to null by destroy, so each method checks for null or
     * recreates it first.
     */
    public Dialog dialog = null;
    private int screenW;
    private int screenH;
    private final boolean isFullPage;

    BaseDialog() {
        isFullPage = false;
    }

    public BaseDialog(Context mContext, int layoutID) {
        this.mContext = mContext;
        this.layoutID = layoutID;
        this.isFullPage = false;
    }

    private void setScreenSize() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenW = display.getWidth();
        screenH = display.getHeight();
    }

    /**
     * Creates the Dialog when absent, so this can be called from a constructor before
     * onCreateDialog.
     */
    public void Cancable(final boolean Cancable) {
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.CustomDialogAnim);
        }
        // Configure dialog
        dialog.setCancelable(Cancable);
        dialog.setCanceledOnTouchOutside(Cancable);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Every key-up is consumed here, so only the back key on a cancelable dialog has
                // an effect and other key-ups are swallowed. Key-downs are passed on to the
                // dialog's own handler.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (Cancable && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (BaseDialog.this.dialog != null && BaseDialog.this.dialog.isShowing()) {
                            // Cancels only while the dialog is still cancelable.
                            BaseDialog.this.dialog.onBackPressed();
                        }
                    }
                    return true;
                } else {
                    if (BaseDialog.this.dialog != null)
                        return BaseDialog.this.dialog.onKeyDown(keyCode, event);
                    else
                        return false;
                }
            }
        });
    }

    /**
     * Exceptions from dismissing are dropped, and the finally block clears the reference either
     * way.
     */
    public void destroy() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        finally {
            dialog = null;
        }
    }



    public void onCreateDialog() {
        setScreenSize();

        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.CustomDialogAnim);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currView = factory.inflate(layoutID, null);

        FrameLayout.LayoutParams llparams;
        // Width is the shorter screen side minus the margin, so it stays the same in both
        // orientations. For example, 1080 by 1920 pixels with a 48-pixel margin gives 1032.
        int min = (screenW > screenH) ? screenH : screenW;//Min boundary!
        int value = min - (int) mContext.getResources().getDimension(R.dimen.margin_big_lr);
        if (isFullPage)
            llparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        else
            llparams = new FrameLayout.LayoutParams(value, FrameLayout.LayoutParams.WRAP_CONTENT);
        llparams.gravity = Gravity.CENTER;

        // The same margin above and below keeps a tall layout away from the screen edges.
        llparams.topMargin = (int) mContext.getResources().getDimension(R.dimen.margin_big_lr);
        llparams.bottomMargin = llparams.topMargin;
        dialog.setContentView(currView, llparams);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = (0.7f);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            try {
                dialogWindow.setAttributes(lp);
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            } catch (Exception ignored) {
            }
        }

        // Precondition: the context must be an Activity or this cast fails. If the Activity is
        // finishing, the dialog is not shown.
        if (!((Activity) mContext).isFinishing())
            dialog.show();

    }
}
