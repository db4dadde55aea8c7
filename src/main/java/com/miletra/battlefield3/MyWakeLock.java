/*
 * A lazily created singleton that holds one wake lock, so WallPaperReciever can store it after
 * acquiring it and fetch it again in its finally block to release it.
 */
package com.miletra.battlefield3;

import android.os.PowerManager;

public class MyWakeLock {
	private static MyWakeLock instance=null;
	private MyWakeLock(){
		
	}
	
	public static MyWakeLock getInstance(){
		if(instance==null){
			instance=new MyWakeLock();
		}
		return instance;
	}
	
	private PowerManager.WakeLock wakeLock=null;
	
	public PowerManager.WakeLock getMyWakelock(){
		return wakeLock;
	}
	
	public void setMyWakeLock(PowerManager.WakeLock wakeLock){
		this.wakeLock=wakeLock;
	}

}
