package sg.eldaza.mobile.tracking

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.HashMap

import kotlin.jvm.JvmStatic

object FirebaseAnalyticsUtil {

    /**
     * Logs one Firebase Analytics event under the event's key, with each map entry as a parameter.
     */
    @JvmStatic
    fun trackFirebaseAnalyticsEvents(context: Context, event: FirebaseAnalyticsEventKeys, params: HashMap<String, String>) {
        val bundle = Bundle()
        for ((key, value) in params) {
            bundle.putString(key, value)
        }
        FirebaseAnalytics.getInstance(context).logEvent(event.key, bundle)
    }
}
