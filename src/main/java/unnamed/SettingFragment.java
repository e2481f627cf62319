/*
 * Shows a settings menu whose rows open further screens or close the activity. onCreateView looks
 * up the views and then binds this fragment as the click listener of each row. onStart shows the
 * current mesh's display name in the network row whenever a mesh exists. onClick starts
 * ThirdContentActivity with a page_type extra for the about, language and network rows, starts
 * ExMainActivity for the demo row, or finishes the activity for back.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.braralor.meshlamp.ui.experience.ExMainActivity;
import com.ws.mesh.custom.kewazi.R;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
	public RelativeLayout networkSettingView;
	public LinearLayout backView;
	public TextView networkNameView;
	public RelativeLayout moreSettingView;
	public RelativeLayout languageView;
	public RelativeLayout demoView;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		// The views must be looked up before binding, because bindClickListeners uses these
		// fields.
		initViews(view);
		bindClickListeners();
		return view;
	}

	public final void bindClickListeners() {
		backView.setOnClickListener(this);
		moreSettingView.setOnClickListener(this);
		languageView.setOnClickListener(this);
		networkSettingView.setOnClickListener(this);
		demoView.setOnClickListener(this);
	}


	@Override
	public void onStart() {
		super.onStart();
		// With no mesh the name view keeps whatever text the layout gives it.
		if (!LightAppState.getInstance().hasNoMesh()) {
			Mesh mesh = LightAppState.getInstance().getMesh();
			// One specific internal mesh name shows a localized default-home string in place of
			// the stored showName.
			if (mesh.name.equals("Fulife")) {
				networkNameView.setText(getString(R.string.defalut_home));
			} else {
				networkNameView.setText(mesh.showName);
			}
		}
	}

	public final void initViews(View view) {
		networkSettingView = (RelativeLayout) view.findViewById(R.id.enter_network_setting);
		backView = (LinearLayout) view.findViewById(R.id.ll_back_view);
		networkNameView = (TextView) view.findViewById(R.id.tv_current_network_name);
		moreSettingView = (RelativeLayout) view.findViewById(R.id.rl_more_setting_info);
		languageView = (RelativeLayout) view.findViewById(R.id.set_language);
		demoView = (RelativeLayout) view.findViewById(R.id.set_demo);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// page_type values are 0 for more settings (about), 1 for language and 2 for network settings.
		switch (v.getId()) {
			case R.id.ll_back_view:
				getActivity().finish();
				break;
			case R.id.enter_network_setting:
				intent = new Intent(getActivity(), ThirdContentActivity.class);
				intent.putExtra("page_type", 2);
				getActivity().startActivity(intent);
				break;
			case R.id.rl_more_setting_info:
				intent = new Intent(getActivity(), ThirdContentActivity.class);
				intent.putExtra("page_type", 0);
				getActivity().startActivity(intent);
				break;
			case R.id.set_language:
				intent = new Intent(getActivity(), ThirdContentActivity.class);
				intent.putExtra("page_type", 1);
				getActivity().startActivity(intent);
				break;
			// The demo screen is opened without any extras.
			case R.id.set_demo:
				getActivity().startActivity(new Intent(getActivity(), ExMainActivity.class));
				break;

			// Clicks from views with other ids are ignored.
			default:
				break;
		}
	}
}
