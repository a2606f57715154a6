/*
 * Persists the signed-in user's profile, clinic details, a cookie string and a few extra values in
 * private SharedPreferences files named "user", "clinic" and "userCookie". Writes open an editor,
 * put values and commit synchronously; reads build fresh objects with per-key defaults, so a
 * missing file yields defaults rather than null. The single-value writers change one key in the
 * same files the bulk methods use, so readUserInfo and readClinicInfo see their changes.
 * UserLogout wipes these files together with "userNewCookie" and "login".
 */
package com.sollelix.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollelix.bean.Clinic;

/**
 * All members are static; the public constructor creates an instance with no state.
 */
public class UserInfoUtils {

    public UserInfoUtils(){

    }

    /**写入User对象
     * @param context
     * @param user
     */
    public static void writeUserInfo(Context context,User user){
        // Each method reopens its file by name, so the "user" key names here must match those in
        // readUserInfo and the single-value writers.
        SharedPreferences sp_user_info = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_user_info = sp_user_info.edit();
        // A null field is stored as a removal, because putString with null acts like remove. For
        // example, a User whose header is null leaves no "header" key, and readUserInfo then
        // returns "".
        ed_user_info.putString("linkmanName", user.get_linkmanName());
        ed_user_info.putString("sex", user.get_sex());
        ed_user_info.putString("remark", user.get_remark());
        ed_user_info.putString("state", user.get_state());
        ed_user_info.putString("uID", user.get_uID());
        // The password key is dropped on every write, so after this call readUserInfo gives an
        // empty password.
        ed_user_info.remove("password"); // 密码不存本地
        ed_user_info.putString("tableId", user.get_TableId());
        ed_user_info.putString("workFax", user.get_workFax());
        ed_user_info.putString("workPhone", user.get_workPhone());
        ed_user_info.putString("mobilePhone", user.get_mobilePhone());
        ed_user_info.putString("clientId", user.get_clientId());
        ed_user_info.putString("linkmanId", user.get_LinkmanId());
        ed_user_info.putString("header", user.get_header());

        // The boolean result of commit is discarded, so the caller gets no signal if the disk
        // write fails.
        ed_user_info.commit();
    }

