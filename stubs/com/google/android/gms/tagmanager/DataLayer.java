// Stand-in for Google Tag Manager's DataLayer (not served here): the app calls none of its members.
package com.google.android.gms.tagmanager;

public class DataLayer {
}
