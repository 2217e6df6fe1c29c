/*
 * Account field that completes a mail address once an @ follows at least one character. It offers
 * the name joined to each known suffix that begins with what was typed after the name. The
 * suggestions are rebuilt after every text change by installing a new adapter.
 */
package com.letv.loginsdk.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 帐号输入框: 输入"@"后补全常用邮箱后缀
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private static final String[] MAIL_SUFFIXES = {"@qq.com", "@163.com", "@126.com", "@sina.com", "@gmail.com",
            "@hotmail.com", "@outlook.com"};

    public EmailAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A threshold of 1 lets the dropdown open after a single character.
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSuggestions(s.toString());
            }
        });
    }

    private void updateSuggestions(String text) {
        int at = text.indexOf('@');
        List<String> list = new ArrayList<>();
        // at > 0 requires a name before the @. A leading @, or no @ at all, gives an empty list.
        if (at > 0) {
            String name = text.substring(0, at);
            String typed = text.substring(at);
            for (String suffix : MAIL_SUFFIXES) {
                if (suffix.startsWith(typed) && !suffix.equals(typed)) {
                    list.add(name + suffix);
                }
            }
        }
        // Each change installs a fresh adapter, so picking a suggestion, which itself changes the
        // text, rebuilds the list for the new text.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, list));
    }
}
