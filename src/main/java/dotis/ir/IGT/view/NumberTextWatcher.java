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
            if (userInput.startsWith("0")) {
                if (!userInput.startsWith("0.")) {
                    editText.setText("");
                }
            }
            String str = editText.getText().toString().replaceAll(",", "");

            if (!userInput.equals(""))
                editText.setText(getDecimalFormattedString(str));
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
        StringTokenizer lst = new StringTokenizer(value, ".");
        String str1 = value;
        String str2 = "";
        if (lst.countTokens() > 1) {
            str1 = lst.nextToken();
            str2 = lst.nextToken();
        }
        StringBuilder str3 = new StringBuilder();
        int i = str1.length() - 1;

        if (str1.charAt(str1.length() - 1) == '.') {
            i--;
            str3 = new StringBuilder(".");
        }

        int j = 0;
        while (i >= 0) {
            if (j == 3) {
                str3.insert(0, ',');
                j = 0;
            }
            str3.insert(0, str1.charAt(i));
            j++;
            i--;
        }

        if (str2.length() > 0)
            str3.append(".").append(str2);

        return str3.toString();
    }
}
