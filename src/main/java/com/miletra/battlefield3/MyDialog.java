/*
 * Shows a list of wallpaper rotation intervals and acts on the one the user taps. onItemClick
 * first sets the asset named by the static currentImage as the wallpaper. It then cancels any
 * running rotation alarm and removes its flag. For every entry except the first, it calls
 * setAlaram, which schedules a repeating broadcast to WallPaperReciever and stores the interval
 * and flag under keys built from the app name. The caller must assign currentImage before the list
 * is tapped, because the dialog never sets it.
 */
package com.miletra.battlefield3;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MyDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	
	Context context;
	final String message;
	
	//the pending intent of the wallpaper alarm set by the last chosen timing
	private PendingIntent pendingIntent;
	
	/**
	 * Asset path, relative to the assets root, of the image to apply when an interval is picked;
	 * when it is null the wallpaper step is skipped and only the alarm is changed.
	 */
	public static String currentImage;
	
	
    /**
     * The theme goes straight to Dialog; the list is filled here, so the dialog is ready to use as
     * soon as it is built.
     */
    public MyDialog(Context context,int theme,String message) {
        super(context, theme);                     
        this.message=message;
        
        this.context=context;
        setContentView(R.layout.dialog);
        setTitle(R.string.app_name);
        setCancelable(true);
        
        timingsList=(ListView) findViewById(R.id.timingsList);
        GradientDrawable grad = new GradientDrawable(
        		GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
        		0x0000FFFF,0xFFFFFFFF,0xFFFFFFFF });
        timingsList.setDivider(grad);
        timingsList.setDividerHeight(2);
        
        // The order of these items is the contract with onItemClick: each list position picks the
        // minutes passed to setAlaram, so adding or reordering items means changing that mapping
        // too.
        ArrayList<String> listItems=new ArrayList<String>();
        listItems.add("Current Photo Only");
        listItems.add("Change Every 1 Min");
        listItems.add("Change Every 5 Mins");
        listItems.add("Change Every 10 Mins");
        listItems.add("Change Every 15 Mins");
        listItems.add("Change Every 30 Mins");
        listItems.add("Change Every 45 Mins");
        listItems.add("Change Every 1 Hour");
        listItems.add("Change Every 2 Hours");
        listItems.add("Change Every 4 Hours");
        listItems.add("Change Every 8 Hours");
        listItems.add("Change Every 12 Hours");
        listItems.add("Change Every 1 day");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
        		context, android.R.layout.simple_list_item_1,
        		listItems);
        
        timingsList.setAdapter(arrayAdapter);
        timingsList.setOnItemClickListener(this);
        ok=(Button) findViewById(R.id.ok);
        ok.setOnClickListener(this);
        
    }
    
    Button ok;
    ListView timingsList;

    /**
     * OK only closes the dialog; it leaves the wallpaper and any alarm as they are.
     */
    public void onClick(View v) {
            if(v==ok)
            {
            	cancel();
            	dismiss();
            }
    }

	/**
	 * Three steps run in order, each in its own try so a failure in one does not stop the next:
	 * apply the current image, clear the old alarm and flag, then schedule the new interval.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//sets the currently selected image as the wallpaper
		try {
		WallpaperManager wpm = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
		AssetManager am = context.getApplicationContext().getResources()
				.getAssets();
		
			if(MyDialog.currentImage!=null){
					// try-with-resources closes the asset stream even when setStream throws.
					try (InputStream is = am.open(MyDialog.currentImage)) {
						wpm.setStream(is);
					}
					
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//this code cancels the current alarm if the user already has any running
		//therefore in order to avoid two alarms getting fired at the same time and thus
		//one overlapping the other we are canceling the previous alarm if present
		try{
			 // Same component, request code 0 and no flags as in setAlaram and the boot receiver,
			 // so this PendingIntent matches theirs and cancel removes that alarm.
			 Intent myIntent  = new Intent(context.getApplicationContext(),WallPaperReciever.class);
			 PendingIntent pendingIntent= PendingIntent.getBroadcast(context.getApplicationContext(), 0, myIntent, 0);
		     AlarmManager alarmManager= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		     
		     alarmManager.cancel(pendingIntent);
		     
		      SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
	          SharedPreferences.Editor editor=sp.edit();
	          // Putting null is the same as removing the key, so the boot receiver's
	          // getString(name, null) returns null and it will not reschedule unless a new
	          // interval is chosen.
	          editor.putString(context.getResources().getString(R.string.app_name), null);
	          editor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	     
		try{
			
			System.out.println("POSITION*************************************"+position);
			System.out.println("POSITION*************************************"+position);
			System.out.println("POSITION*************************************"+position);
			System.out.println("POSITION*************************************"+position);
			System.out.println("POSITION*************************************"+position);
			
			// Position 0, "Current Photo Only", matches no branch, so the alarm stays cancelled
			// and only the current image is kept; for example, position 8 passes 120 minutes,
			// which is 2 hours.
			if(position==1){          
	          setAlaram(1);
			}else if(position==2){
				setAlaram(5);
			}else if(position==3){
				setAlaram(10);
			}else if(position==4){
				setAlaram(15);
			}else if(position==5){
				setAlaram(30);
			}else if(position==6){
				setAlaram(45);
			}else if(position==7){
				setAlaram(60);
			}else if(position==8){
				setAlaram(120);
			}else if(position==9){
				setAlaram(240);
			}else if(position==10){
				setAlaram(480);
			}else if(position==11){
				setAlaram(720);
			}else if(position==12){
				setAlaram(1440);
			}
			// The dialog closes after any pick, including position 0.
			cancel();
	    	dismiss();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Replaces any running rotation alarm with one that first fires at the start of the next
	 * minute and then repeats every mins minutes, then saves the interval and a "true" flag so the
	 * boot receiver can rebuild it.
	 */
	private void setAlaram(int mins){
		try{
			
		try {
			   Intent myIntent  = new Intent(context.getApplicationContext(),WallPaperReciever.class);
				PendingIntent pendingIntent= PendingIntent.getBroadcast(context.getApplicationContext(), 0, myIntent, 0);
			    AlarmManager alarmManager= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			    alarmManager.cancel(pendingIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	      Intent myIntent  = new Intent(context.getApplicationContext(),WallPaperReciever.class);
	      this.pendingIntent= PendingIntent.getBroadcast(context.getApplicationContext(), 0, myIntent, 0);
       	  AlarmManager alarmManager= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
       	  
       	  Time currentTime= new Time();
  	      currentTime.setToNow();
  	      
       	  // Keeps today's date with the current hour and minute plus one, at second 0; for
       	  // example, at 14:37:42 the first firing is 14:38:00, and at 14:59 minute 60 rolls over
       	  // to 15:00 because GregorianCalendar is lenient by default.
       	  Calendar cal = new GregorianCalendar();
      	  cal.setTimeInMillis(System.currentTimeMillis()); 
      	  cal.set(Calendar.HOUR_OF_DAY,currentTime.hour);
      	  cal.set(Calendar.MINUTE,currentTime.minute+1);
      	  cal.set(Calendar.SECOND,0);
      	  cal.set(Calendar.MILLISECOND, 0);
      	  
       	  
      	  //this code checks whether the time set for the alarm has already passed
      	  //or not
      	  if(System.currentTimeMillis()>cal.getTimeInMillis()){
      		//if time already passed then increase day by 1 day
      		cal.setTimeInMillis(cal.getTimeInMillis()+AlarmManager.INTERVAL_DAY);
      	  }
      	  
          // The interval is in milliseconds: 15 minutes gives 900000, and the largest choice,
          // 1440, gives 86400000, which still fits in an int; RTC_WAKEUP wakes the device to
          // deliver it.
          alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), mins*60*1000,pendingIntent);
          
          //the timing and the alarm flag are read by the boot receiver to set the alarm again
          SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
          SharedPreferences.Editor editor=sp.edit();
          
          // Both keys begin with the app name string, the same prefix the boot receiver reads
          // back.
          editor.putInt(context.getResources().getString(R.string.app_name)+"WallPaperTimings",mins);
          editor.putString(context.getResources().getString(R.string.app_name), "true");
          editor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    
}
