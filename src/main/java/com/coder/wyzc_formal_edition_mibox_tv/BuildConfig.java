package com.coder.wyzc_formal_edition_mibox_tv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public final static boolean DEBUG = true;
}
