// Stand-in for Google Play services: a connection failure, which never happens here.
package com.google.android.gms.common;

public class ConnectionResult {
}
