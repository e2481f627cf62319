/*
 * Gives static access to the app's shared preferences through a Context stored by the constructor.
 * A MeshPrefs must be constructed before any static method runs, since each one goes through
 * appContext. Three preference files are used: mesh holds the mesh account, user is only read for
 * its account, and MeshLamp holds the colour lump strings through getString and putString. Writes
 * use apply, which updates memory at once and writes to disk in the background.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class MeshPrefs {

    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * Each construction replaces the context that every static method uses.
     */
    public MeshPrefs(Context applicationContext) {
        MeshPrefs.appContext = applicationContext;
    }

    public static String getMeshAccount() {
        // Falls back to a built-in default account name when the mesh file holds no account.
        return appContext.getSharedPreferences("mesh", Context.MODE_PRIVATE).getString("account", "Brightwave");
    }

    public static void setMeshAccount(String account) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("mesh", Context.MODE_PRIVATE).edit();
        editor.putString("account", account);
        editor.apply();
    }

    public static String getUserAccount() {
        // Read only: no method here writes the user file, and a missing account gives an empty
        // string.
        return appContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("account", "");
    }

    /**
     * Each colour lump getter returns an empty string when its key was never set.
     */
    public static String getColorLumpOneW() {
        return getString("color_lump_one_w", "");
    }

    public static void setColorLumpOneW(String colorLumpOneW) {
        putString("color_lump_one_w", colorLumpOneW);
    }


    public static String getColorLumpOneC() {
        return getString("color_lump_one_c", "");
    }

    public static void setColorLumpOneC(String colorLumpOneC) {
        putString("color_lump_one_c", colorLumpOneC);
    }

    public static String getColorLumpTwo() {
        return getString("color_lump_two", "");
    }

    public static void setColorLumpTwo(String colorLumpTwo) {
        putString("color_lump_two", colorLumpTwo);
    }

    public static String getColorLumpThree() {
        return getString("color_lump_three", "");
    }

    public static void setColorLumpThree(String colorLumpThree) {
        putString("color_lump_three", colorLumpThree);
    }


    public static String getColorLumpFourW() {
        return getString("color_lump_four_w", "");
    }

    public static void setColorLumpFourW(String colorLumpFourW) {
        putString("color_lump_four_w", colorLumpFourW);
    }

    public static String getColorLumpFourC() {
        return getString("color_lump_four_c", "");
    }

    public static void setColorLumpFourC(String colorLumpFourC) {
        putString("color_lump_four_c", colorLumpFourC);
    }

    public static String getColorLumpFive() {
        return getString("color_lump_five", "");
    }

    public static void setColorLumpFive(String colorLumpFive) {
        putString("color_lump_five", colorLumpFive);
    }

    /**
     * Shared by all the colour lump accessors, so all of them read and write the MeshLamp file.
     */
    public static String getString(String key, String defValue) {
        return appContext.getSharedPreferences("MeshLamp", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("MeshLamp", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }


}
