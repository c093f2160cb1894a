package com.torberio;

public final class R {
	public static final class dimen {
		public static final int padding_large = 2131230751;
		public static final int padding_medium = 2131230750;
		public static final int padding_small = 2131230749;
	}

	public static final class color {
		public static final int xm_color_pay_backgraund = 2131165207;
		public static final int xm_color_pay_rmb = 2131165209;
		public static final int xm_color_pay_support = 2131165210;
		public static final int xm_color_pay_text = 2131165208;
	}

	public static final class drawable {
		public static final int actionbar_compat_background = 2130837563;
		public static final int detail_function_buy_normal = 2130837569;
		public static final int ic_action_search = 2130837562;
		public static final int ic_launcher = 2130837561;
		public static final int xm_amount_input = 2130837552;
		public static final int xm_back_n = 2130837632;
		public static final int xm_back_p = 2130837633;
		public static final int xm_back_selector = 2130837634;
		public static final int xm_charge_button_down = 2130837553;
		public static final int xm_charge_button_namol = 2130837554;
		public static final int xm_charge_button_selector = 2130837555;
		public static final int xm_charge_choose = 2130837556;
		public static final int xm_close_down_charge = 2130837557;
		public static final int xm_close_nomal_charge = 2130837558;
		public static final int xm_close_selector = 2130837559;
		public static final int xm_content_bg = 2130837635;
		public static final int xm_edit_bg = 2130837636;
		public static final int xm_globe_menu = 2130837637;
		public static final int xm_logo_1015_charge = 2130837560;
		public static final int xm_menu_left = 2130837638;
		public static final int xm_menu_middle = 2130837639;
		public static final int xm_menu_right = 2130837640;
		public static final int xm_pay_btn_bg = 2130837641;
		public static final int xm_pay_btn_n = 2130837642;
		public static final int xm_pay_btn_p = 2130837643;
		public static final int xm_pay_porait_bg = 2130837644;
		public static final int xm_welcome = 2130837645;
	}

	public static final class layout {
		public static final int xm_base_pay = 2130903098;
		public static final int xm_float_button = 2130903099;
		public static final int xm_layout_base_pay_v2 = 2130903100;
		public static final int xm_layout_base_pay_v3 = 2130903101;
		public static final int xm_layout_base_pay_v3_porait = 2130903102;
		public static final int xm_layout_proxy_activity = 2130903103;
		public static final int xm_pay_item = 2130903104;
		public static final int xm_pay_list = 2130903105;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131099648;
		public static final int AppTheme = 2131099649;
		public static final int AudioFileInfoOverlayText = 2131099707;
		public static final int DialogStyle = 2131099705;
		public static final int LoginAudioFileInfoOverlayButtonText = 2131099709;
		public static final int MyDialogStyle = 2131099706;
		public static final int NoticeAudioFileInfoOverlayText = 2131099708;
		public static final int XMDialogActivity = 2131099702;
		public static final int XMNewDialog = 2131099710;
		public static final int XMPayFont = 2131099703;
		public static final int XMPayFontBigger = 2131099704;
	}

	public static final class string {
		public static final int app_name = 2131034112;
		public static final int buy = 2131034526;
		public static final int goodsname = 2131034525;
		public static final int hello_world = 2131034482;
		public static final int menu_settings = 2131034483;
		public static final int title_activity_main = 2131034484;
		public static final int xm_cancel = 2131034504;
		public static final int xm_check_login_failed = 2131034489;
		public static final int xm_check_login_loading = 2131034488;
		public static final int xm_check_update_failed = 2131034491;
		public static final int xm_check_update_loading = 2131034490;
		public static final int xm_confirm = 2131034503;
		public static final int xm_create_xm_order_failed = 2131034487;
		public static final int xm_create_xm_order_loading = 2131034485;
		public static final int xm_download_cancel = 2131034497;
		public static final int xm_download_error_no_space = 2131034502;
		public static final int xm_download_error_no_space111 = 2131034501;
		public static final int xm_download_error_retry = 2131034500;
		public static final int xm_download_error_title = 2131034499;
		public static final int xm_force_update_cancle = 2131034495;
		public static final int xm_network_error = 2131034529;
		public static final int xm_pay_notice_money = 2131034486;
		public static final int xm_phone_nospace = 2131034530;
		public static final int xm_receive_chargePoint_failed = 2131034528;
		public static final int xm_receive_chargePoint_loding = 2131034527;
		public static final int xm_start_download = 2131034531;
		public static final int xm_string_check_download_file = 2131034523;
		public static final int xm_string_currency_rmb_name = 2131034521;
		public static final int xm_string_currency_rmb_unitname = 2131034522;
		public static final int xm_string_ge = 2131034512;
		public static final int xm_string_input_num = 2131034511;
		public static final int xm_string_login_info_failed = 2131034519;
		public static final int xm_string_login_info_getting = 2131034518;
		public static final int xm_string_patching = 2131034524;
		public static final int xm_string_pay_btn = 2131034513;
		public static final int xm_string_pay_failed = 2131034515;
		public static final int xm_string_pay_item_name = 2131034505;
		public static final int xm_string_pay_item_num = 2131034506;
		public static final int xm_string_pay_item_price_in_rmb = 2131034508;
		public static final int xm_string_pay_item_unit = 2131034507;
		public static final int xm_string_pay_support = 2131034516;
		public static final int xm_string_pay_total_title = 2131034509;
		public static final int xm_string_pay_total_unit = 2131034514;
		public static final int xm_string_pay_title = 2131034510;
		public static final int xm_string_relogin_noneed = 2131034517;
		public static final int xm_string_sure = 2131034520;
		public static final int xm_update_download_complete_notify = 2131034498;
		public static final int xm_update_downloading = 2131034496;
		public static final int xm_update_force_cancle = 2131034535;
		public static final int xm_update_force_cancle_notice = 2131034533;
		public static final int xm_update_force_cancle_notice_message = 2131034534;
		public static final int xm_update_force_continue = 2131034536;
		public static final int xm_update_nexttime = 2131034493;
		public static final int xm_update_ok = 2131034492;
		public static final int xm_update_title = 2131034494;
		public static final int xm_waiting_download = 2131034532;
	}

	public static final class id {
		public static final int btn_pay = 2131361995;
		public static final int btn_return = 2131361996;
		public static final int editText_num = 2131361993;
		public static final int linearLayout1 = 2131361976;
		public static final int linearLayout2 = 2131362001;
		public static final int list_xm_pay = 2131362013;
		public static final int relativeLayout1 = 2131361998;
		public static final int rl_line1 = 2131362006;
		public static final int rl_line2 = 2131362007;
		public static final int rl_line3 = 2131362008;
		public static final int rl_line4 = 2131362009;
		public static final int rl_line5 = 2131362010;
		public static final int tv_pay_item_buy = 2131362012;
		public static final int tv_pay_item_name = 2131362011;
		public static final int textView_itemName = 2131361991;
		public static final int textView_rmb = 2131361994;
		public static final int textView_title = 2131362004;
		public static final int textView_unitPrice = 2131361992;
		public static final int xm_button_float_id = 2131361997;
		public static final int xm_choose_pay = 2131362005;
		public static final int xm_id_pay_unit_name = 2131362003;
		public static final int xm_id_you_should_poy = 2131362002;
		public static final int xm_tx_num = 2131361999;
		public static final int xm_tx_num_follow_text = 2131362000;
	}
}
