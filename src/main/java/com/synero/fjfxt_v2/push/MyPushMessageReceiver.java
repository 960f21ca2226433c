/*
 * Handles callbacks from the Baidu push SDK. A successful bind is saved through BaiduPushUtils,
 * the channel id is uploaded, and the outcome is announced on EventData. Unbind clears the saved
 * bind flag. Tag and pass-through message callbacks mostly just log. A notification click reads
 * the JSON custom content to choose a web page, a detail screen, or a default screen, which is the
 * list when a user name is stored and the login screen otherwise.
 */
package com.synero.fjfxt_v2.push;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.config.MenuConfig;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.sfwcx.SFWCXActivity;
import com.synero.fjfxt_v2.sfwcx.SFWCXDetailActivity;
import com.synero.fjfxt_v2.sfwcx.SFWCXWebActivity;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;

import java.util.List;

import net.synero.common.androidutils.IntentUtils;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。 onBind用来处理绑定结果；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调；
 * onNotificationArrived在通知到达客户端时回调。
 * 
 */

public class MyPushMessageReceiver extends PushMessageReceiver{
	/** TAG to Log */
	public static final String TAG = MyPushMessageReceiver.class
			.getSimpleName();
	
	/**
	 * 是否是通过通知栏推送启动的
	 */
	public static final String EXTRA_FROM_PUSH_CLICK = "EXTRA_FROM_PUSH_CLICK";

	/**
	 * 用户绑定开启服务后，接收服务器发来的用户绑定Id等消息的接口
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 * @return none
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		LogUtils.d("BaiduPushUtils", "onBind():" + responseString);

		// On success the bind flag and the appid/userId/channelId are stored before the channel id
		// is uploaded, and the success event is posted last.
		if (errorCode == 0) {
			BaiduPushUtils.setBind(context, true);

			BaiduPushUtils.saveBindResult(context, appid, userId, channelId);

			BaiduPushUtils.uploadBaiduChannelID(context);

			EventData.post(new EventData("OP_PUSH_BIND_SUC"));
		} else {
			// Any non-zero code stores nothing and only posts the failure event.
			EventData.post(new EventData("OP_PUSH_BIND_FAIL"));
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		LogUtils.d("BaiduPushUtils", "onUnbind():百度推送解绑" + responseString);

		// The toast appears whatever the result, but the bind flag is cleared only when errorCode
		// is 0.
		Toast.makeText(context, "解绑百度推送", Toast.LENGTH_LONG).show();

		if (errorCode == 0) {
			BaiduPushUtils.setBind(context, false);
		}
	}
	
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtils.d("BaiduPushUtils", "onSetTags():" + responseString);
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtils.d("BaiduPushUtils", "onDelTags():" + responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		LogUtils.e("BaiduPushUtils", "onListTags():" + responseString);
		// Of the tag callbacks, only this one also appends its result to the day's log file.
		LogUtils.saveLogToFile(context, responseString);
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		LogUtils.d("BaiduPushUtils", "onMessage():" + messageString);
		// 自定义内容获取方式，mykey对应透传消息推送时自定义内容中设置的键
		if (customContentString != null && !StringUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				String myvalue = null;
				if (!customJson.isNull("mykey")) {
					myvalue = customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		LogUtils.i(TAG, "onNotificationArrived");
	}

	public static String url;

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		LogUtils.d("BaiduPushUtils", "onNotificationClicked():" + notifyString);

		// 根据自定义内容中的url和msg_id决定跳转的页面
		if (!StringUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				// Checks run in order: a usable url wins, then msg_id, then the default screen.
				// optString gives "" for a missing key and "null" for a JSON null value, and both
				// are rejected. For example, {"msg_id":"42"} opens the detail screen with content
				// "42".
				customJson = new JSONObject(customContentString);

				String url = customJson.optString("url");
				String msgid = customJson.optString("msg_id");
				if (!StringUtils.isEmpty(url) && !url.equals("null")) {
					// gotoDetailActivity adds title and description only for the detail screen, so
					// in this web branch neither the title nor this description value reaches the
					// intent.
					msgid = description;
					gotoDetailActivity(context, url,
							SFWCXWebActivity.class, title, msgid);
				} else if (!StringUtils.isEmpty(msgid) && !msgid.equals("null")) {
					gotoDetailActivity(context, msgid,
							SFWCXDetailActivity.class, title, description);
				} else {
					gotoTargetActivity(context);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			gotoTargetActivity(context);
		}
	}

	/**
	 * Both click branches put the target's key value in "content", and the "sfwcx" entry of the
	 * saved "curapp" APPS array in "APP".
	 */
	private void gotoDetailActivity(Context context, String content,
			Class<?> c, String title, String description) {
		Intent intent = new Intent();
		intent.setClass(context, c);
		intent.putExtra("content", content);
		JSONObject jsontobject = AppShare.getValue(context,
				"curapp");
		JSONArray appAry = jsontobject
				.optJSONArray("APPS");
		if (c.equals(SFWCXDetailActivity.class)) {
			intent.putExtra("title", title);
			intent.putExtra("description", description);
			intent.putExtra("type", "push");
		}
		intent.putExtra("APP",
				MenuConfig.findModelJson(appAry, "sfwcx").toString());
		// The activity is started from the application context outside any activity, which
		// requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	/**
	 * 开启目标activtity
	 * 
	 * @param context
	 */
	private void gotoTargetActivity(Context context) {
		Intent intent = new Intent();
		LocalData local = new LocalData(context);
		String user_name = local.getUserName();// 有用户信息
		// A stored user name counts as logged in; only the exact empty string leads to the login
		// screen, so a null name also takes the logged-in branch.
		if (!"".equals(user_name)) {
			intent.setClass(context, SFWCXActivity.class);
			intent.putExtra("APP",
					MenuConfig
							.findModelJson(
									AppShare.getValue(context,
											"curapp")
											.optJSONArray(
													"APPS"),
									"sfwcx").toString());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			// 未登录状态
			intent.putExtra(EXTRA_FROM_PUSH_CLICK, true);
			intent.setClass(context, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.getApplicationContext().startActivity(intent);
	}

	private void gotoWebView(Context context, String url) {
		// Only the exact empty string is skipped; any other value, null included, goes to
		// IntentUtils.
		if (!"".equals(url)) {
			IntentUtils.openWebIntent(context, url);
		}
	}
}
