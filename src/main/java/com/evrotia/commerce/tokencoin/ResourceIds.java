/*
 * Collects resource ids from the app's generated R class into nested holder classes, one per
 * resource type, so SDK code writes ResourceIds.LayoutRes.x instead of R.layout.x. Each field is
 * initialized from the R field with the same name when its nested holder class is initialized, so
 * it holds whatever R holds at that moment. The Styleable arrays are the same array objects as in
 * R, not copies. A field whose resource no longer exists stops this file from compiling at that
 * field, so renaming or removing a resource means changing the matching field here too.
 */
package com.evrotia.commerce.tokencoin;

/**
 * 消费品SDK用到的资源id，取自应用的R（与本包的R相同）。所有字段都是常量，
 * 所以在类加载时复制它们的类（如 IntegralShopResourceIds）总能得到正确的值。
 */
public final class ResourceIds {

	/**
	 * Color resource ids, not colors: resolve each one through Resources.getColor or a similar
	 * call before use. Passing the raw id to a method that expects an ARGB value draws the id
	 * number itself as a color.
	 */
	public static final class ColorRes {
		/**
		 * Each value is only the id of the color resource with the same name, so a different shade
		 * is set in that resource file. In every holder here, entries are sorted by name; the
		 * order has no meaning at runtime, and a new entry just goes in name order.
		 */
		public static final int integralshop_background = R.color.integralshop_background;
		public static final int integralshop_coins_color = R.color.integralshop_coins_color;
		public static final int integralshop_common_bg_color_grey = R.color.integralshop_common_bg_color_grey;
		public static final int integralshop_confirm_button_text = R.color.integralshop_confirm_button_text;
		public static final int integralshop_confirm_msg_text = R.color.integralshop_confirm_msg_text;
		public static final int integralshop_dialog_coins_color = R.color.integralshop_dialog_coins_color;
		public static final int integralshop_item_color = R.color.integralshop_item_color;
		public static final int integralshop_item_title_divider_color = R.color.integralshop_item_title_divider_color;
		public static final int integralshop_need_integral = R.color.integralshop_need_integral;
		public static final int integralshop_title_color = R.color.integralshop_title_color;
		public static final int tokencoin_award_slot_machine_bg = R.color.tokencoin_award_slot_machine_bg;
	}

	/**
	 * String resource ids, resolved with Context.getString or Resources.getString. Whether an
	 * entry takes format arguments depends on its text in the string resources. Passing fewer
	 * arguments than its placeholders need throws at runtime.
	 */
	public static final class StringRes {
		public static final int integralshop_buy_failed = R.string.integralshop_buy_failed;
		public static final int integralshop_buy_now = R.string.integralshop_buy_now;
		public static final int integralshop_buy_success = R.string.integralshop_buy_success;
		public static final int integralshop_confirm_bt = R.string.integralshop_confirm_bt;
		public static final int integralshop_confirm_to_buy_msg = R.string.integralshop_confirm_to_buy_msg;
		public static final int integralshop_get_module_failed = R.string.integralshop_get_module_failed;
		public static final int integralshop_is_vip = R.string.integralshop_is_vip;
		public static final int integralshop_lack_bt_msg = R.string.integralshop_lack_bt_msg;
		public static final int integralshop_lack_coins_msg = R.string.integralshop_lack_coins_msg;
		public static final int integralshop_super_vip = R.string.integralshop_super_vip;
		public static final int integralshop_title = R.string.integralshop_title;
		public static final int tokencoin_award_noti_switch_off = R.string.tokencoin_award_noti_switch_off;
		public static final int tokencoin_award_noti_switch_on = R.string.tokencoin_award_noti_switch_on;
		public static final int tokencoin_award_sign_days = R.string.tokencoin_award_sign_days;
		/**
		 * Five tab label ids in name order; the order in which they appear on screen is set
		 * wherever the labels are assigned, not here.
		 */
		public static final int tokencoin_award_tab_app_download = R.string.tokencoin_award_tab_app_download;
		public static final int tokencoin_award_tab_one_tap = R.string.tokencoin_award_tab_one_tap;
		public static final int tokencoin_award_tab_sign = R.string.tokencoin_award_tab_sign;
		public static final int tokencoin_award_tab_slots = R.string.tokencoin_award_tab_slots;
		public static final int tokencoin_award_tab_video = R.string.tokencoin_award_tab_video;
		public static final int tokencoin_coin_insufficient = R.string.tokencoin_coin_insufficient;
		public static final int tokencoin_get_prize_coins = R.string.tokencoin_get_prize_coins;
		public static final int tokencoin_no_network = R.string.tokencoin_no_network;
		public static final int tokencoin_sign_in_fail = R.string.tokencoin_sign_in_fail;
		public static final int tokencoin_your_coins = R.string.tokencoin_your_coins;
	}

