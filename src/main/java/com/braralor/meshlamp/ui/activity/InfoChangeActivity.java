/*
 * Hosts one settings fragment chosen by the "page_type" intent extra, and hides the soft keyboard
 * when the user touches outside the focused EditText. dispatchTouchEvent checks each ACTION_DOWN
 * with isShouldHideInput before passing the event on, so touches still reach the views. The
 * activity registers itself with LightAppState under its simple class name on create and
 * unregisters under the same name on destroy.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ws.mesh.custom.kewazi.R;

import unnamed.BaseFragment;
import unnamed.ColorLumpFragment;
import unnamed.ColorSetFragment;
import unnamed.DeviceSettingsFragment;
import unnamed.KeyBindFragment;
import unnamed.LightAppState;
import unnamed.StatusBarUtil;
import unnamed.MeshUtils;
import androidx.fragment.app.FragmentTransaction;

/**
 * Information modification page data acquisition, instantiation fragment
 **/

public class InfoChangeActivity extends BaseActivity {

    private FragmentTransaction mTransaction;
	private BaseFragment mCurrFragment;
	
	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * window bounds. Edges count as outside because the comparisons are strict.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};
			//Get the position of the input box
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// The clicked position is the position of the edittext, so the event is not intercepted
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the down event is checked, so a gesture can hide the keyboard at most once; every
		// event is still passed to super.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
			return super.dispatchTouchEvent(ev);
	}
	
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_info_change);
			MeshUtils.applyLocale(this);
			StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
			mTransaction = getSupportFragmentManager().beginTransaction();
	        // Defaults to 0 when the intent has no "page_type" extra.
	        int pageType = getIntent().getIntExtra("page_type", 0);
	        switch (pageType) {
			case 2:  //设备设置                                   
				mCurrFragment = new DeviceSettingsFragment();
				break;
			case 3:  //颜色设置
				mCurrFragment = new ColorSetFragment();
				break;
			case 4:  //键绑定	
				mCurrFragment = new KeyBindFragment();
				break;
			case 5:  //颜色块设置		
				mCurrFragment = new ColorLumpFragment();
				break;
			}
	        mTransaction.replace(R.id.activity_info_change, mCurrFragment);
			mTransaction.commit();
			LightAppState.registerActivity(this, InfoChangeActivity.class.getSimpleName());
	}
	 
	 @Override
	 public void onDestroy() {
		super.onDestroy();
			LightAppState.unregisterActivity(InfoChangeActivity.class.getSimpleName());
	 }
	 
	 @Override
		public void onResume() {
			super.onResume();
		}
}
