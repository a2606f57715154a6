/*
 * Keeps the signed-in user's data in private SharedPreferences files, with one static method per
 * read or write; each method opens its file by name and commits synchronously. Profile fields,
 * token, user ID and service center name live in "user", clinic name and address in "clinic", an
 * order flag in "order", and cookie strings in "userCookie" and "userNewCookie". writeUserInfo and
 * readUserInfo move a whole User across "user" and "clinic", while the single-field writers update
 * one key in place. changeCookie builds on the string saved by writeCookies and stores the merged
 * result in "userNewCookie". UserLogout wipes "user", both cookie files and the "login" file of
 * UserLoginUtils, leaving "clinic" and "order" untouched.
 */
package com.sollelix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.sollelix.bean.User;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserInfoUtils {

	//保存用户信息
	public static void writeUserInfo(Context context, User user) {
		// All profile fields go through one editor and one commit, and every key here must match
		// the key readUserInfo reads back.
		SharedPreferences sp_user_info = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		Editor ed_user_info = sp_user_info.edit();
		ed_user_info.putString("linkmanName", user.getLinkmanName());
		ed_user_info.putString("sex", user.getSex());
		ed_user_info.putString("remark", user.getRemark());
		ed_user_info.putString("state", user.getState());
		ed_user_info.putString("uID", user.getuID());
		// Removing the key inside the same edit means one commit both writes the new profile and
		// deletes any password saved earlier.
		ed_user_info.remove("password"); // 密码不存本地
		ed_user_info.putString("tableId", user.getTableId());
		ed_user_info.putString("workFax", user.getWorkFax());
		ed_user_info.putString("workPhone", user.getWorkPhone());
		ed_user_info.putString("mobilePhone", user.getMobilePhone());
		ed_user_info.putString("clientId", user.getClientId());
		ed_user_info.putString("linkmanId", user.getLinkmanId());
		ed_user_info.putString("header", user.getHeader());
		// The "user" commit finishes before the clinic edit begins, so each file is committed on
		// its own, and neither commit result is returned to the caller.
		ed_user_info.commit();
		// 诊所信息与 entity.UserInfoUtils 一样存在 "clinic" 中
		ed_user_info = context.getSharedPreferences("clinic", Context.MODE_PRIVATE).edit();
		// These clinic keys, including the capitalised "Province", "CityName" and "AreaName", are
		// the same keys the writeClinic methods overwrite one at a time.
		ed_user_info.putString("fullName", user.getFullName());
		ed_user_info.putString("addr", user.getAddr());
		ed_user_info.putString("Province", user.getProvince());
		ed_user_info.putString("CityName", user.getCityName());
		ed_user_info.putString("AreaName", user.getAreaName());
		ed_user_info.commit();
	}
	
	/*
	 * 读取User信息
	 * */
	public static User readUserInfo(Context context) {
		SharedPreferences sp_user_info = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Any key never written reads as an empty string, so a User read before writeUserInfo or
		// after UserLogout has empty fields, except mobilePhone, which defaults to a single space.
		User user = new User();
		user.setLinkmanName(sp_user_info.getString("linkmanName", ""));
		user.setSex(sp_user_info.getString("sex", ""));
		user.setRemark(sp_user_info.getString("remark", ""));
		user.setState(sp_user_info.getString("state", ""));
		user.setuID(sp_user_info.getString("uID", ""));
		user.setPassword(sp_user_info.getString("password", ""));
		user.setTableId(sp_user_info.getString("tableId", ""));
		user.setWorkFax(sp_user_info.getString("workFax", ""));
		user.setWorkPhone(sp_user_info.getString("workPhone", ""));
		user.setMobilePhone(sp_user_info.getString("mobilePhone", " "));
		user.setClientId(sp_user_info.getString("clientId", ""));
		user.setLinkmanId(sp_user_info.getString("linkmanId", ""));
		user.setHeader(sp_user_info.getString("header", ""));
		// The same variable is pointed at "clinic", so the remaining fields come from the clinic
		// file, not from "user".
		sp_user_info = context.getSharedPreferences("clinic", Context.MODE_PRIVATE); // 诊所信息存在 "clinic" 中
		user.setAddr(sp_user_info.getString("addr", ""));
		user.setFullName(sp_user_info.getString("fullName", ""));
		user.setProvince(sp_user_info.getString("Province", ""));
		user.setCityName(sp_user_info.getString("CityName", ""));
		user.setAreaName(sp_user_info.getString("AreaName", ""));
		return user;
	}
	
	/*
	 * 用户修改完用户名后保存新的用户名
	 */
	public static boolean writeLinkmanName(Context context, String linkmanName) {
		SharedPreferences sp_user_info = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		Editor ed_user_info = sp_user_info.edit();
		ed_user_info.putString("linkmanName", linkmanName);
		// Returns commit's result, which is true once the new name is on disk; the other profile
		// fields are left as they were.
		return ed_user_info.commit();
	}
	
	
	/*
	 * 用户修改头像后保存头像地址
	 */
	public static boolean writeUserIcon(Context context, String url) {
		SharedPreferences sp_user_info = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		Editor ed_user_info = sp_user_info.edit();
		ed_user_info.putString("header", url);
		return ed_user_info.commit();
	}
	
	/*
	 * 用户添加最新的圈子ID,作为默认圈子
	 */
	public static boolean writeClientId(Context context, String clientId) {
		SharedPreferences sp_user_info = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		Editor ed_user_info = sp_user_info.edit();
		// Overwrites the single stored clientId, so the next readUserInfo reports this value.
		ed_user_info.putString("clientId", clientId);
		return ed_user_info.commit();
	}
	
	/*
	 * 为了获取周边信息，保存获取到诊所的真实名称
	 * @param context  name(诊所名称)
	 */
	public static boolean writeClinicName(Context context, String name){
		SharedPreferences sp_user_info = context.getSharedPreferences("clinic",
				Context.MODE_PRIVATE);
		Editor ed_user_info = sp_user_info.edit();
		// Uses the same "fullName" key as writeUserInfo, so whichever call runs last wins.
		ed_user_info.putString("fullName", name);
		return ed_user_info.commit();
	}
	
	/*
	 * 为了获取周边信息，保存获取到诊所所在省份
	 * @param context  name(省份名称)
	 */
	public static boolean writeClinicProvince(Context context, String name){
		SharedPreferences sp_user_info = context.getSharedPreferences("clinic",
				Context.MODE_PRIVATE);
		Editor ed_user_info = sp_user_info.edit();
		ed_user_info.putString("Province", name);
		return ed_user_info.commit();
	}
	
	/*
	 * 为了获取周边信息，保存获取到诊所所在城市
	 * @param context  name(城市名称)
	 */
	public static boolean writeClinicCity(Context context, String name){
		SharedPreferences sp_user_info = context.getSharedPreferences("clinic",
				Context.MODE_PRIVATE);
		Editor ed_user_info = sp_user_info.edit();
		ed_user_info.putString("CityName", name);
		return ed_user_info.commit();
	}
	
	/*
	 * 为了获取周边信息，保存获取到诊所所在区县
	 * @param context  name(区县名称)
	 */
	public static boolean writeClinicCounty(Context context, String name){
		SharedPreferences sp_user_info = context.getSharedPreferences("clinic",
				Context.MODE_PRIVATE);
		Editor ed_user_info = sp_user_info.edit();
		ed_user_info.putString("AreaName", name);
		return ed_user_info.commit();
	}
	
	/**
	 * 将首页服务中心名称存入本地
	 * @param context
	 * @return
	 */
	public static boolean  writeFcName(Context context, String name){
		SharedPreferences sp_user_info = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		Editor ed_user_info = sp_user_info.edit();
		// "fcName" is kept in "user" but never written by writeUserInfo, so only this method sets
		// it, and UserLogout erases it.
		ed_user_info.putString("fcName", name);
		return ed_user_info.commit();
		
	}
	
	/**
	 * 取出本地服务中心名称
	 * @param context
	 * @param fcName 未获取到时返回的默认值
	 */
	public static String readFcName(Context context, String fcName){
		SharedPreferences sp_user_info = context.getSharedPreferences("user",Context.MODE_PRIVATE);
		// The caller's own default comes back when nothing has been saved yet or after logout.
		String name = sp_user_info.getString("fcName", fcName);
		return name;
	}
	
	/**
	 * 获取用户ID
	 * @param context
	 * @return
	 */
	public static String getUserId(Context context){
		SharedPreferences sp_user_info = context.getSharedPreferences("user",Context.MODE_PRIVATE);
		// Gives an empty string when no user is stored, for example after UserLogout.
		String userId = sp_user_info.getString("uID", "");
		return userId;
	}
	
	/**
	 * 保存用户Token
	 * @param context
	 * @param token
	 * @return
	 */
    public static boolean writeToken(Context context, String token) { // 保存用户登陆Token
        SharedPreferences sp_user_info = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        // The token sits in "user", so UserLogout clears it; changeCookie also calls this whenever
        // a response carries a "token" cookie.
        Editor editor = sp_user_info.edit().putString("token", token);
        return editor.commit();
    }

    /**
     * 获取用户Token
     * @param context
     * @return
     */
    public static String readToken(Context context) { // 获取用户登陆Token
        SharedPreferences sp_user_info = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        String token = sp_user_info.getString("token", "");
        return token;
    }
	
    /**
     * 保存订单状态
     * @param context
     * @param status
     * @return
     */
    public static boolean  writeOrderstatus(Context context, boolean status){
		SharedPreferences sp_user_info = context.getSharedPreferences("order",
				Context.MODE_PRIVATE);
		// The "order" file is separate from "user", so this flag survives UserLogout and is reset
		// only by clearOrderId.
		Editor editor = sp_user_info.edit().putBoolean("status", status);
		return editor.commit();
		
	}
	
	public static boolean readOrderstatus(Context context){
		SharedPreferences sp_user_info = context.getSharedPreferences("order",
				Context.MODE_PRIVATE);
		// Reads false until a status is written or after clearOrderId empties the file.
		boolean status = sp_user_info.getBoolean("status", false);
       return status;
	}
	
	/**
	 * 清除本地订单信息
	 * @param context
	 */
	public static void clearOrderId(Context context){
		SharedPreferences sp_order_info = context.getSharedPreferences("order",
				Context.MODE_PRIVATE);
		Editor ed_order_info = sp_order_info.edit();
		// clear drops every key in "order", including "status", so readOrderstatus returns false
		// afterwards.
		ed_order_info.clear();
		ed_order_info.commit();
	}
	
	/***
	 * 保存用户cookie
	 * @param context
	 * @param cookie
	 * @return
	 */
	public static boolean writeCookies(Context context, String cookie){
			SharedPreferences sp_user_info = context.getSharedPreferences("userCookie",
					Context.MODE_PRIVATE);
			// The same cookie is committed to "userNewCookie" before this editor commits, and the
			// return value reflects only the "userCookie" commit.
			Editor  editor= sp_user_info.edit().putString("cookie", cookie);
			UserInfoUtils.writeNewCookies(context, cookie);
			return editor.commit();
	}
	

	public static String readCookies(Context context) {
		SharedPreferences sp_user_info = context.getSharedPreferences("userCookie",
				Context.MODE_PRIVATE);
		// This is the base string that changeCookie prefixes to every merge.
		String cookie = sp_user_info.getString("cookie", "");
		return cookie;
	}
	
	//保存最新的cookie
	public static boolean writeNewCookies(Context context, String cookie){
			SharedPreferences sp_user_info = context.getSharedPreferences("userNewCookie",
					Context.MODE_PRIVATE);
			// changeCookie overwrites this entry with the merged cookie string after each request.
			Editor  editor= sp_user_info.edit().putString("cookie", cookie);
			return editor.commit();
	}
	
	//获取最新的cookie
	public static String readNewCookies(Context context){
		SharedPreferences sp_user_info = context.getSharedPreferences("userNewCookie",
				Context.MODE_PRIVATE);
		String cookie = sp_user_info.getString("cookie", "");
		return cookie;
	}
	
	//用户退出后，清除所有本地用户保存的数据
	public static void UserLogout(Context context){
			SharedPreferences sp_user_info = context.getSharedPreferences("user",
					Context.MODE_PRIVATE);
			Editor ed_user_info = sp_user_info.edit();
			// clear followed by commit empties the whole "user" file, including the token, fcName
			// and uID.
			ed_user_info.clear();
			ed_user_info.commit();
			//清除cookie
			SharedPreferences sp_cookie_info = context.getSharedPreferences("userCookie",
					Context.MODE_PRIVATE);
			Editor ed_cookie_info = sp_cookie_info.edit();
			ed_cookie_info.clear();
			ed_cookie_info.commit();
			//清除最新的cookie
			context.getSharedPreferences("userNewCookie", Context.MODE_PRIVATE).edit().clear().commit();
			//清除用户登录信息
			SharedPreferences sp_login_info = context.getSharedPreferences("login",
					Context.MODE_PRIVATE);
			Editor ed_login_info = sp_login_info.edit();
			// The "login" file also holds the login name and the stored cities kept by
			// UserLoginUtils, so all of them are lost on logout.
			ed_login_info.clear();
			ed_login_info.commit();
	}
	
	//每次请求成功后把返回的cookie拼到保存的cookie后，并保存其中的token
	public static void changeCookie(Context context, String baseCookie, HttpUtils http){
		// This requires the HttpUtils client to be a DefaultHttpClient; any other client type
		// makes the cast throw ClassCastException.
		DefaultHttpClient dh = (DefaultHttpClient) http.getHttpClient();
		CookieStore cs = dh.getCookieStore();
		List<Cookie> cookies = cs.getCookies();
		// Example: stored "a=1" plus response cookies token=x and sid=9 builds
		// "a=1;token=x;sid=9;", and the trailing ";" is then removed.
		StringBuilder sb = new StringBuilder();
		sb.append(readCookies(context));
		// The separator is appended even when the stored cookie is empty, so in that case the
		// result starts with ";".
		sb.append(";");
		for (int i = 0; i < cookies.size(); i++) {
		  Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
		  String cookieValue = cookie.getValue();
		  // The token is saved before the empty check below, so an empty token value still
		  // overwrites the stored token.
		  if(cookieName.equals("token")){
			  writeToken(context, cookieValue);
		  }
	      // Cookies with an empty name or value are left out of the merged string.
	      if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
		     sb.append(cookieName + "=");
		     sb.append(cookieValue + ";");
	      }
	    }
	    // lastIndexOf always finds at least the separator appended at the start, so deleteCharAt
	    // never receives -1; with no usable cookies, "a=1;" becomes "a=1".
	    sb.deleteCharAt(sb.lastIndexOf(";"));
	    UserInfoUtils.writeNewCookies(context, sb.toString());
	}

}