	/**
	 * Layout resource ids, passed to LayoutInflater.inflate, Activity.setContentView or similar
	 * calls. Each one names a single XML file under res/layout with the same base name.
	 */
	public static final class LayoutRes {
		public static final int tokencoin_award_frag_download = R.layout.tokencoin_award_frag_download;
		public static final int tokencoin_award_frag_slot = R.layout.tokencoin_award_frag_slot;
		public static final int tokencoin_award_game_guide = R.layout.tokencoin_award_game_guide;
		public static final int tokencoin_award_layout = R.layout.tokencoin_award_layout;
		public static final int tokencoin_award_sign_in_layout = R.layout.tokencoin_award_sign_in_layout;
		public static final int tokencoin_game_layout = R.layout.tokencoin_game_layout;
		public static final int tokencoin_slot_machine_view = R.layout.tokencoin_slot_machine_view;
		/**
		 * The tonkencoin_ prefix matches the layout file names exactly, because R field names are
		 * generated from file names. The field name here must keep the same spelling or this line
		 * won't compile.
		 */
		public static final int tonkencoin_integralshop_dialog = R.layout.tonkencoin_integralshop_dialog;
		public static final int tonkencoin_integralshop_hot_detail_list = R.layout.tonkencoin_integralshop_hot_detail_list;
		public static final int tonkencoin_integralshop_hot_item = R.layout.tonkencoin_integralshop_hot_item;
		public static final int tonkencoin_integralshop_hot_list = R.layout.tonkencoin_integralshop_hot_list;
		public static final int tonkencoin_integralshop_loading_progress = R.layout.tonkencoin_integralshop_loading_progress;
		public static final int tonkencoin_integralshop_main_activity = R.layout.tonkencoin_integralshop_main_activity;
		public static final int tonkencoin_integralshop_no_network_layout = R.layout.tonkencoin_integralshop_no_network_layout;
		public static final int tonkencoin_integralshop_privilege_detail_list = R.layout.tonkencoin_integralshop_privilege_detail_list;
		public static final int tonkencoin_integralshop_privilege_item = R.layout.tonkencoin_integralshop_privilege_item;
		public static final int tonkencoin_integralshop_privilege_list = R.layout.tonkencoin_integralshop_privilege_list;
	}

