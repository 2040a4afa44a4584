/*
 * Lazily created singleton that sets up Tag Manager and Google Analytics for a context and builds
 * one tracker from the ga_trackingId string resource. All state is static, so constructing another
 * Tagger overwrites it for every holder.
 */
package ellefen.luff;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

public class Tagger {
	
	private static Tagger mInstance;
    private static TagManager mTagManager;
    private static GoogleAnalytics mGa;
    private static Tracker mTracker;
    private static Container mContainer;
 
    /**
     * The context is used only on the first call; later calls return the existing instance.
     */
    public static Tagger getInstance(final Context ctx) {
        if (mInstance == null) {
            mInstance = new Tagger(ctx);
        }
        return mInstance;
    }
    
    /**
    * Initializes the GTM Api, GA Api and Tracker
    */
    Tagger(final Context ctx) {
        mTagManager = TagManager.getInstance(ctx);
        mGa = GoogleAnalytics.getInstance(ctx);    
        // The tracker ID comes from resources, so changing it needs no code change.
        mTracker = mGa.newTracker(ctx.getResources().getString(R.string.ga_trackingId));
    }
 
     public Tracker getGaTracker() {
         return mTracker;
    }
 
    /**
      * Retrieves the generic dataLayer used for Google Tag Manager.
      *
      * @return DataLayer for Tag Manager.
      */
     public DataLayer getDataLayer() {
         // Delegates to the Tag Manager created in the constructor.
         return mTagManager.getDataLayer();
     }
 
    public Container getContainer() {
         return mContainer;
    }
 
}
