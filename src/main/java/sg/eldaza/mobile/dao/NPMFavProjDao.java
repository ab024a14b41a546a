/*
 * Saves favourite projects in two separate SharedPreferences files. The "FAV" file holds every
 * Favourite as Gson JSON under its id; getMyFavProjectAll, addFavProject and removeFavProject read
 * and write that file. The "Favourite" file holds a single project's id and name under two fixed
 * keys, written by setFavourite and read by getFavId and getFavName. getFavourite reads whichever
 * file the caller names, using that same name as the key.
 */
package sg.eldaza.mobile.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sg.eldaza.mobile.domain.Favourite;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;

public class NPMFavProjDao {
    /**
     * The single-project store, separate from the "FAV" file used by the list methods.
     */
    private static final String FAV_FILE_NAME = "Favourite";
    private static final String PARAM_Proj_Name = "favourite";
    private static final String PARAM_Proj_Id = "favId";
    private Context context;

    public NPMFavProjDao(final Context context) {
        this.context = context;
    }

    /**
     * Rebuilds a Favourite from every entry in the "FAV" file. The order follows the map returned
     * by getAll, not the order of insertion, and an empty file gives an empty list.
     */
    public List<Favourite> getMyFavProjectAll() {
        final List<Favourite> fav = new ArrayList<Favourite>();
        SharedPreferences mSharedPref;

        mSharedPref = context.getSharedPreferences("FAV", Context.MODE_PRIVATE);

        final Map<String, ?> keys = mSharedPref.getAll();
        final Set<String> ids = ((Map) keys).keySet();
        for (final String id : ids) {
            final Object o = ((Map) keys).get(id);
            final String jsonStr = o.toString();

            // Every stored value is expected to be the JSON written by addFavProject.
            final Gson gson = new Gson();
            final Favourite favourite = gson.fromJson(jsonStr, Favourite.class);
            fav.add(favourite);
        }
        return fav;
    }

    /**
     * Removing an id that is not stored leaves the file unchanged; commit writes synchronously.
     */
    public void removeFavProject(final String id) {
        SharedPreferences mSharedPref;
        SharedPreferences.Editor mSharedPrefEditor;
        mSharedPref = context.getSharedPreferences("FAV", Context.MODE_PRIVATE);
        mSharedPrefEditor = mSharedPref.edit();
        mSharedPrefEditor.remove(id).commit();
    }

    public void addFavProject(final Favourite favourite) {
        SharedPreferences mSharedPref;
        SharedPreferences.Editor mSharedPrefEditor;
        mSharedPref = context.getSharedPreferences("FAV", Context.MODE_PRIVATE);
        mSharedPrefEditor = mSharedPref.edit();
        final Gson gson = new Gson();
        final String strJson = gson.toJson(favourite);
        // The key is the favourite's id, so adding a second favourite with the same id overwrites
        // the first.
        mSharedPrefEditor.putString(favourite.getId(), strJson).commit();
    }

    /**
     * The argument names both the preferences file and the key inside it; returns null when the
     * key is absent.
     */
    public String getFavourite(final String name) {
        final SharedPreferences sharedPref = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPref.getString(name, null);
    }

    /**
     * The id and the name are written in two separate commits, one after the other.
     */
    public void setFavourite(MarketingCircleNewProjectProfilePO proj) {
        final SharedPreferences sharedPref = this.context.getSharedPreferences(FAV_FILE_NAME, Context.MODE_PRIVATE);
        sharedPref.edit().putString(PARAM_Proj_Id, proj.getEncryptedId()).commit();
        sharedPref.edit().putString(PARAM_Proj_Name, proj.getProjectName()).commit();
    }

    /**
     * Returns null until setFavourite has stored an id.
     */
    public String getFavId() {
        final SharedPreferences sharedPref = this.context.getSharedPreferences(FAV_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(PARAM_Proj_Id, null);
    }

    /**
     * Returns null until setFavourite has stored a name.
     */
    public String getFavName() {
        final SharedPreferences sharedPref = this.context.getSharedPreferences(FAV_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(PARAM_Proj_Name, null);
    }
}