	/**
	 * View ids, mostly passed to findViewById after the layout that declares them has been
	 * inflated; an id that no inflated layout declares makes findViewById return null. R.id values
	 * are shared across the whole app, so several layouts can declare the same id name, and each
	 * lookup finds the view in whichever hierarchy it searches.
	 */
	public static final class IdRes {
		/**
		 * background and foreground have no prefix, so their values are the same as any other use
		 * of these names in the app or its libraries, since all R.id names share one space.
		 */
		public static final int background = R.id.background;
		public static final int data_parser_error_view = R.id.data_parser_error_view;
		public static final int foreground = R.id.foreground;
		public static final int integralexchange_hot_item3 = R.id.integralexchange_hot_item3;
		public static final int integralexchange_hot_item4 = R.id.integralexchange_hot_item4;
		public static final int integralexchange_hot_list_row2 = R.id.integralexchange_hot_list_row2;
		public static final int integralexchange_privilege_item = R.id.integralexchange_privilege_item;
		public static final int integralexchange_privilege_item_prime = R.id.integralexchange_privilege_item_prime;
		public static final int integralexchange_privilege_item_svip = R.id.integralexchange_privilege_item_svip;
		public static final int integralexchange_privilege_item_vip = R.id.integralexchange_privilege_item_vip;
		public static final int integralexchange_product_list = R.id.integralexchange_product_list;
		public static final int integralshop_descript_title = R.id.integralshop_descript_title;
		public static final int integralshop_dialog_cancel = R.id.integralshop_dialog_cancel;
		public static final int integralshop_dialog_enter = R.id.integralshop_dialog_enter;
		public static final int integralshop_dialog_msg1 = R.id.integralshop_dialog_msg1;
		public static final int integralshop_hot_item1 = R.id.integralshop_hot_item1;
		public static final int integralshop_hot_item2 = R.id.integralshop_hot_item2;
		public static final int integralshop_hot_list_row1 = R.id.integralshop_hot_list_row1;
		public static final int integralshop_icon_back = R.id.integralshop_icon_back;
		public static final int integralshop_price = R.id.integralshop_price;
		public static final int integralshop_product_coins = R.id.integralshop_product_coins;
		public static final int integralshop_product_item = R.id.integralshop_product_item;
		public static final int integralshop_title_layout = R.id.integralshop_title_layout;
		public static final int integrshop_product_dec = R.id.integrshop_product_dec;
		public static final int item_title = R.id.item_title;
		public static final int loading_progress_content = R.id.loading_progress_content;
		public static final int loading_view = R.id.loading_view;
		public static final int more_btn = R.id.more_btn;
		public static final int network_error_view = R.id.network_error_view;
		public static final int no_network_text = R.id.no_network_text;
		/**
		 * progress1 to progress4 are four separate fields. Code that walks them in a loop needs
		 * its own array of these fields, because id values are not guaranteed to be consecutive.
		 */
		public static final int progress1 = R.id.progress1;
		public static final int progress2 = R.id.progress2;
		public static final int progress3 = R.id.progress3;
		public static final int progress4 = R.id.progress4;
		public static final int request_fail_refresh = R.id.request_fail_refresh;
		/**
		 * As with the other numbered groups below (sign_pluzz_01 to _07, win_image and win_light
		 * 01 to 03, tab_01 to tab_05), the number is only part of the name and says nothing about
		 * the id's value.
		 */
		public static final int slot_view_01 = R.id.slot_view_01;
		public static final int slot_view_02 = R.id.slot_view_02;
		public static final int slot_view_03 = R.id.slot_view_03;
		public static final int tokencoin_award_bar = R.id.tokencoin_award_bar;
		public static final int tokencoin_award_coins_btn = R.id.tokencoin_award_coins_btn;
		public static final int tokencoin_award_count_down = R.id.tokencoin_award_count_down;
		public static final int tokencoin_award_count_down_ad_info = R.id.tokencoin_award_count_down_ad_info;
		public static final int tokencoin_award_download_count_down_close = R.id.tokencoin_award_download_count_down_close;
		public static final int tokencoin_award_download_get_more = R.id.tokencoin_award_download_get_more;
		public static final int tokencoin_award_download_item01 = R.id.tokencoin_award_download_item01;
		public static final int tokencoin_award_download_item02 = R.id.tokencoin_award_download_item02;
		public static final int tokencoin_award_download_slogan = R.id.tokencoin_award_download_slogan;
		/**
		 * The spellings contanier and contianer in these two names follow the ids as declared in
		 * the layout XML. The field and the R field must match letter for letter.
		 */
		public static final int tokencoin_award_frag_download_contanier = R.id.tokencoin_award_frag_download_contanier;
		public static final int tokencoin_award_frag_download_count_down_contianer = R.id.tokencoin_award_frag_download_count_down_contianer;
		public static final int tokencoin_award_gamble_scoller = R.id.tokencoin_award_gamble_scoller;
		public static final int tokencoin_award_gamble_scoller_container = R.id.tokencoin_award_gamble_scoller_container;
		public static final int tokencoin_award_game_click_me = R.id.tokencoin_award_game_click_me;
		public static final int tokencoin_award_game_click_opponent = R.id.tokencoin_award_game_click_opponent;
		public static final int tokencoin_award_game_gamble = R.id.tokencoin_award_game_gamble;
		public static final int tokencoin_award_game_guide_btn_know = R.id.tokencoin_award_game_guide_btn_know;
		public static final int tokencoin_award_game_light = R.id.tokencoin_award_game_light;
		public static final int tokencoin_award_game_menu_btn_start = R.id.tokencoin_award_game_menu_btn_start;
		public static final int tokencoin_award_game_start_menu = R.id.tokencoin_award_game_start_menu;
		public static final int tokencoin_award_game_start_menu_coins = R.id.tokencoin_award_game_start_menu_coins;
		public static final int tokencoin_award_noti_switch = R.id.tokencoin_award_noti_switch;
		public static final int tokencoin_award_open_tab_menu = R.id.tokencoin_award_open_tab_menu;
		public static final int tokencoin_award_open_tab_menu_ic = R.id.tokencoin_award_open_tab_menu_ic;
		public static final int tokencoin_award_pluzzes_container = R.id.tokencoin_award_pluzzes_container;
		public static final int tokencoin_award_shop_btn = R.id.tokencoin_award_shop_btn;
		public static final int tokencoin_award_sigin_no_prize_text = R.id.tokencoin_award_sigin_no_prize_text;
		public static final int tokencoin_award_sigin_prize_text = R.id.tokencoin_award_sigin_prize_text;
		public static final int tokencoin_award_sign_big_prize_text_container = R.id.tokencoin_award_sign_big_prize_text_container;
		public static final int tokencoin_award_sign_btn = R.id.tokencoin_award_sign_btn;
		public static final int tokencoin_award_sign_btn_big_prize = R.id.tokencoin_award_sign_btn_big_prize;
		public static final int tokencoin_award_sign_days_hint = R.id.tokencoin_award_sign_days_hint;
		/**
		 * Seven separate ids numbered 01 to 07, one per field.
		 */
		public static final int tokencoin_award_sign_pluzz_01 = R.id.tokencoin_award_sign_pluzz_01;
		public static final int tokencoin_award_sign_pluzz_02 = R.id.tokencoin_award_sign_pluzz_02;
		public static final int tokencoin_award_sign_pluzz_03 = R.id.tokencoin_award_sign_pluzz_03;
		public static final int tokencoin_award_sign_pluzz_04 = R.id.tokencoin_award_sign_pluzz_04;
		public static final int tokencoin_award_sign_pluzz_05 = R.id.tokencoin_award_sign_pluzz_05;
		public static final int tokencoin_award_sign_pluzz_06 = R.id.tokencoin_award_sign_pluzz_06;
		public static final int tokencoin_award_sign_pluzz_07 = R.id.tokencoin_award_sign_pluzz_07;
		public static final int tokencoin_award_sign_prize_icon = R.id.tokencoin_award_sign_prize_icon;
		public static final int tokencoin_award_sign_test = R.id.tokencoin_award_sign_test;
		public static final int tokencoin_award_signed_in_btn = R.id.tokencoin_award_signed_in_btn;
		public static final int tokencoin_award_slot_machine_border = R.id.tokencoin_award_slot_machine_border;
		public static final int tokencoin_award_slot_machine_shadows = R.id.tokencoin_award_slot_machine_shadows;
		public static final int tokencoin_award_slot_machine_shadows_win = R.id.tokencoin_award_slot_machine_shadows_win;
		public static final int tokencoin_award_slot_machine_view = R.id.tokencoin_award_slot_machine_view;
		public static final int tokencoin_award_slot_slogan = R.id.tokencoin_award_slot_slogan;
		public static final int tokencoin_award_slot_win_image01 = R.id.tokencoin_award_slot_win_image01;
		public static final int tokencoin_award_slot_win_image02 = R.id.tokencoin_award_slot_win_image02;
		public static final int tokencoin_award_slot_win_image03 = R.id.tokencoin_award_slot_win_image03;
		public static final int tokencoin_award_slot_win_light01 = R.id.tokencoin_award_slot_win_light01;
		public static final int tokencoin_award_slot_win_light02 = R.id.tokencoin_award_slot_win_light02;
		public static final int tokencoin_award_slot_win_light03 = R.id.tokencoin_award_slot_win_light03;
		/**
		 * Each tab has three ids: the tab itself, its _icon and its _text. There are five such
		 * triples, 01 to 05.
		 */
		public static final int tokencoin_award_tab_01 = R.id.tokencoin_award_tab_01;
		public static final int tokencoin_award_tab_01_icon = R.id.tokencoin_award_tab_01_icon;
		public static final int tokencoin_award_tab_01_text = R.id.tokencoin_award_tab_01_text;
		public static final int tokencoin_award_tab_02 = R.id.tokencoin_award_tab_02;
		public static final int tokencoin_award_tab_02_icon = R.id.tokencoin_award_tab_02_icon;
		public static final int tokencoin_award_tab_02_text = R.id.tokencoin_award_tab_02_text;
		public static final int tokencoin_award_tab_03 = R.id.tokencoin_award_tab_03;
		public static final int tokencoin_award_tab_03_icon = R.id.tokencoin_award_tab_03_icon;
		public static final int tokencoin_award_tab_03_text = R.id.tokencoin_award_tab_03_text;
		public static final int tokencoin_award_tab_04 = R.id.tokencoin_award_tab_04;
		public static final int tokencoin_award_tab_04_icon = R.id.tokencoin_award_tab_04_icon;
		public static final int tokencoin_award_tab_04_text = R.id.tokencoin_award_tab_04_text;
		public static final int tokencoin_award_tab_05 = R.id.tokencoin_award_tab_05;
		public static final int tokencoin_award_tab_05_icon = R.id.tokencoin_award_tab_05_icon;
		public static final int tokencoin_award_tab_05_text = R.id.tokencoin_award_tab_05_text;
		public static final int tokencoin_award_tab_container = R.id.tokencoin_award_tab_container;
		public static final int tokencoin_award_view_pager = R.id.tokencoin_award_view_pager;
		public static final int tokencoin_btn_play_slot_machine = R.id.tokencoin_btn_play_slot_machine;
		public static final int tokencoin_btn_play_slot_machine_remaining_times = R.id.tokencoin_btn_play_slot_machine_remaining_times;
		public static final int tokencoin_coin_number = R.id.tokencoin_coin_number;
		public static final int tokencoin_coin_number2 = R.id.tokencoin_coin_number2;
		public static final int tokencoin_loading_view = R.id.tokencoin_loading_view;
		public static final int tokencoin_scratch_view = R.id.tokencoin_scratch_view;
		public static final int tokencoin_sign_puzzle_prize_container = R.id.tokencoin_sign_puzzle_prize_container;
		public static final int tokencoin_sign_scratch_hint = R.id.tokencoin_sign_scratch_hint;
		/**
		 * An id resource like the others. An id declared this way can also be used as a key for
		 * View.setTag(int, Object), which accepts only keys that are resource ids.
		 */
		public static final int tokencoin_tag_refresh_flag = R.id.tokencoin_tag_refresh_flag;
	}

