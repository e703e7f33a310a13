// Stand-in for the Aliyun push SDK's entry point: hands out one local push service that answers
// every request at once; messages reach the app only as broadcasts to its MessageReceiver.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static LocalPushService service;

    private PushServiceFactory() {
    }

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new LocalPushService();
        }
    }

    public static synchronized CloudPushService getCloudPushService() {
        // The real SDK needs init first; here the service is created on demand either way.
        if (service == null) {
            service = new LocalPushService();
        }
        return service;
    }

    /** The account bound now as this device's alias, or null: whom the push server would address. */
    public static synchronized String boundAccount() {
        return service == null ? null : service.account;
    }

    /** Local service: a device id made once per process and the alias bound to it. */
    private static class LocalPushService implements CloudPushService {
        private final String deviceId = UUID.randomUUID().toString().replace("-", "");
        private volatile String account;

        @Override
        public synchronized void register(Context context, CommonCallback callback) {
            if (callback != null) {
                callback.onSuccess(deviceId);
            }
        }

        @Override
        public synchronized void bindAccount(String account, CommonCallback callback) {
            if (account == null || account.isEmpty()) {
                if (callback != null) {
                    callback.onFailed("INVALID_ACCOUNT", "account is empty");
                }
                return;
            }
            this.account = account;
            if (callback != null) {
                callback.onSuccess(account);
            }
        }

        @Override
        public synchronized void unbindAccount(CommonCallback callback) {
            String old = account;
            account = null;
            if (callback != null) {
                callback.onSuccess(old == null ? "" : old);
            }
        }
    }
}