    /**读取User对象
     * @param context
     * @return
     */
    public static User readUserInfo(Context context ){
        SharedPreferences sp_user_info = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        User user =new User();
        // Defaults differ by key: a placeholder name when linkmanName is absent, and "" for the
        // others except mobilePhone.
        user.set_linkmanName(sp_user_info.getString("linkmanName", "用户名"));
        user.set_sex(sp_user_info.getString("sex", ""));
        user.set_remark(sp_user_info.getString("remark", ""));
        user.set_state(sp_user_info.getString("state", ""));
        user.set_uID(sp_user_info.getString("uID", ""));
        user.set_password(sp_user_info.getString("password", ""));
        user.set_TableId(sp_user_info.getString("tableId", ""));
        user.set_workFax(sp_user_info.getString("workFax", ""));
        user.set_workPhone(sp_user_info.getString("workPhone", ""));
        // The mobilePhone default is a single space, not "", so an isEmpty check on a phone that
        // was never saved returns false.
        user.set_mobilePhone(sp_user_info.getString("mobilePhone", " "));
        user.set_clientId(sp_user_info.getString("clientId", ""));
        user.set_LinkmanId(sp_user_info.getString("linkmanId", ""));
        user.set_header(sp_user_info.getString("header", ""));
        return user;

    }
    /**写入Clinic对象
     * @param context
     * @param clinic
     */
    public static void writeClinicInfo(Context context, Clinic clinic){
        // Clinic fields live in their own "clinic" file, and its "clientId" key is separate from
        // the one under "user" set by writeUserInfo and writeClientId.
        SharedPreferences sp_clinic_info = context.getSharedPreferences("clinic", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_clinic_info = sp_clinic_info.edit();
        ed_clinic_info.putString("clientId", clinic.getClientId());
        ed_clinic_info.putString("fullName", clinic.getFullName());
        ed_clinic_info.putString("addr", clinic.getAddr());
        ed_clinic_info.putString("Province", clinic.getProvince());
        ed_clinic_info.putString("CityName", clinic.getCityName());
        ed_clinic_info.putString("AreaName", clinic.getAreaName());
        ed_clinic_info.commit();
    }
    /**读取Clinic对象
     * @param context
     * @return
     */
    public static Clinic readClinicInfo(Context context){
        // Every clinic field defaults to "", so a clinic that was never saved comes back as an
        // object of empty strings.
        SharedPreferences sp_clinic_info = context.getSharedPreferences("clinic", Context.MODE_PRIVATE);
        Clinic clinic = new Clinic();
        clinic.setAddr(sp_clinic_info.getString("addr", ""));
        clinic.setClientId(sp_clinic_info.getString("clientId", ""));
        clinic.setFullName(sp_clinic_info.getString("fullName", ""));
        clinic.setProvince(sp_clinic_info.getString("Province", ""));
        clinic.setCityName(sp_clinic_info.getString("CityName", ""));
        clinic.setAreaName(sp_clinic_info.getString("AreaName", ""));
        return clinic;

    }


    /**写入用户姓名
     * @param linkmanName
     * @return 是否保存成功
     */
    public static boolean writeLinkmanName(Context context, String linkmanName){
        SharedPreferences sp_user_info = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_user_info = sp_user_info.edit();
        ed_user_info.putString("linkmanName", linkmanName);
        // Returns the result of commit: true when the value reached storage, false if the write
        // failed.
        return ed_user_info.commit();
    }

    /**保存用户Icon
     * @param c
     * @param url
     * @return 是否保存成功
     */
    public static boolean writeUserIcon(Context c, String url) {
        SharedPreferences sp_user_info = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_user_info = sp_user_info.edit();
        ed_user_info.putString("header", url);
        return ed_user_info.commit();
    }

    /***
     * 保存诊所id
     * @param c
     * @param clientId
     * @return
     */
    public static boolean writeClientId(Context c, String clientId){
        // Writes only to "user"; the clinic's own clientId in "clinic" is not touched.
        SharedPreferences sp_user_info = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_user_info = sp_user_info.edit();
        ed_user_info.putString("clientId", clientId);
        return ed_user_info.commit();
    }

    /***
     * 保存诊所名称
     */
    public static boolean writeClinicName(Context c, String name){
        // Despite the variable name, this method and the next two edit the "clinic" file, whose
        // keys readClinicInfo reads.
        SharedPreferences sp_user_info = c.getSharedPreferences("clinic", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_user_info = sp_user_info.edit();
        ed_user_info.putString("fullName", name);
        return ed_user_info.commit();
    }

    /***
     * 诊所所在省
     */
    public static boolean writeClinicProvince(Context c, String name){
        SharedPreferences sp_user_info = c.getSharedPreferences("clinic", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_user_info = sp_user_info.edit();
        ed_user_info.putString("Province", name);
        return ed_user_info.commit();
    }

    /***
     * 诊所所在市
     */
    public static boolean writeClinicCity(Context c, String name){
        SharedPreferences sp_user_info = c.getSharedPreferences("clinic", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_user_info = sp_user_info.edit();
        ed_user_info.putString("CityName", name);
        return ed_user_info.commit();
    }

    /***
     * 诊所所在区县
     */
    public static boolean writeClinicCounty(Context c, String name){
        SharedPreferences sp_user_info = c.getSharedPreferences("clinic", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_user_info = sp_user_info.edit();
        ed_user_info.putString("AreaName", name);
        return ed_user_info.commit();
    }

    /**保存厂家名称
     * @param c
     * @param name
     * @return
     */
    public static boolean writeFcName(Context c, String name){
        // fcName is kept in "user" but is not part of User, so writeUserInfo and readUserInfo skip
        // it; UserLogout still clears it.
        SharedPreferences sp_user_info = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_user_info = sp_user_info.edit();
        ed_user_info.putString("fcName", name);
        return ed_user_info.commit();
    }

    /**读取厂家名称
     * @param c
     * @param fcName
     * @return
     */
    public static String readFcName(Context c, String fcName){
        SharedPreferences sp_user_info = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The fcName argument is the fallback returned when nothing is saved, not a key.
        String name = sp_user_info.getString("fcName", fcName);
        return name ;
    }

    /*
    * 获取用户ID
    */
    public static String getUserId(Context context){
        SharedPreferences shared_user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Reads the same "uID" key that writeUserInfo stores, and returns "" before any save or
        // after logout.
        String privatekey=(shared_user.getString("uID", ""));
        return privatekey;
    }

    /**保存Cookies
     * @param c
     * @param cookie
     * @return
     */
    public static boolean writeCookies(Context c, String cookie){
        SharedPreferences sp_user_info = c.getSharedPreferences("userCookie", Context.MODE_PRIVATE);
        // The cookie is one opaque string under "cookie" in its own "userCookie" file; readCookies
        // returns "" when none is stored.
        SharedPreferences.Editor editor = sp_user_info.edit().putString("cookie", cookie);
        return editor.commit();
    }

    /**读取Cookies
     * @param c
     * @return
     */
    public static String readCookies(Context c){
        SharedPreferences sp_user_info = c.getSharedPreferences("userCookie", Context.MODE_PRIVATE);
        String cookie = sp_user_info.getString("cookie", "");
        return cookie ;
    }

    /**清空保存的各种用户信息
     * @param c
     */
    public static void UserLogout(Context c){
        // Clearing an editor empties the whole file, so every key here is removed, including
        // fcName.
        SharedPreferences sp_user_info = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_user_info = sp_user_info.edit();
        ed_user_info.clear();
        ed_user_info.commit();

        // This variable holds the "userCookie" file, not clinic data, so the cookie saved by
        // writeCookies is removed here.
        SharedPreferences sp_clinic_info = c.getSharedPreferences("userCookie", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_clinic_info = sp_clinic_info.edit();
        ed_clinic_info.clear();
        ed_clinic_info.commit();
        c.getSharedPreferences("userNewCookie", Context.MODE_PRIVATE).edit().clear().commit();

        // This variable holds the "clinic" file, so what writeClinicInfo and the clinic writers
        // saved is removed.
        SharedPreferences sp_cookie_info = c.getSharedPreferences("clinic", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_cookie_info = sp_cookie_info.edit();
        ed_cookie_info.clear();
        ed_cookie_info.commit();

        // Clearing "login" resets UserLoginUtils state: readLoginStatus returns false, and the
        // saved user name and cities read as "".
        SharedPreferences sp_login_info = c.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed_login_info = sp_login_info.edit();
        ed_login_info.clear();
        ed_login_info.commit();

    }
}
