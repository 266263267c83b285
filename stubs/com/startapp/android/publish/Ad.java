// Stand-in for the StartApp ad SDK: an ad that is never received.
package com.startapp.android.publish;

public class Ad {
}
