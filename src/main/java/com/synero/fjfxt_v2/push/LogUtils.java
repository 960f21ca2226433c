/*
 * Forwards log calls to android.util.Log behind a DEBUG switch, and appends timestamped entries to
 * one text file per day. The files go under a fixed external-storage directory named after the
 * app's package. saveLogToFile does not check DEBUG, so it writes whatever the flag is set to.
 * Each call creates the directory if it is missing and reopens the day's file in append mode.
 */
package com.synero.fjfxt_v2.push;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {
	/**
	 * d, i and e check this constant, so with it true every call reaches android.util.Log.
	 */
	public static final boolean DEBUG = true;
	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}
	
	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}
	
	private static final String CRASH_REPORTER_DIR = "/sdcard/SyneRo/log/";
	private static final String CRASH_REPORTER_EXTENSION = ".txt";

	/**
	 * 将日志追加写入当天的日志文件
	 * @param context
	 * @param log 要写入的日志内容
	 */
	public static void saveLogToFile(Context context,String log) {
		String logdir = CRASH_REPORTER_DIR + context.getPackageName()+"/";
		File destDir = new File(logdir);
		if (!destDir.exists()) {
			// The result of mkdirs is ignored; if the directory still cannot be made, opening the
			// file below throws IOException and the catch handles it.
			destDir.mkdirs();
		}
		/*获取当前时间*/
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		Date date1 = new Date(System.currentTimeMillis());
		// Each entry is the timestamp line, the log text, a dashed separator, then a blank line,
		// so entries stay apart in the appended file.
		String result = sdf.format(date1)+"\n"+log+"\r\n-----------------------------\r\n\r\n";
		FileWriter mFileWriter  = null;
		BufferedWriter mWriter = null;
		try{ 
			/*获取年份、月份、日期*/
			SimpleDateFormat sfd = new  SimpleDateFormat("yyyyMMdd",Locale.US);
			Date date = new Date(System.currentTimeMillis());
			String results = sfd.format(date);

			String errFileName =  logdir+"/crash-"+results + CRASH_REPORTER_EXTENSION;		 

			// Append mode plus the yyyyMMdd part of the name gathers all of one day's entries in
			// one crash-yyyyMMdd.txt and starts a new file the next day.
			mFileWriter = new FileWriter(errFileName, true);
			mWriter = new BufferedWriter(mFileWriter);
			mWriter.write(result);
			mWriter.flush();
			mFileWriter.close();
			mWriter.close();

		} catch (IOException e) {
			// Write failures are only logged, never thrown, so callers cannot tell whether the
			// entry was saved.
			Log.e("LogUtil", "an error occured while writing report file...", e);
		} finally {
			try {
				if (mFileWriter != null)
					mFileWriter.close();
				if (mWriter != null)
					mWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
