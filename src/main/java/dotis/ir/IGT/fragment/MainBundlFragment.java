/*
 * Shows one tile with a title, an icon and an optional badge text, and reports taps on it to the
 * hosting activity. newInstance packs the values into the arguments Bundle, onCreate reads them
 * back into fields, and onCreateView binds them to the inflated views. The host context must
 * implement OnActionListener, which onAttach checks. A tap on the layer_click area calls onAction,
 * which forwards this tile's id, and onDetach drops the listener again.
 */
package dotis.ir.IGT.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dotis.ir.IGT.R;

public class MainBundlFragment extends Fragment implements View.OnClickListener{

    private int id;
    private String title;
    /**
     * Starts empty, so the badge stays hidden if no arguments are set; onCreate replaces it with
     * the stored value, which may be null.
     */
    private String notif = "";
    private int drawable;

    private static final String ARG_ID = "id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_NOTIF = "notif";
    private static final String ARG_DRAWABLE = "drawable";

    /**
     * Set only while the fragment is attached; it is null before onAttach and after onDetach.
     */
    private OnActionListener actionListener;

    public interface OnActionListener {
        public void onAction(int id);
    }

    public MainBundlFragment() {
        // Required empty public constructor
    }


    /**
     * The values go through the arguments Bundle rather than fields, so they come back when the
     * framework recreates the fragment through the empty constructor.
     */
    public static MainBundlFragment newInstance(int id, String title, String notif, int drawable) {
        MainBundlFragment fragment = new MainBundlFragment();
        Bundle argument = new Bundle();
        argument.putInt(ARG_ID, id);
        argument.putString(ARG_TITLE, title);
        argument.putString(ARG_NOTIF, notif);
        argument.putInt(ARG_DRAWABLE, drawable);
        fragment.setArguments(argument);
        return fragment;
    }

    /**
     * Does nothing when no listener is attached, so a click that arrives after onDetach is
     * ignored.
     */
    public void onAction() {
        if (actionListener != null) {
            actionListener.onAction(id);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnActionListener fails at once with a
        // RuntimeException.
        if (context instanceof OnActionListener) {
            actionListener = (OnActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnActionListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layer_click){
            onAction();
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
        LinearLayout linearLayout = view.findViewById(R.id.layer_click);

        textView.setText(title);

        // A null badge leaves the text view as the layout defines it. An empty string or "0" hides
        // it, so a count of "0" shows no badge while "3" shows "3".
        if (notif != null) {
            if (notif.equals("") || notif.equals("0")) {
                txt_bundle.setVisibility(View.GONE);
            } else {
                txt_bundle.setText(notif);
            }
        }
        imageView.setImageResource(drawable);
        // The fragment itself handles the click, and onClick reacts only to the layer_click id.
        linearLayout.setOnClickListener(this);
        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        actionListener = null;
    }
}
