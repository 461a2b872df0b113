/*
 * Keeps an EditText holding a number with thousands separators while the user types.
 * afterTextChanged strips the commas and passes the digits through getDecimalFormattedString,
 * which puts a comma after every three digits of the whole part. trimCommaOfString gives callers
 * the bare number back.
 */
package com.qualator.demoalpha;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class NumberTextWatcherForThousand implements TextWatcher {

   EditText editText;

    public NumberTextWatcherForThousand(EditText editText)
    {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //called when text is changed.
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The listener is added back exactly once on both paths: before the return on success, and
        // after the catch on failure.
        try
        {
            // Detach while rewriting the text so this watcher is not triggered again
            editText.removeTextChangedListener(this);
            String value = editText.getText().toString();
            if (value != null && !value.equals(""))
            {
                // A lone leading dot is turned into "0." so the formatter receives a whole part.
                if (value.startsWith("."))
                {
                    editText.setText("0.");
                }
                // A leading zero not followed by a dot clears the field: typing "0" or "05" leaves
                // it empty, while "0.5" is kept.
                if (value.startsWith("0") && !value.startsWith("0."))
                {
                    editText.setText("");
                }

                // Commas are removed so the number is regrouped from scratch; the empty check
                // keeps the formatter away from an empty string, where charAt would throw.
                String str = editText.getText().toString().replaceAll(",", "");
                if (!str.equals(""))
                    editText.setText(getDecimalFormattedString(str));

                // Puts the cursor back at the end, because replacing the text moves it.
                editText.setSelection(editText.getText().toString().length());
            }
            editText.addTextChangedListener(this);
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        editText.addTextChangedListener(this);
    }

    /**
     * The input must be non-empty and free of commas. For example, "1234567.89" splits into
     * "1234567" and "89"; walking back from the last digit, a comma goes in before every further
     * group of three, giving "1,234,567.89". Only the first two dot-separated parts are used.
     */
    public static String getDecimalFormattedString(String value) {
        StringTokenizer lst = new StringTokenizer(value, ".");
        String integerPart = value;
        String decimalPart = "";
        if (lst.countTokens() > 1)
        {
            integerPart = lst.nextToken();
            decimalPart = lst.nextToken();
        }
        String formatted = "";
        int i = 0;
        int k = integerPart.length() - 1;
        // Handles a trailing dot such as in "0.", where the tokenizer yields one token: the dot is
        // skipped while grouping and put back, giving "0.".
        if (integerPart.charAt(integerPart.length() - 1) == '.')
        {
            k--;
            formatted = ".";
        }
        while (true) {
            if (k < 0) {
                if (decimalPart.length() > 0)
                    formatted = formatted + "." + decimalPart;
                return formatted;
            }
            if (i == 3) {
                formatted = "," + formatted;
                i = 0;
            }
            formatted = integerPart.charAt(k) + formatted;
            i++;
            k--;
        }
    }

    //removes comma from a string
    public static String trimCommaOfString(String string) {
        if(string.contains(","))
        {
            return string.replace(",","");
        }
        return string;
    }
}
