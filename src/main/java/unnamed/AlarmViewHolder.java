/*
 * Holds the icon, name label and tap area of one RecyclerView row, looking each up once in the
 * constructor so that binding code can reuse them without further findViewById calls.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.views.CustomClickImageView;
import com.ws.mesh.custom.kewazi.R;

public class AlarmViewHolder extends RecyclerView.ViewHolder {
    public CustomClickImageView iconView;
    public TextView nameView;
    public LinearLayout clickArea;

    public AlarmViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.iv_device_icon);
        nameView = itemView.findViewById(R.id.tv_device_name);
        clickArea = itemView.findViewById(R.id.llayout_click_area);
    }
}
