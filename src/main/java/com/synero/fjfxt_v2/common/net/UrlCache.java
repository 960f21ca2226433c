/*
 * Returns the response for a GET URL, from a disk cache tied to the logged-in user or from the
 * network, caching successful replies. getNetData starts an UrlAsyncTask that reads the cached
 * string on a worker thread. Back on the UI thread, the task passes a cached hit to the callback,
 * or else reports no network or sends the request with OkHttp. Replies whose STATU is success are
 * stored on a separate thread for the requested lifetime.
 */
package com.synero.fjfxt_v2.common.net;

import android.content.Context;
import android.os.AsyncTask;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.sp.LocalData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.common.androidutils.ACache;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.NetworkUtils;
import net.synero.common.androidutils.StringUtils;

import okhttp3.Call;

public class UrlCache {
	private static final String TAG = UrlCache.class.getSimpleName();
	/**
	 * Lifetimes passed to ACache.put are 60, 300 and 1800.
	 */
	public static final int CACHETIME_1m = 1 * 60;
	public static final int CACHETIME_5m = 5 * 60;
	public static final int CACHETIME_30m = 30 * 60;
	private String url;
	private int time;
	/**
	 * This is the shared cache plus the login name it was opened for; getInitial compares the
	 * current login name with it.
	 */
	private static ACache mCache;
	private static String mCacheLoginName;
	private IResponseCallBack callBack;

	/**
	 * Keyed by the current login name and created again when the login name changes.
	 */
	public static ACache getInitial() {
		// The login name is read on every call, so after a user switch the next call opens that
		// user's cache.
		LocalData data = new LocalData(BaseApplication.getApplication());
		String loginName = data.getLoginName();
		if (mCache == null || !StringUtils.equals(mCacheLoginName, loginName)) {
			mCache = ACache.get(BaseApplication.getApplication(),
					loginName);
			mCacheLoginName = loginName;
		}
		return mCache;
	}

	/**
	 * A time of 0 stores nothing. This overload uses url as given; only the two-argument form
	 * encodes it.
	 */
	public static void getNetData(String url, int time,
			IResponseCallBack callBack) {
		Context c = BaseApplication.getApplication();
		ACache aCache = getInitial();
		new UrlAsyncTask(url, time, callBack, aCache, c).execute();
	}

	private static class UrlAsyncTask extends AsyncTask<String, Object, String> {

		private String url;

		private int time;

		private IResponseCallBack callBack;

		private ACache aCache;

		private Context c;

		public UrlAsyncTask(String url, int time, IResponseCallBack callBack,
				ACache aCache, Context c) {
			this.url = url;
			this.time = time;
			this.callBack = callBack;
			this.aCache = aCache;
			this.c = c;

		}

		@Override
		protected String doInBackground(String... params) {
			// The cache is read off the UI thread.
			return aCache.getAsString(url);
		}

		@Override
		protected void onPostExecute(String tempData) {
			// An empty cached value counts as a miss.
			if (StringUtils.isEmpty(tempData)) {
				// Offline with no cached copy, the error is reported without sending a request.
				if (!NetworkUtils.hasNetEnviroment(c)) {
					callBack.onError(c.getString(R.string.nonetwork));
				} else {
					LogUtils.d(TAG, "url=" + url);
					OkHttpUtils.get().tag(c)//
							.url(url)//
							.build()//
							.execute(new StringCallback() {
								@Override
								public void onError(Call call, Exception e,int id) {
									// The message comes from the exception OkHttp reports and may
									// be null.
									callBack.onError(e.getMessage());
								}

								@Override
								public void onResponse(final String response,int id) {
									// The callback receives every reply before caching, whatever
									// its STATU.
									callBack.onResponse(response);
									if (time != 0) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												// An answer whose STATU is not success, such as error or
												// tokenerror, is not kept.
												String statu = JsonUtil.toJSONObject(response).optString("STATU", "success");
												if ("success".equalsIgnoreCase(statu)) {
													// getInitial is called again here, so the entry goes
													// to the cache of whoever is logged in at this
													// moment.
													getInitial().put(url, response, time);
												}
											}
										}).start();
									}
								}
							});
				}
			} else {
				// On a cache hit there is no network check and no request.
				callBack.onResponse(tempData);
			}
		}
	}

	/**
	 * Uses the one-minute lifetime and encodes the URL first.
	 */
	public static void getNetData(String url, IResponseCallBack callBack) {
		getNetData(validateUrl(url), CACHETIME_1m, callBack);
	}

	/**
	 * Replaces each listed character with its percent code, and a space with "+", so "a b{c}"
	 * becomes "a+b%7Bc%7D". "%" is not in the list, so existing escapes pass through unchanged.
	 */
	public static String validateUrl(String url) {
		String[] chars = new String[] { " ", "\"", "<", ">", "[", "\\", "]",
				"^", "`", "{", "|", "}" };
		String[] urlencodes = new String[] { "+", "%22", "%3C", "%3E", "%5B",
				"%5C", "%5D", "%5E", "%60", "%7B", "%7C", "%7D" };
		return org.apache.commons.lang3.StringUtils.replaceEach(url, chars, urlencodes);
	}
}
