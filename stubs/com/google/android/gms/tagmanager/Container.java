// Stand-in for Google Tag Manager's Container (not served here): the app calls none of its members.
package com.google.android.gms.tagmanager;

public class Container {
}
