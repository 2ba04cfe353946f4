/*
 * Registers the receiver and starts the polling thread in onCreate, and undoes both in onDestroy,
 * so they live exactly as long as the service.
 */
package com.ixsara.weekend.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixsara.util.IKALog;

// keeps the push poll running: registers PushNotiReceiver and starts one PushNotiThread
public class PushNotiServicezz extends Service {
	private static final String TAG = "PushNotiServicezz";
	PushNotiReceiver mReceiver = null;
	PushNotiThread mThread = null;

	@Override
	public void onCreate() {
		super.onCreate();
		IKALog.v(TAG, "onCreate");
		mReceiver = new PushNotiReceiver(this);
		registerReceiver(mReceiver, mReceiver.getIntentFilter());
		mThread = new PushNotiThread(this);
		mThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again with a new receiver and thread.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mThread.isRunning = false;
		// Clears the thread's isRunning flag, and interrupting it ends any blocking sleep or wait
		// with an InterruptedException.
		mThread.interrupt();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
