package com.dallevio.travelbank.picture;

import java.io.Serializable;

/**
 * 对图片的详细封装
 */
public class ImageItem implements Serializable {
	/** 图片的id */
	public String imageId;
	/** 图片的缩略图 */
	public String thumbnailPath;
	/** 图片的主路径 */
	public String imagePath;
	/** 是否选定*/
	public boolean isSelected = false;
}