	/**
	 * Dimension resource ids, resolved with Resources.getDimensionPixelSize,
	 * getDimensionPixelOffset or getDimension, which convert the dp or sp value in the resource to
	 * pixels for the current density. For example, 48dp at density 2.0 gives 96 pixels.
	 */
	public static final class DimenRes {
		public static final int tokencoin_award_bar_margin_top = R.dimen.tokencoin_award_bar_margin_top;
		public static final int tokencoin_award_count_down_width = R.dimen.tokencoin_award_count_down_width;
		public static final int tokencoin_award_download_count_down_padding_bottom = R.dimen.tokencoin_award_download_count_down_padding_bottom;
		public static final int tokencoin_award_download_count_down_padding_top = R.dimen.tokencoin_award_download_count_down_padding_top;
		public static final int tokencoin_award_fragment_content_margin_top = R.dimen.tokencoin_award_fragment_content_margin_top;
		public static final int tokencoin_award_fragment_margin_top = R.dimen.tokencoin_award_fragment_margin_top;
		/**
		 * The max and min sizes are separate resources; nothing here ties them together or checks
		 * that min is below max.
		 */
		public static final int tokencoin_award_max_height = R.dimen.tokencoin_award_max_height;
		public static final int tokencoin_award_max_width = R.dimen.tokencoin_award_max_width;
		public static final int tokencoin_award_min_height = R.dimen.tokencoin_award_min_height;
		public static final int tokencoin_award_slot_item_size = R.dimen.tokencoin_award_slot_item_size;
	}

