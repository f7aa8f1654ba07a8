/*
 * Drives repeated Wi-Fi scans with message 0 on this handler's looper: each message starts a scan
 * and schedules the next one 6000 ms later, while start2 and pause2 begin and end the loop.
 */
package app.common.toast;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalrolor.app.smartlink.R;

import app.util.DebugLog;

/**
 * This {@link android.os.Handler} will scan for Wi-Fi networks every 6s.
 */
public class WifiScanHandler extends Handler{
	
    private Context context;
    private WifiManager wifiManager;
    private int scanCount = 0;

    public WifiScanHandler(Context context){
        this.context = context;
        this.wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }
    
   public void start2() {
       // Sends only when no message 0 is pending, so repeated starts never run two loops at once.
       if (!this.hasMessages(0)) {
    	   DebugLog.log("Scanner", "start()");
           this.sendEmptyMessage(0);
       }
   }

   public void pause2() {
	   DebugLog.log("Scanner", "pause()");
       scanCount = 0;
       this.removeMessages(0);
   }

   @Override
   public void handleMessage(Message message) {
       // A success resets the failure count; failures count up and are retried, and on the third
       // in a row a toast is shown and the loop stops without rescheduling until start2 is called.
       // Example: false, false, false gives counts 1, 2, 3 and then the toast.
       if (wifiManager.startScan()) {
           scanCount = 0;
           DebugLog.log("Scanner", "startScan()");
       } else if (++scanCount >= 3) {
           // Give up after three failed attempts in a row.
           scanCount = 0;
           
           int duration = Toast.LENGTH_LONG;
           Toast toast = Toast.makeText(context, R.string.wifi_fail_to_scan, duration);
           toast.show();
           
           return;
       }
       
       sendEmptyMessageDelayed(0, 6000);
   }
}
