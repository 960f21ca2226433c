/*
 * Downloads the icon files listed in a JSON reply into an icons folder, and picks a Drawable for a
 * menu item. downloadIcon runs the downloads in an AsyncTask and calls the listener's hooks before
 * and after that work. getIcon prefers a file on disk, then a local resource looked up by name
 * prefix, then a default icon.
 */
package com.synero.fjfxt_v2.common.net;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.common.config.MenuConfig;
import com.synero.util.DownLoadFileUtil;

import java.io.File;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Icon {
	public static void downloadIcon(Context c, final String result,
			final IconListener callback) {
		// The path ends with a separator, so a file name can be appended directly.
		final String root = ImageConfig.getNetImagePath(c) + "/icons"
				+ File.separator;
		// A plain file sitting where the icons folder belongs is deleted, while an existing folder
		// is kept.
		if (FileUtils.isFileExists(root) && !FileUtils.isDir(root)) {
			FileUtils.deleteFile(root);
		}
		// The listener hooks run on the UI thread, and the download loop runs on a worker thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			public void onPreExecute() {
				callback.onPreExecute();
			}

			@Override
			public Void doInBackground(Void... params) {
				JSONObject obj = JsonUtil.toJSONObject(result);
				JSONArray apps = obj.optJSONArray("APPS");
				int len = JsonUtil.getLength(apps);
				for (int j = 0; j < len; j++) {
					// Each APPS entry's ICONBYANDROID holds semicolon-separated URLs, so
					// "a/x.png;b/y.png" yields two downloads.
					String urls = apps.optJSONObject(j).optString("ICONBYANDROID");
					if (!StringUtils.isEmpty(urls)) {
						String[] url = StringUtils.split(urls, ';');
						int count = url.length;
						for (int i = 0; i < count; i++) {
							if (!StringUtils.isEmpty(url[i])) {
								url[i] = StringUtils.replace(url[i], "\\/", "/");
								String file = root + FileUtils.getFileName(url[i]);
								// A folder with the icon's file name would block the file, so it
								// is removed first.
								if (FileUtils.isFileExists(file)
										&& FileUtils.isDir(file)) {
									FileUtils.deleteDir(file);
								}
								// Icons already on disk are skipped, so this method never
								// refreshes an existing icon.
								if (!FileUtils.isFileExists(file)) {
									DownLoadFileUtil.downLoadFile(url[i], root);
								}
							}
						}
					}
				}
				return null;
			}

			@Override
			public void onProgressUpdate(Void... progresses) {

			}

			@Override
			public void onPostExecute(Void nouse) {
				callback.onPostExecute();
				this.cancel(true);
			}
		}.execute((Void) null);
	}

	/**
	 * 获取相应路径下的图片 如果网络中不存在，读取本地图片
	 * 
	 * @param file
	 * @param iconName
	 * @param c
	 * 
	 */
	public static Drawable getIcon(String file, String iconName, Context c) {
		// The lookup key is the text before the first underscore, so "home_news" gives "home", and
		// a name without an underscore is used whole.
		String key = StringUtils.split(iconName, "_")[0];
		Drawable drawable;
		if (FileUtils.isFileExists(file)) {
			drawable = Drawable.createFromPath(file);
			// A file that exists but cannot be decoded falls back to the default icon, not to the
			// local map.
			if (drawable == null) {
				drawable = c.getResources().getDrawable(R.mipmap.defaluticon);
			}
		} else if (MenuConfig.LOCALIMAGE.containsKey(key)) {
			// LOCALIMAGE maps name prefixes to drawable resource ids.
			drawable = c.getResources().getDrawable(
					(MenuConfig.LOCALIMAGE.get(key)).intValue());
		} else {
			drawable = c.getResources().getDrawable(R.mipmap.defaluticon);
		}

		return drawable;
	}

	public interface IconListener {
		public void onPreExecute();

		public void onPostExecute();
	}
}