	/**
	 * Drawable resource ids, loaded with Resources.getDrawable or set through setImageResource or
	 * setBackgroundResource. The id alone doesn't tell whether the drawable is a bitmap or XML.
	 */
	public static final class DrawableRes {
		public static final int tokencoin_award_download_frag_ic = R.drawable.tokencoin_award_download_frag_ic;
		public static final int tokencoin_award_frag_ic_sign_in = R.drawable.tokencoin_award_frag_ic_sign_in;
		public static final int tokencoin_award_ic_slots = R.drawable.tokencoin_award_ic_slots;
		public static final int tokencoin_award_menu_icn_download = R.drawable.tokencoin_award_menu_icn_download;
		public static final int tokencoin_award_menu_icn_game = R.drawable.tokencoin_award_menu_icn_game;
		public static final int tokencoin_award_menu_icn_signin = R.drawable.tokencoin_award_menu_icn_signin;
		public static final int tokencoin_award_menu_icn_slots = R.drawable.tokencoin_award_menu_icn_slots;
		public static final int tokencoin_award_menu_icn_video = R.drawable.tokencoin_award_menu_icn_video;
		public static final int tokencoin_award_slot_light_off = R.drawable.tokencoin_award_slot_light_off;
		public static final int tokencoin_award_slot_light_on = R.drawable.tokencoin_award_slot_light_on;
		public static final int tokencoin_award_slot_start_btn = R.drawable.tokencoin_award_slot_start_btn;
		public static final int tokencoin_award_start_btn_light = R.drawable.tokencoin_award_start_btn_light;
		public static final int tokencoin_coin = R.drawable.tokencoin_coin;
		public static final int tokencoin_sign_prize_bg = R.drawable.tokencoin_sign_prize_bg;
		public static final int tokencoin_slot_coin = R.drawable.tokencoin_slot_coin;
	}

