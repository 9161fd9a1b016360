package com.qualeza.example.casino;

import com.qualeza.common.GetJar;
import com.qualeza.common.MenuActivity;
import com.qualeza.common.QualeZaApplication;

/**
 * The host's application: names the game and brand, and the activities the library starts.
 */
public class CasinoApp extends QualeZaApplication {

	@Override
	protected void setApplicationInfo() {
		GAME_NAME = "CasinoExample";
		VERSION = "1.0";
		// Brand 0; DepositLimitTest overwrites this static field with 3 to reach a brand that has
		// no page.
		INDEX_PORTING_BRAND = 0;
		sGameID = "1";
		MenuActivity.sGameActivity = GameScreen.class;
		MenuActivity.sMenuActivity = CasinoMenu.class;
		GetJar.setEnabledGetJarAnalytics(true);
		GetJar.setBuildKey("casino-example");
	}
}
