// Stand-in for Google Play services: an API the client can be built with (no behaviour).
package com.google.android.gms.common.api;

public class Api<O> {
}
