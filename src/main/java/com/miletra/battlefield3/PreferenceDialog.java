/*
 * A settings dialog with a checkbox and two buttons. OK saves the checkbox state as a boolean
 * under the package name plus "HideAds", in a private preferences file named after the package
 * plus "HideAdsPref". These are the same file and key that BootReceiver.hideAds reads, so ads are
 * not loaded at the next boot once the box is saved as checked. The other button opens a store
 * search through an ACTION_VIEW intent. Either button closes the dialog.
 */
package com.miletra.battlefield3;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class PreferenceDialog extends Dialog implements android.view.View.OnClickListener{

	
	Context context;
	
    public PreferenceDialog(Context context,int theme) {
        super(context, theme);                     
        this.context=context;
        setContentView(R.layout.preference);
        setTitle(R.string.app_name);
        setCancelable(true);
        
        checkBox = (CheckBox) findViewById(R.id.checkboxPref);
        ok=(Button) findViewById(R.id.ok);
        ok.setOnClickListener(this);
        
        moreapps=(Button) findViewById(R.id.moreapps);
        moreapps.setOnClickListener(this);

    }
    
    Button ok;
    Button moreapps;
    CheckBox checkBox;

    public void onClick(View v) {
            if(v==ok)
            {
            	// The state is read only when OK is pressed, so closing the dialog any other way
            	// saves nothing.
            	boolean checkBoxState=checkBox.isChecked();
            	String prefsPrivateKey = context.getPackageName()+"HideAdsPref";
            	String hideAdsKey = context.getPackageName()+"HideAds";
        		SharedPreferences prefsPrivate = context.getSharedPreferences(prefsPrivateKey,
        				Context.MODE_PRIVATE);
        		SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
        		prefsPrivateEditor.putBoolean(hideAdsKey, checkBoxState);
        		prefsPrivateEditor.commit();
            	cancel();
            	dismiss();
            }
            
            if(v==moreapps){
            	 // ACTION_VIEW with a market: URI leaves the choice of handler to the system.
            	 Intent intent = new Intent(Intent.ACTION_VIEW);                   
                 intent.setData(Uri.parse("market://search?q=examplepublisher&c=apps"));  
                 context.startActivity(intent);
                 cancel();
                 dismiss();
            }
    }
}
