/*
 * Holds an immutable bundle that LockScreenView.onPass reads on a wrong pass: image goes to
 * setImageResource and sound goes to MediaPlayer.create.
 */
package com.prinetec.phototouchpass_hi.data;

/**
 * What the lock screen shows and plays after a wrong touch pass.
 */
public class CharacterFailData {

	private final int image;
	private final int size;
	/**
	 * A raw resource id; MediaPlayer.create returns null for one it cannot play, and onPass checks
	 * for that.
	 */
	private final int sound;
	private final String imageName;

	public CharacterFailData(int image, int size, int sound, String imageName) {
		this.image = image;
		this.size = size;
		this.sound = sound;
		this.imageName = imageName;
	}

	public int getImage() {
		return image;
	}

	public int getSize() {
		return size;
	}

	public int getSound() {
		return sound;
	}

	public String getImageName() {
		return imageName;
	}
}
