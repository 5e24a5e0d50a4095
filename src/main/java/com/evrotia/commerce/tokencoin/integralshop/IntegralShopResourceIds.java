/*
 * Re-exports the shop's Android resource ids, grouped by kind into colors, strings, styleables,
 * layouts and view ids, so shop code reads them through one class. Each field is a plain copy of
 * the same-named field in a nested class of com.evrotia.commerce.tokencoin.ResourceIds. The copy
 * happens when a group class here is first used, since Java initializes each static nested class
 * on its own at its first field access. The fields are public static and not final, so any code
 * can reassign them, and every later reader then sees the new value.
 */
package com.evrotia.commerce.tokencoin.integralshop;

/**
 * 所有积分商城用的 ID 资源
 */
public final class IntegralShopResourceIds {

    /**
     * Int ids copied from ResourceIds.ColorRes. Each holds whatever its source field held when
     * ColorIds was first loaded, so a later change to the source field is not seen here.
     */
    public static final class ColorIds {
        public static int integralshop_coins_color = com.evrotia.commerce.tokencoin.ResourceIds.ColorRes.integralshop_coins_color;
        public static int integralshop_dialog_coins_color = com.evrotia.commerce.tokencoin.ResourceIds.ColorRes.integralshop_dialog_coins_color;
        public static int integralshop_need_integral = com.evrotia.commerce.tokencoin.ResourceIds.ColorRes.integralshop_need_integral;
        public static int integralshop_background = com.evrotia.commerce.tokencoin.ResourceIds.ColorRes.integralshop_background;
        public static int integralshop_item_title_divider_color = com.evrotia.commerce.tokencoin.ResourceIds.ColorRes.integralshop_item_title_divider_color;
        public static int integralshop_title_color = com.evrotia.commerce.tokencoin.ResourceIds.ColorRes.integralshop_title_color;
        public static int integralshop_item_color = com.evrotia.commerce.tokencoin.ResourceIds.ColorRes.integralshop_item_color;
        public static int integralshop_confirm_msg_text = com.evrotia.commerce.tokencoin.ResourceIds.ColorRes.integralshop_confirm_msg_text;
        public static int integralshop_confirm_button_text = com.evrotia.commerce.tokencoin.ResourceIds.ColorRes.integralshop_confirm_button_text;
        public static int integralshop_common_bg_color_grey = com.evrotia.commerce.tokencoin.ResourceIds.ColorRes.integralshop_common_bg_color_grey;
    }

    /**
     * String resource ids from ResourceIds.StringRes; as plain ints they need a Context, for
     * example through getString, to become text.
     */
    public static final class StringIds {
        public static int integralshop_title = com.evrotia.commerce.tokencoin.ResourceIds.StringRes.integralshop_title;
        public static int integralshop_buy_now = com.evrotia.commerce.tokencoin.ResourceIds.StringRes.integralshop_buy_now;
        public static int integralshop_is_vip = com.evrotia.commerce.tokencoin.ResourceIds.StringRes.integralshop_is_vip;
        public static int integralshop_super_vip = com.evrotia.commerce.tokencoin.ResourceIds.StringRes.integralshop_super_vip;
        public static int integralshop_confirm_to_buy_msg = com.evrotia.commerce.tokencoin.ResourceIds.StringRes.integralshop_confirm_to_buy_msg;
        public static int integralshop_lack_coins_msg = com.evrotia.commerce.tokencoin.ResourceIds.StringRes.integralshop_lack_coins_msg;
        public static int integralshop_buy_success = com.evrotia.commerce.tokencoin.ResourceIds.StringRes.integralshop_buy_success;
        public static int integralshop_buy_failed = com.evrotia.commerce.tokencoin.ResourceIds.StringRes.integralshop_buy_failed;
        public static int integralshop_get_module_failed = com.evrotia.commerce.tokencoin.ResourceIds.StringRes.integralshop_get_module_failed;
        public static int integralshop_confirm_bt = com.evrotia.commerce.tokencoin.ResourceIds.StringRes.integralshop_confirm_bt;
        public static int integralshop_lack_bt_msg = com.evrotia.commerce.tokencoin.ResourceIds.StringRes.integralshop_lack_bt_msg;
        /**
         * The only entry here outside the integralshop_ prefix; it still comes from the same
         * StringRes source.
         */
        public static int tokencoin_no_network = com.evrotia.commerce.tokencoin.ResourceIds.StringRes.tokencoin_no_network;
    }

