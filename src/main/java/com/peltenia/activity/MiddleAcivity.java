/*
 * Sets the about-us layout as its content and at once starts LoginActivity, staying on the back
 * stack beneath it because finish is never called.
 */
package com.peltenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.peltenia.base.BaseActivity;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LoginActivity;

public class MiddleAcivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_about_us);
    Intent it = new Intent();
    it.setClass(this, LoginActivity.class);
    startActivity(it);

  }

  @Override
  public void onClick(View v) {

  }

}
