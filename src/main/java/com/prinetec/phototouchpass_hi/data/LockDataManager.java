/*
 * Wraps one private SharedPreferences file with a typed getter and setter per key, so callers
 * never spell keys themselves. Each setter opens its own editor and applies it, which updates the
 * in-memory values at once and writes to disk in the background, so a later getter on any handle
 * sees the new value. The six numbered photo slots map to keys ending in 0 to 5. The chosen
 * character is written as a group of char_ and fail_ keys by putCharacterData and read back by
 * getCharacterData.
 */
package com.prinetec.phototouchpass_hi.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences. A value not yet stored reads as false, 0 or null.
 */
public class LockDataManager {

	/**
	 * Changing this name would make every stored setting read as unset.
	 */
	private static final String PREFS_NAME = "lock_data";

	private final SharedPreferences prefs;

	private LockDataManager(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A light handle on the shared preferences, so every caller sees the same values.
	 */
	public static LockDataManager getInstance(Context context) {
		return new LockDataManager(context);
	}

	private boolean getBoolean(String key) {
		// Unset booleans read false, so intro, lock_enable, ad_blocking and the other flags all
		// start off.
		return prefs.getBoolean(key, false);
	}

	private void putBoolean(String key, boolean value) {
		// apply returns at once without a result; the write reaches disk later.
		prefs.edit().putBoolean(key, value).apply();
	}

	private void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	private void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	/** Storing a slot's photo path also marks the slot as holding an own photo. */
	private void putMyPhotoData(int slot, String path) {
		// One editor carries both keys, so no reader sees the path without its flag. For example,
		// slot 3 with path p gives my_photo_data3 = p and my_photo3 = true.
		prefs.edit().putString("my_photo_data" + slot, path).putBoolean("my_photo" + slot, true).apply();
	}

	/**
	 * IntroActivity's button sets this true.
	 */
	public boolean getIntro() { return getBoolean("intro"); }
	public void putIntro(boolean value) { putBoolean("intro", value); }

	public boolean getFirstRun() { return getBoolean("first_run"); }
	public void putFirstRun(boolean value) { putBoolean("first_run", value); }

	/**
	 * Reads 0 until stored; the first test expects 3 once the gallery has started.
	 */
	public int getLimitedCount() { return prefs.getInt("limited_count", 0); }
	public void putLimitedCount(int value) { putInt("limited_count", value); }

	public void putNoADFirstCount(int value) { putInt("no_ad_first_count", value); }
	public void putRewardAmount(int value) { putInt("reward_amount", value); }
	public void putInterClickAmount(int value) { putInt("inter_click_amount", value); }
	public void putInterADViewAmount(int value) { putInt("inter_ad_view_amount", value); }

	public boolean getAdBlocking() { return getBoolean("ad_blocking"); }
	public void putAdBlocking(boolean value) { putBoolean("ad_blocking", value); }

	public boolean getTestMode() { return getBoolean("test_mode"); }
	public void putTestMode(boolean value) { putBoolean("test_mode", value); }

	/**
	 * One flag per slot tells whether the slot holds an own photo; putMyPhotoData sets it together
	 * with the path.
	 */
	public boolean getMyPhoto0() { return getBoolean("my_photo0"); }
	public boolean getMyPhoto1() { return getBoolean("my_photo1"); }
	public boolean getMyPhoto2() { return getBoolean("my_photo2"); }
	public boolean getMyPhoto3() { return getBoolean("my_photo3"); }
	public boolean getMyPhoto4() { return getBoolean("my_photo4"); }
	public boolean getMyPhoto5() { return getBoolean("my_photo5"); }

	/**
	 * Setting a flag to false leaves the slot's stored path in place.
	 */
	public void putMyPhoto0(boolean value) { putBoolean("my_photo0", value); }
	public void putMyPhoto1(boolean value) { putBoolean("my_photo1", value); }
	public void putMyPhoto2(boolean value) { putBoolean("my_photo2", value); }
	public void putMyPhoto3(boolean value) { putBoolean("my_photo3", value); }
	public void putMyPhoto4(boolean value) { putBoolean("my_photo4", value); }
	public void putMyPhoto5(boolean value) { putBoolean("my_photo5", value); }

	/**
	 * Returns null for a slot that never got a path.
	 */
	public String getMyPhotoData0() { return prefs.getString("my_photo_data0", null); }
	public String getMyPhotoData1() { return prefs.getString("my_photo_data1", null); }
	public String getMyPhotoData2() { return prefs.getString("my_photo_data2", null); }
	public String getMyPhotoData3() { return prefs.getString("my_photo_data3", null); }
	public String getMyPhotoData4() { return prefs.getString("my_photo_data4", null); }
	public String getMyPhotoData5() { return prefs.getString("my_photo_data5", null); }

	public void putMyPhotoData0(String path) { putMyPhotoData(0, path); }
	public void putMyPhotoData1(String path) { putMyPhotoData(1, path); }
	public void putMyPhotoData2(String path) { putMyPhotoData(2, path); }
	public void putMyPhotoData3(String path) { putMyPhotoData(3, path); }
	public void putMyPhotoData4(String path) { putMyPhotoData(4, path); }
	public void putMyPhotoData5(String path) { putMyPhotoData(5, path); }

	public boolean getUseFreeMyPhoto0() { return getBoolean("use_free_my_photo0"); }
	public boolean getUseFreeMyPhoto1() { return getBoolean("use_free_my_photo1"); }
	public boolean getUseFreeMyPhoto2() { return getBoolean("use_free_my_photo2"); }
	public boolean getUseFreeMyPhoto3() { return getBoolean("use_free_my_photo3"); }
	public boolean getUseFreeMyPhoto4() { return getBoolean("use_free_my_photo4"); }
	public boolean getUseFreeMyPhoto5() { return getBoolean("use_free_my_photo5"); }

	/**
	 * Null until a pass is set. LockScreenView compares its four-cell string with this value, so
	 * while it is null every try fails.
	 */
	public String getPassCode() { return prefs.getString("pass_code", null); }
	public void putPassCode(String value) { putString("pass_code", value); }

	public void putPattern(String value) { putString("pattern", value); }

	/**
	 * Utils.startLockScreen shows nothing while this is false; LockSettingActivity sets it true
	 * after storing a pass.
	 */
	public boolean getLockEnable() { return getBoolean("lock_enable"); }
	public void putLockEnable(boolean value) { putBoolean("lock_enable", value); }

	/**
	 * Stores the time of the latest wrong pass in milliseconds since the epoch; LockScreenView
	 * writes it.
	 */
	public void putFailTime(long value) { prefs.edit().putLong("fail_time", value).apply(); }

	/**
	 * Counts wrong passes in a row: LockScreenView adds one per miss and resets the count to 0 on
	 * a match.
	 */
	public int getFailCount() { return prefs.getInt("fail_count", 0); }
	public void putFailCount(int value) { putInt("fail_count", value); }

	/** Keeps the chosen character across restarts. */
	public void putCharacterData(CharacterData data) {
		// All char_ keys go into one editor. An own photo stores its index and path with image 0
		// and null names, and a sample stores index -1 and a null path.
		SharedPreferences.Editor editor = prefs.edit()
				.putInt("char_index", data.getIndex())
				.putString("char_path", data.getPath())
				.putInt("char_image", data.getImage())
				.putInt("char_size", data.getSize())
				.putString("char_image_name", data.getImageName())
				.putString("char_title", data.getTitle());
		// Fail keys are written only when the character has fail data, which an own photo never
		// has; otherwise the earlier fail_ values stay.
		CharacterFailData fail = data.getFailData();
		if (fail != null) {
			editor.putInt("fail_image", fail.getImage())
					.putInt("fail_size", fail.getSize())
					.putInt("fail_sound", fail.getSound())
					.putString("fail_image_name", fail.getImageName());
		}
		// A single apply covers the whole group, so the char_ keys change together.
		editor.apply();
	}

	/** The stored character; an empty one (no picture, no name) when none is stored. */
	public CharacterData getCharacterData() {
		// -1 stands for both a sample and nothing stored, so contains tells them apart below.
		int index = prefs.getInt("char_index", -1);
		// For example, char_index 2 returns an own photo for slot 2 with its char_path. No key at
		// all returns an empty CharacterData with index -1, a null path and image 0. A stored -1
		// falls through to the sample branch.
		if (index >= 0 || !prefs.contains("char_index")) {
			return new CharacterData(index, prefs.getString("char_path", null));
		}
		// Fail data is always built here, with 0 and null for any fail key never stored.
		CharacterFailData fail = new CharacterFailData(prefs.getInt("fail_image", 0), prefs.getInt("fail_size", 0),
				prefs.getInt("fail_sound", 0), prefs.getString("fail_image_name", null));
		return new CharacterData(prefs.getInt("char_image", 0), prefs.getInt("char_size", 0), fail,
				prefs.getString("char_image_name", null), prefs.getString("char_title", null));
	}
}
