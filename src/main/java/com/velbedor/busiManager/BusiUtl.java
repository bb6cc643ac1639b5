/*
 * Runs the game's server operations on background threads for an Activity: checking for updates,
 * reporting device and run info, fetching an ad configuration and fetching a notice. The
 * constructor must run first, because it stores the Activity in the static mActivity and fills
 * Constants.SWID and Constants.VERSION, which each thread copies into its request arguments.
 * setUserInfo should be called before UploadRunInfo to supply the display name and player id. Each
 * public method starts one thread that builds the URL from BusiManager.ServerURL plus the
 * operation's SubObject entry, fills arguments in the order of that operation's request table,
 * posts a form body through CoreNetwork and reads the reply with getResponseResult. Results reach
 * the user through a dialog posted to the UI thread, a BusiClient callback or a system
 * notification.
 */
package com.velbedor.busiManager;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;

import com.velbedor.busiManager.utl.Constants;
import com.velbedor.busiManager.utl.Utils;

import org.apache.http.client.entity.UrlEncodedFormEntity;

public class BusiUtl {
	/**
	 * This field is static, so constructing another BusiUtl with a different Activity replaces the
	 * one that every running thread uses.
	 */
	public static Activity mActivity;
	/**
	 * Stays null if the gpsData constructor throws; the run-info upload then sends an empty
	 * location.
	 */
	private gpsData mgps;
	private String mUserName;
	private String mUserId;
	
