/*
 * Hands the library every host resource before the menu is shown. onCreate passes form layouts,
 * view ids and strings to FormLayout, and the menu layout and styling to MenuLayout. It then loads
 * the menu font, the click sound and vibration, and calls onResourcesLoaded last. Every call is to
 * a static method on a library class, made in this order.
 */
package com.qualeza.example.casino;

import android.graphics.Color;
import android.os.Bundle;

import com.qualeza.common.FormLayout;
import com.qualeza.common.MenuActivity;
import com.qualeza.common.MenuLayout;
import com.qualeza.common.SoundManager;
import com.qualeza.common.VibrateManager;

/**
 * The host's menu: hands the library its layouts, ids, font, sounds and popup theme, then builds
 * the menu.
 */
public class CasinoMenu extends MenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the superclass's onCreate to be called; here it runs before any
		// resource is handed over.
		super.onCreate(savedInstanceState);
		// Every argument is an int matched to a parameter by position alone, so a swapped or
		// missing id still compiles and only shows up at run time as the wrong view. A new layout
		// or id must go in the exact slot loadResIDForm declares for it.
		FormLayout.loadResIDForm(R.layout.form_web, R.id.web_layout,
				R.layout.form_reg1, R.id.reg1_prefix, R.layout.form_reg2, R.layout.form_reg3, R.layout.form_reg4,
				R.layout.form_login, R.layout.form_change_passcode,
				R.layout.form_refer_phone, R.layout.form_refer_mail, R.layout.form_refer_facebook,
				R.layout.form_help, R.id.help_content,
				R.string.rules_title, R.string.rules_content, R.string.about_title, R.string.about_content,
				R.string.payout_title, R.string.payout_content, R.string.support_title, R.string.support_content,
				R.string.ukash_locations_title,
				R.layout.form_responsible_gambling, R.id.rg_spinner_type, R.id.rg_limit, R.id.rg_layout_limit, R.array.limit_kinds,
				R.layout.form_deposit_card, R.id.card_label_select,
				R.layout.form_deposit_scratch, R.id.scratch_serial,
				R.layout.form_deposit_ukash,
				R.layout.form_register_card1, R.id.card1_spinner_type, R.id.card1_holder, R.id.card1_label16,
				R.id.card1_label16_18_19, R.id.card1_number, R.id.card1_layout_issue, R.id.card1_issue,
				R.layout.form_register_card2, R.layout.form_find_ukash_shop,
				R.layout.form_withdraw_cheque1, R.id.cheque_cashable, R.id.cheque_bonus, R.layout.form_withdraw_cheque2,
				R.layout.form_withdraw_bank1, R.id.swift_row, R.id.account_row, R.id.sort_row, R.id.iban_row,
				R.layout.form_change_cards, R.layout.form_withdraw_card,
				R.layout.form_inbox, R.id.inbox_list, R.id.inbox_none,
				R.layout.inbox_row_read, R.layout.inbox_row_unread, R.layout.inbox_row_older,
				R.id.inbox_msg_title, R.id.inbox_msg_date, 0xFF305070,
				R.layout.form_message, R.id.message_title, R.id.message_date, R.id.message_subtitle, R.id.message_text,
				R.string.facebook_title,
				R.id.edit_first_name, R.id.text_first_name, R.id.edit_last_name, R.id.text_last_name,
				R.id.spinner_address, R.id.edit_address, R.id.text_address, R.id.edit_city, R.id.text_city,
				R.id.edit_region, R.id.text_region, R.id.edit_postcode, R.id.text_postcode,
				R.id.spinner_building, R.id.text_building, R.id.edit_building,
				R.id.spinner_country, R.id.text_country, R.id.edit_country,
				R.id.edit_username, R.id.spinner_card_list,
				R.id.form_title, R.id.form_title1, R.id.form_header, R.id.form_header1, R.id.form_footer, R.id.form_footer1,
				R.id.scroll_form,
				R.id.day, R.id.month, R.id.year, R.id.cashable, R.id.bonus, R.id.currency,
				R.id.action1, R.id.action2, R.id.back);
		// The same rule holds for the menu: layout, icon ids, scroll and title views, normal and
		// pressed button drawables, the platform's dialog animation, popup theme array and
		// background colour, each by position.
		MenuLayout.loadMenuResID(R.layout.menu_main, R.id.icon_inbox, R.id.icon_options, R.id.icon_help, R.id.icon_back,
				R.id.menu_scroll, R.id.menu_title, 0, 0, R.id.menu_icons,
				R.dimen.menu_button_font_size, R.drawable.button_normal, R.drawable.button_pressed,
				android.R.style.Animation_Dialog, R.array.popup_theme, R.color.menu_background);
		MenuLayout.loadMenuFonts(this, "menu_font.ttf", Color.WHITE, 18, 14);
		// The sound array holds only the click, at index 0.
		SoundManager.loadSounds(this, new int[] { R.raw.click }, 0);
		// This 0 matches the click's place in the array just loaded.
		MenuLayout.mSoundSelect = 0;
		VibrateManager.init(this);
		// Called last, so it runs after every value above has been set.
		onResourcesLoaded();
	}
}
