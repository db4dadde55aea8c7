// Stand-in for the Airpush ad SDK: only the members the app calls, each logging its call.
package com.WZVpFTmI.YmjmgDOG127890;

import android.content.Context;
import android.util.Log;

public class Airpush {
	private static final String TAG = "Airpush";

	public Airpush(Context context) {
		Log.i(TAG, "Airpush");
	}

	public void startPushNotification(boolean test) {
		Log.i(TAG, "startPushNotification " + test);
	}

	public void startIconAd() {
		Log.i(TAG, "startIconAd");
	}
}
