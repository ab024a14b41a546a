/*
 * Names the three main menu sections; each label is a string resource id resolved when logging.
 */
package sg.eldaza.mobile.tracking

import sg.eldaza.mobile.activity.R

enum class MainSectionKeys constructor(val label: Int) {

    MARKETING_AND_COBROKE(R.string.section_menu_marketing),

    PRICING(R.string.section_menu_pricing),

    MY_OFFICE(R.string.section_menu_my_office),

}
