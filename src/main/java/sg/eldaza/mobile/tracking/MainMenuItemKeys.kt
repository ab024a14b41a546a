/*
 * Lists each main menu entry that can be reported as clicked, each tied to a string resource id
 * for its display label. MenuItemTracker resolves that id with Context.getString and logs the
 * resulting text, so the analytics value follows the current locale and resource text rather than
 * the constant name.
 */
package sg.eldaza.mobile.tracking

import sg.eldaza.mobile.activity.R

/**
 * label holds an R.string id, not text; renaming a constant leaves logged values unchanged, while
 * editing the resource string changes them.
 */
enum class MainMenuItemKeys constructor(val label: Int) {

    POST_AND_MANAGE_MY_LISTINGS(R.string.main_postListings),

    SSM_COBROKE(R.string.main_ssm_cobroke),

    CUSTOMER_LEADS(R.string.main_customer_lead),

    CUSTOMER_ENQUIRIES(R.string.main_customerEnquiry),

    SEARCH_RESIDENTIAL_LISTINGS(R.string.main_search_residential_listings),

    SEARCH_COMMERCIAL_LISTINGS(R.string.main_search_commercial_listings),

    FIND_COBROKE_AGENTS(R.string.main_findAgents),

    MYSG_HOME(R.string.main_my_sg_home),

    MORTGAGE_REFERRAL(R.string.main_mortgage_referral),

    GET_X_DRONE(R.string.main_get_x_drone),

    FSBO_FRBO(R.string.main_fsbo_frbo),

    MORTGAGE_VIP_PROGRAM(R.string.main_mortgage_vip_program),

    MY_CLIENTS(R.string.main_my_client),

    GET_X_VALUE(R.string.main_x_value),

    RESIDENTIAL_TRANSACTIONS(R.string.main_residential_transactions),

    COMMERCIAL_TRANSACTIONS(R.string.main_commercial_transactions),

    REQUEST_SRX_VALUATION_REPORT(R.string.main_request_valuation),

    FLOOR_PLANS_SITE_MAP_AND_ELEVATION(R.string.main_floor_plans_site_map),

    SRX_PROPERTY_NEWS(R.string.main_srx_property_news),

    X_TV_VIDEO_NEWS(R.string.main_x_tv_video_news),

    REGISTER_TRAINING(R.string.main_register_trainings),

    AGENT_CV(R.string.main_agent_cv),

    PROPERTY_CALCULATOR(R.string.main_property_calculator),

    BOOK_V360(R.string.main_book_v360_virtual_tour),

    BOOK_ADS_ON_CLASSIFIED(R.string.main_book_ads_on_classified),

    HDB_MOP_LOCATOR(R.string.main_hdb_mop_locator),

    MY_ALERTS(R.string.main_my_alerts),

    MY_TRANSACTIONS(R.string.main_my_transactions),

    LUO_PAN(R.string.main_luo_pan),

    FEEDBACK(R.string.main_feedback),

    NEW_PROJECTS(R.string.main_new_projects),

    X_VALUE_MARKET_PRICE(R.string.main_x_value_market_price),

    /**
     * The trailing comma after the last entry is allowed by Kotlin and has no effect.
     */
    DOM_GUARANTEE(R.string.main_dom_guarantee),
}
