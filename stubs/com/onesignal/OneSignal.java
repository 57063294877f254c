// Stand-in for the OneSignal push SDK (no push service here): startInit(...).init() logs under the
// tag "OneSignal" that push notifications are started, with how they show while the app is in front.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribeWhenDisabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribeWhenDisabled = unsubscribe;
            return this;
        }

        /**
         * The builder's settings reach only this log line; nothing subscribes or unsubscribes
         * here.
         */
        public void init() {
            Log.i("OneSignal", "push notifications started for " + context.getPackageName()
                    + ", in focus: " + displayOption + ", unsubscribe when disabled: " + unsubscribeWhenDisabled);
        }
    }
}