	/**
	 * Animation resource ids for AnimationUtils.loadAnimation or similar calls. Duration and
	 * repetition are defined in the XML under res/anim, not here.
	 */
	public static final class AnimRes {
		public static final int tokencoin_award_dialog_light_anim = R.anim.tokencoin_award_dialog_light_anim;
		public static final int tokencoin_award_sign_pluzz_anim = R.anim.tokencoin_award_sign_pluzz_anim;
		public static final int tokencoin_award_slot_shadows_win = R.anim.tokencoin_award_slot_shadows_win;
	}

	/**
	 * Attribute arrays and indexes for custom views. Each int[] field is passed to
	 * obtainStyledAttributes, and each int field named Array_attr is a position in the TypedArray
	 * that call returns. An index is valid only with its own array, and the TypedArray should be
	 * recycled after its values are read.
	 */
	public static final class Styleable {
		/**
		 * This is a second reference to the same array object as R.styleable.MaskImageView.
		 * Writing into its elements changes what R holds too, so treat it as read-only.
		 */
		public static final int[] MaskImageView = R.styleable.MaskImageView;
		/**
		 * Read the attribute with the TypedArray getter that matches its declared format, passing
		 * this index and a default value that is used when the attribute is absent.
		 */
		public static final int MaskImageView_mi_is_ignore_alpha = R.styleable.MaskImageView_mi_is_ignore_alpha;
		public static final int MaskImageView_mi_is_show_mask_on_click = R.styleable.MaskImageView_mi_is_show_mask_on_click;
		public static final int MaskImageView_mi_mask_color = R.styleable.MaskImageView_mi_mask_color;
		public static final int MaskImageView_mi_mask_level = R.styleable.MaskImageView_mi_mask_level;
		public static final int[] PercentImageView = R.styleable.PercentImageView;
		public static final int PercentImageView_height_reference_w = R.styleable.PercentImageView_height_reference_w;
		public static final int PercentImageView_width_reference_h = R.styleable.PercentImageView_width_reference_h;
		/**
		 * RatioImageView has eight index fields. Using one of them on a TypedArray obtained with a
		 * different array, such as PercentImageView, reads whatever attribute sits at that
		 * position there, or goes past the end.
		 */
		public static final int[] RatioImageView = R.styleable.RatioImageView;
		public static final int RatioImageView_riv_height = R.styleable.RatioImageView_riv_height;
		public static final int RatioImageView_riv_height_to_width_ratio = R.styleable.RatioImageView_riv_height_to_width_ratio;
		public static final int RatioImageView_riv_is_height_fix_drawable_size_ratio = R.styleable.RatioImageView_riv_is_height_fix_drawable_size_ratio;
		public static final int RatioImageView_riv_is_width_fix_drawable_size_ratio = R.styleable.RatioImageView_riv_is_width_fix_drawable_size_ratio;
		public static final int RatioImageView_riv_max_height_when_height_fix_drawable = R.styleable.RatioImageView_riv_max_height_when_height_fix_drawable;
		public static final int RatioImageView_riv_max_width_when_width_fix_drawable = R.styleable.RatioImageView_riv_max_width_when_width_fix_drawable;
		public static final int RatioImageView_riv_width = R.styleable.RatioImageView_riv_width;
		public static final int RatioImageView_riv_width_to_height_ratio = R.styleable.RatioImageView_riv_width_to_height_ratio;
		/**
		 * STextView has just two index fields, both for text colors in different states.
		 */
		public static final int[] STextView = R.styleable.STextView;
		public static final int STextView_mtv_text_color_disable = R.styleable.STextView_mtv_text_color_disable;
		public static final int STextView_mtv_text_color_pressed = R.styleable.STextView_mtv_text_color_pressed;
		/**
		 * Selector has eleven index fields, all read from a TypedArray obtained with this array.
		 */
		public static final int[] Selector = R.styleable.Selector;
		public static final int Selector_sel_background = R.styleable.Selector_sel_background;
		public static final int Selector_sel_background_border_color = R.styleable.Selector_sel_background_border_color;
		public static final int Selector_sel_background_border_pressed = R.styleable.Selector_sel_background_border_pressed;
		public static final int Selector_sel_background_border_width = R.styleable.Selector_sel_background_border_width;
		public static final int Selector_sel_background_corner_bottomLeft = R.styleable.Selector_sel_background_corner_bottomLeft;
		public static final int Selector_sel_background_corner_bottomRight = R.styleable.Selector_sel_background_corner_bottomRight;
		public static final int Selector_sel_background_corner_topLeft = R.styleable.Selector_sel_background_corner_topLeft;
		public static final int Selector_sel_background_corner_topRight = R.styleable.Selector_sel_background_corner_topRight;
		/**
		 * The corners entry and the four single-corner entries are separate attributes; how they
		 * combine is decided by the view that reads them.
		 */
		public static final int Selector_sel_background_corners = R.styleable.Selector_sel_background_corners;
		public static final int Selector_sel_background_pressed = R.styleable.Selector_sel_background_pressed;
		public static final int Selector_sel_background_shape = R.styleable.Selector_sel_background_shape;
	}
}
