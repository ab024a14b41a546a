/*
 * Reports a main menu click as one analytics event carrying the section and item as localized
 * label text. The three section-specific helpers fix the section and delegate to
 * trackMenuItemClicked, which resolves both labels through the context and hands the event key and
 * parameters to FirebaseAnalyticsUtil.
 */
package sg.eldaza.mobile.tracking

import android.content.Context

import java.util.HashMap

import kotlin.jvm.JvmStatic

object MenuItemTracker {

    @JvmStatic
    fun trackMenuItemClicked(context: Context, menuSection: MainSectionKeys, menuItem: MainMenuItemKeys) {
        // A fresh map on each call; with two distinct fixed keys it always ends up holding exactly
        // two entries.
        val params = HashMap<String, String>()

        // Add menu section name custom parameters for the MENU_ITEM_CLICKED firebase event
        params.put(FirebaseAnalyticsPropertiesKeys.MENU_ITEM_SECTION.key, context.getString(menuSection.label))

        // Add menu item name custom parameters for the MENU_ITEM_CLICKED firebase event
        params.put(FirebaseAnalyticsPropertiesKeys.MENU_ITEM_NAME.key, context.getString(menuItem.label))

        FirebaseAnalyticsUtil.trackFirebaseAnalyticsEvents(context, FirebaseAnalyticsEventKeys.MENU_ITEM_CLICKED, params)
    }

    @JvmStatic
    fun trackMarketingAndCobrokeMenuItemClicked(context: Context, menuItem: MainMenuItemKeys) {
        MenuItemTracker.trackMenuItemClicked(context, MainSectionKeys.MARKETING_AND_COBROKE, menuItem)
    }

    @JvmStatic
    fun trackPricingMenuItemClicked(context: Context, menuItem: MainMenuItemKeys) {
        MenuItemTracker.trackMenuItemClicked(context, MainSectionKeys.PRICING, menuItem)
    }

    @JvmStatic
    fun trackMyOfficeMenuItemClicked(context: Context, menuItem: MainMenuItemKeys) {
        MenuItemTracker.trackMenuItemClicked(context, MainSectionKeys.MY_OFFICE, menuItem)
    }

}
