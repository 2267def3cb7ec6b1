package com.peltenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltenia.base.CustomTitleActivity;
import com.peltenia.mobile.R;

/**
 * Edits a long text: "content" is the current text and "limit" its maximum length. "保存"
 * returns the text, possibly empty, under "result"; leaving otherwise returns nothing.
 */
public class EditActivity extends CustomTitleActivity {

    private EditText edit_content;
    private TextView text_count;
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        Intent it = getIntent();
        limit = it.getIntExtra("limit", 250);
        String content = it.getStringExtra("content");

        text_count = (TextView) findViewById(R.id.text_count);
        edit_content = (EditText) findViewById(R.id.edit_content);
        edit_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
        edit_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
        if (content != null) {
            edit_content.setText(content);
            edit_content.setSelection(edit_content.length());
        }
        updateCount();
    }

    private void updateCount() {
        text_count.setText(edit_content.length() + "/" + limit);
    }

    @Override
    protected void initActionNavBar() {
        setpPaddingTitle("自我描述", null);
        setpRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("result", edit_content.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
