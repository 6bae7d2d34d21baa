/*
 * Keeps the signed-in user and app settings (currency, API and app urls, year, city) in the
 * default SharedPreferences, so they survive restarts. Each setter commits at once and
 * synchronously, and each getter returns a fixed default for a key that was never written.
 */
package software.solrivo.beta2.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import software.solrivo.beta2.Cpanel.User.User;

public class LocalDB {
    private Context context;
    private SharedPreferences mPrefs;
    /**
     * One editor is shared by all setters, so each commit writes every change still pending on it.
     */
    private SharedPreferences.Editor mEditor;

    public LocalDB(Context context) {
        this.context = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mPrefs.edit();
    }

    // SetUser
    public void setUser(User user){
        // Each field is committed on its own, so storing a user takes eight separate synchronous
        // writes.
        mEditor.putInt("user_id",  user.getId()).commit();
        mEditor.putString("user_name",  user.getName()).commit();
        mEditor.putString("user_email",  user.getEmail()).commit();
        mEditor.putString("user_password",  user.getPassword()).commit();
        mEditor.putString("user_image",  user.getImage()).commit();
        mEditor.putString("user_phone",  user.getPhone()).commit();
        mEditor.putString("user_whatsApp",  user.getWhatsApp()).commit();
        mEditor.putInt("user_type",  user.getType()).commit();
    }

    // GetUser
    public User getUser(){
        // With no stored user this returns id 0, null strings and type 2.
        return  new User(mPrefs.getInt("user_id",0),
                mPrefs.getString("user_name",null),
                mPrefs.getString("user_email",null),
                mPrefs.getString("user_password",null),
                mPrefs.getString("user_image",null),
                mPrefs.getString("user_phone",null),
                mPrefs.getString("user_whatsApp",null),
                mPrefs.getInt("user_type",2)
        );
    }

    // Set Currency
    public void setCurrency(int currency) {
        mEditor.putInt("currency", currency).commit();
    }

    // get Currency
    public int getCurrency() {
        return mPrefs.getInt("currency", 0);
    }

    // Set ApiUrl
    public void setApiUrl( String url) {
        mEditor.putString("apiUrl", url).commit();
    }

    // get ApiUrl
    public String getApiUrl() {
        // Falls back to a built-in API address until setApiUrl stores a different one.
        return mPrefs.getString("apiUrl",  "http://listings.example/api/");
    }

    // set app url link
    public void setAppUrl( String url) {
        mEditor.putString("appUrl", url).commit();
    }

    // get app url link
    public String getAppUrl() {
        return mPrefs.getString("appUrl",  "software.solrivo.cars");
    }

    // Set Year
    public void setYear(int year) {
        mEditor.putInt("year", year).commit();
    }

    // get Year
    public int getYear() {
        // Returns a fixed year, not the current one, when no year has been stored.
        return mPrefs.getInt("year", 2019);
    }

    // Set City
    public void setCity(int city) {
        mEditor.putInt("city", city).commit();
    }

    // get City
    public int getCity() {
        return mPrefs.getInt("city", 0);
    }
}
