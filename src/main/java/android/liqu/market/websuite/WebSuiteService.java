/*
 * Service that keeps the local WebSuiteServer running. onCreate sets up its notification channel.
 * Each start command makes sure a server exists and holds a partial wake lock so the CPU stays
 * awake while the server listens. onDestroy releases the lock and stops the server. The service
 * owns both fields.
 */
package android.liqu.market.websuite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.liqucn.market.R;
import android.liqucn.util.LQLog;
import android.liqucn.util.StringUtil;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

public class WebSuiteService extends Service {

    public final static int NOTIFICATION_ID = 17;

    private WebSuiteServer mServer;

    private PowerManager.WakeLock mWakeLock = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
    }

    /**
     * 创建高速下载的服务通知
     *
     */
    private void createNotificationChannel() {
        NotificationManager notifyMgr=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // On Android O and later a notification needs a channel, so my_channel_01 is created
        // first; older versions build the notification without one.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            //构建NotificationChannel实例
            NotificationChannel notificationChannel=new NotificationChannel("my_channel_01","P1005", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("高速下载服务正在运行");
            //设置通知出现时闪灯(如果有闪灯硬件)
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            //设置通知出现时的震动(如果有硬件)
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100,200,300,400,500,400,300,200,400});
            //创建通知渠道
            notifyMgr.createNotificationChannel(notificationChannel);
        }
        // The notification goes to startForeground with id 1, and stopForeground(true) right after
        // leaves foreground state and removes it again.
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle("服务通知")
                .setContentText("星云商店正在运行")
                .setSmallIcon(R.drawable.ic_launcher);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            //设置Notification的Channel，必须与建立的Channel名一致，否则报错
            builder.setChannelId("my_channel_01");
        }
        //获得Notification对象
        startForeground(1,builder.build());
        //在服务中禁用前台运行
        stopForeground(true);
    }

    /** (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Order: leave foreground, release the wake lock, stop the server, then call super.
        stopForeground(true);

        if (mWakeLock != null) {
            // Any exception from release is swallowed, and the field is cleared either way, so the
            // next start command takes a fresh lock.
            try {
                mWakeLock.release();
            } catch (Exception e) {
                // 意味已经释放呢, ignor
            }
            mWakeLock=null;
        }

        if (mServer!=null){
            mServer.stop();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //获取唤醒锁,保持CPU运行
        final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // initServer runs on every start command but builds a server only when none is alive, so
        // repeated starts reuse the running one.
        initServer();
        // A new partial wake lock is taken only when none exists or the old one is no longer held,
        // so repeated starts do not stack acquisitions; acquire has no timeout, so the lock lasts
        // until onDestroy.
        if (mWakeLock == null || !mWakeLock.isHeld()) {
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    WebSuiteService.class.getSimpleName());
            mWakeLock.acquire();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * synchronized so two callers cannot both see a missing server and each build one.
     */
    private synchronized void initServer() {
        if (mServer == null || !mServer.isAlive()) {
            int port = 0;
            // The port depends on the app's package name: 6362 for one fixed package, 6365 for
            // every other.
            if (StringUtil.equals(getPackageName(), "com.ralreria.androidhigh")) {
                port = 6362;
            } else {
                port = 6365;
            }
            try {
                // If construction throws, the error is logged and mServer stays null, so the next
                // start command tries again.
                mServer = new WebSuiteServer(this, port, ".");
            } catch (Exception e) {
                LQLog.logE(e.getMessage(), e);
                mServer = null;
            }
        }
    }

}
