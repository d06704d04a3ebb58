/*
 * Keeps the app's session and settings in one private SharedPreferences file, with each value
 * under a short fixed key. Every setter writes through the single Editor made in the constructor
 * and commits at once. Within the same process, any PrefManger over this file therefore reads the
 * new value straight after. saveUserData stores the user as Gson JSON and also copies out its API
 * token, which getAuthorization then wraps for requests. unAuthorize clears the login flag and the
 * token, then opens LoginActivity.
 */
package com.wellatro.arkhasamel.locadDb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.wellatro.arkhasamel.models.models.UserModel;
import com.wellatro.arkhasamel.views.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class PrefManger {
    private static final String PREF_NAME = "myLocalDb";
    // SharedPref file name

    Context context;

    /**
     * Passed once, in the constructor, so the file stays private to this app.
     */
    int privateMode = Context.MODE_PRIVATE;
    SharedPreferences pref;
    /**
     * Every setter shares this one Editor, and each commits its own put right away, so no change
     * waits on another.
     */
    SharedPreferences.Editor editor;




    // -------------------------------------------------- Prefs Keys --------------------------------------------------
    private static final String HasSelectLanguage = "a1";
    private static final String HasLogged = "a2";


    private static final String UserApiToken = "b1";
    private static final String UserData = "b2";
    private static final String FireBaseToken = "b3";
    private static final String ChatName = "b4";
    private static final String OdooUserId = "b5";

    private static final String SettingLanguage = "C2";


    public PrefManger(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME,  privateMode);
        editor = pref.edit();
    }

    // -------------------------------------------------- All Get And Set Methods Of pref--------------------------------------

    public String getSettingLanguage() {
        // Falls back to "ar" until a language is set. Repository sends this value as the lang path
        // segment of most requests.
        return pref.getString(SettingLanguage, "ar");
    }

    public void setSettingLanguage(String settingLanguage) {
        editor.putString(SettingLanguage, settingLanguage);
        editor.commit();
    }

    public boolean getHasSelectLanguage() {
        return pref.getBoolean(HasSelectLanguage, false);
    }
    public void setHasSelectLanguage(boolean hasSelectLanguage) {
        editor.putBoolean(HasSelectLanguage,hasSelectLanguage);
        editor.commit();
    }
    public boolean getHasLogged() {
        return pref.getBoolean(HasLogged, false);
    }

    public void setHasLogged(boolean hasLogged) {
        editor.putBoolean(HasLogged,hasLogged);
        editor.commit();
    }
    public String getUserApiToken() {
        return  pref.getString(UserApiToken, "");
    }
    public void setUserApiToken(String userApiToken) {
        editor.putString(UserApiToken,userApiToken);
        editor.commit();
    }
    public int getOdooUserId() {
        // -1 is returned while no id has been stored.
        return pref.getInt(OdooUserId, -1);
    }

    public void setOdooUserId(int odooUserId) {
        editor.putInt(OdooUserId,odooUserId);
        editor.commit();
    }
    public String getFireBaseToken() {
        return  pref.getString(FireBaseToken, "sdf");
    }
    public void setFireBaseToken(String fireBaseToken) {
        editor.putString(FireBaseToken,fireBaseToken);
        editor.commit();
    }


    /**
     * The flag and the token are committed before the activity is finished and LoginActivity is
     * started, so the login screen sees a logged-out state. The stored user JSON and the other
     * keys are left as they are.
     */
    public void unAuthorize(Activity activity) {
        setHasLogged(false);
        setUserApiToken("");

        activity.finish();
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
    public String getChatName() {
        return pref.getString(ChatName, "--");
    }
    public void setChatName(String ChatName) {
        editor.putString(PrefManger.ChatName, ChatName);
        editor.commit();
    }
    /**
     * Builds the header value from the stored token: token abc gives "Bearer abc", and with no
     * token stored the result is "Bearer " alone.
     */
    public String getAuthorization() {
        return "Bearer "+getUserApiToken();
    }


    /**
     * userData must not be null, because its token is read after the JSON is written. The token is
     * stored under its own key, so getUserApiToken and getAuthorization work without parsing the
     * whole user.
     */
    public void saveUserData(UserModel userData) {
        Gson gson = new Gson();
        String json = gson.toJson(userData);
        editor.putString(UserData, json);
        editor.commit();
        setUserApiToken(userData.getApiToken());
    }

    public UserModel getUserData() {
        Gson gson = new Gson();
        // The value is empty when no user has been saved, and Gson returns null for empty input,
        // so callers get null before the first saveUserData.
        String json = pref.getString(UserData, "");

        Type type = new TypeToken<UserModel>() {
        }.getType();
        return gson.fromJson(json, type);
    }




}
