/*
 * Brings the app up once and then stops. It asks FgVoIP to start its services and, when activation
 * needs no update, asks CallService to log in to the server. It then builds one of two
 * MainTabActivity classes, chosen by a feature flag, through reflection and hands it to
 * SpiritWrapper.
 */
package com.mirilor.mobile.android.fgvoip;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mirilor.mobile.android.fgvoipcommon.CallService;
import com.norlerel.android.common.SpiritWrapper;

public class BootRegisterService extends Service
{
    public static final String TAG = "BootRegisterService";

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    @Override
    public void onCreate()
    {
        Log.v(TAG,"BootRegisterService Created");
    }
    
    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        Log.v(TAG,"StartAtBootService -- onStartCommand()");

        FgVoIP.getInstance().startServices();

        // Login is requested only when activationNeedsUpdate() returns false; otherwise no login
        // intent is sent.
        if(FgVoIP.getInstance().activationNeedsUpdate() == false)
        {
            //Ask the call service to log in to the server
            Intent startServiceIntent = new Intent(this,CallService.class); 
            startServiceIntent.setAction("com.mirilor.mobile.android.voip.LoginToServerReq");
            startService(startServiceIntent);
        }

        //Instantiate the main activity so it can be handed to the
        //spirit TSM factory.

        ClassLoader classLoader = getClassLoader();
        String activityName = null;

        if(FgVoIP.getInstance().featureMiFiCallActivationSupport())
            activityName = "com.norlerel.android.apps.mificall.MainTabActivity";
        else
            activityName = "com.norlerel.android.apps.smartfren.MainTabActivity";

        try
        {
            // The activity comes from its public no-argument constructor, not from the platform,
            // so it has no attached context or lifecycle. A failure to load or build it is only
            // printed, and no factory is created.
            SpiritWrapper.getInstance().createTSMFactory(newActivity(classLoader,activityName,null));
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        stopSelf();
        
        // stopSelf() ends the service after this single pass, and START_NOT_STICKY keeps the
        // system from recreating it if its process is killed.
        return START_NOT_STICKY;
    }

    public Activity newActivity(ClassLoader classLoader,String className, Intent intent)
        throws ClassNotFoundException, IllegalAccessException,InstantiationException
    {
        Class<?> clazz = classLoader.loadClass(className);
        // The cast throws ClassCastException if the named class is not an Activity. No catch in
        // onStartCommand covers that case.
        return (Activity) clazz.newInstance();
    }

    @Override
    public void onDestroy()
    {
    }
}
