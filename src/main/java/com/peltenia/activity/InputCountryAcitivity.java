package com.peltenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.peltenia.base.BaseActivity;
import com.peltenia.mobile.R;
import com.peltenia.widget.WheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a province and one of its cities from res/raw/regions (one line per province: the
 * province, then its cities, separated by spaces). Opens on the given "province" and "city" and
 * returns "省 市" under "result" with the caller's "resultCode".
 */
public class InputCountryAcitivity extends BaseActivity {

    private final List<String> provinces = new ArrayList<String>();
    private final List<List<String>> cities = new ArrayList<List<String>>();
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private int resultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.Transparent);
        setContentView(R.layout.activity_input_country);

        Intent it = getIntent();
        resultCode = it.getIntExtra("resultCode", RESULT_OK);
        String title = it.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.dialogTitle)).setText(title);
        }
        findViewById(R.id.dialog_bg).setOnClickListener(this);
        findViewById(R.id.dialogLeftBtn).setOnClickListener(this);
        findViewById(R.id.dialogRightBtn).setOnClickListener(this);

        loadRegions();
        provinceWheel = (WheelView) findViewById(R.id.province_wv);
        cityWheel = (WheelView) findViewById(R.id.city_wv);
        provinceWheel.setOffset(1);
        cityWheel.setOffset(1);
        provinceWheel.setItems(provinces);
        int province = Math.max(0, provinces.indexOf(it.getStringExtra("province")));
        provinceWheel.setSeletion(province);
        showCities(province, it.getStringExtra("city"));
        provinceWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                showCities(selectedIndex, null);
            }
        });
    }

    private void loadRegions() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.regions), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] names = line.trim().split(" +");
                if (names.length > 1) {
                    provinces.add(names[0]);
                    cities.add(Arrays.asList(names).subList(1, names.length));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showCities(int province, String city) {
        if (province >= cities.size()) {
            return;
        }
        List<String> list = cities.get(province);
        cityWheel.setItems(list);
        cityWheel.setSeletion(Math.max(0, list.indexOf(city)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogRightBtn:
                String province = provinceWheel.getSelectItem();
                String city = cityWheel.getSelectItem();
                if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                    Intent it = new Intent();
                    it.putExtra("result", province + " " + city);
                    setResult(resultCode, it);
                }
                finish();
                break;
            case R.id.dialog_bg:
            case R.id.dialogLeftBtn:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
    }
}
