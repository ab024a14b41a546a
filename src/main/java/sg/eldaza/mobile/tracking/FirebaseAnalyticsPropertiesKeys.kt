/*
 * Holds the parameter names under which menu click events record section and item.
 */
package sg.eldaza.mobile.tracking

enum class FirebaseAnalyticsPropertiesKeys constructor(val key: String) {

    MENU_ITEM_SECTION("section"),

    MENU_ITEM_NAME("menu")
}
