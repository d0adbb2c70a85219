package managers.data.database;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.pelvinix.music_pitcher.R;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Key/value settings store over one SharedPreferences file, so every instance sees the same data.
 * Lists are kept as JSON arrays of strings.
 */
public class LocalDataBase {

    public static final String PREFERENCES_NAME = "local_data_base";

    private final SharedPreferences preferences;

    public LocalDataBase(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * For colours: an unset value gives the app's default orange.
     */
    public int getInt(Context context, String key) {
        return preferences.getInt(key, ContextCompat.getColor(context, R.color.orange_color));
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Never null: an unset or unreadable list gives an empty one.
     */
    public ArrayList<String> getList(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putList(String key, ArrayList<String> list) {
        preferences.edit().putString(key, new JSONArray(list).toString()).apply();
    }
}
