/*
 * Keeps login state in the private "login" SharedPreferences file: a LoginStatus flag, the login
 * name, and the user's last and current city. Each method opens the file and commits
 * synchronously. Readers return false or an empty string when a key was never written, or after
 * UserInfoUtils.UserLogout clears the whole file, which also wipes the stored cities.
 */
package com.sollelix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/************************
 *@Passage:登录信息工具类
 *@Function:保存、读取登录信息
 ************************/
public class UserLoginUtils {
	
	//防止被实例化
	private UserLoginUtils() {
		super();
	}

	/*
	 * 保存登录状态
	 */
	public static void writeLoginStatus(Context context, boolean loginStatus) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		Editor ed_login_info = sp_login_info.edit();
		// This flag is the only login marker kept here; writing false keeps the name and cities,
		// whereas UserLogout removes everything.
		ed_login_info.putBoolean("LoginStatus", loginStatus);
		ed_login_info.commit();
	}

	/*
	 * 读取登录状态
	 */
	public static boolean readLoginStatus(Context context) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		boolean status = sp_login_info.getBoolean("LoginStatus", false);
		return status;
	}
	
	/*
	 * 保存登录名；密码不存本地，只清除以前存下的
	 */
	public static void writeLoginInfo(Context context, String userName,
			String passWord) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		Editor ed_login_info = sp_login_info.edit();
		ed_login_info.putString("UserName", userName);
		// Removing the key in the same edit deletes any password kept from before, so
		// readLoginPassWord then returns an empty string.
		ed_login_info.remove("PassWord");
		ed_login_info.commit();
	}

	/*
	 * 保存登录用户名
	 */
	public static void writeLoginUserName(Context context, String userName) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		Editor ed_login_info = sp_login_info.edit();
		// Uses the same "UserName" key as writeLoginInfo, so whichever of the two runs last sets
		// the name readLoginName returns.
		ed_login_info.putString("UserName", userName);
		ed_login_info.commit();
	}

	/*
	 * 读取登录用户名
	 */
	public static String readLoginName(Context context) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// Returns an empty string when no name was saved, for example after logout.
		String user_name = sp_login_info.getString("UserName", "");
		return user_name;
	}
	
	/*
	 * 登录密码不存本地：只清除以前存下的
	 */
	public static void writeLoginPassWord(Context context, String passWord) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		Editor ed_login_info = sp_login_info.edit();
		ed_login_info.remove("PassWord");
		ed_login_info.commit();
	}

	/*
	 * 读取登录密码
	 */
	public static String readLoginPassWord(Context context) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// With writes only ever removing "PassWord", this returns an empty string unless the key
		// was stored some other way.
		String pass_word = sp_login_info.getString("PassWord", "");
		return pass_word;
	}
	
	/*
	 * 保存用户上次所在城市
	 */
	public static void writeUserLastCity(Context context, String userLastCity) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		Editor ed_login_info = sp_login_info.edit();
		// Last and current city are separate keys, so writing one never changes the other.
		ed_login_info.putString("UserLastCity", userLastCity);
		ed_login_info.commit();
	}
	
	/*
	 * 读取用户上次所在城市
	 */
	public static String readUserLastCity(Context context) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		String userLastCity = sp_login_info.getString("UserLastCity", "");
		return userLastCity;
	}
	
	/*
	 * 保存用户现在所在城市
	 */
	public static void writeUserNowCity(Context context, String userNowCity) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		Editor ed_login_info = sp_login_info.edit();
		ed_login_info.putString("UserNowCity", userNowCity);
		ed_login_info.commit();
	}
	
	/*
	 * 读取用户现在所在城市
	 */
	public static String readUserNowCity(Context context) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// Returns an empty string until writeUserNowCity has run since the last logout.
		String userNowCity = sp_login_info.getString("UserNowCity", "");
		return userNowCity;
	}

}
