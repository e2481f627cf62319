/*
 * Holds process-wide state for the lamp mesh. Static fields carry the application, handlers,
 * context, helper singletons, cached light and group state arrays and registered activities. The
 * lazily created instance from getInstance carries the current mesh, the selected device ids,
 * alarms and a selected index. Helper getters create each helper on first use under a lock. Colour
 * presets are stored as JSON strings in MeshPrefs under seven type slots, 0 to 6, read back
 * through getStatesByType and written through saveStates with the same numbering.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.ws.mesh.custom.kewazi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LightAppState {
    public static LightAppState instance;

    public static SparseArray<LightInfo> lightStates;
    public static SparseArray<GroupInfo> groupStates;
    /**
     * Activities keyed by caller-chosen strings; registering the same key again replaces the
     * earlier activity.
     */
    public static Map<String, BaseActivity> activities = new HashMap<>();

    /**
     * Seven control icon ids, paired by index with ctrlTextIds; the 8-suffixed arrays add an
     * eighth id to both.
     */
    public static int[] ctrlIconIds = new int[]{
            R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3,
            R.id.iv_ctrl_4, R.id.iv_ctrl_5, R.id.iv_ctrl_6,
            R.id.iv_ctrl_7

    };

    public static int[] ctrlTextIds = new int[]{
            R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3,
            R.id.tv_ctrl_4, R.id.tv_ctrl_5, R.id.tv_ctrl_6,
            R.id.tv_ctrl_7

    };
    public static int[] ctrlIconIds8 = new int[]{
            R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3,
            R.id.iv_ctrl_4, R.id.iv_ctrl_5, R.id.iv_ctrl_6,
            R.id.iv_ctrl_7, R.id.iv_ctrl_8
    };
    public static int[] ctrlTextIds8 = new int[]{
            R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3,
            R.id.tv_ctrl_4, R.id.tv_ctrl_5, R.id.tv_ctrl_6,
            R.id.tv_ctrl_7, R.id.tv_ctrl_8
    };
    /**
     * colorIcons and colorNames are parallel, seven entries each, so index i of one matches index
     * i of the other.
     */
    public static final int[] colorIcons = new int[]{
            R.drawable.icon_color_red, R.drawable.icon_color_orange, R.drawable.icon_color_yellow,
            R.drawable.icon_color_green, R.drawable.icon_color_cyan, R.drawable.icon_color_blue,
            R.drawable.icon_color_purple};

    /**
     * Two rows of eight factors: the first rises from 0.0 to 1.0 over its first seven slots, the
     * second falls from 1.0 to 0, and both end in 0.
     */
    public static final double[][] brightnessCurves = new double[][]{
            {0.0, 0.3, 0.45, 0.6, 0.75, 0.9, 1.0, 0},
            {1.0, 0.7, 0.55, 0.4, 0.25, 0.1, 0, 0}
    };

    public static final int[] colorNames = new int[]{
            R.string.color_red, R.string.color_orange, R.string.color_yellow,
            R.string.color_green, R.string.color_cyan, R.string.color_blue,
            R.string.color_purple};

    /**
     * Seven temperature icons, paired by index with temperatureNames, ordered from 3000K to 6000K
     * in 500K steps.
     */
    public static final int[] temperatureIcons = new int[]{
            R.drawable.icon_temperature_3000k, R.drawable.icon_temperature_3500k, R.drawable.icon_temperature_4000k,
            R.drawable.icon_temperature_4500k, R.drawable.icon_temperature_5000k, R.drawable.icon_temperature_5500k,
            R.drawable.icon_temperature_6000k};

    public static final int[] temperatureNames = new int[]{
            R.string.temperature_3000k, R.string.temperature_3500k, R.string.temperature_4000k,
            R.string.temperature_4500k, R.string.temperature_5000k, R.string.temperature_5500k,
            R.string.temperature_6000k};




    public SparseArray<AlarmEvent> meshAlarms;
    /**
     * Each selected id is stored as both key and value, so isSelected only has to test for a
     * non-null entry; addSelected or setMesh creates the array.
     */
    public SparseArray<Integer> selectedIds;

    /**
     * Starts at -1 until setSelectedIndex is called.
     */
    public int selectedIndex = -1;
    public Mesh mesh;



    public static void registerActivity(BaseActivity activity, String key) {
        activities.put(key, activity);
    }

    public static void unregisterActivity(String key) {
        activities.remove(key);
    }

    /**
     * Switching mesh always leaves selectedIds non-null and empty, so selections from the previous
     * mesh never carry over.
     */
    public void setMesh(Mesh mesh) {
        if (selectedIds != null) {
            selectedIds.clear();
        } else {
            selectedIds = new SparseArray<>();
        }
        this.mesh = mesh;
    }


    public static Map<String, Mesh> meshes;





    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each creating one.
     */
    public static LightAppState getInstance() {
        if (instance == null) {
            synchronized (LightAppState.class) {
                if (instance == null) {
                    instance = new LightAppState();
                }
            }
        }
        return instance;
    }


    public static MeshLampApplication app;
    public static Handler mainHandler;
    public static Handler workHandler;
    public static Context appContext;
    public static boolean isReady;
    public static boolean isActive = false;

    /**
     * Cached helpers; the getters below create each one on first use.
     */
    public static LightInfoHelper lightInfoHelper;
    public static GroupInfoHelper groupInfoHelper;
    public static MeshDatabaseHelper databaseHelper;
    public static DataHelper dataHelper;


    public static int selectedGroupAddress;

    /**
     * Creates the selection array if setMesh has not run yet; adding an id twice still leaves a
     * single entry.
     */
    public void addSelected(int id) {
        if (selectedIds == null) {
            selectedIds = new SparseArray<Integer>();
        }
        selectedIds.put(id, id);
    }

    public void removeSelected(int id) {
        if (selectedIds != null) {
            selectedIds.remove(id);
        }
    }

    public boolean isSelected(int id) {
        return selectedIds != null && selectedIds.get(id) != null;
    }

    public void clearSelected() {
        if (selectedIds != null) {
            selectedIds.clear();
        }
    }

    /**
     * Same double-checked pattern as getInstance, and it locks on the LightAppState class as well.
     */
    public static LightInfoHelper getLightInfoHelper() {
        if (lightInfoHelper == null) {
            synchronized (LightAppState.class) {
                if (lightInfoHelper == null) {
                    lightInfoHelper = new LightInfoHelper();
                }
            }
        }
        return lightInfoHelper;
    }

    public static GroupInfoHelper getGroupInfoHelper() {
        if (groupInfoHelper == null) {
            synchronized (LightAppState.class) {
                if (groupInfoHelper == null) {
                    groupInfoHelper = new GroupInfoHelper();
                }
            }
        }
        return groupInfoHelper;
    }



    //获取多控色温等信息
    public static SparseArray<ColorLump> getStatesByType(int type) {

        SparseArray<ColorLump> states = null;
        String lumpString;
        // Types 0 to 6 each read one MeshPrefs string and parse it into presets; any other type
        // leaves states null, so callers get null for an unknown type.
        switch (type) {
            case 0:
                lumpString = MeshPrefs.getColorLumpOneW();
                states = JsonUtils.<ColorLump>fromJson(lumpString);
                break;
            case 1:
                lumpString = MeshPrefs.getColorLumpOneC();
                states = JsonUtils.<ColorLump>fromJson(lumpString);
                break;
            case 2:
                lumpString = MeshPrefs.getColorLumpTwo();
                states = JsonUtils.<ColorLump>fromJson(lumpString);
                break;
            case 3:
                lumpString = MeshPrefs.getColorLumpThree();
                states = JsonUtils.<ColorLump>fromJson(lumpString);
                break;
            case 4:
                lumpString = MeshPrefs.getColorLumpFourW();
                states = JsonUtils.<ColorLump>fromJson(lumpString);
                break;
            case 5:
                lumpString = MeshPrefs.getColorLumpFourC();
                states = JsonUtils.<ColorLump>fromJson(lumpString);
                break;
            case 6:
                lumpString = MeshPrefs.getColorLumpFive();
                states = JsonUtils.<ColorLump>fromJson(lumpString);
                break;
        }

        return states;
    }




    /**
     * Needs appContext to be set first; the group title comes before the device title.
     */
    public List<String> getTabTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(appContext.getString(R.string.group));

        titles.add(appContext.getString(R.string.device));


        return titles;
    }

    /**
     * Unlike the other getters, this one locks on MeshDatabaseHelper.class on every call. The
     * context is used only on first creation, and later calls return the existing helper whatever
     * context they pass.
     */
    public static MeshDatabaseHelper getDatabaseHelper(Context context) {
        synchronized (MeshDatabaseHelper.class) {
            if (databaseHelper == null) {
                databaseHelper = new MeshDatabaseHelper(context);
            }
        }
        return databaseHelper;
    }

    public static DataHelper getDataHelper() {
        if (dataHelper == null) {
            synchronized (LightAppState.class) {
                if (dataHelper == null) {
                    dataHelper = new DataHelper();
                }
            }
        }
        return dataHelper;
    }

    public static void saveStates(SparseArray<ColorLump> states, int type) {
        // The states are serialized before the type is checked; an unknown type writes nothing.
        // Slot numbers must match getStatesByType so that a saved set reads back under the same
        // type.
        String response = JsonUtils.toJson(states);
        switch (type) {
            case 0:
               MeshPrefs.setColorLumpOneW(response);
                break;
            case 1:
               MeshPrefs.setColorLumpOneC(response);
                break;
            case 2:
               MeshPrefs.setColorLumpTwo(response);
                break;
            case 3:
               MeshPrefs.setColorLumpThree(response);
                break;
            case 4:
               MeshPrefs.setColorLumpFourW(response);
                break;
            case 5:
               MeshPrefs.setColorLumpFourC(response);
                break;
            case 6:
                MeshPrefs.setColorLumpFive(response);
                break;
        }

    }

    public boolean hasNoMesh() {
        return (mesh == null);
    }

    public Mesh getMesh() {
        return mesh;
    }

    public void reloadLightStates() {
        // Clearing the old array before replacing it also empties it for any code still holding
        // that reference.
        if (lightStates != null) {
            lightStates.clear();
            lightStates = null;
        }
        lightStates = getLightInfoHelper().loadLightInfos();
    }

    /**
     * Same steps as reloadLightStates, applied to the group states.
     */
    public void reloadGroupStates() {
        if (groupStates != null) {
            groupStates.clear();
            groupStates = null;
        }
        groupStates = getGroupInfoHelper().loadGroupInfos();
    }

    public void setMeshAlarms(SparseArray<AlarmEvent> meshAlarms) {
        this.meshAlarms = meshAlarms;


    }

    public SparseArray<AlarmEvent> getMeshAlarms() {
        return meshAlarms;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
