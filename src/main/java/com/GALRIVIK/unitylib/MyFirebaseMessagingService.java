/*
 * Handles incoming Firebase push messages by forwarding them to Unity or by posting system
 * notifications. onMessageReceived first gives the SDK singleton the application and, if none is
 * set, a new device register id. It then passes the message to the parent service and asks the
 * hybrid whether the data belongs to it. If so, a foreground app gets the "msg" text through
 * UnitySendMessage, and a background app gets a notification that opens the activity found by
 * getLaunchActivity. getIGGPushMessageHandler supplies a handler whose generateNotification either
 * reports the message to the marker while in the foreground or builds a notification for the
 * running API level. Both paths draw notification ids from the shared static counter
 * m_notificationId.
 */
package com.GALRIVIK.unitylib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.push.IGGMessageMarker;
import com.syvitia.sdk.test.tsh.TSHCompactDefaultProxy;
import com.syvitia.tsh.IGGTSHybrid;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;
import com.syvitia.util.backgroundcheck.SDKBackgroundUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class MyFirebaseMessagingService extends IGGFCMMessagingService{
    public static final String ACTION_TSH_NOTIFICATION = "ACTION_TSH_NOTIFICATION";
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Starts at 10000 and is raised by one after each post on either path, so each new
     * notification gets a fresh id and does not replace an earlier one; being static, it restarts
     * whenever the process does.
     */
    private static int m_notificationId = 10000;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The SDK is given the application and a device id before the parent class handles the
        // message, because the service may run with no activity started.
        IGGSDK.sharedInstance().setApplication(this.getApplication());
        if(IGGSDK.sharedInstance().getDeviceRegisterId() == null){
            IGGSDK.sharedInstance().setDeviceRegisterId(new IGGSDK.IGGDeviceIdInfo());
        }
        super.onMessageReceived(remoteMessage);

        // The proxy must be set before didReceiveRemoteNotifications is asked about the data.
        IGGTSHybrid.Companion.sharedInstance().setTSHCompactProxy(new TSHCompactDefaultProxy());
        Map<String,String> pushData = remoteMessage.getData();

        // Messages the hybrid does not accept get no further handling here beyond the parent call
        // above.
        if(IGGTSHybrid.Companion.sharedInstance().didReceiveRemoteNotifications(pushData)){
            if(SDKBackgroundUtil.isIGGSDKAppInForeground(this)){
                // Unity gets the raw "msg" value by calling receiveTshMessage on the GameObject
                // named SdkManager; no notification is shown in this case.
                UnityPlayer.UnitySendMessage("SdkManager","receiveTshMessage",pushData.get("msg"));
            }else{
                Class<?> cls = getLaunchActivity(getApplicationContext());
                // If the launcher class cannot be loaded, the message is dropped without a
                // notification.
                if (cls == null) return;
                LogUtils.d(TAG ,"launchActivity:" + cls.getName());
                Intent intent = new Intent(getApplicationContext(), cls);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Request code 1 with FLAG_UPDATE_CURRENT makes every notification from this
                // branch share one PendingIntent. Each of them opens the launch activity, and the
                // intent carries no extras.
                PendingIntent contentIntent = PendingIntent.getActivity(GlobalApplication.getInstance(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                String channelId = "100001";
                String channelName = "TS";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//版本号 对于android8.0之后的需要创建渠道
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }
                String appName = getApplicationContext().getString(R.string.app_name);
                // The large icon is looked up by name at runtime, so the drawable called
                // "app_icon" must exist in the app package.
                int largeIconId = getResources().getIdentifier("app_icon", "drawable", getApplicationContext().getPackageName());
                Notification notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId)
                        .setContentTitle(appName)
                        .setContentText(pushData.get("msg"))
                        .setWhen(System.currentTimeMillis())// 消息发送时间
                        .setSmallIcon(getResources().getIdentifier(CommonConfig.getIconName(), "drawable", getApplicationContext().getPackageName()))// 小图标
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIconId))//大图标
                        .setAutoCancel(true)// 点击通知删除自己
                        .setContentIntent(contentIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .build();
                // The post-increment posts with the current value and then advances it; for
                // example, the first message uses 10000 and the next uses 10001.
                notificationManager.notify(m_notificationId++, notification);
            }
        }

    }


    /**
     * Finds the activity named in the package's launcher intent and loads its class by name. It
     * returns null, after logging, when Class.forName throws.
     */
    public Class<?> getLaunchActivity(Context context) {
        String name = "";
        String pkg = context.getApplicationContext().getPackageName();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        ComponentName componentName = intent.getComponent();
        name = componentName.getClassName();

        Class<?> cls = null;
        try {
            cls = Class.forName(name);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return cls;
    }

    @Override
    protected IGGPushMessageHandler getIGGPushMessageHandler() {
        return new IGGPushMessageHandler(getApplicationContext()) {
            @Override
            protected String notificationTitle() {
                return MyFirebaseMessagingService.this.getApplicationContext().getString(R.string.app_name);
            }

            @Override
            protected int notificationIcon() {
                // The special config flag picks the alternate small icon; the other paths pick the
                // icon by name from CommonConfig or the same flag.
                if (CommonConfig.IsSpecial())
                    return R.drawable.icon_small_special;
                return R.drawable.icon_small;
            }

            @SuppressWarnings("deprecation")
            protected boolean generateNotification(Context context, String message, String messageId, String messageState, Class<?> targetClass) {
                Intent notificationIntent = new Intent(context, targetClass);
                Bundle bundle = new Bundle();
                bundle.putString("messageId", messageId);
                bundle.putString("messageState", messageState);
                notificationIntent.putExtras(bundle);

                // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity at
                // the top of the stack, which receives the intent through onNewIntent instead of
                // being created again.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

                if(DeviceUtil.isAppInForeground(context)){
                    Log.e("Unity","GCM onMessageUpdateState");
                    IGGMessageMarker.onMessageUpdateState(notificationIntent);
                    IGGMessageMarker.onMessage(notificationIntent);
                    return false;
                }else{
                    // sdkInt keeps 0 only if reading the version throws, which would send control
                    // to the oldest notification path.
                    int sdkInt = 0;

                    Resources res = context.getResources();
                    int largeIconId = res.getIdentifier("app_icon", "drawable", context.getPackageName());
                    String contentTitle = notificationTitle();

                    // The notification id is the request code, so each shown notification keeps
                    // its own PendingIntent and opens with its own message's extras.
                    PendingIntent pIntent = PendingIntent.getActivity(context, m_notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The marker is told about the message on the background path too, before the
                    // notification is built.
                    IGGMessageMarker.onMessage(notificationIntent);
                    try {
                        sdkInt = Build.VERSION.SDK_INT;
                    } catch (NumberFormatException e) { }
                    // sdkInt > N_MR1 means API 26 and up, where a channel is required. Channel "1" is
                    // created again on every post.
                    if (sdkInt > Build.VERSION_CODES.N_MR1) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationChannel channel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
                        channel.enableLights(true);
                        channel.setLightColor(0xFF00FF00);
                        channel.setShowBadge(true);
                        notificationManager.createNotificationChannel(channel);
                        Notification.Builder builder = new Notification.Builder(context, "1");
                        Bitmap btm = BitmapFactory.decodeResource(res, largeIconId);
                        builder.setSmallIcon(res.getIdentifier(CommonConfig.getIconName(), "drawable", context.getPackageName()))
                                .setLargeIcon(btm)
                                .setContentIntent(pIntent)
                                .setContentTitle(contentTitle)
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setNumber(3)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        // The id is read before the increment below, so the notification id equals
                        // the request code given to pIntent.
                        notificationManager.notify(m_notificationId, builder.build());
                        m_notificationId++;
                        return true;
                    } else {
                        Notification notification = null;
                        // API 20 to 25 use Notification.Builder without a channel, picking the
                        // small icon by name from the special flag.
                        if (sdkInt > Build.VERSION_CODES.KITKAT) {
                            String iconName = "icon_small";
                            if (CommonConfig.IsSpecial()) {
                                iconName = "icon_small_special";
                            }
                            Bitmap btm = BitmapFactory.decodeResource(res, largeIconId);

                            Notification.Builder builder = new Notification.Builder(context)
                                    .setWhen(System.currentTimeMillis())
                                    .setContentTitle(contentTitle)
                                    .setContentText(message)
                                    .setSmallIcon(res.getIdentifier(iconName, "drawable", context.getPackageName()))
                                    .setLargeIcon(btm)
                                    .setContentIntent(pIntent)
                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                            notification = builder.build();
                        } else {
                            // At API 19 and below a bare Notification is filled in, with the large
                            // icon id used as its icon.
                            notification = new Notification();
                            notification.icon = largeIconId;
                            Class<?> notificationClass = notification.getClass();
                            try {
                                // setLatestEventInfo is only reachable by reflection on newer SDKs
                                notificationClass.getMethod("setLatestEventInfo", Context.class, CharSequence.class,
                                        CharSequence.class, PendingIntent.class)
                                        .invoke(notification, context, contentTitle, message, pIntent);
                            } catch (NoSuchMethodException e) {
                                // Each of the four reflection failures is only logged, and the
                                // notification is still posted without its title, text or content
                                // intent.
                                Log.w(TAG, "Method not found", e);
                            } catch (IllegalAccessException e) {
                                Log.w(TAG, "Method not found", e);
                            } catch (IllegalArgumentException e) {
                                Log.w(TAG, "Method not found", e);
                            } catch (InvocationTargetException e) {
                                Log.w(TAG, "Method not found", e);
                            }
                        }
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        // defaults = DEFAULT_LIGHTS
                        notification.defaults = Notification.DEFAULT_LIGHTS;
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(m_notificationId, notification);
                        m_notificationId++;
                        return true;
                    }
                }
            }
        };
    }
}
