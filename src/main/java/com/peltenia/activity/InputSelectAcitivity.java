/*
 * Shows a wheel picker dialog that lists one of the ProfileDataProvider arrays and returns the
 * chosen item. onCreate reads requestCode, resultCode, the preselected index and the title from
 * the intent before it builds the wheel. initType uses requestCode to choose a group and
 * resultCode to choose the array within it. Confirming sends the selected string back as a
 * "result" extra under resultCode; the background or the left button closes without a result.
 */
package com.peltenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltenia.base.BaseActivity;
import com.peltenia.mobile.R;
import com.peltenia.profile.edit.ProfileDataProvider;
import com.peltenia.widget.WheelView;

import java.util.Arrays;

public class InputSelectAcitivity extends BaseActivity {

  TextView dialogLeftBtn;
  TextView dialogRightBtn;
  RelativeLayout dialogRoot;
  TextView dialogTitle;

  View dialog_bg;
  /**
   * This value has two jobs: it is the code passed to setResult, and together with requestCode it
   * decides which list is shown.
   */
  private int resultCode;
  private int requestCode;
  private String title = "";

  private WheelView wva;
  /**
   * Index to preselect, taken from the "select" extra; -1 means none was given.
   */
  private int selected = -1;

  void dialogRoot() {
  }

  void dialog_bg() {
    finish();
  }

  void dialogLeftBtn() {
    finish();
  }

  void dialogRightBtn() {
    if (wva != null) {
      String result = wva.getSelectItem();
      // An empty or null selection closes the dialog without a result.
      if (!TextUtils.isEmpty(result)) {

        Intent it = new Intent();
        it.putExtra("result", result);
        setResult(resultCode, it);
      }

    }

    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setTheme(R.style.Transparent);
    setContentView(R.layout.custom_select_dialog_activity);
    findViews();

    // initData must come first, because initView depends on requestCode, resultCode, selected and
    // title.
    initData();
    initView();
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
    this.overridePendingTransition(R.anim.umeng_socialize_fade_in,
        R.anim.umeng_socialize_fade_out);
  }

  private void initData() {
    Intent it = getIntent();
    // Defaults to -1 here, not 0 as in the other dialogs; -1 equals Activity.RESULT_OK.
    resultCode = it.getIntExtra("resultCode", -1);
    title = it.getStringExtra("title");
    requestCode = it.getIntExtra("requestCode", -1);
    selected = it.getIntExtra("select", -1);
  }

  private void initView() {
    wva = (WheelView) findViewById(R.id.main_wv);
    wva.setOffset(1);

    wva.setVerticalFadingEdgeEnabled(false);
    // Items are filled in before the selection is set, so the index refers to the loaded list.
    initType();
    if (selected != -1) {
      wva.setSeletion(selected);
    } else {
      // Without a "select" extra the wheel starts at index 20.
      wva.setSeletion(20);
    }

    // The listener only logs changes; the returned value is read from getSelectItem when the user
    // confirms.
    wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
      @Override
      public void onSelected(int selectedIndex, String item) {
        Log.d("InputSelectAcitivity", "selectedIndex: " + selectedIndex
            + ", item: " + item);
      }
    });
      dialogTitle = (TextView) this.findViewById(R.id.dialogTitle);
      if (!TextUtils.isEmpty(title)) {
          dialogTitle.setText(title);
      }
  }

  private void initType() {
    // requestCode 101 picks the basic lists, 102 the detail lists and 103 calls initItemsLover;
    // any other code sets no items here.
    switch (requestCode) {
    case 101:// 基本选择项
      initItemsNormal();
      break;
    case 102:
      initItemsDetail();
      break;
    case 103:
      initItemsLover();
      break;
    default:
      break;
    }
  }

  private void initItemsNormal() {
    // The same resultCode maps to different arrays in each group: 4 gives WEIGHT under 101 but
    // BLOOD under 102, and codes not listed set no items.
    switch (resultCode) {
    case 3:
      wva.setItems(Arrays.asList(ProfileDataProvider.DATA));
      break;
    case 4:
      wva.setItems(Arrays.asList(ProfileDataProvider.WEIGHT));
      break;
    case 6:
      wva.setItems(Arrays.asList(ProfileDataProvider.SEXORIENTATION));
      break;
      case 7:
          wva.setItems(Arrays.asList(ProfileDataProvider.OUTCLOSED));
          break;
    case 8:
          wva.setItems(Arrays.asList(ProfileDataProvider.INCOME));
      break;
    case 9:
          wva.setItems(Arrays.asList(ProfileDataProvider.PROFESSION));
      break;
    case 12:
          wva.setItems(Arrays.asList(ProfileDataProvider.LOVE_STATUS));
      break;
    default:
      break;
    }
  }

  private void initItemsDetail() {
    switch (resultCode) {
    case 1:
        wva.setItems(Arrays.asList(ProfileDataProvider.LIVE_STATUS));
      break;
    case 2:
        wva.setItems(Arrays.asList(ProfileDataProvider.CAR_STATUS));
      break;
    case 4:
        wva.setItems(Arrays.asList(ProfileDataProvider.BLOOD));
      break;
    case 5:
        wva.setItems(Arrays.asList(ProfileDataProvider.COLLEGE));
      break;
    default:
      break;
    }
  }

  private void initItemsLover() {

  }

}
