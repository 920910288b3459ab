package com.dallevio.travelbank.picture;

import java.util.List;

/**
 * 是对一个文件夹下的图片的封装
 */
public class ImageBucket {
	/** 这个文件夹下图片的数量 */
	public int count = 0;
	/** 文件夹的主路径 */
	public String bucketName;
	/** 文件夹下每张图片的详细信息 */
	public List<ImageItem> imageList;
}
