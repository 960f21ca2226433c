/*
 * Downloads one URL to a local file on a background thread, optionally behind a progress dialog,
 * and reports the outcome through callbacks or toasts. doInBackground builds a single Message and
 * keeps its what code (downloading, fail, success, cancel) and its text up to date. It republishes
 * that Message after each chunk and returns it at the end. onPostExecute closes the dialogs and
 * acts on the final code. A cancel flag is shared between the dialog buttons on the UI thread and
 * the copy loop, and listeners and setShowDialog must be set before execute because onPreExecute
 * and onPostExecute read them.
 */
package com.synero.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.synero.fjfxt_v2.widget.CustomDialog;
import com.synero.fjfxt_v2.widget.CustomProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileAsnyc extends AsyncTask<String, Object, Object>{
	/**
	 * Content length reported by the server. It stays at Integer.MAX_VALUE until a connection
	 * replies and is -1 when the server sends no length.
	 */
	private int updateSize = Integer.MAX_VALUE;
	private String downFileUrl = null;
	private String fileSavePath = null;
	private Context context;
	CustomProgressDialog proDialog = null;
	CustomDialog mAltdialog = null;
	InputStream is = null;
	FileOutputStream fos = null;
	int nowdlsize = 0;
	public final int MSG_WHAT_DOWNLOADING = 0;
	public final int MSG_WHAT_DOWNLOAD_FAIL = 1;
	public final int MSG_WHAT_DOWNLOAD_Suc = 2;
	public final int MSG_WHAT_DOWNLOAD_CANCEL = 3;
	/**
	 * Set by the confirm button of the interrupt dialog and checked after each chunk in the copy
	 * loop; when true, the result becomes a cancel and the partial file is deleted.
	 */
	public boolean mCancleUpdate = false;
	private OnDownSuccess onDownSuccess;
	private OnDownFail onDownFail;
	public boolean mIsShowDialog = true;
	//默认重新下载
	private boolean mDownNew = true;
	/**
	 * Last percentage and status text, written by the background loop and read by onProgressUpdate
	 * in place of the fields of the published Message.
	 */
	private int total;
	private String message;
	public boolean ismCancleUpdate() {
		return mCancleUpdate;
	}

	public void setmCancleUpdate(boolean mCancleUpdate) {
		this.mCancleUpdate = mCancleUpdate;
	}

	public void setOnSucComplete(OnDownSuccess onSucceeded)
	{
		this.onDownSuccess = onSucceeded;
	}
	public void setOnFailComplete(OnDownFail onFailed)
	{
		this.onDownFail= onFailed;
	}
	public void setShowDialog(boolean show){
		mIsShowDialog = show;
	}

	public DownloadFileAsnyc(Context context) {
		super();
		this.context = context;
	}

	/**
	 * With downNew false, an existing file at the target path is reported as success without any
	 * network access.
	 */
	public DownloadFileAsnyc(Context context,boolean downNew) {
		super();
		this.context = context;
		this.mDownNew = downNew;
	}

	@Override
	protected void onPreExecute() {
		// With the dialog off, no progress is shown and the user has no way to ask for a cancel.
		if(mIsShowDialog){
			proDialog = new CustomProgressDialog(context);
			proDialog.setProgressStyle(2);
			proDialog.setProgress(0);
			proDialog.setTitle("请稍候...");
			proDialog.setMessage("开始下载文件...");
			proDialog.setCancelable(true);
			// Back press or touch-outside cancels the progress dialog; instead of stopping at
			// once, a confirm dialog asks whether to interrupt.
			proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					CustomDialog.Builder altDialog = new CustomDialog.Builder(context);
					altDialog.setTitle("提示")
							.setMessage("当前文件正在下载中是否中断下载？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// Sets the flag so the copy loop stops at its next
											// check; cancel(true) also marks the task cancelled
											// and interrupts its thread.
											mCancleUpdate = true;
											cancel(true);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// Declining shows again the progress dialog that the
											// cancel had closed.
											if (proDialog != null
													&& !proDialog.isShowing()) {
												proDialog.show();
											}
										}
									});
					mAltdialog = altDialog.create();
					mAltdialog.show();
				}
			});
			proDialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		if(proDialog != null && proDialog.isShowing()){
			proDialog.dismiss();
			proDialog = null;
		}

		// Closes an open interrupt prompt so it does not stay on screen after the task ends.
		if(mAltdialog != null){
			mAltdialog.cancel();
			mAltdialog = null;
		}

		if (isCancelled()) {
			Toast.makeText(context, "您取消了下载啦！", Toast.LENGTH_SHORT).show();
		}else
		{
			// result is the Message built in doInBackground; obj holds its status text.
			Message msgObj = (Message)result;
			String msgStr = (String) msgObj.obj;
			switch(msgObj.what){
			case MSG_WHAT_DOWNLOAD_FAIL:
				System.out.println(msgStr);
				if(onDownFail != null) {
					onDownFail.uncomplete(msgStr);
				}
				break;
			case MSG_WHAT_DOWNLOAD_Suc:
				// Success passes the saved file path, not the status text, also when an existing
				// file was kept.
				if(onDownSuccess != null) {
					onDownSuccess.complete(fileSavePath);
				}
				break;
			case MSG_WHAT_DOWNLOAD_CANCEL:
				Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(context, msgStr,Toast.LENGTH_SHORT).show();
				break;
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected Object doInBackground(String... params) {
		// A task cancelled before it ran sets the flag, so the loop stops after its first chunk
		// and the result is a cancel.
		if (isCancelled()){
			mCancleUpdate = true;
		}
		Message msgObj = new Message();
		msgObj.obj = "下载文件...";
		msgObj.what = MSG_WHAT_DOWNLOADING;
		// params must hold the URL and then the save path; fewer than two gives a failure result.
		if(params.length<2){
			msgObj.obj = "下载文件，传入的参数不对...";
			msgObj.what = MSG_WHAT_DOWNLOAD_FAIL;
		}else{
			downFileUrl = params[0];
			fileSavePath = params[1];
			//删除文件
			File myTempFile = new File(fileSavePath);
			// An existing file is either kept and reported as success (downNew false) or deleted
			// so the download starts from empty.
			if(myTempFile.exists()){
				if(!mDownNew){
					message = "文件已存在！";
					msgObj.obj = message;
					msgObj.what = MSG_WHAT_DOWNLOAD_Suc;
					return msgObj;
				}else{
					myTempFile.delete();
				}
			}
			// A path with no parent passes this check; otherwise missing parent folders are
			// created.
			if(!BExistFolder(myTempFile.getParent())){
				message = "无法将文件写入到指定的文件!";
				msgObj.obj = message;
				msgObj.what = MSG_WHAT_DOWNLOAD_FAIL;
			}else if(!URLUtil.isNetworkUrl(downFileUrl)){
				message = "网络连接失败或无效的下载地址!";
				msgObj.obj = message;
				msgObj.what = MSG_WHAT_DOWNLOAD_FAIL;
			}else{
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					int nowdlsize = 0;
				    URL myFileUrl = new URL(downFileUrl);
				    URLConnection conn = myFileUrl.openConnection();
				    conn.connect();
				    is = conn.getInputStream();
				    if (is == null){
				    	message = "服务器端文件不存在!";
						msgObj.obj = message;
						msgObj.what = MSG_WHAT_DOWNLOAD_FAIL;
				    }else{
				    	// getContentLength returns -1 when the length is unknown, which keeps the
				    	// percentage at 0 below.
				    	updateSize = conn.getContentLength();
				    	fos = new FileOutputStream(myTempFile);
					    byte buf[] = new byte[1024];
					    do
					    {
							int numread = is.read(buf);
							if (numread == -1)
							{
								break;
							}
					    	fos.write(buf, 0, numread);
					    	nowdlsize += numread;
					    	// Multiplying as a long avoids int overflow after about 21 MB; for
					    	// example, 512 of 2048 bytes gives 25.
					    	total = updateSize > 0 ? (int) (nowdlsize * 100L / updateSize) : 0;

					    	//更新进度
							if(total>100){
								// More bytes than the announced length would push the value past
								// 100, so it is held at 99.
								total = 99;
							}
							message = "文件下载中...\n[" + Formatter.formatFileSize(context, nowdlsize) + (updateSize > 0 ? "/" + Formatter.formatFileSize(context, updateSize) : "")+ "]";
							msgObj.obj = message;
							msgObj.arg1 = total;
							msgObj.what = MSG_WHAT_DOWNLOADING;
							// Publishes once per read of up to 1024 bytes, so progress updates
							// follow the chunk count.
							publishProgress(msgObj);
							if (mCancleUpdate)
							{
								Log.e("------"," Cancel  Break");
								break;
							}
					    }
					    while (true);
				        fos.flush();
				        fos.close();
				        is.close();
				    }
				}
				 catch (MalformedURLException e)
				{
					message = "网络连接失败或无效的下载地址!"+"异常信息:"+e.toString();
					msgObj.obj = message;
					msgObj.what = MSG_WHAT_DOWNLOAD_FAIL;
				}
				catch (FileNotFoundException e) {
					message = "服务端文件不存在，文件存储失败! 异常信息:"+e.toString();
					msgObj.obj = message;
					msgObj.what = MSG_WHAT_DOWNLOAD_FAIL;
		        }
				catch (IOException e)
				{
					message = "网络连接失败或无效的下载地址!"+"异常信息:"+e.toString();
					msgObj.obj = message;
					msgObj.what = MSG_WHAT_DOWNLOAD_FAIL;
				}
				finally{
					// Closes both streams on every path, including when an exception is thrown
					// mid-copy.
					try{
						if(fos != null){fos.close();}
						if(is != null){ is.close();}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		}
		// A failure wins over a cancel, and a cancel wins over success. After a failure or a
		// cancel, the partly written file at fileSavePath is removed.
		if(msgObj.what == MSG_WHAT_DOWNLOAD_FAIL){
			if (fileSavePath != null) { new File(fileSavePath).delete(); }
			return msgObj;
		}
		// Also reached after a full copy if the flag was set during the last chunk.
		if (mCancleUpdate){
			if (fileSavePath != null) { new File(fileSavePath).delete(); }
			message = "取消下载,下载中断";
			msgObj.obj = message;
			msgObj.arg1 = total;
			msgObj.what = MSG_WHAT_DOWNLOAD_CANCEL;
			return msgObj;
		}
		// Success text replaces the last progress text, and arg1 keeps the last percentage.
		message="文件下载完毕";
		msgObj.obj = message;
		msgObj.arg1 = total;
		msgObj.what = MSG_WHAT_DOWNLOAD_Suc;
		return msgObj;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Only the downloading code updates the dialog, and it uses the message and total fields.
		Message msgObj = (Message)values[0];
		int what = msgObj.what;
		switch(what){
		case MSG_WHAT_DOWNLOADING:
			if(proDialog != null && proDialog.isShowing()){
				proDialog.setMessage(message);
				proDialog.setProgress(total);
			}
			break;
		}
		super.onProgressUpdate(values);
	}

	 /**
	  * Returns true when strFolder is null or the folder exists; otherwise returns the result of
	  * creating it with all missing parents.
	  */
	 public boolean BExistFolder(String strFolder)
	    {
	        boolean bRet;
	        if (strFolder == null)
	        {
	            bRet = true;
	        }
	        else
	        {
	            File f = new File(strFolder);
	            if (!f.exists())
	            {
	                bRet = f.mkdirs();
	            }
	            else
	            {
	                bRet = true;
	            }
	        }
	        return bRet;
	    }

	/**
	 * Receives the saved file path as its only argument.
	 */
	public  interface OnDownSuccess
	{
		public void complete(Object... args);
	}
	/**
	 * Receives the failure text as its only argument.
	 */
	public  interface OnDownFail
	{
		public void uncomplete(Object... args);
	}
}
