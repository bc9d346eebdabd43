/*
 * Holds two shared string constants: a contact address and a loading-data asset file name.
 */
package com.norrimex.plugincore;

public class Constants {
	public static final String CONTACT_US_EMAIl = "contact@mail.example";
	public static final String LOTTIE_LOADING_DATA = "loading_data.json";
}
