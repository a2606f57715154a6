/*
 * Reads and writes boolean flags in the app's default SharedPreferences, and WRITE_DATA and
 * BANER_PLAYED are key names for these flags. get returns the stored value, or the given default
 * when the key is absent. set stores the value and returns the result of commit, which is false
 * when the write fails.
 */
package com.teldarel.soya;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingUtil {  
    public static final String WRITE_DATA = "write_data";  
      
   public static final String BANER_PLAYED="baner_played";
      
    /** 
     * 得到自定义的配置boolean变量的值 
     * @param context 
     * @param key 
     * @param defaulvalue 默认的布尔值 
     * @return 
     */  
    public static boolean get(Context context, String key, boolean defaulvalue) {  
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);  
        boolean value = settings.getBoolean(key, defaulvalue);  
        return value;  
    }  
      
    /** 
     * 设置自定义的配置 boolean变量的值 
     * @param context 
     * @param key 
     * @param defaulvalue 
     * @return true 成功 false失败 
     */  
    public static boolean set(Context context, String key, boolean defaulvalue) {  
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);  
    SharedPreferences.Editor  localEditor = settings.edit();  
    localEditor.putBoolean(key, defaulvalue);  
        // commit writes to storage synchronously on the calling thread before it returns.
        return localEditor.commit();   
    }  
}
