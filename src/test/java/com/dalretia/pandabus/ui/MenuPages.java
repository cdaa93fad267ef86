package com.dalretia.pandabus.ui;

import android.content.Context;
import android.content.Intent;

import com.dalretia.pandabus.AppHost;

/** Starts the app as a returning user does, located at Dalian railway station. */
final class MenuPages {

	private MenuPages() {
	}

	/** Launcher → Splash → Main → a GPS fix → the menu on the nearby stops the server returned. */
	static MenuActivity start(AppHost host) {
		host.app.getSharedPreferences("Pandabus", Context.MODE_PRIVATE).edit().putString("isFirstOpen", "n")
				.putBoolean("nearbyTutorial", true).commit();
		host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.top(MainActivity.class);
		host.fix(38.9212, 121.6305);
		MenuActivity menu = host.top(MenuActivity.class);
		host.waitFor("nearby stops", () -> AppHost.texts(menu.getWindow().getDecorView()).contains("2路"));
		return menu;
	}
}