    /**
     * Attribute arrays and their index fields from ResourceIds.Styleable. Each array field holds
     * the same array object as its source, since only the reference is copied, so writing into it
     * changes the source too.
     */
    public static final class StyleableIds {
        public static int[] MaskImageView = com.evrotia.commerce.tokencoin.ResourceIds.Styleable.MaskImageView;
        /**
         * In the usual Android pattern these four ints are positions in the TypedArray obtained
         * with MaskImageView, so they only make sense paired with that array.
         */
        public static int MaskImageView_mi_is_show_mask_on_click = com.evrotia.commerce.tokencoin.ResourceIds.Styleable.MaskImageView_mi_is_show_mask_on_click;
        public static int MaskImageView_mi_mask_color = com.evrotia.commerce.tokencoin.ResourceIds.Styleable.MaskImageView_mi_mask_color;
        public static int MaskImageView_mi_mask_level = com.evrotia.commerce.tokencoin.ResourceIds.Styleable.MaskImageView_mi_mask_level;
        public static int MaskImageView_mi_is_ignore_alpha = com.evrotia.commerce.tokencoin.ResourceIds.Styleable.MaskImageView_mi_is_ignore_alpha;
        public static int[] PercentImageView = com.evrotia.commerce.tokencoin.ResourceIds.Styleable.PercentImageView;
        /**
         * Positions in the TypedArray obtained with PercentImageView; using them with the
         * MaskImageView array would read the wrong attributes.
         */
        public static int PercentImageView_width_reference_h = com.evrotia.commerce.tokencoin.ResourceIds.Styleable.PercentImageView_width_reference_h;
        public static int PercentImageView_height_reference_w = com.evrotia.commerce.tokencoin.ResourceIds.Styleable.PercentImageView_height_reference_w;
    }

    /**
     * Layout ids from ResourceIds.LayoutRes, copied under the same names, including their
     * tonkencoin_ prefix.
     */
    public static final class LayoutIds {
        public static int tonkencoin_integralshop_dialog = com.evrotia.commerce.tokencoin.ResourceIds.LayoutRes.tonkencoin_integralshop_dialog;

        /**
         * Item layouts come in hot and privilege pairs, as do the detail list layouts and list
         * layouts below.
         */
        public static int tonkencoin_integralshop_hot_item = com.evrotia.commerce.tokencoin.ResourceIds.LayoutRes.tonkencoin_integralshop_hot_item;
        public static int tonkencoin_integralshop_privilege_item = com.evrotia.commerce.tokencoin.ResourceIds.LayoutRes.tonkencoin_integralshop_privilege_item;

        public static int tonkencoin_integralshop_main_activity =  com.evrotia.commerce.tokencoin.ResourceIds.LayoutRes.tonkencoin_integralshop_main_activity;

        public static int tonkencoin_integralshop_hot_detail_list = com.evrotia.commerce.tokencoin.ResourceIds.LayoutRes.tonkencoin_integralshop_hot_detail_list;
        public static int tonkencoin_integralshop_privilege_detail_list = com.evrotia.commerce.tokencoin.ResourceIds.LayoutRes.tonkencoin_integralshop_privilege_detail_list;

        public static int tonkencoin_integralshop_hot_list = com.evrotia.commerce.tokencoin.ResourceIds.LayoutRes.tonkencoin_integralshop_hot_list;
        public static int tonkencoin_integralshop_privilege_list = com.evrotia.commerce.tokencoin.ResourceIds.LayoutRes.tonkencoin_integralshop_privilege_list;

