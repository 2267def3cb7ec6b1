/*
 * Shows an edit-text dialog whose title, initial text, empty-input rule, maximum length and result
 * code all come from intent extras. findViews fills the field from the "content" extra and puts
 * the cursor at the end. initData then reads the other options into fields that dialogRightBtn
 * checks. Confirming validates the text and returns it as a "result" extra; the background or the
 * left button closes without a result.
 */
package com.peltenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.BaseActivity;
import com.peltenia.mobile.R;

public class InputDialogAcitivity extends BaseActivity {

  TextView dialogLeftBtn;
  TextView dialogRightBtn;
  RelativeLayout dialogRoot;
  TextView dialogTitle;

  View dialog_bg;
  EditText edit_dialog;
  private String content;
  private int maxLength = -1;

  void afterView() {
    // This runs from findViews before initData has set content, so ensureContent reads the extra
    // itself.
    if (ensureContent()) {
      edit_dialog.setText(content);
      Editable etext = edit_dialog.getText();
      // Moves the cursor to the end of the prefilled text.
      Selection.setSelection(etext, etext.length());
    }

  }

  /**
   * Returns true if content is non-empty, reading it from the intent when needed.
   */
  private boolean ensureContent() {

    // A value already in content is kept, and the intent is not read again.
    if (TextUtils.isEmpty(content)) {
      content = getIntent().getStringExtra("content");

      if (TextUtils.isEmpty(content)) {
        return false;
      }
    }
    return true;
  }

  void dialogRoot() {
  }

  void dialog_bg() {
    finish();
  }

  void dialogLeftBtn() {
    finish();
  }

  void dialogRightBtn() {
    if (edit_dialog != null) {
      String result = edit_dialog.getText().toString();
      Intent it = new Intent();
      // Empty input with cannull false shows a toast and keeps the dialog open; with cannull true
      // the result is a single space, not an empty string.
      if (TextUtils.isEmpty(result)) {
        if (!cannull) {
          ToastUtil.showShort(this, "这里不能为空哦~");
          return;
        }
        it.putExtra("result", " ");
        setResult(resultcode, it);
      } else {
        // -1 means no limit; with limitInput 10, an 11-character entry shows a toast and the
        // dialog stays open.
        if (maxLength != -1) {
          if (result.length() > maxLength) {
            ToastUtil.showShort(this, "亲的描述有点多，删点吧~");
            return;
          }
        }
        it.putExtra("result", result);
        setResult(resultcode, it);
      }

    }

    // Also reached when edit_dialog is null, which closes the dialog without setting a result.
    finish();
  }

  /**
   * Empty input is allowed by default; initData overwrites this from the "cannull" extra.
   */
  private boolean cannull = true;
  private int resultcode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setTheme(R.style.Transparent);
    setContentView(R.layout.custom_input_dialog_activity);
    findViews();
    initView();
    initData();
  }

  private void findViews() {
    dialog_bg = findViewById(R.id.dialog_bg);
    dialogLeftBtn = (TextView) this.findViewById(R.id.dialogLeftBtn);
    dialogRightBtn = (TextView) this.findViewById(R.id.dialogRightBtn);
    dialogRoot = (RelativeLayout) this.findViewById(R.id.dialogRoot);
    edit_dialog = (EditText) this.findViewById(R.id.edit_dialog);
    afterView();
    dialogRoot.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialogRoot();
      }
    });
    dialog_bg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog_bg();
      }
    });

    dialogLeftBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialogLeftBtn();
      }
    });

    dialogRightBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialogRightBtn();
      }
    });
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public void finish() {
    super.finish();
    this.overridePendingTransition(R.anim.umeng_socialize_fade_in,
        R.anim.umeng_socialize_fade_out);
  }

  private void initView() {
    dialogTitle = (TextView) this.findViewById(R.id.dialogTitle);

  }

  private void initData() {
    Intent it = getIntent();
    String title = it.getStringExtra("title");
    cannull = it.getBooleanExtra("cannull", true);
    maxLength = it.getIntExtra("limitInput", -1);
    // A missing "resultCode" extra gives 0, the value of Activity.RESULT_CANCELED.
    resultcode = it.getIntExtra("resultCode", 0);
    content = it.getStringExtra("content");
    // Without a title extra, the layout's own title text stays.
    if (!TextUtils.isEmpty(title)) {
      dialogTitle.setText(title);
    }

  }
}
