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
        try
        {
            // Detach while rewriting the text so this watcher is not triggered again
            editText.removeTextChangedListener(this);
            String value = editText.getText().toString();
            if (value != null && !value.equals(""))
            {
                if (value.startsWith("."))
                {
                    editText.setText("0.");
                }
                if (value.startsWith("0") && !value.startsWith("0."))
                {
                    editText.setText("");
                }

                String str = editText.getText().toString().replaceAll(",", "");
                if (!str.equals(""))
                    editText.setText(getDecimalFormattedString(str));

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

    public static String getDecimalFormattedString(String value) {
        StringTokenizer lst = new StringTokenizer(value, ".");
        String str1 = value;
        String str2 = "";
        if (lst.countTokens() > 1)
        {
            str1 = lst.nextToken();
            str2 = lst.nextToken();
        }
        String str3 = "";
        int i = 0;
        int j = -1 + str1.length();
        if (str1.charAt(-1 + str1.length()) == '.')
        {
            j--;
            str3 = ".";
        }
        int k = j;
        while (true) {
            if (k < 0) {
                if (str2.length() > 0)
                    str3 = str3 + "." + str2;
                return str3;
            }
            if (i == 3) {
                str3 = "," + str3;
                i = 0;
            }
            str3 = str1.charAt(k) + str3;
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
