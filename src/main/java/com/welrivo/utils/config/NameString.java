/*
 * Shared string constants; COOKIE is the preference key that syncCookies reads.
 */
package com.welrivo.utils.config;

public class NameString {
	public static final String FILE_PREFIX = "file:///";
	public static final String COOKIE = "cookie";
}
