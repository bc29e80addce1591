/*
 * Reformats an EditText's number with comma thousands separators each time its text changes. The
 * watcher detaches itself before rewriting the text and reattaches afterwards, including on the
 * exception path, so its own setText calls do not re-enter afterTextChanged. Only the part before
 * the first dot is grouped; the fraction after it is copied back unchanged.
 */
package dotis.ir.IGT.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

class NumberTextWatcher implements TextWatcher {
    private final EditText editText;

    public NumberTextWatcher(EditText editText) {
        this.editText = editText;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
        editText.removeTextChangedListener(this);
        String userInput = editText.getText().toString();

        if (!userInput.equals("")) {

            if (userInput.startsWith(".")) {
                editText.setText("0.");
            }
            // A leading zero not followed by a dot clears the field. The formatter then throws on
            // the empty text, and the catch reattaches the listener, leaving the field empty.
            if (userInput.startsWith("0")) {
                if (!userInput.startsWith("0.")) {
                    editText.setText("");
                }
            }
            // Commas from the previous pass are stripped so grouping starts over on the raw
            // digits.
            String withoutCommas = editText.getText().toString().replaceAll(",", "");

            if (!userInput.equals(""))
                editText.setText(getDecimalFormattedString(withoutCommas));
            // Moves the cursor to the end, because the inserted commas shift character positions.
            editText.setSelection(editText.getText().toString().length());
        }
        editText.addTextChangedListener(this);
    }catch (Exception e)
        {
            e.printStackTrace();
            editText.addTextChangedListener(this);
        }
    }

    private static String getDecimalFormattedString(String value) {
        // Only the first two dot-separated pieces are kept, so 1.2.3 becomes 1.2.
        StringTokenizer tokenizer = new StringTokenizer(value, ".");
        String integerPart = value;
        String decimalPart = "";
        if (tokenizer.countTokens() > 1) {
            integerPart = tokenizer.nextToken();
            decimalPart = tokenizer.nextToken();
        }
        StringBuilder formatted = new StringBuilder();
        int i = integerPart.length() - 1;

        // A trailing dot yields a single token, so 12. stays whole here; the dot is placed first
        // in the result and skipped by the loop.
        if (integerPart.charAt(integerPart.length() - 1) == '.') {
            i--;
            formatted = new StringBuilder(".");
        }

        int j = 0;
        // Walks the digits right to left, inserting a comma before every fourth one: 1234567
        // becomes 1,234,567.
        while (i >= 0) {
            if (j == 3) {
                formatted.insert(0, ',');
                j = 0;
            }
            formatted.insert(0, integerPart.charAt(i));
            j++;
            i--;
        }

        if (decimalPart.length() > 0)
            formatted.append(".").append(decimalPart);

        return formatted.toString();
    }
}
