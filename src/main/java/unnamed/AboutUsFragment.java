/*
 * Builds a bare TextView page that shows the app name followed by the installed package's
 * versionName, which it looks up through the PackageManager when the view is created.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ws.mesh.custom.kewazi.R;

/**
 * About: the app's name and version.
 */
public class AboutUsFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        // Starts empty so that a failed lookup still yields the name followed by a space; a null
        // versionName is turned into "" two lines below.
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        text.setText(getString(R.string.app_name) + " " + (version == null ? "" : version));
        return text;
    }
}
