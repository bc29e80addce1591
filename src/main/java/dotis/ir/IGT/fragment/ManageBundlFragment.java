/*
 * Shows a tile built from the same layout as MainBundlFragment, but reports taps through its own
 * OnActionListener.onActionManage callback and listens on the layer_bundle card. newInstance puts
 * the id, title, badge text and drawable into the arguments Bundle, onCreate copies them into
 * fields, and onCreateView binds them to the views. onAttach requires the host context to
 * implement the interface, and onDetach clears that reference.
 */
package dotis.ir.IGT.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import dotis.ir.IGT.R;

public class ManageBundlFragment extends Fragment implements View.OnClickListener{

    private int id;
    private String title;
    /**
     * Unlike in MainBundlFragment, this has no default and stays null unless the arguments supply
     * it.
     */
    private String notif;
    private int drawable;

    private static final String ARG_ID = "id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_NOTIF = "notif";
    private static final String ARG_DRAWABLE = "drawable";

    private OnActionListener actionListener;

    public interface OnActionListener {
        public void onActionManage(int id);
    }

    public ManageBundlFragment() {
        // Required empty public constructor
    }


    /**
     * The arguments survive fragment recreation, which the empty constructor and onCreate rely on.
     */
    public static ManageBundlFragment newInstance(int id, String title, String notif, int drawable) {
        ManageBundlFragment fragment = new ManageBundlFragment();
        Bundle argument = new Bundle();
        argument.putInt(ARG_ID, id);
        argument.putString(ARG_TITLE, title);
        argument.putString(ARG_NOTIF, notif);
        argument.putInt(ARG_DRAWABLE, drawable);
        fragment.setArguments(argument);
        return fragment;
    }

    /**
     * Passes this tile's id so one host can tell tiles apart; with no listener the call does
     * nothing.
     */
    public void onActionManage() {
        if (actionListener != null) {
            actionListener.onActionManage(id);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnActionListener) {
            actionListener = (OnActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnActionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the layer_bundle card trigger the callback, since that is the only view
        // given this listener.
        if (v.getId() == R.id.layer_bundle){
            onActionManage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getInt(ARG_ID);
            title = getArguments().getString(ARG_TITLE);
            notif = getArguments().getString(ARG_NOTIF);
            drawable = getArguments().getInt(ARG_DRAWABLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bundle_main, container, false);

        TextView textView = view.findViewById(R.id.tvTitle);
        ImageView imageView = view.findViewById(R.id.img_bundle);
        TextView txt_bundle = view.findViewById(R.id.txt_bundle_notif);
        CardView cardView = view.findViewById(R.id.layer_bundle);

        textView.setText(title);

        // Only an empty string hides the badge here; "0" is shown as text, unlike in
        // MainBundlFragment.
        if (notif.equals("")) {
            txt_bundle.setVisibility(View.GONE);
        } else {
            txt_bundle.setText(notif);
        }
        imageView.setImageResource(drawable);
        cardView.setOnClickListener(this);
        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps onActionManage from reaching an activity the fragment
        // no longer belongs to.
        actionListener = null;
    }
}
