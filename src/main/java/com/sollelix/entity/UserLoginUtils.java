/*
 * Static helpers over the private "login" preferences file, which holds a logged-in flag, the
 * account name and two saved city strings. Each write commits synchronously and discards the
 * result, and each read returns false or "" when its key is absent. The password helpers only
 * remove the "PassWord" key and never store it.
 */
package com.sollelix.entity;

import android.content.Context;
import android.content.SharedPreferences;

public class UserLoginUtils {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private UserLoginUtils() {

	}
	/**
	 * 保存是否已登录系统
	 * @param context
	 * @param status
	 */
	public static void writeLoginStatus(Context context, boolean status) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed_login_info = sp_login_info.edit();
		// UserInfoUtils.UserLogout clears this file, after which the flag reads false again.
		ed_login_info.putBoolean("LoginStatus", status);
		ed_login_info.commit();
	}

	/**
	 * 读取登陆状态
	 * @param context
	 * @return
	 */
	public static boolean readLoginStatus(Context context) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// Defaults to false, so a fresh install or a logged-out user reads as not logged in.
		boolean status = sp_login_info.getBoolean("LoginStatus", false);
		return status;
	}
	
	/**
	 * 保存用户名；密码不存本地，只清除以前存下的
	 * @param context
	 * @param userName
	 * @param passWord
	 */
	public static void writeLoginInfo(Context context, String userName , String passWord) {
		// Stores only the name and removes any "PassWord" entry, so a call with ("u1", "x") leaves
		// UserName=u1 and no password in the file.
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed_login_info = sp_login_info.edit();
		ed_login_info.putString("UserName", userName);
		ed_login_info.remove("PassWord");
		ed_login_info.commit();
	}

	/**
	 * 保存用户名
	 * @param context
	 * @param userName
	 */
	public static void writeLoginUserName(Context context, String userName ) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed_login_info = sp_login_info.edit();
		ed_login_info.putString("UserName", userName);
		ed_login_info.commit();
	}

	/**读取登陆用户的账号
	 * @param context
	 * @return
	 */
	public static String readLoginName(Context context) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// Returns "" when no name is saved, for example after UserLogout has cleared the file.
		String user_name = sp_login_info.getString("UserName", "");
		return user_name;
	}

	/**登录用户的密码不存本地：只清除以前存下的
	 * @param context
	 * @param passWord
	 */
	public static void writeLoginPassWord(Context context , String passWord) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed_login_info = sp_login_info.edit();
		// Only deletes the key; the value passed in is never written.
		ed_login_info.remove("PassWord");
		ed_login_info.commit();
	}

	/**读取登陆用户的密码
	 * @param context
	 * @return
	 */
	public static String readLoginPassWord(Context context) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// No method here writes "PassWord", so this returns "" unless the file already held that
		// key.
		String pass_word = sp_login_info.getString("PassWord", "");
		return pass_word;
	}

	/**保存用户最后所在的城市（省份和城市）
	 * @param context
	 * @param userLastCity
	 */
	public static void writeUserLastCity(Context context , String userLastCity) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed_login_info = sp_login_info.edit();
		// The last city and the current city use separate keys, so writing one never changes the
		// other.
		ed_login_info.putString("UserLastCity", userLastCity);
		ed_login_info.commit();
	}

	/**读取用户最后所在的城市（省份和城市）
	 * @param context
	 * @return
	 */
	public static String readUserLastCity(Context context) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// Returns "" when nothing was saved or after logout.
		String userLastCity = sp_login_info.getString("UserLastCity", "");
		return userLastCity;
	}

	/**保存用户最近所在的城市（省份和城市）
	 * @param context
	 * @param userNowCity
	 */
	public static void writeUserNowCity(Context context , String userNowCity) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed_login_info = sp_login_info.edit();
		ed_login_info.putString("UserNowCity", userNowCity);
		ed_login_info.commit();
	}

	/**读取用户最近所在的城市（省份和城市）
	 * @param context
	 * @return
	 */
	public static String readUserNowCity(Context context) {
		SharedPreferences sp_login_info = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		String userNowCity = sp_login_info.getString("UserNowCity", "");
		return userNowCity;
	}
}
