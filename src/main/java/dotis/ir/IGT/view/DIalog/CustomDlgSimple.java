/*
 * Configurable message dialog with a title, a message, a loading indicator and three buttons, each
 * forwarding its click to a caller-supplied listener. The caller must run onCreateDialog before
 * any setter or Show/Hide method, because the view fields stay null until InitDialogInput finds
 * them in the freshly inflated currView. Clicks never close the dialog themselves; it closes only
 * through hide or destroy. Both cancel flags are turned off after creation, so back presses and
 * outside touches do not dismiss it.
 */
package dotis.ir.IGT.view.DIalog;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import dotis.ir.IGT.R;

public class CustomDlgSimple extends BaseDialog implements View.OnClickListener {

    private final CLickerInterFace mListener;
    private TextView dialog_cancel;
    private TextView dialog_sign_out;
    private TextView dialog_ok;
    private TextView dialog_title;
    private TextView dialog_Subtitle;
    private RelativeLayout ln_btn;
    private AVLoadingIndicatorView dialog_loading;



    /**
     * Unlike the no-internet dialog, this never calls Cancable, so no custom key listener is
     * installed.
     */
    public CustomDlgSimple(Context context, CLickerInterFace mListener) {
        super(context, R.layout.layout_dlg_simple);
        this.mListener = mListener;
    }

    private void InitClick() {
        dialog_ok.setOnClickListener(this);
        dialog_cancel.setOnClickListener(this);
        dialog_sign_out.setOnClickListener(this);
    }

    private void InitDialogInput() {
        dialog_ok = (TextView) currView.findViewById(R.id.dialog_ok);
        dialog_cancel = (TextView) currView.findViewById(R.id.dialog_cancel);
        dialog_sign_out = (TextView) currView.findViewById(R.id.dialog_sign_out);

        ln_btn = (RelativeLayout) currView.findViewById(R.id.ln_btn);

        dialog_title = (TextView) currView.findViewById(R.id.dialog_title);
        dialog_Subtitle = (TextView) currView.findViewById(R.id.dialog_Msg);

        dialog_loading = (AVLoadingIndicatorView) currView.findViewById(R.id.dialog_loading);

    }


    public void HideBtn_dialog_ok(){
        dialog_ok.setVisibility(View.GONE);
    }

    public void ShowBtn_dialog_ok(){
        dialog_ok.setVisibility(View.VISIBLE);
    }

    public void HideBtn_dialog_cancel(){
        dialog_cancel.setVisibility(View.GONE);
    }

    public void ShowBtn_dialog_cancel(){
        dialog_cancel.setVisibility(View.VISIBLE);
    }

    public void HideBtn_SignOut(){
        dialog_sign_out.setVisibility(View.GONE);
    }

    public void ShowBtn_SignOut(){
        dialog_sign_out.setVisibility(View.VISIBLE);
    }

    /**
     * Changes only the ln_btn container's visibility. The single-button methods set their own
     * views separately.
     */
    public void HideBtn(){
        ln_btn.setVisibility(View.GONE);
    }

    public void ShowBtn(){
        ln_btn.setVisibility(View.VISIBLE);
    }

    public void HideProgress() {
        dialog_loading.setVisibility(View.GONE);
    }

    public void SetTitle(String title) {
        dialog_title.setText(title);
    }

    public void SetSubtitle(String SubTitle) {

        dialog_Subtitle.setText(SubTitle);
    }

    public void HideSubtitle() {

        dialog_Subtitle.setVisibility(View.GONE);
    }

    public void ShowSubtitle() {
        dialog_Subtitle.setVisibility(View.VISIBLE);
    }
    /**
     * Cancels but keeps the Dialog reference, so the same instance can be shown again. destroy is
     * the call that also drops it.
     */
    public void hide() {
        dialog.cancel();
    }

    @Override
    public void onClick(View v) {
        // Only forwards the click; the dialog stays open until something calls hide or destroy.
        switch (v.getId()) {
            case R.id.dialog_ok:
                mListener.SimpleDLClick_confirm();
                break;
            case R.id.dialog_cancel:
                mListener.SimpleDLClick_cancel();
                break;
            case R.id.dialog_sign_out:
                mListener.SimpleDLClick_Sign_out();
                break;
        }

    }

    @Override
    public void onCreateDialog() {
        super.onCreateDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        InitDialogInput();
        InitClick();
    }

    /**
     * Also makes the button visible, so setting its text undoes an earlier HideBtn_dialog_cancel;
     * the sign-out setter below does the same.
     */
    public void setTextDilogCancel(String text){
        dialog_cancel.setVisibility(View.VISIBLE);
        dialog_cancel.setText(text);
    }
    public void setTextDilogSignOut(String text){
        dialog_sign_out.setVisibility(View.VISIBLE);
        dialog_sign_out.setText(text);
    }



    public interface CLickerInterFace {
        public void SimpleDLClick_confirm();

        public void SimpleDLClick_Sign_out();
        public void SimpleDLClick_cancel();
    }
}
