/*
 * Downloads an app package from a URL through the system DownloadManager and offers to install it.
 * startDownload checks these in order: whether a running download already has the same title,
 * whether external storage is mounted, whether the file is already in the public Downloads folder
 * (if so, it offers to install), and finally the network type. Wi-Fi starts at once, a mobile
 * network asks first, and no network shows a toast. The file name taken from the end of the URL is
 * the shared key: it serves as the download title, the saved file name, and the name both checks
 * look for. User messages are fixed strings.
 */
package biz.melralor.app.izda.app.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import biz.melralor.app.izda.app.dialog.SelectDialog;
import biz.melralor.app.izda.app.util.ToastUtil;

import java.io.File;

public class MelralorBizDownloadManager {
	
	private final static String STR_TITLE_ALERT = "ئەسكەرتىش";
	private final static String STR_MOBILE_NETWORK_ALERT = "سىمسىز توردا چۈشۈرەمسىز؟";
	private final static String STR_TITLE_APP_INSTALL = "ئەپ قاچىلاش";
	private final static String STR_APP_INSTALL_CONTENT = "ئەپ چۇشۈپ بولدى، قاچىلىۋېتەمسىز؟";
	private final static String STR_NO_NETWORK_CONNECTION = "كەچۈرۈڭ، توردا مەسىلە بار.";
	private final static String STR_NO_EXTERNAL_STORAGE = "كەچۈرۈڭ، سىرتقى ساقلىغۇچ تىپىلمىدى.";
	private final static String STR_DOWNLOADING = "ئالدىرماڭ، چۇشۇۋاتىدۇ.";
	private final static String STR_START_DOWNLOAD = "چۈشۈرۈش باشلاندى...";
	
	private final static String STR_YES = "ھەئە";
	private final static String STR_OK = "ماقۇل";
	private final static String STR_NO = "ياق";

	private DownloadManager downloadManager;
	private String appUrl;
	private String appName;
	private Context context;

	public MelralorBizDownloadManager(Context context, String url) {
		this.context = context;
		this.appUrl = url;
		init();
	}

	private void init() {
		// Takes everything after the last slash; for example, "a/b/app.apk" gives "app.apk". A URL
		// with no slash gives -1 + 1 = 0, which is the whole string, and a trailing slash gives an
		// empty name.
		appName = appUrl.substring(appUrl.lastIndexOf("/") + 1);
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public void startDownload() {
		if (isAppOnDownloadingList()) {
			ToastUtil.makeCustomToast(context, STR_DOWNLOADING);
		} else {
			// The file is saved to the public Downloads directory, so a mounted external storage
			// is required.
			if ((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
				if (!isAppOnDownloadDir()) {
					switch (getConnectivityType()) {
					case ConnectivityManager.TYPE_WIFI:
					    toStartDownload();
						break;
					case ConnectivityManager.TYPE_MOBILE:
						showMobileNetWorkAlert();
						break;
					// -1 is the value getConnectivityType returns when there is no active network.
					case -1:
						ToastUtil.makeCustomToast(context, STR_NO_NETWORK_CONNECTION);
						break;
					// Any other connection type, such as ethernet, does nothing and shows nothing.
					default:
						break;
					}
				} else {
					showAppInstallAlert();
				}
			} else {
				ToastUtil.makeCustomToast(context, STR_NO_EXTERNAL_STORAGE);
			}
		}
	}

	private boolean isAppOnDownloadingList() {
		DownloadManager.Query downloaderQuery = new DownloadManager.Query();
		// Only downloads in the running state are matched; pending or paused entries are not seen.
		downloaderQuery.setFilterByStatus(DownloadManager.STATUS_RUNNING);
		Cursor cursor = downloadManager.query(downloaderQuery);
		// A null or empty cursor counts as no match, and the cursor is closed if there is one.
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}
		while (cursor.moveToNext()) {
			String currentTitle = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
			// Matches on an exact title, which toStartDownload sets to appName.
			if (currentTitle.equals(appName)) {
				cursor.close();
				return true;
			}
		}
		cursor.close();
		return false;
	}

	private boolean isAppOnDownloadDir() {
		// Uses the same path that toStartDownload writes to, and any existing file with that name
		// counts as present.
		File localFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appName);
		if (localFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns a ConnectivityManager type constant for the active network, or -1 when there is
	 * none.
	 */
	public int getConnectivityType() {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.getType();
		} else {
			return -1;
		}
	}

	private void showAppInstallAlert() {
		final SelectDialog selectDialog = new SelectDialog(context).setTitleText(STR_TITLE_APP_INSTALL)
				.setContentText(STR_APP_INSTALL_CONTENT).setPositiveButtonText(STR_OK).setNegativeButtonText(STR_NO);
		// Only the positive button gets a listener; the negative button keeps the dialog's default
		// dismiss.
		selectDialog.setOnPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog.dismiss();
				toInstallApp();
			}
		});
		selectDialog.show();
	}

	private void showMobileNetWorkAlert() {
		final SelectDialog selectDialog = new SelectDialog(context).setTitleText(STR_TITLE_ALERT)
				.setContentText(STR_MOBILE_NETWORK_ALERT).setPositiveButtonText(STR_YES).setNegativeButtonText(STR_NO);
		selectDialog.setOnPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog.dismiss();
				toStartDownload();
			}
		});
		selectDialog.show();
	}

	private void toStartDownload() {
		ToastUtil.makeCustomToast(context, STR_START_DOWNLOAD);
		Uri uri = Uri.parse(appUrl);
		// The title is set to appName so that isAppOnDownloadingList can recognise this download
		// later.
		DownloadManager.Request downloaderRequest = new DownloadManager.Request(uri).setTitle(appName).setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				appName);

		// Notification visibility and media scanning are only set on API level 11 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloaderRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			downloaderRequest.allowScanningByMediaScanner();
		}
		// The returned download id is not kept; the title is the only link back to this download.
		downloadManager.enqueue(downloaderRequest);
	}

	private void toInstallApp() {
		File localFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appName);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required when the context used to start the activity is not an Activity.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The package archive MIME type lets the system package installer handle the file.
		installIntent.setDataAndType(Uri.fromFile(localFile), "application/vnd.android.package-archive");
		context.startActivity(installIntent);
	}
}
