/*
 * Constructing it with a Context stores that context's cache directory in the static cacheDir,
 * replacing any earlier value.
 */
package com.example.xiwangbao.tools;

import android.content.Context;

import java.io.File;

/**
 * 文件缓存目录，首页banner图存放在这里
 */
public class FileTool {
	/** 缓存目录，创建本类后可用 */
	public static File cacheDir;

	public FileTool(Context context) {
		cacheDir = context.getCacheDir();
	}
}
