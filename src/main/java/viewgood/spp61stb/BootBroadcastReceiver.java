/*
 * Launches the package's MainActivity when this receiver gets a broadcast, but only if the
 * autostart preference matches the literal compared in onReceive. startApp builds an explicit
 * component name from the package name and starts it in a new task, logging success or failure.
 */
package viewgood.spp61stb;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

//开机广播接收
public class BootBroadcastReceiver extends BroadcastReceiver
{
    private static final String TAG = "开机启动";
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String vAutoStart=  "是";

        // A missing key gives the empty default and no launch. A non-String value throws and keeps
        // the initial value, so the app still starts.
        try {
            vAutoStart = pref.getString("BUNDLE_KEY_AUTOSTART", "");
        } catch (ClassCastException e) {

        }

        if(vAutoStart.equals("是"))
        {

            startApp(context,"viewgood.spp61stb", "");
        }

    }

    void startApp(Context context, String packageName, String path) {
        ComponentName componentName = new ComponentName(
                packageName,

                packageName+".MainActivity"

        );

        try {

            Intent intent = new Intent();
            intent.setComponent(componentName);
            // A receiver's context has no activity task of its own, so starting an activity from
            // it needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle b = new Bundle();
            context.startActivity(intent);
            Log.d(TAG,"启动程序成功！");

        } catch (Exception e) {
            Log.d(TAG,"启动程序失败！");
        }

    }

}
