// Stand-in for OneSignal 3.x's received notification (see OneSignal.java).
package com.onesignal;

public class OSNotification {
}
