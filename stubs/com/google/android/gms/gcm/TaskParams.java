// Stand-in for Google Play services' GCM Network Manager (com.google.android.gms.gcm): play-services-gcm
// is not served here and is a device service. What the scheduler hands the service for one run.
package com.google.android.gms.gcm;

public class TaskParams {
}