	/**
	 * If the package lookup fails, Constants.VERSION keeps whatever value it held before.
	 */
	public BusiUtl(Activity act,String swid) {
		mActivity = act;
		Constants.SWID = swid;

		// 获取版本信息
		PackageManager manager = mActivity.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(
					mActivity.getPackageName(), 0);
			Constants.VERSION = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 获取地址
		try {
			mgps = new gpsData(mActivity);
			mgps.init();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The run-info upload thread reads these later; if they are never set they are null and go out
	 * as empty parameters.
	 */
	public void setUserInfo(String userName,String userId)
	{
		mUserName = userName;
		mUserId = userId;
	}

	/**
	 * 更新
	 */
	public void CheckUpdate() {
		Thread updateThread;

		try {
			// A failure to start the thread is only logged, and the caller gets no indication.
			updateThread = new UpdateThread();
			updateThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class UpdateThread extends Thread {
		public UpdateThread() {

		}

		@Override
		public void run() {
			try {
				String url = BusiManager.ServerURL
						+ BusiManager.SubObject[BusiManager.Busi_Update];
				// The request and the reply parsing run on this worker thread; only the dialog is
				// built on the UI thread.
				CoreNetwork cn = new CoreNetwork(url);

				String[] arguments = new String[BusiManager.Req_BusiField[BusiManager.Busi_Update].length];
				arguments[0] = Constants.VERSION;
				arguments[1] = Constants.SWID;
				arguments[2] = Constants.PLATFORM;

				UrlEncodedFormEntity data = BusiManager.Instance()
						.genReqPairData(BusiManager.Busi_Update, arguments);
				if (data == null) {
					return;
				}
				String ret = cn.post(data);

				if (ret == null || ret.length() == 0) {
					return;
				}
				// 解析返回值
				String[] result = BusiManager.Instance().getResponseResult(
						BusiManager.Busi_Update, ret);

				// Reply slots follow the update response table: 0 responseCode, 1 gameURL, 2
				// updateInfo, 3 forceUpdate, 4 newVersion, 5 size. Only code "00" continues, and a
				// download URL that is not http or https ends the check silently.
				if (result == null || !(result[0].equals("00"))) {
					return;
				}

				if (result[1] == null) {
					return;
				}
				if (result[2] == null) {
					return;
				}
				if (!(URLUtil.isNetworkUrl(result[1]))) {
					return;
				}

				// Views must be created on the UI thread, so the dialog is built inside
				// runOnUiThread; the listeners below capture result.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final Dialog dialog = new Dialog(mActivity);
						dialog.setContentView(Utils.getResourceId(
								"busi_app_update_dialog", "layout"));
						dialog.setTitle(Utils.getResourceId(
								"busi_update_title", "string"));
						TextView tv = (TextView) dialog
								.findViewById(Utils.getResourceId(
										"busi_update_version", "id"));
						Resources res = mActivity.getResources();
						tv.setText(res
								.getString(Utils.getResourceId("busi_version",
										"string")) + result[4]);

						tv = (TextView) dialog
								.findViewById(Utils.getResourceId(
										"busi_update_size", "id"));
						tv.setText(res.getString(Utils.getResourceId(
								"busi_size", "string")) + result[5]);

						tv = (TextView) dialog
								.findViewById(Utils.getResourceId(
										"busi_update_info", "id"));
						tv.setText(result[2]);

						Button btn = (Button) dialog
								.findViewById(Utils.getResourceId(
										"busi_btn_update", "id"));
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The URL is checked again before it is opened in whatever app
								// handles ACTION_VIEW.
								if (result[1] == null
										|| !(URLUtil.isNetworkUrl(result[1]))) {
									return;
								}
								Uri uri = Uri.parse(result[1]);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								mActivity.startActivity(it);

								// A forceUpdate value of exactly "true" closes the Activity after
								// the update link is opened.
								if (result[3] != null && result[3].equals("true")) {
									// finish Game
									mActivity.finish();
								}
								dialog.dismiss();
							}

						});

						btn = (Button) dialog.findViewById(Utils
								.getResourceId("busi_btn_cancel", "id"));
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Declining a forced update also closes the Activity, so the game
								// cannot continue without updating.
								if (result[3] != null && result[3].equals("true")) {
									// finish Game
									mActivity.finish();
								}
								dialog.dismiss();
							}

						});

						dialog.show();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 用户信息上报
	 */
	public void UploadRunInfo() {
		Thread uploadThread;

		try {
			uploadThread = new UploadRunInfoThread();
			uploadThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class UploadRunInfoThread extends Thread {
		public UploadRunInfoThread() {

		}

		@Override
		public void run() {
			try {
				String url = BusiManager.ServerURL
						+ BusiManager.SubObject[BusiManager.Busi_UploadRunInfo];
				CoreNetwork cn = new CoreNetwork(url);

				String[] arguments = new String[BusiManager.Req_BusiField[BusiManager.Busi_UploadRunInfo].length];
				// The order follows the run-info request table: imei, location, gameVersion,
				// gameName, platform, osVersion, deviceModel, displayName, platformPlayerId.
				// Without the phone-state permission, getDeviceId throws SecurityException and the
				// outer catch skips the whole upload.
				arguments[0] = ((TelephonyManager) mActivity
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				arguments[1] = "";
				// Polls for a location up to six times, 500 ms apart. count rises from 1 to 6
				// after each empty read and the loop exits at 6, so a device with no location
				// waits about 3 s and then sends an empty string.
				if (mgps != null) {
					int count = 0;
					do {
						String str = mgps.getGpsData();
						if (str != null && str.length() != 0) {
							arguments[1] = str;
							break;
						}
            /* 休眠500毫秒 */
						try {
							count++;
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					} while (count <= 5);
				}
				arguments[2] = Constants.VERSION;
				arguments[3] = Constants.SWID;
				arguments[4] = Constants.PLATFORM;
				arguments[5] = Build.VERSION.RELEASE;
				arguments[6] = Build.MODEL;
				try {
					arguments[7] = mUserName;
				} catch (Exception e) {
					arguments[7] = "";
					e.printStackTrace();
				}
				arguments[8] = mUserId;

				UrlEncodedFormEntity data = BusiManager.Instance().genReqPairData(BusiManager.Busi_UploadRunInfo,arguments); 
				if (data == null) {
				  return;
				}

				// The reply is fetched but never parsed, so the upload's outcome is not acted on.
				String ret = cn.post(data);

				if (ret == null || ret.length() == 0) {
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取广告配置
	 */
	public void getAdConfig() {
		Thread getAdConfig;

		try {
			getAdConfig = new GetAdConfigThread();
			getAdConfig.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class GetAdConfigThread extends Thread {
		public GetAdConfigThread() {

		}

		@Override
		public void run() {
			try {
				String url = BusiManager.ServerURL
						+ BusiManager.SubObject[BusiManager.Busi_GetAdConfig];
				CoreNetwork cn = new CoreNetwork(url);

				String[] arguments = new String[BusiManager.Req_BusiField[BusiManager.Busi_GetAdConfig].length];
				// This operation's request table lists gameName first, so SWID goes in slot 0
				// here, while the update and notification requests put VERSION first.
				arguments[0] = Constants.SWID;
				arguments[1] = Constants.VERSION;
				arguments[2] = Constants.PLATFORM;

				UrlEncodedFormEntity data = BusiManager.Instance().genReqPairData(BusiManager.Busi_GetAdConfig,arguments);
				if (data == null) {
				  return;
				}

				String ret = cn.post(data);

				if (ret == null || ret.length() == 0) {
					return;
				}
			
				 // 解析返回值 
				 String[] result =BusiManager.Instance().getResponseResult(BusiManager.Busi_GetAdConfig, ret);
				 if( null == result || !(result[0].equals("00")))
				 { 
					 return ; 
				 }
				 // An empty adConfig is dropped. Otherwise the value goes to the Activity only if
				 // it implements BusiClient, and that callback runs on this worker thread, not the
				 // UI thread.
				 if(result[1] == null || result[1].length()==0) 
				 { 
					 return ; 
				 }

				// 获取广告回调
				if( mActivity instanceof BusiClient)
				{
					((BusiClient)mActivity).busiGetAdConfig(result[1]);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取通知消息
	 */
	public void getNotification() {
		Thread getNotification;

		try {
			getNotification = new GetNotificationThread();
			getNotification.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class GetNotificationThread extends Thread {
		public GetNotificationThread() {

		}

		@Override
		public void run() {
			try {
				String url = BusiManager.ServerURL
						+ BusiManager.SubObject[BusiManager.Busi_GetNotification];
				CoreNetwork cn = new CoreNetwork(url);

				String[] arguments = new String[BusiManager.Req_BusiField[BusiManager.Busi_GetNotification].length];
				arguments[0] = Constants.VERSION;
				arguments[1] = Constants.SWID;
				arguments[2] = Constants.PLATFORM;

				UrlEncodedFormEntity data = BusiManager.Instance().genReqPairData(BusiManager.Busi_GetNotification,arguments);
				if (data == null) {
			      return;
			    }

				String ret = cn.post(data);
				if (ret == null || ret.length() == 0) {
					return;
				}
				// 解析返回值
				String[] result = BusiManager.Instance().getResponseResult(
						BusiManager.Busi_GetNotification, ret);
				if (result == null || !(result[0].equals("00"))) {
					return;
				}

				// Both title and content must be non-empty before anything is shown.
				if (result[1] == null || result[1].length() == 0) {
					return;
				}
				if (result[2] == null || result[2].length() == 0) {
					return;
				}

				// 通知
				NotificationManager notificationManager = (NotificationManager) mActivity
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// The extras are keyed by the response field paths "title" and "content", so
				// whatever reads this intent must use the same names.
				Intent intent = new Intent(mActivity, NotifyActivity.class);
				intent.putExtra(
						BusiManager.Resp_BusiField[BusiManager.Busi_GetNotification][1].mPath,
						result[1]);
				intent.putExtra(
						BusiManager.Resp_BusiField[BusiManager.Busi_GetNotification][2].mPath,
						result[2]);
				PendingIntent pendIntent = PendingIntent.getActivity(mActivity, 0, intent, 0);

				// Built with the bare constructor and posted below under id 1, so each new notice
				// replaces the one already shown.
				Notification notification = new Notification();

				// set the icon
				notification.icon = Utils
						.getResourceId("icon", "drawable");
				String notifyTitle = mActivity.getResources().getString(
						Utils.getResourceId("busi_notify_title", "string"));
				notification.tickerText = notifyTitle;
				notification.defaults |= Notification.DEFAULT_SOUND;

				// Latest event info
				notification.extras.putCharSequence(Notification.EXTRA_TITLE, notifyTitle);
				// The fixed app string becomes the notification title and the server's title
				// becomes the body text; result[2], the content, travels only in the intent.
				notification.extras.putCharSequence(Notification.EXTRA_TEXT, result[1]);
				notification.contentIntent = pendIntent;

				// send the notification
				notificationManager.notify(1, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
