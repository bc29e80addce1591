/*
 * Shows a bottom sheet with a grid of attachment choices and reports the tapped position to the
 * caller's OnClick. The constructor stores the context, callback and ListSize, then runs create(),
 * which inflates the sheet, wires the close icon and fills the grid through SetData(). A tap on an
 * item goes through AttachAdapter to clickItem, which forwards the position and hides the sheet;
 * the close icon only hides it.
 */
package dotis.ir.IGT.chat.view.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dotis.ir.IGT.R;
import dotis.ir.IGT.adapter.AttachAdapter;
import dotis.ir.IGT.chat.model.SelectModel;

import java.util.ArrayList;

public class AttachDialog  extends BottomSheetDialog implements View.OnClickListener, AttachAdapter.OnClick {


    private ArrayList<SelectModel> AttachData;
    @SuppressLint("StaticFieldLeak")
    private static AttachDialog instance;
    /**
     * Number of options to show and also the grid's column count; 3 adds camera, gallery and file,
     * 2 adds camera and gallery.
     */
    private final int ListSize;
    private Context context;
    private OnClick ItemClick;



    //-----------------------------------------------------Method-----------------------------------------------------------------
    public AttachDialog(@NonNull Context context, OnClick _onClickV, int ListSize) {
        super(context);
        this.context = context;
        this.ItemClick=_onClickV;
        this.ListSize = ListSize;
        // Runs only after context and ListSize are assigned, since create() builds the grid from
        // both.
        create();
    }

    /**
     * Appends options to AttachData with ids equal to their index (0 camera, 1 gallery, 2 file);
     * any ListSize other than 2 or 3 adds nothing and leaves the grid empty.
     */
    private void SetData() {
        if (ListSize ==3)
        {
            AttachData.add(new SelectModel(0,context.getResources().getString(R.string.attach_camera),
                    context.getResources().getDrawable(R.drawable.ic_camera)));
            AttachData.add(new SelectModel(1,context.getResources().getString(R.string.attach_gallery),
                    context.getResources().getDrawable(R.drawable.ic_gallery)));
            AttachData.add(new SelectModel(2,context.getResources().getString(R.string.attach_file),
                    context.getResources().getDrawable(R.drawable.ic_file)));

        }
        else if (ListSize ==2)
        {
            AttachData.add(new SelectModel(0,context.getResources().getString(R.string.attach_camera),
                    context.getResources().getDrawable(R.drawable.ic_camera)));
            AttachData.add(new SelectModel(1,context.getResources().getString(R.string.attach_gallery),
                    context.getResources().getDrawable(R.drawable.ic_gallery)));
        }


    }

    @Override
    public void clickItem(int position) {
        ItemClick.clickItem(position);
        hide();
    }
    public interface OnClick{
        void clickItem(int position);

    }

    @Override
    public void create() {
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet, null);
        setContentView(view);

        // BottomSheetBehavior.from needs the view's parent, which exists only once setContentView
        // has placed the layout in the sheet.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());

        BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {

            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        };



        if (AttachData == null)
            AttachData = new ArrayList<>();

        ImageView ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);

        RecyclerView lv_attach = findViewById(R.id.lv_attach);
        // With ListSize as the span count, the two or three options sit side by side in one row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, ListSize);
        ((GridLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
        lv_attach.setLayoutManager(mLayoutManager);

        lv_attach.setHasFixedSize(true);
        // Data is added before the adapter is built, so the adapter starts with the full option
        // list.
        SetData();
        AttachAdapter adapter = new AttachAdapter(AttachData, context, this);
        lv_attach.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                hide();
                break;
        }

    }

}
