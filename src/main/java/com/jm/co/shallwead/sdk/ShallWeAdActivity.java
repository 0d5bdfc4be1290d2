/*
 * Shows the full-screen ad without a title bar and drives it from a worker thread that restarts
 * itself once. The first pass runs immediately and the second sleeps 5 seconds, then finishes the
 * activity. Each pass that finds no finish request re-runs SDK init and, when ads are available,
 * posts an AdViewLoader to the client handler. finish sets the flag the worker checks, notifies
 * the activity listener and fades out, and onStop always calls finish.
 */
package com.jm.co.shallwead.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.jm.co.shallwead.sdk.client.ClientCore;
import com.jm.co.shallwead.sdk.common.SdkLog;

import java.lang.reflect.Method;

public class ShallWeAdActivity extends Activity implements Runnable {

	View view = null;
	private Thread thread = null;
	private int runCount = 0;
	/**
	 * volatile because finish writes it on the UI thread while the worker thread reads it.
	 */
	volatile boolean finishRequested = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title bar must be removed before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        thread = new Thread(this);
        thread.start();

    }
    @Override
    public void run() {
        try
        {
            // runCount is 0 only on the first pass, so only the second pass waits.
            if(runCount > 0)
            Thread.sleep(5000);


            if(finishRequested == true) return;

            runCount++;

            ShallWeAd.init(this);

            SdkLog.debug("ShallWeAdActivity Start");
            if(ExSDKManager.isAdAvailable())
            {
                try
                {
                    ClientCore.getHandler().post(new AdViewLoader(this));

                }catch (Throwable th)
                {
                    SdkLog.error(th);
                }

            }
            // The second pass calls finish from the worker thread; the first pass starts a fresh
            // thread instead.
            if(runCount > 1)
            {
                finish();
                thread = null;
            }
            else
            {
                thread = new Thread(this);
                thread.start();
            }
        }
        catch (InterruptedException e)
        {
            SdkLog.error(e);
        }
    }
    @Override
    protected void onPause() {
        SdkLog.debug("ShallWeAdActivity onPause");
        super.onPause();
    }
	
	@Override
	protected void onStop() {
		SdkLog.debug("ShallWeAdActivity onStop");
        finish();
		super.onStop();
		
	}
	@Override
	public void finish() {
		SdkLog.debug("ShallWeAdActivity finish");
		finishRequested = true;
		
		ShallWeAd.notifyActivityListener();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		SdkLog.debug("ShallWeAdActivity onBackPressed " + view)	;
        // When view is null, back presses are swallowed. Otherwise the view's public goBack() is
        // called by reflection, and the default back action runs only if it returns false or the
        // call fails.
        if(view != null) {
		
            boolean bResult = false;
            try{
                Method method = view.getClass().getMethod("goBack");
                bResult = (Boolean) method.invoke(view);
            } catch (Throwable ex) {
                bResult = false;
            }	
		
            if (bResult == false) {
                super.onBackPressed();
            }
        }
	}
}
