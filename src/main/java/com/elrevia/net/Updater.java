/*
 * Asks a remote endpoint whether a newer build exists and, if one is reported, prompts the user to
 * update through a dialog or a status-bar notification. The constructor stores the build version
 * from resources in GlobalValue and builds the query URL. startCheckUpdate sends that URL through
 * the shared Ajax instance, copies the ad flags from the JSON reply into GlobalValue, and calls
 * remindVersion when a version is given. Whatever the outcome, a Message with what 110 goes to the
 * view or the activity so the caller knows the check has ended. Notifications use id 110, which
 * cancelNotifycation clears.
 */
package com.elrevia.net;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.cj.gov.activity.HiGovMainActivity;
import com.cj.gov.activity.R;
import com.elrevia.util.GlobalValue;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * @brief 有关软件版本的检测
 */
public class Updater {

    private Context context;
    /**
     * This may be null; then context must be a HiGovMainActivity, because completion messages are
     * sent to it through a cast.
     */
    private BaseView view;

    // notification
    private NotificationManager notificationManager;

    // dispatch version
    private String versionURL;

    public Updater(Context context, BaseView view) {

        this.context = context;
        this.view = view;

        // 获取当前版本
        GlobalValue.APP_VERSION = context.getString(R.string.buildVersion);

        // The same manager posts the update notification and later cancels it.
        notificationManager = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 设置地址
        versionURL = "https://updates.example/push/nba/version.jsp?v=";
        try {
            // The version is URL-encoded into the v parameter; if encoding throws, the URL is left
            // ending in v= with no value.
            versionURL += URLEncoder.encode(GlobalValue.APP_VERSION, "UTF-8");
        } catch (Exception e) {
        }
    }

    // check update version
    public void startCheckUpdate() {
        // request
        Ajax.getInst().get(versionURL, new OnLoadDataListener() {
            // 成功监听
            public void onDataReceiver(String dataContent) {
                // 成功；
                try {
                    // json解析数据
                    JSONObject jsonObject = new JSONObject(dataContent);

                    // 获取全局广告标志变量
                    GlobalValue.SHOW_AD = jsonObject.getInt("showad");
                    // The ad flags are read before the version check, so they are stored even when
                    // no update is offered; a missing key throws, which skips everything after it.
                    GlobalValue.AD_FLAG = jsonObject.getInt("adFlag");

                    // 版本更新数据 开始调用
                    String version = jsonObject.getString("version");
                    // A blank version means no update is offered; returning here still runs the
                    // finally block.
                    if (version == null || version.trim().length() <= 0){
                        return;
                    }
                    // getData
                    String lastUpdatetime = jsonObject.getString("lastUpdateTime");
                    String updateURL = jsonObject.getString("updateURL");
                    String mark = jsonObject.getString("mark");
                    boolean request = jsonObject.getBoolean("request");

                    // request true marks the update as required, which selects the blocking dialog
                    // in remindVersion.
                    remindVersion(version, lastUpdatetime, updateURL, mark, request);

                } catch (Exception e) {

                }finally{
                    // This runs after success, after a blank version and after any parse error
                    // alike, so the receiver gets exactly one 110 message for every reply that
                    // arrives.
                    Message msg = new Message();
                    msg.what = 110;
                    if (view!=null)
                        view.sendMessage(msg);
                    else
                        ((HiGovMainActivity)context).sendMessage(msg);
                }
            }

            // 失败
            public void onError(String errorMessage) {
                // A failed request sends the same 110 message, so the receiver cannot tell failure
                // from success by this message alone.
                Message msg = new Message();
                msg.what = 110;
                if (view!=null)
                    view.sendMessage(msg);
                else
                    ((HiGovMainActivity)context).sendMessage(msg);
            }
        });
    }

