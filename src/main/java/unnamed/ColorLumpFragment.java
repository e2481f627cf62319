/*
 * Lets the user name one slot of a saved color-lump list and set a percentage for it with a
 * slider, then save it, clear it, or leave. The slot id, the lump type and the mesh address come
 * from the hosting activity's intent. onCreateView loads the list for the type and wires the
 * listeners. onResume picks the stored lump for the slot, or a new one with a preset level, and
 * shows it on the slider after a short delay. Slider moves send the level to the mesh through a
 * throttle, and the done button saves the name and level back into the list.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.meshlamp.views.CustomSeekBar;
import com.ws.mesh.custom.kewazi.R;

public class ColorLumpFragment extends BaseFragment {
	public TextView doneView;
	public TextView dataShowView;
	public CustomSeekBar brightnessBar;
	public EditText nameEdit;
	public Button clearButton;

	public int lumpType;
	public int colorId;
	public int meshAddress;

	/**
	 * -1 means no level has been chosen yet, and the done handler refuses to save while it holds.
	 */
	public int brightness = -1;
	public SparseArray<ColorLump> lumps;
	public ColorLump currentLump;

	public MeshUtils.Throttle throttle = new MeshUtils.Throttle(80L);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_one_set, container, false);

		// Fallbacks apply when the intent lacks an extra: slot 1, type 6 and mesh address 0xff.
		colorId = getActivity().getIntent().getIntExtra("color_id", 1);
		lumpType = getActivity().getIntent().getIntExtra("color_lump_type", 6);
		meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xff);
		// The list is loaded once here and later saved whole; onResume reads the stored lump for
		// the slot separately.
		lumps = LightAppState.getStatesByType(lumpType);
		dataShowView = (TextView) view.findViewById(R.id.tv_data_show);
		doneView = (TextView) view.findViewById(R.id.color_lump_set_done);
		clearButton = (Button) view.findViewById(R.id.clear_values_set);
		nameEdit = (EditText) view.findViewById(R.id.color_lump_name);

		Drawable drawable = getContext().getDrawable(R.drawable.icon_input);
		drawable.setBounds(0, 0, (int) MeshUtils.dpToPx(20.0), (int) MeshUtils.dpToPx(20.0));
		nameEdit.setCompoundDrawables(null, null, drawable, null);
		// The cursor stays hidden until the field is tapped, and the tap also clears the hint.
		nameEdit.setCursorVisible(false);
		nameEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameEdit.setCursorVisible(true);
				nameEdit.setHint("");
			}
		});

		brightnessBar = (CustomSeekBar) view.findViewById(R.id.brightness_set);

		view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		brightnessBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
			@Override
			public void onPositionChanged(float position, boolean fromUser) {
				// The fraction is truncated to a whole percent, so 0.756 gives 75.
				brightness = (int) (position * 100);
				dataShowView.setText(brightness + "%");
				sendBrightness(fromUser);
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing entry is not saved again, but the screen closes in both cases.
				if (lumps.get(colorId) != null) {
					lumps.remove(colorId);
					LightAppState.saveStates(lumps, lumpType);
				}
				getActivity().finish();
			}
		});
		doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					showToast(getString(R.string.name_can_not_null));
					return;
				}
				// Counts bytes in the platform's default charset, so a character encoded in
				// several bytes uses more of the 16-byte limit.
				if (name.getBytes().length > 16) {
					showToast(R.string.name_too_long);
					return;
				}

				if (brightness == -1) {
					showToast(R.string.color_set_reminder);
					return;
				}

				// currentLump is set in onResume, which runs before the user can tap done.
				currentLump.name = name;
				currentLump.value = brightness;
				lumps.put(colorId, currentLump);
				LightAppState.saveStates(lumps, lumpType);
				getActivity().finish();
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		currentLump = LightAppState.getStatesByType(lumpType).get(colorId);

		// With no stored lump the name field stays empty and a fresh lump takes the slot id.
		if (currentLump == null) {
			currentLump = new ColorLump();
			currentLump.id = colorId;
			// Default brightness for a new lump depends on its slot
			switch (colorId) {
				case 0:
					brightness = 100;
					break;
				case 1:
					brightness = 75;
					break;
				case 2:
					brightness = 25;
					break;
				case 3:
					brightness = 0;
					break;
				case 10:
					brightness = 100;
					break;
				case 11:
					brightness = 75;
					break;
				case 12:
					brightness = 25;
					break;
				case 13:
					brightness = 0;
					break;
			}
		} else {
			brightness = currentLump.value;
			nameEdit.setText(currentLump.name);
		}

		// The slider update waits 100 ms, and the isAdded check skips it if the fragment has been
		// detached meanwhile.
		LightAppState.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (!isAdded()) return;

				// Converts the percent back to a slider fraction, so 75 gives 0.75.
				brightnessBar.setPosition(brightness / 100.0f);
				dataShowView.setText(brightness + "%");
			}
		}, 100L);
	}

	/**
	 * Called from the slider listener with the user flag, it sends the current level to
	 * meshAddress.
	 */
	public final void sendBrightness(boolean fromUser) {
		// Throttled, unless the change is forced
		if (!throttle.tryPass() && !fromUser) return;
		throttle.tryPass();
		MeshCommands.setEffectSpeed(meshAddress, brightness);
	}
}
