/*
 * Shows the about, language, network choice or device switch fragment, chosen by "page_type"
 * values 0, 1, 2 and SWITCH. The activity registers with LightAppState under its simple name for
 * its lifetime. setFragment builds the fragment once from onCreate, and onActivityResult forwards
 * results to it.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ws.mesh.custom.kewazi.R;

import unnamed.AboutUsFragment;
import unnamed.ChoseNetworkFragment;
import unnamed.BaseFragment;
import unnamed.DeviceSwitchFragment;
import unnamed.LanguageFragment;
import unnamed.LightAppState;
import unnamed.StatusBarUtil;
import unnamed.MeshUtils;
import androidx.fragment.app.FragmentTransaction;

public class ThirdContentActivity extends BaseActivity {
    private int mPageType;
    private BaseFragment mCurrFragment;
    private FragmentTransaction mFragmentTransaction;
    /**
     * Page type value that opens DeviceSwitchFragment; the other accepted values are the literals
     * 0, 1 and 2.
     */
    public static final int SWITCH = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_third_content);
        MeshUtils.applyLocale(this);
         StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        LightAppState.registerActivity(this,ThirdContentActivity.class.getSimpleName());
        // A missing extra defaults to 0, which shows AboutUsFragment.
        this.mPageType = this.getIntent().getIntExtra("page_type", 0);
        setFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LightAppState.unregisterActivity(ThirdContentActivity.class.getSimpleName());
    }

    /**
     * Begins a transaction, keeps it in mFragmentTransaction, chooses the fragment from mPageType,
     * and commits it into activity_third_content.
     */
    private void setFragment() {
        this.mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (this.mPageType) {
            case 0:
                this.mCurrFragment = new AboutUsFragment();
                break;
            case 1:
                this.mCurrFragment = new LanguageFragment();
                break;
            case 2:
                this.mCurrFragment = new ChoseNetworkFragment();
                break;
            case SWITCH:
                this.mCurrFragment = new DeviceSwitchFragment();
                break;
        }
        // Replacing clears any earlier fragment in the container.
        mFragmentTransaction.replace(R.id.activity_third_content, this.mCurrFragment);
        mFragmentTransaction.commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes straight to the hosted fragment.
        mCurrFragment.onActivityResult(requestCode,resultCode,data);
    }
}
