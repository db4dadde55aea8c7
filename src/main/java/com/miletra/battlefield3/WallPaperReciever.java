/*
 * On each alarm broadcast, sets the wallpaper to the next numbered JPEG under the assets folder
 * Images/Full, cycling from 1 to 50. A counter kept in default shared preferences remembers which
 * file comes next. A partial wake lock is held during the work, and the finally block always tries
 * to release it.
 */
package com.miletra.battlefield3;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.InputStream;

public class WallPaperReciever extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			
			//acquiring a wake lock so the device stays awake while the wallpaper is changed;
			//it is kept in MyWakeLock so that it can be retrieved and released in finally
			
			PowerManager powerManager = 
					(PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A new lock is made on each broadcast and tagged with the app name; a fresh lock is
			// not yet held, so it is acquired here.
			PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getResources().getString(R.string.app_name));
			if(!lock.isHeld()){
				lock.acquire();
			}	
			
			// Stored in the singleton so the finally block can reach it even when an exception
			// skips the rest of the try.
			MyWakeLock.getInstance().setMyWakeLock(lock);	
				
             
             AssetManager am= context.getApplicationContext().getResources().getAssets();
             WallpaperManager wpm=(WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);

     		 AssetManager as=context.getApplicationContext().getAssets();
     		 as.list("Images"+File.separator+"Full");
     		 
     		 SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
     		 // The counter defaults to 1 the first time, so rotation starts at 1.jpg.
     		 int n=sp.getInt(context.getResources().getString(R.string.app_name)+"WallPaper", 1);
     		 // For example, n=7 opens Images/Full/7.jpg; if the file is missing, the exception
     		 // skips the increment below, so the same number is tried again next time.
     		 try (InputStream is=am.open("Images/Full/"+n+".jpg")) {
     			 wpm.setStream(is);
     		 }
     		 n++;
     		 // After 50.jpg the counter goes back to 1, so only 1.jpg through 50.jpg are ever
     		 // used.
     		 if(n>50){
     			n=1;
     		 }
     		 SharedPreferences.Editor editor=sp.edit();
     		editor.putInt(context.getResources().getString(R.string.app_name)+"WallPaper", n);
     		editor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}finally{

			final PowerManager.WakeLock wakelock=MyWakeLock.getInstance().getMyWakelock();
			if(wakelock!=null){
				if (wakelock.isHeld()) {
					wakelock.release();
				}
			}
		}

	}

}
