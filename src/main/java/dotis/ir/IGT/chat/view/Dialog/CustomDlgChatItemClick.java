/*
 * Shows a dialog listing actions for a tapped chat message and reports the chosen option id and
 * title to a CLickerInterFace. BaseDialog supplies the dialog and its inflated currView;
 * onCreateDialog then finds the views and attaches click handlers, and SetDataList fills the list
 * for a given message view type. Item taps arrive from ItemOptionClickAdapter through clickItem,
 * and the cancel button calls onDlItemChatClick_cancel; neither path closes the dialog in this
 * class. SetDataList and the Show, Hide and SetTitle methods use views found in onCreateDialog, so
 * they must run after it.
 */
package dotis.ir.IGT.chat.view.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.chat.adapter.ItemOptionClickAdapter;
import dotis.ir.IGT.chat.model.ItemOptionClick;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.DIalog.BaseDialog;

import java.util.ArrayList;

import static dotis.ir.IGT.chat.utils.ChatConstant.*;

public class CustomDlgChatItemClick extends BaseDialog implements View.OnClickListener, ItemOptionClickAdapter.OnClick {

    /**
     * Receives both the chosen option and the cancel event; it is never replaced after
     * construction.
     */
    private final CLickerInterFace mListener;
    private TextView dialog_ok, dialog_cancel, dialog_title, dialog_sign_out;
    private Context _context;
    private RecyclerView lv_acc_list;
    private ArrayList<ItemOptionClick> list;
    private Util utils;

    private String bundleName;
    private int bundleId;

    public CustomDlgChatItemClick(Context context, CLickerInterFace listener) {
        super(context, R.layout.layout_dlg_itm_option_click);
        _context = context;
        mListener = listener;
        Cancable(true);
        if (utils == null)
            utils = new Util(context);
        if (list == null)
            list = new ArrayList<>();
    }

    public interface CLickerInterFace {
        void onDlItemChatClick(int optionId, String title);

        void onDlItemChatClick_cancel();


    }

    @Override
    public void clickItem(int id, String title) {
        // Passes the option id and title to the listener. This method does not close the
        // dialog.
        mListener.onDlItemChatClick(id, title);
    }


    /**
     * Of the three buttons that register this listener, only the cancel button has a case here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_cancel:
                mListener.onDlItemChatClick_cancel();
                break;
        }
    }

    @Override
    public void onCreateDialog() {
        // The later lines use dialog and currView, so the base setup runs first.
        super.onCreateDialog();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Views must be found before InitClick attaches listeners to them.
        InitDialogInput();
        InitClick();
        if (dialog == null) {
            dialog = new Dialog(_context, R.style.CustomDialogAnim);
        }
    }

    private void InitClick() {
        dialog_ok.setOnClickListener(this);
        dialog_cancel.setOnClickListener(this);
        dialog_sign_out.setOnClickListener(this);

    }

    private void InitDialogInput() {
        dialog_ok = currView.findViewById(R.id.dialog_ok);
        dialog_cancel = currView.findViewById(R.id.dialog_cancel);
        dialog_sign_out = currView.findViewById(R.id.dialog_sign_out);

        RelativeLayout ln_btn = currView.findViewById(R.id.ln_btn);
        RelativeLayout viewgroup = currView.findViewById(R.id.viewgroup);

        dialog_title = currView.findViewById(R.id.dialog_title);
        // Default title; SetTitle replaces it.
        dialog_title.setText(_context.getResources().getString(R.string.message));
        lv_acc_list = currView.findViewById(R.id.lv_acc_list);
        lv_acc_list.setLayoutManager(new LinearLayoutManager(_context));
        lv_acc_list.setHasFixedSize(true);
    }

    /**
     * Rebuilds the option list from a ChatConstant view type and installs a new adapter. The list
     * is cleared first, so repeated calls do not stack options. Types 10 and 11 get Reply and
     * Copy, type 0 (sent, not read) also gets Edit and Delet, and any other type falls to default;
     * for example 20, a sent file, gets Reply and Share.
     */
    public void SetDataList(int chatSelectType) {
        list.clear();
        switch (chatSelectType) {
            // default is written first, but Java still tries every case label before using it.
            default:
                list.add(new ItemOptionClick(Select_Option_Reply, _context.getResources().getString(R.string.option1)));
                list.add(new ItemOptionClick(Select_Option_Share, _context.getResources().getString(R.string.option5)));
                break;
            case VIEW_TYPE_MESSAGE_SENT:
                list.add(new ItemOptionClick(Select_Option_Reply, _context.getResources().getString(R.string.option1)));

                list.add(new ItemOptionClick(Select_Option_Copy, _context.getResources().getString(R.string.option2)));

                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                list.add(new ItemOptionClick(Select_Option_Reply, _context.getResources().getString(R.string.option1)));

                list.add(new ItemOptionClick(Select_Option_Copy, _context.getResources().getString(R.string.option2)));

                break;
            // Last case, so it needs no break.
            case VIEW_TYPE_MESSAGE_SENT_NotRead:
                list.add(new ItemOptionClick(Select_Option_Reply, _context.getResources().getString(R.string.option1)));
                list.add(new ItemOptionClick(Select_Option_Copy, _context.getResources().getString(R.string.option2)));
                list.add(new ItemOptionClick(Select_Option_Edit, _context.getResources().getString(R.string.option3)));
                list.add(new ItemOptionClick(Select_Option_Delet, _context.getResources().getString(R.string.option6)));
        }

        // Passing this makes clickItem the entry point for taps on list rows.
        ItemOptionClickAdapter adapter = new ItemOptionClickAdapter(list, _context, this);
        lv_acc_list.setAdapter(adapter);
    }


    public void HideBtn_dialog_ok() {
        dialog_ok.setVisibility(View.GONE);
    }

    public void HideBtn_dialog_cancel() {
        dialog_cancel.setVisibility(View.GONE);
    }

    public void HideBtn_SignOut() {
        dialog_sign_out.setVisibility(View.GONE);
    }

    public void ShowBtn_dialog_ok() {
        dialog_ok.setVisibility(View.VISIBLE);
    }

    public void ShowBtn_dialog_cancel() {
        dialog_cancel.setVisibility(View.VISIBLE);
    }

    public void ShowBtn_SignOut() {
        dialog_sign_out.setVisibility(View.VISIBLE);
    }

    public void SetTitle(String Title) {
        dialog_title.setText(Title);
    }

}
