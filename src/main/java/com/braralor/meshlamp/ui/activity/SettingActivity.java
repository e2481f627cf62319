/*
 * Shows one settings or alarm or time edit fragment, chosen by "page_type" 0 to 3, in the
 * activity_setting container. The activity is registered with LightAppState under its simple name
 * from onCreate until onDestroy.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;

import com.ws.mesh.custom.kewazi.R;

import unnamed.AlarmEditFragment;
import unnamed.AlarmEditFragment2;
import unnamed.BaseFragment;
import unnamed.LightAppState;
import unnamed.SettingFragment;
import unnamed.StatusBarUtil;
import unnamed.MeshUtils;
import unnamed.TimeEditFragment;
import androidx.fragment.app.FragmentTransaction;

public class SettingActivity extends BaseActivity {

    /**
     * Assigned once in onCreate from the page type and never changed afterwards.
     */
    private BaseFragment mCurrFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        MeshUtils.applyLocale(this);
         StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // Pairs with unregisterActivity in onDestroy; both use the same simple-name key.
        LightAppState.registerActivity(this, SettingActivity.class.getSimpleName());
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // A missing extra defaults to 0, which opens SettingFragment.
        int pageTyep = this.getIntent().getIntExtra("page_type", 0);

        switch (pageTyep) {
            case 0:
                this.mCurrFragment = new SettingFragment();
                break;
            case 1:
                this.mCurrFragment = new AlarmEditFragment2();
                break;
            case 2:
                this.mCurrFragment = new TimeEditFragment();
                break;
            case 3:
                this.mCurrFragment = new AlarmEditFragment();
                break;
        }
        // Replaces the container's content, and the commit runs after onCreate returns.
        transaction.replace(R.id.activity_setting, this.mCurrFragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LightAppState.unregisterActivity(SettingActivity.class.getSimpleName());
    }
}
