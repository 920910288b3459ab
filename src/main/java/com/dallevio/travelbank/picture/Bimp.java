package com.dallevio.travelbank.picture;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖时已选择的图片
 */
public class Bimp {
	/** 已选图片的路径 */
	public static List<String> drr = new ArrayList<String>();
	/** 已选图片的缩略图 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
}
