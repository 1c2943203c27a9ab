// Stand-in for the Crashlytics kit of Fabric: reports no crashes anywhere.
package com.crashlytics.android;

public class Crashlytics {
}
