/*
 * Hosts a UserFragment in the container view and sets the screen title through the base class's
 * initActionNavBar hook.
 */
package com.peltenia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.peltenia.base.CustomTitleActivity;
import com.peltenia.fragments.UserFragment;
import com.peltenia.mobile.R;

public class BlackListAcitvity extends CustomTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment myFrament = new UserFragment();
           getSupportFragmentManager().beginTransaction().add(R.id.container, myFrament).commit();

        }
    }

    @Override
    protected void initActionNavBar() {
        setpPaddingTitle("黑名单",null);
    }


}
