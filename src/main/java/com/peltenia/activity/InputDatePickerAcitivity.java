/*
 * Shows a full-screen date picker, preset from a "birthday" extra in year/month/day form or else
 * to May 20, 1990, with the earliest date held to about a hundred years before now. onCreate first
 * wires the buttons, then reads the birthday, then sets up the picker, and last reads the result
 * code. Confirming returns the chosen date as a "result" extra such as 1990/5/20 under that code.
 * Tapping the background or the left button closes without a result.
 */
package com.peltenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltenia.app.util.DateUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.BaseActivity;
import com.peltenia.mobile.R;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

public class InputDatePickerAcitivity extends BaseActivity {

  // Roughly one hundred years in milliseconds
  public static final long ONEZREOZERO = 3153600000000L;
  DatePicker datePicker;
  String birthDay = "";
  TextView dialogLeftBtn;
  TextView dialogRightBtn;
  RelativeLayout dialogRoot;
  View dialog_bg;
  private Calendar mCurrentDate;
  private int resultcode;

  /**
   * Having a click listener makes the root view clickable, so it takes taps itself; unlike
   * dialog_bg, it does nothing with them.
   */
  void dialogRoot() {
  }

  void dialog_bg() {
    finish();
  }

  void dialogLeftBtn() {
    finish();
  }

  void dialogRightBtn() {

    int day = datePicker.getDayOfMonth();
    // The picker's month is zero-based, so one is added for the result; getAgeCollor subtracts it
    // again when it reads the same format back.
    int month = datePicker.getMonth() + 1;
    int year = datePicker.getYear();
    // If DateUtil.getAge for the year is under 10, a toast is shown and the method returns,
    // leaving the dialog open with no result set.
    if (DateUtil.getAge(year) < 10) {
      ToastUtil.showShort(InputDatePickerAcitivity.this, "小朋友听妈妈的话不要找男友");
      return;
    }
    Intent it = new Intent();
    // No zero padding: May 20, 1990 becomes "1990/5/20".
    it.putExtra("result", year + "/" + month + "/" + day);
    setResult(resultcode, it);
    finish();

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to come before setContentView, since Android rejects feature
    // requests once content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.custom_data_picker_activity);
    findViews();
    // parseIntent must run before initView, which reads birthDay to preset the picker.
    parseIntent();
    initView();
    initData();
  }

  private void findViews() {
    dialog_bg = findViewById(R.id.dialog_bg);
    dialogLeftBtn = (TextView) this.findViewById(R.id.dialogLeftBtn);
    dialogRightBtn = (TextView) this.findViewById(R.id.dialogRightBtn);
    dialogRoot = (RelativeLayout) this.findViewById(R.id.dialogRoot);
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
    // Replaces the default exit transition with fade animations; it follows super.finish() so that
    // it applies to this close.
    this.overridePendingTransition(R.anim.umeng_socialize_fade_in,
        R.anim.umeng_socialize_fade_out);
  }

  private void parseIntent() {
    Intent it = getIntent();
    if (it != null) {
      birthDay = it.getStringExtra("birthday");
    }
  }

  private void initData() {
    resultcode = getIntent().getIntExtra("resultCode", 0);

  }

  private void initView() {
    datePicker = (DatePicker) this.findViewById(R.id.datePicker);
    if (TextUtils.isEmpty(birthDay)) {
      // Month 4 is zero-based, so the default is May 20, 1990.
      datePicker.updateDate(1990, 4, 20);
    } else {
      getAgeCollor(birthDay, datePicker);
    }
    datePicker.setCalendarViewShown(false);

    datePicker.setMinDate(DateUtil.currentTimeMillis() - ONEZREOZERO);

  }

  public void getAgeCollor(String birth, DatePicker picker) {
    if (TextUtils.isEmpty(birth)) {
      datePicker.updateDate(1990, 4, 20);
    } else {
      // "1990/5/20" splits into 1990, 5 and 20 and is shown as updateDate(1990, 4, 20); a string
      // without exactly three parts falls back to the default date, and a non-numeric part makes
      // Integer.parseInt throw NumberFormatException.
      String[] date = birth.split("/");
      if (date == null || date.length != 3) {
        datePicker.updateDate(1990, 4, 20);
        return;
      }
      int year = Integer.parseInt(date[0]);
      int month = Integer.parseInt(date[1]);
      int day = Integer.parseInt(date[2]);
      datePicker.updateDate(year, month - 1, day);
    }
  }

}
