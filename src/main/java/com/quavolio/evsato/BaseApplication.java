/*
 * Application object that stores a static reference to itself, reads whether the build is
 * debuggable, loads AppInfo, registers three notification channels on Android O and later, and
 * tracks whether any activity is on screen. The static getters and DEBUG only hold real values
 * after onCreate has run. A lifecycle callback counts started minus stopped activities and writes
 * appStatus, which getAppStatus, isReturnedForeground and isForeground read. The singleton also
 * keeps at most one progress, confirm and message dialog at a time, so any activity can open or
 * close them through getInstance.
 */
package com.quavolio.evsato;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.dialog.ConfirmDialog;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.MessageDialog;
import com.quavolio.evsato.service.KService;

import java.util.Locale;

public class BaseApplication extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null until the platform has created the
	 * Application.
	 */
	private static BaseApplication instance;
	/**
	 * Starts false and is overwritten in onCreate from the installed package's debuggable flag.
	 */
	public static boolean DEBUG = false;
	AppCompatDialog progressDialog;
	ConfirmDialog confirmDialog;
	MessageDialog messageDialog;

	private static AppInfo appInfo;
	private static Object appTypeObj;

	/**
	 * Stays BACKGROUND until the first activity reaches onStart.
	 */
	AppStatus appStatus = AppStatus.BACKGROUND;
	public enum AppStatus {
		BACKGROUND,			// app is background
		RETURNED_TO_FOREGROUND,	// app returned to foreground(or first launch)
		FOREGROUND;				// app is foreground
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public static AppInfo getAppInfo() {
		return appInfo;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		DEBUG = isDebuggable(instance);
		appInfo = AppInfo.getInstance(this);

		// Registered in onCreate, before any activity starts, so the counter in the callback
		// starts from zero and matches the real number of started activities.
		registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());

		createNotifyChannel();
		createWidgetChannel();
		createStatusChannel();
	}

	/**
	 * On Android O and later, notifications posted to a channel id that was never created are not
	 * shown, so each channel is created at every launch. Creating a channel whose id already
	 * exists does not make a second one.
	 */
	private void createNotifyChannel() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = new NotificationChannel("EvsaToNCI", "EvsaTo Notify Channel", 4);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.GREEN);
			notificationChannel.enableVibration(true);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationChannel.setVibrationPattern(new long[]{100, 100});
			notificationChannel.setShowBadge(false);
			if(notificationManager != null) {
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
	}

	private void createWidgetChannel() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Uses minimum importance and, unlike the other two channels, leaves lock-screen
			// visibility at its default.
			NotificationChannel notificationChannel = new NotificationChannel("EvsaToNCIFore", "EvsaTo Notify Widget Channel", NotificationManager.IMPORTANCE_MIN);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.GREEN);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[]{100, 100});
			notificationChannel.setShowBadge(false);
			if(notificationManager != null) {
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
	}

	private void createStatusChannel() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = new NotificationChannel("EvsaToNCIStatus", "EvsaTo Status Channel", 4);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.GREEN);
			notificationChannel.enableVibration(true);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationChannel.setVibrationPattern(new long[]{100, 100});
			notificationChannel.setShowBadge(false);
			if(notificationManager != null) {
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
	}

	/**
	 * Opaque holder that this class only stores and returns.
	 */
	public static void setAppTypeObj(Object obj) { appTypeObj = obj; }
	public static Object getAppTypeObj() {
		return appTypeObj;
	}

	private boolean isDebuggable(Context context) {
		boolean isDebuggable = false;
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			// Masks the flags with FLAG_DEBUGGABLE. A nonzero result means the package is marked
			// debuggable.
			isDebuggable = (0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			/* debuggable variable will remain false */
		}
		return isDebuggable;
	}

	/**
	 * Tracks visibility by counting onStart and onStop calls. Example: A starts (1,
	 * RETURNED_TO_FOREGROUND). Opening B starts B before A stops (2, FOREGROUND). A then stops (1,
	 * still FOREGROUND). Pressing home stops B (0, BACKGROUND).
	 */
	public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		private int activityCount = 0;

		@Override
		public void onActivityStarted(Activity activity) {
			// Only the step from zero to one is treated as a return, so a state check right after
			// launch or resume can tell it apart from later activity switches.
			if (++activityCount == 1) {
				appStatus = AppStatus.RETURNED_TO_FOREGROUND;
			} else if (activityCount > 1) {
				appStatus = AppStatus.FOREGROUND;
			}
			String.format(Locale.getDefault(), "ActivityLife Started mAppStatus = %s,  running = %d, activity = %s", appStatus, activityCount, activity.getClass().getName());
		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (--activityCount == 0) {
				appStatus = AppStatus.BACKGROUND;
			}
			String.format(Locale.getDefault(), "ActivityLife Started mAppStatus = %s,  running = %d, activity = %s", appStatus, activityCount, activity.getClass().getName());
		}

		private void sendReloadBroadcast() {
			Intent intent = new Intent(getApplicationContext(), KService.class);
			intent.setAction("SmartEvsaToReload");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		}

		private void sendStopBroadcast() {
			Intent intent = new Intent(getApplicationContext(), KService.class);
			intent.setAction("SmartEvsaToStop");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}
	}

	// 진행바 표기
	public void progressOn(Activity activity) {
		// Showing a dialog on a finishing or destroyed activity's window would fail, so such calls
		// are ignored.
		if(activity == null || activity.isFinishing() || activity.isDestroyed())
			return;

		// The dialog is built once with the first caller's activity and reused by later calls
		// until progressOff clears it.
		if(progressDialog == null) {
			progressDialog = new AppCompatDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			progressDialog.setContentView(R.layout.progress_loading);
		}

		progressDialog.show();
	}

	public void progressOff() {
		// Only a dialog that is showing is dismissed and released. Otherwise the field keeps its
		// current value.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 확인 팝업 표기
	public void confirmDialogShow(Activity activity, DialogType type, String text, OnClickListener yesListener, OnClickListener noListener) {
		// Both listeners are required. A call that is missing either one, or the text, shows
		// nothing.
		if(activity == null || activity.isFinishing() || text == null || yesListener == null || noListener == null)
			return;

		// Any confirm dialog that is already open is closed first, so the field never holds a
		// dialog that can no longer be reached.
		confirmDialogClose();
		confirmDialog = new ConfirmDialog(activity, type, text, yesListener, noListener);
		confirmDialog.show();
	}

	// 확인 창 닫기
	public void confirmDialogClose() {
		if(confirmDialog != null) {
			confirmDialog.close();
			confirmDialog = null;
		}
	}

	// 메세지 창 표기
	public void messageDialogShow(Activity activity, DialogType type, String text, OnClickListener onClickListener) {
		// The click listener is not checked here and goes to MessageDialog as given, which may be
		// null.
		if(activity == null || activity.isFinishing() || text == null)
			return;

		// Replaces any open message dialog in the same way confirmDialogShow does.
		messageDialogClose();
		messageDialog = new MessageDialog(activity, type, text, onClickListener);
		messageDialog.show();
	}

	// 메세지 창 닫기
	public void messageDialogClose() {
		if(messageDialog != null) {
			messageDialog.close();
			messageDialog = null;
		}
	}

	protected void hideSystemUi(final AppCompatDialog appCompatDialog) {
		// Immersive sticky mode hides the navigation bar. A swipe shows it for a short time, and
		// it hides again without the app having to act.
		appCompatDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	public AppStatus getAppStatus() { return appStatus; }
	/**
	 * Comparing ordinals gives the same result as comparing the enum values directly.
	 */
	public boolean isReturnedForeground() { return appStatus.ordinal() == AppStatus.RETURNED_TO_FOREGROUND.ordinal(); }
	/**
	 * True in both foreground states, so a fresh return counts as foreground too.
	 */
	public boolean isForeground() { return appStatus.ordinal() == AppStatus.RETURNED_TO_FOREGROUND.ordinal() || appStatus.ordinal() == AppStatus.FOREGROUND.ordinal(); }
}
