/*
 * Supplies one lazily created IHostCommanderModule through which plugins report data and post
 * notifications via the host. getModule creates the private implementation on its first call and
 * returns the same instance afterwards. registerInfocSupporter wraps the given environment in an
 * InfocSupportHelper and initialises SupportWrapper with the application context. Both report
 * overloads pass their arguments straight to SupportWrapper.
 */
package com.cmcm.cmcar.plugin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.cm.plugincluster.host.IHostCommanderModule;
import com.cm.plugincluster.host.IInfocEnv;
import com.cmcm.cmcar.CarApp;
import com.cmcm.cmcar.R;
import com.cmcm.cmcar.kinfoc.InfocSupportHelper;
import com.cmcm.cmcar.kinfoc.SupportWrapper;

import java.util.Map;

public class CMDHostCommanderFactory {

    /**
     * Synchronized so that two threads calling at once cannot each create a separate module; every
     * later call returns the cached instance.
     */
    public static synchronized IHostCommanderModule getModule() {
        if (mIHostCommanderModule == null) {
            mIHostCommanderModule = new IHostCommanderModuleImpl();
        }
        return mIHostCommanderModule;
    }

    private static IHostCommanderModule mIHostCommanderModule;

    private static class IHostCommanderModuleImpl implements IHostCommanderModule {

        @Override
        public void registerInfocSupporter(IInfocEnv env) {
            InfocSupportHelper helper = new InfocSupportHelper(env);
            SupportWrapper.init(helper, CarApp.getAppContext());
        }

        @Override
        public void report(String table, String log_info, Map<String, String> params, boolean isRealTime) {
            SupportWrapper.report(table, log_info, params, isRealTime);
        }

        @Override
        public void report(String table, String log_info, String params, boolean isRealTime) {
            SupportWrapper.report(table, log_info, params, isRealTime);
        }

        @Override
        public void showNotification(int notificationId, Bundle bundle, PendingIntent pendingIntent) {
            Context context = CarApp.getAppContext();

            // A missing "title" or "subtitle" key gives null, so that line of the notification has
            // no text.
            String title = bundle.getString("title");
            String subTitle = bundle.getString("subtitle");
            // The launcher icon is decoded again on every call and used as the large icon.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(CarApp.getAppContext());
            builder.setContentTitle(title).setContentText(subTitle).setContentIntent(pendingIntent).setWhen(
                    System.currentTimeMillis()).setAutoCancel(true).setSmallIcon(R.drawable.push_icon).setLargeIcon(
                    bitmap);

            NotificationManager nm = (NotificationManager)CarApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting twice with the same notificationId replaces the earlier notification instead
            // of adding a second one.
            nm.notify(notificationId, builder.build());
        }
    }

}
