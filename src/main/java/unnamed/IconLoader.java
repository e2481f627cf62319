/*
 * Decodes bitmaps bundled in the app's assets: one named group icon on request, or every choose
 * icon as a list. Both methods print and swallow IOException, so callers must be ready for null
 * results.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class IconLoader {
    /**
     * Absolute folder paths under the external storage root, each built once when the class loads.
     */
    private static final String GROUP_ICON_PATH_INNER = Environment.getExternalStorageDirectory().toString() + "/meshlamp/groups";
    private static final String GROUP_ICON_ROOM_PATH_INNER = Environment.getExternalStorageDirectory().toString() + "/meshlamp/room";
    private static final String GROUP_ICON_ALL_PATH_INNER = Environment.getExternalStorageDirectory().toString() + "/meshlamp/alldevices";
    private static final String GROUP_ICON_PATH_EXT = Environment.getExternalStorageDirectory().toString() + "/neu/userIcon";

    public static Bitmap loadGroupIcon(Context context, String imgName) {
        Bitmap bmp = null;
        try {
            // If the asset under groups/ cannot be opened, the exception is caught and the method
            // returns null.
            InputStream istr = context.getAssets().open("groups/" + imgName);
            bmp = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bmp;
    }

    public static List<Bitmap> loadChooseIcons() {
        List<Bitmap> bitmaps = null;
        try {
            // The listing only supplies a count; files are then opened by index, so three entries
            // load 0.png, 1.png and 2.png whatever the listed names are.
            String[] images = LightAppState.app.getAssets().list("chooseIcon");
            if (images != null && images.length > 0) {
                bitmaps = new ArrayList<>();
                for (int i = 0; i < images.length; i++) {
                    InputStream istr = LightAppState.app.getAssets().open("chooseIcon/" + i + ".png");
                    Bitmap bmp = BitmapFactory.decodeStream(istr);
                    istr.close();
                    bitmaps.add(bmp);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Null when the folder is empty or missing; if an open fails partway through the loop, the
        // bitmaps decoded so far are returned.
        return bitmaps;
    }
}
