/*
 * Input filter that accepts an edit only when the resulting text parses as an integer from 0 to
 * 2000.
 */
package dotis.ir.IGT.view;

import android.text.InputFilter;
import android.text.Spanned;

class EdittextFilter implements InputFilter {
    private final int min;
    private final int max;

    public EdittextFilter() {
        this.min = 0;
        this.max = 2000;
    }

    private boolean isInRange(int min, int max, int val) {
        // Works with either bound order, so swapped min and max still give the same inclusive
        // range.
        return max > min ? val >= min && val <= max : val >= max && val <= min;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Builds the text as it would be after the edit. With "150" and a typed "0" at the end
            // this gives 1500, which passes; another "0" gives 15000 and is dropped.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source + dest.subSequence(dend, dest.length()));
            if (isInRange(min, max, input))
            {
                return null;
            }
        }

        catch (NumberFormatException nfe) { }
        // Returning the empty string rejects an insertion, but for a deletion it is the same as
        // the edit itself, so clearing the field still works.
        return "";
    }
}
