// Stand-in for OneSignal 3.x's opened-notification result (see OneSignal.java).
package com.onesignal;

public class OSNotificationOpenResult {
}
