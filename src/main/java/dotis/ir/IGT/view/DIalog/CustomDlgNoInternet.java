/*
 * Dialog with OK and cancel buttons. Its cancel button reports to a caller-supplied listener and
 * then closes the dialog. The constructor installs back-key handling through Cancable(true), but
 * onCreateDialog then turns both cancel flags off. After showing, neither back nor an outside
 * touch cancels it, because Dialog.onBackPressed only cancels while cancelable.
 */
package dotis.ir.IGT.view.DIalog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import dotis.ir.IGT.R;

public class CustomDlgNoInternet extends BaseDialog implements View.OnClickListener {

    private final CLickerInterFace mListener;
    private TextView dialog_cancel;
    private TextView dialog_ok;


    public CustomDlgNoInternet(Context context, CLickerInterFace mListener) {
        super(context, R.layout.layout_dlg_internet);
        this.mListener = mListener;
        Cancable(true);
    }

    private void InitClick() {
        dialog_ok.setOnClickListener(this);
        dialog_cancel.setOnClickListener(this);
    }

    private void InitDialogInput() {

        dialog_ok = (TextView) currView.findViewById(R.id.dialog_ok);
        dialog_cancel = (TextView) currView.findViewById(R.id.dialog_cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_ok:
                break;
            case R.id.dialog_cancel:
                // The listener runs before cancel, while the dialog is still showing.
                mListener.NoInterNetDLClick();
                dialog.cancel();
                break;

        }

    }

    @Override
    public void onCreateDialog() {
        super.onCreateDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // This needs currView from super.onCreateDialog, and InitClick needs the views found here,
        // so this order is required.
        InitDialogInput();
        InitClick();
    }

    public interface CLickerInterFace {
        public void NoInterNetDLClick();
    }
}
