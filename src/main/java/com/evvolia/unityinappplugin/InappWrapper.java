/*
 * A short-lived activity that runs a single purchase: it reads a product index from its intent,
 * launches the flow from this activity through the shared GoogleInapp, passes the matching
 * activity result back to it, and then closes.
 */
package com.evvolia.unityinappplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class InappWrapper extends Activity {
    private final String TAG = "InappWrapper";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            int inappIndex = getIntent().getIntExtra("com.evvolia.INAPP_INDEX", -1);
            // A missing extra yields -1, so the activity closes without buying anything.
            if( inappIndex >= 0 )
            {
                if (InappPlugin.getInstance()._inapp != null)
                    InappPlugin.getInstance()._inapp.purchase(this, inappIndex);
            }
            else
            {
            	Log.e(TAG, "inappWrapper onCreate: can not get Inapp Index");
                finish();
            }

        }
        catch (Exception e)
        {e.printStackTrace();finish();}
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the purchase flow's request code is forwarded, and the activity closes after
        // forwarding it.
        if( requestCode == GoogleInapp.REQUEST_CODE)
        {
           if (InappPlugin.getInstance()._inapp != null)
                InappPlugin.getInstance()._inapp.onActivityResult(requestCode, resultCode, data);
           finish() ;
        }
    }
}
