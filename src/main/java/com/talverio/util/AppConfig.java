package com.talverio.util;

public class AppConfig {
	/**
	 * debug is fixed at class load as the inverse of AppConfig2.isEnabled().
	 */
	public static final boolean debug = !AppConfig2.isEnabled();
}
