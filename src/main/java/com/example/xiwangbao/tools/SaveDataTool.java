/*
 * Stores a list of strings as one serialized ArrayList per file in the app's private files
 * directory and reads it back; save errors are only printed, and read errors give an empty list.
 */
package com.example.xiwangbao.tools;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 把字符串列表保存到应用的files目录（Java序列化）
 */
public class SaveDataTool {
	private Context context;

	public SaveDataTool(Context context) {
		this.context = context;
	}

	/**
	 * 保存列表，覆盖同名文件
	 */
	public void saveFile(String fileName, List<String> list) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName,
					Context.MODE_PRIVATE));
			try {
				// Copying into a new ArrayList makes the stored type match the cast in getFile,
				// whatever List the caller passes.
				out.writeObject(new ArrayList<String>(list));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取列表，文件不存在时为空列表
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<String> getFile(String fileName) {
		if (!context.getFileStreamPath(fileName).exists()) {
			return new ArrayList<String>();
		}
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName));
			try {
				return (ArrayList<String>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A corrupt or unreadable file also yields an empty list, so callers cannot tell it
			// from a missing one.
			e.printStackTrace();
			return new ArrayList<String>();
		}
	}
}
