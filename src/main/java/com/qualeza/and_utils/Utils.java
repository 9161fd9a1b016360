package com.qualeza.and_utils;

/**
 * Values shared by the brand's apps.
 */
public class Utils {

	/**
	 * Package-name prefix of the apps of each brand (QualeZaApplication.INDEX_PORTING_BRAND 0 to 3),
	 * the same names as the brands' store searches in FormActivity; apps under one prefix share
	 * the saved user name.
	 */
	public static String[] PACKAGE_PREFIX = { "com.brandalpha.", "com.brandbeta.", "com.brandgamma.", "com.branddelta." };
}
