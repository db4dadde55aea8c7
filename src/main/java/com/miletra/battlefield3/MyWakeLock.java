package com.miletra.battlefield3;

import android.os.PowerManager;

/**
 * Holds one shared reference to the wake lock so WallPaperReciever can release it in its finally
 * block.
 */
public class MyWakeLock {
	private static MyWakeLock mylock=null;
	private MyWakeLock(){
		
	}
	
	/**
	 * Lazily created and not synchronized.
	 */
	public static MyWakeLock getInstance(){
		if(mylock==null){
			mylock=new MyWakeLock();
		}
		return mylock;
	}
	
	private PowerManager.WakeLock myobject=null;
	
	public PowerManager.WakeLock getMyWakelock(){
		return myobject;
	}
	
	public void setMyWakeLock(PowerManager.WakeLock obj){
		myobject=obj;
	}

}
