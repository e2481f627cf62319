/*
 * Lets the user choose the app language from eight rows and restarts the UI in it. onCreateView
 * finds the row views and their check images and registers this fragment as each row's click
 * listener. onClick applies the chosen locale through MeshUtils, saves a language code from 1 to 8
 * as an int preference, finishes the activities held in LightAppState.activities except
 * ThirdContentActivity, clears that registry, starts MainActivity and finishes the host. onResume
 * marks the row whose language matches the saved locale, found by substring tests on the locale's
 * string form; each branch selects exactly one check mark.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.ws.mesh.custom.kewazi.R;

import java.util.Locale;
import java.util.Map;

public class LanguageFragment extends BaseFragment implements View.OnClickListener{

    /**
     * One clickable row per language; all eight route to onClick below, which tells them apart by
     * view id.
     */
    private RelativeLayout englishRow,chineseRow,hkRow,nlRow,germanRow,italianRow,spanishRow,bulgarianRow;
    /**
     * Check mark images, paired with the rows by language; onResume shows one as selected and the
     * other seven as normal.
     */
    private ImageView chineseCheck,englishCheck,hkCheck,nlCheck,germanCheck,italianCheck,spanishCheck,bulgarianCheck;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container argument is not used and the layout root's
        // parameters are not applied.
        View mView = View.inflate(getActivity(), R.layout.fragment_set_language, null);

        englishRow = (RelativeLayout) mView.findViewById(R.id.chose_english);
        chineseRow = (RelativeLayout) mView.findViewById(R.id.chose_chinese);
        hkRow = (RelativeLayout) mView.findViewById(R.id.chose_hk);
        nlRow = (RelativeLayout) mView.findViewById(R.id.chose_nl);
        germanRow = (RelativeLayout) mView.findViewById(R.id.chose_german);
        italianRow = (RelativeLayout) mView.findViewById(R.id.chose_Italian);
        spanishRow = (RelativeLayout) mView.findViewById(R.id.chose_Spanish);
        bulgarianRow = (RelativeLayout) mView.findViewById(R.id.chose_Bulgarian);

        chineseCheck = (ImageView) mView.findViewById(R.id.chinese_img);
        hkCheck = (ImageView) mView.findViewById(R.id.hk_img);
        nlCheck = (ImageView) mView.findViewById(R.id.nl_img);
        englishCheck = (ImageView) mView.findViewById(R.id.english_img);
        germanCheck = (ImageView) mView.findViewById(R.id.german_img);
        italianCheck = (ImageView) mView.findViewById(R.id.Italiano_img);
        spanishCheck = (ImageView) mView.findViewById(R.id.Spanish_img);
        bulgarianCheck = (ImageView) mView.findViewById(R.id.Bulgarian_img);


        View backView = mView.findViewById(R.id.ll_back_view);
        TextView titleView = (TextView) mView.findViewById(R.id.tv_header_title);

        // Back closes the host activity without touching the language setting.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        chineseRow.setOnClickListener(this);
        englishRow.setOnClickListener(this);
        hkRow.setOnClickListener(this);
        nlRow.setOnClickListener(this);
        germanRow.setOnClickListener(this);
        italianRow.setOnClickListener(this);
        spanishRow.setOnClickListener(this);
        bulgarianRow.setOnClickListener(this);

        return mView;
    }

    /**
     * Handles a row tap. Each case first returns if the saved locale already matches that row, so
     * picking the current language again does nothing and nothing restarts. Otherwise it applies
     * the locale, stores the row's code and continues to the restart after the switch. Any other
     * view id also reaches the restart.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chose_english:
                // Five cases test identity with a Locale constant (ENGLISH, SIMPLIFIED_CHINESE,
                // TAIWAN, GERMAN, ITALIAN); Dutch, Spanish and Bulgarian use equals with a newly
                // built Locale, because a new object is never the same reference.
                if (MeshUtils.getSavedLocale() == Locale.ENGLISH) {
                    return;
                }

                // These four cases set images for the English, Chinese, hk and Dutch checks only;
                // the German to Bulgarian cases set none, as the screen is finished right after
                // the switch.
                hkCheck.setImageResource(R.drawable.device_setting_group_normal);
                nlCheck.setImageResource(R.drawable.device_setting_group_normal);
                chineseCheck.setImageResource(R.drawable.device_setting_group_normal);
                englishCheck.setImageResource(R.drawable.device_set_group_selected);

                // setLocale takes the activity's Resources and a string key; the stored codes run
                // 1 for English through 8 for Bulgarian, in the same order as the cases.
                MeshUtils.setLocale(getActivity().getResources(), "english");
                MeshUtils.saveIntPreference(MeshUuids.SHARE_PREFERENCES_NAME, MeshUuids.PREFERENCE_LANGUAGE,1);
                break;

            case R.id.chose_chinese:
                if (MeshUtils.getSavedLocale() == Locale.SIMPLIFIED_CHINESE) {
                    return;
                }
                englishCheck.setImageResource(R.drawable.device_setting_group_normal);
                hkCheck.setImageResource(R.drawable.device_setting_group_normal);
                nlCheck.setImageResource(R.drawable.device_setting_group_normal);
                chineseCheck.setImageResource(R.drawable.device_set_group_selected);

                // The Chinese row stores code 2 with key "chinese"; its early exit needs the saved
                // locale to be the SIMPLIFIED_CHINESE constant itself.
                MeshUtils.setLocale(getActivity().getResources(),"chinese");
                MeshUtils.saveIntPreference(MeshUuids.SHARE_PREFERENCES_NAME, MeshUuids.PREFERENCE_LANGUAGE,2);
                break;

            case R.id.chose_hk:
                // The hk row counts as current for Locale.TAIWAN, whose string form "zh_TW" is
                // also what onResume looks for.
                if (MeshUtils.getSavedLocale() == Locale.TAIWAN) {
                    return;
                }
                englishCheck.setImageResource(R.drawable.device_setting_group_normal);
                nlCheck.setImageResource(R.drawable.device_setting_group_normal);
                chineseCheck.setImageResource(R.drawable.device_setting_group_normal);
                hkCheck.setImageResource(R.drawable.device_set_group_selected);

                MeshUtils.setLocale(getActivity().getResources(), "hongkong");
                MeshUtils.saveIntPreference(MeshUuids.SHARE_PREFERENCES_NAME, MeshUuids.PREFERENCE_LANGUAGE, 3);
                break;

            case R.id.chose_nl:
                // A new Locale("nl", "BE") prints as "nl_BE", which onResume matches through its
                // "nl" test.
                if (MeshUtils.getSavedLocale().equals(new Locale("nl", "BE"))) {
                    return;
                }
                englishCheck.setImageResource(R.drawable.device_setting_group_normal);
                hkCheck.setImageResource(R.drawable.device_setting_group_normal);
                chineseCheck.setImageResource(R.drawable.device_setting_group_normal);
                nlCheck.setImageResource(R.drawable.device_set_group_selected);

                MeshUtils.setLocale(getActivity().getResources(), "nederland");
                MeshUtils.saveIntPreference(MeshUuids.SHARE_PREFERENCES_NAME, MeshUuids.PREFERENCE_LANGUAGE,4);
                break;
            case R.id.chose_german:
                // Locale.GERMAN is the language-only "de", so this exit needs getSavedLocale to
                // return that very constant; German stores code 5.
                if (MeshUtils.getSavedLocale() == Locale.GERMAN) {
                    return;
                }
                MeshUtils.setLocale(getActivity().getResources(), "greman");
                MeshUtils.saveIntPreference(MeshUuids.SHARE_PREFERENCES_NAME, MeshUuids.PREFERENCE_LANGUAGE,5);
                break;
            case R.id.chose_Italian:
                if (MeshUtils.getSavedLocale() == Locale.ITALIAN) {
                    return;
                }
                MeshUtils.setLocale(getActivity().getResources(), "italian");
                MeshUtils.saveIntPreference(MeshUuids.SHARE_PREFERENCES_NAME, MeshUuids.PREFERENCE_LANGUAGE,6);
                break;
            case R.id.chose_Spanish:
                // Matches "es_ES"; onResume picks it up through its "es" test.
                if (MeshUtils.getSavedLocale().equals(new Locale("es", "ES"))) {
                    return;
                }
                MeshUtils.setLocale(getActivity().getResources(), "spanish");
                MeshUtils.saveIntPreference(MeshUuids.SHARE_PREFERENCES_NAME, MeshUuids.PREFERENCE_LANGUAGE,7);
                break;
            case R.id.chose_Bulgarian:
                // Matches "bg_BG"; onResume finds it through its "bg" test.
                if (MeshUtils.getSavedLocale().equals(new Locale("bg", "BG"))) {
                    return;
                }
                MeshUtils.setLocale(getActivity().getResources(), "bulgarian");
                MeshUtils.saveIntPreference(MeshUuids.SHARE_PREFERENCES_NAME, MeshUuids.PREFERENCE_LANGUAGE,8);
                break;
            default:
                break;
        }
        // Restart step: every registered activity except the ThirdContentActivity entry is
        // finished, so screens built with the old resources go away; the host is closed separately
        // through getActivity() at the end.
        for (Map.Entry<String, BaseActivity> entry : LightAppState.activities.entrySet()) {
            if (!entry.getKey().equals(ThirdContentActivity.class.getSimpleName())) {
                entry.getValue().finish();
            }

        }
        // The registry is emptied after the loop, not inside it, because removing entries while
        // iterating the entry set would change the map under its own iterator.
        LightAppState.activities.clear();
        // A fresh MainActivity is started so its views are inflated with the new locale.
        Intent intent =new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        getActivity().finish();
    }


    /**
     * Runs on every resume and sets the marks from the saved locale, not from the last tap.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Type is the Locale's toString form, such as "zh_CN", "en_US" or "nl_BE"; the branches
        // below test it for substrings.
        String Type = MeshUtils.getSavedLocale().toString();
        Log.i("Type","type=="+Type);
        // Tests run in order and the first hit wins. For "es_ES", the zh_CN, en, zh_TW, nl and de
        // tests fail and the es test selects Spanish. Neither "zh_CN" nor "zh_TW" contains "en",
        // so the two Chinese rows stay apart.
        if(Type.contains("zh_CN")){
            englishCheck.setImageResource(R.drawable.device_setting_group_normal);
            hkCheck.setImageResource(R.drawable.device_setting_group_normal);
            nlCheck.setImageResource(R.drawable.device_setting_group_normal);
            germanCheck.setImageResource(R.drawable.device_setting_group_normal);
            italianCheck.setImageResource(R.drawable.device_setting_group_normal);
            spanishCheck.setImageResource(R.drawable.device_setting_group_normal);
            bulgarianCheck.setImageResource(R.drawable.device_setting_group_normal);
            chineseCheck.setImageResource(R.drawable.device_set_group_selected);
        } else if(Type.contains("en")){
            hkCheck.setImageResource(R.drawable.device_setting_group_normal);
            nlCheck.setImageResource(R.drawable.device_setting_group_normal);
            chineseCheck.setImageResource(R.drawable.device_setting_group_normal);
            englishCheck.setImageResource(R.drawable.device_set_group_selected);
            germanCheck.setImageResource(R.drawable.device_setting_group_normal);
            italianCheck.setImageResource(R.drawable.device_setting_group_normal);
            spanishCheck.setImageResource(R.drawable.device_setting_group_normal);
            bulgarianCheck.setImageResource(R.drawable.device_setting_group_normal);
        }else if(Type.contains("zh_TW")){
            englishCheck.setImageResource(R.drawable.device_setting_group_normal);
            nlCheck.setImageResource(R.drawable.device_setting_group_normal);
            chineseCheck.setImageResource(R.drawable.device_setting_group_normal);
            germanCheck.setImageResource(R.drawable.device_setting_group_normal);
            italianCheck.setImageResource(R.drawable.device_setting_group_normal);
            spanishCheck.setImageResource(R.drawable.device_setting_group_normal);
            bulgarianCheck.setImageResource(R.drawable.device_setting_group_normal);
            hkCheck.setImageResource(R.drawable.device_set_group_selected);
        }else if(Type.contains("nl")){
            hkCheck.setImageResource(R.drawable.device_setting_group_normal);
            englishCheck.setImageResource(R.drawable.device_setting_group_normal);
            chineseCheck.setImageResource(R.drawable.device_setting_group_normal);
            nlCheck.setImageResource(R.drawable.device_set_group_selected);
            germanCheck.setImageResource(R.drawable.device_setting_group_normal);
            italianCheck.setImageResource(R.drawable.device_setting_group_normal);
            spanishCheck.setImageResource(R.drawable.device_setting_group_normal);
            bulgarianCheck.setImageResource(R.drawable.device_setting_group_normal);

        }
        else if(Type.contains("de")){
            hkCheck.setImageResource(R.drawable.device_setting_group_normal);
            nlCheck.setImageResource(R.drawable.device_setting_group_normal);
            chineseCheck.setImageResource(R.drawable.device_setting_group_normal);
            englishCheck.setImageResource(R.drawable.device_setting_group_normal);
            germanCheck.setImageResource(R.drawable.device_set_group_selected);
            italianCheck.setImageResource(R.drawable.device_setting_group_normal);
            spanishCheck.setImageResource(R.drawable.device_setting_group_normal);
            bulgarianCheck.setImageResource(R.drawable.device_setting_group_normal);

        }
        else if(Type.contains("es")){
            hkCheck.setImageResource(R.drawable.device_setting_group_normal);
            nlCheck.setImageResource(R.drawable.device_setting_group_normal);
            chineseCheck.setImageResource(R.drawable.device_setting_group_normal);
            englishCheck.setImageResource(R.drawable.device_setting_group_normal);
            germanCheck.setImageResource(R.drawable.device_setting_group_normal);
            italianCheck.setImageResource(R.drawable.device_setting_group_normal);
            spanishCheck.setImageResource(R.drawable.device_set_group_selected);
            bulgarianCheck.setImageResource(R.drawable.device_setting_group_normal);
        }
        else if(Type.contains("it")){
            hkCheck.setImageResource(R.drawable.device_setting_group_normal);
            nlCheck.setImageResource(R.drawable.device_setting_group_normal);
            chineseCheck.setImageResource(R.drawable.device_setting_group_normal);
            englishCheck.setImageResource(R.drawable.device_setting_group_normal);
            germanCheck.setImageResource(R.drawable.device_setting_group_normal);
            italianCheck.setImageResource(R.drawable.device_set_group_selected);
            spanishCheck.setImageResource(R.drawable.device_setting_group_normal);
            bulgarianCheck.setImageResource(R.drawable.device_setting_group_normal);
        }
        else if(Type.contains("bg")){
            hkCheck.setImageResource(R.drawable.device_setting_group_normal);
            nlCheck.setImageResource(R.drawable.device_setting_group_normal);
            chineseCheck.setImageResource(R.drawable.device_setting_group_normal);
            englishCheck.setImageResource(R.drawable.device_setting_group_normal);
            germanCheck.setImageResource(R.drawable.device_setting_group_normal);
            italianCheck.setImageResource(R.drawable.device_setting_group_normal);
            spanishCheck.setImageResource(R.drawable.device_setting_group_normal);
            bulgarianCheck.setImageResource(R.drawable.device_set_group_selected);
        }
        else{
            englishCheck.setImageResource(R.drawable.device_setting_group_normal);
            hkCheck.setImageResource(R.drawable.device_setting_group_normal);
            nlCheck.setImageResource(R.drawable.device_setting_group_normal);
            chineseCheck.setImageResource(R.drawable.device_set_group_selected);
            germanCheck.setImageResource(R.drawable.device_setting_group_normal);
            italianCheck.setImageResource(R.drawable.device_setting_group_normal);
            spanishCheck.setImageResource(R.drawable.device_setting_group_normal);
            bulgarianCheck.setImageResource(R.drawable.device_setting_group_normal);
        }

    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onStart() {
        super.onStart();

    }
}
