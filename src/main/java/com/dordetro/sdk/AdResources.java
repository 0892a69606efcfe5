/*
 * Shared static settings for ad display: the addresses of image assets used for ad controls, some
 * ARGB colour strings, and the test-mode flag. All are non-final statics, so any class in the
 * package can change them at run time.
 */
package com.dordetro.sdk;

/**
 * Ad resources
 *
 */
final class AdResources {
	static String logoUrl = "http://static.adserver.example/shared/mg-logo.png";
	
	
	static String showAdUrl = "http://static.adserver.example/shared/show-ad.png";
	static String closeUrl = "http://static.adserver.example/shared/close.png";
	static String soundOnUrl = "http://static.adserver.example/shared/circle_sound.png";
	static String soundMuteUrl = "http://static.adserver.example/shared/circle_mute.png";
	static String replayUrl = "http://static.adserver.example/shared/replay.png";
	static String portraitConfirmUrl = "http://static.adserver.example/shared/bannerConfirmPortrait.gif";
	static String landscapeConfirmUrl = "http://static.adserver.example/shared/bannerConfirmLandscape.gif";
	static String shadowUrl = "http://static.adserver.example/shared/shadow.9.png";
	static String blackColor = "#FF000000";
	/**
	 * Colours use #AARRGGBB form; the DD alpha is 221 of 255, about 87% opaque.
	 */
	static String overlayColor = "#DD000000";
	static String shadowColor = "#DD000000";
	
	/**
	 * AdRequestBuilder copies this value into each new request, where it is sent as TestMode.
	 */
	static boolean testMode = false;
}