    // 提示新版本更新
    private void remindVersion(final String version, final String lastUpdatetime,
                              final String updateURL, final String mark, final boolean request) {
        // The dialog text is the server's mark followed by the installed version and the offered
        // version on separate lines.
        String message = mark + "\n本机版本：" + GlobalValue.APP_VERSION + "\n新版本：" + version;

        // if not required
        if (!request) {
            new AlertDialog.Builder(context).setTitle("有新版本更新")
                .setMessage(message)
                .setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    String url = updateURL;
                    // This makes sure a query part exists before appending: a URL without ? ends
                    // up with ?&version= and the encoded version, while one that already has ?
                    // only gains &version= and the encoded version.
                    if (url.indexOf("?") == -1) {
                        url += "?";
                    }
                    try {
                        url += "&version=" + URLEncoder.encode(GlobalValue.APP_VERSION, "UTF-8");
                    } catch (Exception e) {
                    }
                    // Opens the versioned download address in whatever activity handles
                    // ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                }
            })
                .setNegativeButton("以后再说",
                        new DialogInterface.OnClickListener() {
                // Postponing leaves a notification whose tap opens the same versioned URL, so the
                // user can still update later.
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // notifaction
                    long when = System.currentTimeMillis();

                    // 创建notification view
                    Notification update_notify = new Notification(R.drawable.icon, version, when);

                    String url = updateURL;
                    if (url.indexOf("?") == -1) url += "?";
                    try {
                        url += "&version=" + URLEncoder.encode(GlobalValue.APP_VERSION, "UTF-8");
                    } catch (Exception e) {
                    }

                    Uri uri = Uri.parse(url);
                    Intent notificationIntent = new Intent(Intent.ACTION_VIEW, uri);

                    PendingIntent contentIntent = PendingIntent.getActivity(
                        context,
                        0,
                        notificationIntent,
                        0);

                    // 设置事件信息
                    update_notify.setLatestEventInfo(context,
                                                     "有新版本更新",
                                                     version,
                                                     contentIntent);

                    // 发送通知
                    notificationManager.notify(110, update_notify);
                }
            })
            .show();
        } else {
            // A required update shows no negative button; apart from updating, the only way out is
            // to cancel the dialog.
            new AlertDialog.Builder(context)
                    .setTitle("需要更新版本才能继续使用")
                    .setMessage(message)
                    .setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            String url = updateURL;
                            if (url.indexOf("?") == -1) {
                                url += "?";
                            }
                            try {
                                url += "&version=" + URLEncoder.encode(GlobalValue.APP_VERSION, "UTF-8");
                            } catch (Exception e) {
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(intent);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Cancelling a required update posts the reminder notification and then
                        // ends the process with System.exit(0), so the app cannot be used without
                        // updating.
                        @Override
                        public void onCancel(DialogInterface paramDialogInterface) {
                            // notifaction
                            long when = System.currentTimeMillis();

                            // 创建notification view
                            Notification update_notify = new Notification(R.drawable.icon, version, when);

                            String url = updateURL;
                            if (url.indexOf("?") == -1) url += "?";
                            try {
                                url += "&version=" + URLEncoder.encode(GlobalValue.APP_VERSION, "UTF-8");
                            } catch (Exception e) {
                            }

                            Uri uri = Uri.parse(url);
                            Intent notificationIntent = new Intent(Intent.ACTION_VIEW, uri);

                            PendingIntent contentIntent = PendingIntent.getActivity(
                                    context,
                                    0,
                                    notificationIntent,
                                    0);

                            // 设置事件信息
                            update_notify.setLatestEventInfo(context, "需要更新版本才能继续使用", version,
                                    contentIntent);

                            // 发送通知
                            notificationManager.notify(110, update_notify);
                            System.exit(0);
                        }
                    })
                    .show();
        }
    }

    /**
     * Removes the update notification that either dialog posted under id 110.
     */
    public void cancelNotifycation() {
        // 清除notification
        notificationManager.cancel(110);
    }
}