        /**
         * These two are whole layouts, distinct from the view ids network_error_view and
         * loading_view in ViewIds.
         */
        public static int tonkencoin_integralshop_no_network_layout = com.evrotia.commerce.tokencoin.ResourceIds.LayoutRes.tonkencoin_integralshop_no_network_layout;
        public static int tonkencoin_integralshop_loading_progress = com.evrotia.commerce.tokencoin.ResourceIds.LayoutRes.tonkencoin_integralshop_loading_progress;
    }

    /**
     * View ids from ResourceIds.IdRes. Because these fields are not final they are not constant
     * expressions, so they cannot appear as case labels in a switch; compare them with if and else
     * instead.
     */
    public static final class ViewIds {
        public static int integralshop_title_layout = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralshop_title_layout;
        public static int integralshop_icon_back = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralshop_icon_back;
        public static int tokencoin_coin_number = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.tokencoin_coin_number;

        /**
         * Four separate ids with a numeric suffix; each is copied on its own, so a fifth would
         * need a new field both here and in IdRes.
         */
        public static int progress1 = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.progress1;
        public static int progress2 = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.progress2;
        public static int progress3 = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.progress3;
        public static int progress4 = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.progress4;
        public static int tokencoin_award_bar = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.tokencoin_award_bar;

        /**
         * Plain int ids, so they match a view only through findViewById in a layout that declares
         * them.
         */
        public static int network_error_view = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.network_error_view;
        public static int no_network_text = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.no_network_text;
        public static int loading_progress_content = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.loading_progress_content;
        public static int loading_view = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.loading_view;

        public static int integralexchange_product_list = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralexchange_product_list;

        /**
         * foreground and background carry no shop prefix, unlike most ids here, yet still come
         * from the same IdRes class.
         */
        public static int foreground = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.foreground;
        public static int background = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.background;

        /**
         * The hot item ids mix integralshop_ and integralexchange_ prefixes; each name must be
         * used exactly as written, as there is no alias for the other spelling.
         */
        public static int integralshop_hot_item1 = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralshop_hot_item1;
        public static int integralshop_hot_item2 = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralshop_hot_item2;
        public static int integralexchange_hot_item3 = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralexchange_hot_item3;
        public static int integralexchange_hot_item4 = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralexchange_hot_item4;
        public static int integralshop_product_item = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralshop_product_item;
        /**
         * The row ids use the same mixed prefixes, integralshop_ for row 1 and integralexchange_
         * for row 2.
         */
        public static int integralshop_hot_list_row1 = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralshop_hot_list_row1;
        public static int integralexchange_hot_list_row2 = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralexchange_hot_list_row2;
        public static int item_title = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.item_title;
        public static int integralshop_product_coins = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralshop_product_coins;
        public static int integralshop_price = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralshop_price;
        public static int integrshop_product_dec = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integrshop_product_dec;
        /**
         * more_btn also lacks the shop prefix; like foreground and background, it is copied
         * unchanged.
         */
        public static int more_btn = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.more_btn;
        public static int integralshop_dialog_msg1 = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralshop_dialog_msg1;
        public static int integralshop_dialog_cancel = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralshop_dialog_cancel;
        public static int integralshop_dialog_enter = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralshop_dialog_enter;

        /**
         * The privilege item ids are a base id plus vip, prime and svip variants, each a separate
         * IdRes entry.
         */
        public static int integralshop_descript_title = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralshop_descript_title;
        public static int integralexchange_privilege_item = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralexchange_privilege_item;
        public static int integralexchange_privilege_item_vip = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralexchange_privilege_item_vip;
        public static int integralexchange_privilege_item_prime = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralexchange_privilege_item_prime;

        /**
         * Set apart from the other three privilege ids, but copied the same way from IdRes.
         */
        public static int integralexchange_privilege_item_svip = com.evrotia.commerce.tokencoin.ResourceIds.IdRes.integralexchange_privilege_item_svip;

    }
}
