/*
 * Holds one gallery slot and is immutable once built; both public constructors fill disjoint
 * fields through the private one. LockDataManager tells the two kinds apart by index (>= 0 for an
 * own photo), and Utils.showPicture tells them apart by path (non-null for an own photo).
 */
package com.prinetec.phototouchpass_hi.data;

/**
 * One gallery slot: either an own photo (slot index and file path) or a sample picture with what
 * it shows after a wrong touch.
 */
public class CharacterData {

	/** The slot of an own photo; -1 for a sample. */
	private final int index;
	/**
	 * File path of an own photo. It is null for a sample, which makes Utils.showPicture use image
	 * instead.
	 */
	private final String path;
	/**
	 * Drawable resource id of a sample; 0 for an own photo.
	 */
	private final int image;
	private final int size;
	private final CharacterFailData failData;
	private final String imageName;
	private final String title;

	/**
	 * An own photo: every sample field stays 0 or null, failData included, so a wrong pass on it
	 * shows no fail picture and plays no sound.
	 */
	public CharacterData(int index, String path) {
		this(index, path, 0, 0, null, null, null);
	}

	/**
	 * A sample always gets index -1 and a null path.
	 */
	public CharacterData(int image, int size, CharacterFailData failData, String imageName, String title) {
		this(-1, null, image, size, failData, imageName, title);
	}

	private CharacterData(int index, String path, int image, int size, CharacterFailData failData, String imageName, String title) {
		this.index = index;
		this.path = path;
		this.image = image;
		this.size = size;
		this.failData = failData;
		this.imageName = imageName;
		this.title = title;
	}

	public int getIndex() {
		return index;
	}

	public String getPath() {
		return path;
	}

	public int getImage() {
		return image;
	}

	public int getSize() {
		return size;
	}

	public CharacterFailData getFailData() {
		return failData;
	}

	public String getImageName() {
		return imageName;
	}

	public String getTitle() {
		return title;
	}
}
