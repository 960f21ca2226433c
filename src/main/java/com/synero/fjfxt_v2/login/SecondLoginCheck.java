/*
 * Runs a second login check with a GET to the given URL and saves the returned user data. A JSON
 * reply with a non-empty user_id stores the user id, names, area code and permission list in
 * LocalData before onSuc. Otherwise the listener gets onFail with the server's log text or the
 * network exception, or onJsonError when the reply is not a JSON object. An optional LoadingDialog
 * from setLoginDailog is shown for the request and dismissed on either outcome. The listener and
 * dialog should be set before secondLogin, since the callbacks read them when the response
 * arrives.
 */
package com.synero.fjfxt_v2.login;

import android.content.Context;

import com.jayway.jsonpath.JsonPath;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.ui.other.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import net.synero.common.androidutils.StringUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondLoginCheck {

	public static final String TAG = "SecondLoginCheck";
	private Context mContext;
	private LoadingDialog dialog;
	boolean isShowWaiting;
	private OnResultListerner mOnListerner;

	public SecondLoginCheck(Context context) {
		mContext = context;

	}

	public void secondLogin(String url) {
		if (dialog != null) {
			dialog.show();
		}
		// The request is tagged with the context, so OkHttpUtils can cancel it by that tag.
		OkHttpUtils.get().tag(mContext).url(url).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (mOnListerner != null) {
							// Network failures pass the exception itself, so the listener sees an
							// Exception here but a String from bindData.
							mOnListerner.onFail(e);
						}
					}

					@Override
					public void onResponse(String response, int id) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// The dialog is closed before parsing, so it also goes away when the JSON
						// turns out to be bad.
						bindData(response);
					}
				});
	}

	private void bindData(String results) {
		LogUtils.d("---SecondLoginCheck----", "secondlogin RES=" + results);
		try {
			JSONObject jsonObj = new JSONObject(results);
			String userId = jsonObj.optString("user_id", "");
			String userName = jsonObj.optString("user_name", "");
			String realName = jsonObj.optString("real_name", "");
			String log = jsonObj.optString("log", "");
			String pops = jsonObj.optString("pops", "");
			String areaCode = jsonObj.optString("area_code", "");

			// Success rests only on a non-empty user_id; a missing key gives "" through optString.
			// For example {"log":"x"} leads to onFail("x").
			if (!"".equals(userId)) {
				LocalData local = new LocalData(mContext);
				local.setUserid(userId);
				local.setUserName(userName);
				local.setRealName(realName);
				local.setLoginAreaCode(areaCode);
				// pops is stored as its raw string, with no parsing here.
				local.setAppGrantListString(pops);
				if (mOnListerner != null) {
					mOnListerner.onSuc();
				}
			} else {
				if (mOnListerner != null) {
					mOnListerner.onFail(log);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mOnListerner != null) {
				mOnListerner.onJsonError();
			}
		}
	}

	public void setLoginDailog(LoadingDialog loginDialog) {
		this.dialog = loginDialog;
		// loginDialog must not be null, since setMessage is called on it at once.
		dialog.setMessage(R.string.validatelogin);
	}

	public void setOnResultListerner(OnResultListerner onResult) {
		this.mOnListerner = onResult;
	}

	public interface OnResultListerner {
		/**
		 * The varargs carry nothing for onSuc and onJsonError, and one value for onFail (an
		 * exception or the log string).
		 */
		public void onSuc(Object... values);

		public void onFail(Object... values);

		public void onJsonError(Object... values);
	}

	private String filter(String pops) {
		// Reads the stored "curapp" JSON; its APPS array lists the app entries to filter.
		JSONObject cur = AppShare.getValue(mContext, "curapp");
		JSONArray app = cur.optJSONArray("APPS"), apparr;
		String appslist = "";
		net.minidev.json.JSONArray popslist;
		// Empty pops becomes an empty list, so only the "xtgl" entry can pass.
		if (StringUtils.isEmpty(pops)) {
			popslist = new net.minidev.json.JSONArray();
		} else {
			popslist = JsonPath.parse(pops).json();
		}
		JSONArray obj = new JSONArray();
		// With no APPS array the result is "", checked only after pops has been parsed.
		if (app == null) {
			return "";
		}
		int len = app.length();
		for (int i = 0; i < len; i++) {
			JSONObject son = app.optJSONObject(i);
			String appcode = son.optString("APPCODE", "");

			// Selects the pops entries whose menu_uri equals this APPCODE, with the code spliced
			// into the path expression.
			List<net.minidev.json.JSONObject> t = JsonPath.read(popslist,
					"$.[?(@.menu_uri=='" + appcode + "')]");
			// "xtgl" is always kept; any other entry needs APPSHOW true and at least one matching
			// pops entry. With APPCODE "a" and APPSHOW true, pops [{"menu_uri":"a"}] keeps it,
			// while pops [] drops it.
			if (appcode.equals("xtgl")) {
				obj.put(son);
			} else if (son.optBoolean("APPSHOW", false) && t.size() != 0) {
				obj.put(son);
			}
		}
		apparr = obj;
		appslist = apparr.toString();
		return appslist;
	}
}
