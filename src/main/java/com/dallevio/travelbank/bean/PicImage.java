/*
 * Immutable record of one gallery image, set in a single constructor call; getPath is its only
 * accessor.
 */
package com.dallevio.travelbank.bean;

/**
 * 相册里的一张图片
 */
public class PicImage {

	private String name;
	private String path;
	private long dateAdded;
	private long id;

	public PicImage(String name, String path, long dateAdded, long id) {
		this.name = name;
		this.path = path;
		this.dateAdded = dateAdded;
		this.id = id;
	}

	public String getPath() {
		return path;
	}
}
