/*
 * Holds the event name strings that menu click tracking logs under.
 */
package sg.eldaza.mobile.tracking

enum class FirebaseAnalyticsEventKeys constructor(val key: String)  {

    MENU_ITEM_CLICKED("Menu_Item_Clicked")
}
