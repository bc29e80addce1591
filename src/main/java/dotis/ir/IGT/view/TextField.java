/*
 * TextView subclass that takes its default styling from the textFieldStyle theme attribute.
 */
package dotis.ir.IGT.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import dotis.ir.IGT.R;

public class TextField extends TextView {

    public TextField(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.attr.textFieldStyle);
    }
}
