/*
 * Deletes a directory tree while keeping any entry whose full name, or name without its last
 * extension, is in a keep list, and deletes single files. DeleteFolder returns true for a missing
 * path and otherwise hands off to deleteFolderRecursive, which removes each unkept entry, going
 * into subdirectories first, then the directory itself.
 */
package com.bririrex.app.sdk.utils.video;

import java.io.File;

public class FileUtils {

	/**
	 * @Title: DeleteFolder
	 * @Description: 删除文件夹以及目录下的文件
	 * @param sPath 被删除目录的文件路径
	 * @param saveFile 需要保留的文件名（可不带扩展名）
	 * @return boolean 目录不存在或删除成功返回true，否则返回false
	 */
	public static boolean DeleteFolder(String sPath, String[] saveFile) {
		boolean flag = false;
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) { // 不存在返回 true
			return true;
		} else {
			// 删除文件夹下的所有文件(包括子目录)
			flag = deleteFolderRecursive(sPath, saveFile);
		}
		return flag;
	}

	/**
	 *
	 * @Title: deleteFolderRecursive
	 * @Description: 递归删除目录下的所有文件及子目录下所有文件
	 * @param sPath 将要删除的文件目录
	 * @param saveFiles 需要保留的文件名（可不带扩展名）
	 * @return boolean
	 */
	private static boolean deleteFolderRecursive(String sPath, String[] saveFiles) {
		boolean flag = true;
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			// A path naming a plain file ends here with false.
			return false;
		}
		// 删除文件夹中的所有文件包括子目录
		File[] files = dirFile.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (null != saveFiles) {
					String fileName = f.getName();
					boolean isSave = false;
					String fileNameNoEx = getFileNameNoEx(fileName);
					for (String saveFile : saveFiles) {
						// With keep entry "cover", both "cover" and "cover.jpg" match, because the
						// second compare uses the name with its last extension stripped.
						if (fileName.equals(saveFile) || fileNameNoEx.equals(saveFile)) {
							isSave = true;
							break;
						}
					}
					if (isSave) {
						continue;
					}
				}
				// 删除子文件
				if (f.isFile()) {
					flag = f.delete();
				}
				// 删除子目录
				else {
					String delPath = f.getAbsolutePath();
					flag = deleteFolderRecursive(delPath, saveFiles);
				}
			}
		}
		// 只看最后一个被处理条目的结果
		if (!flag) {
			return false;
		}
		// A directory still holding a kept entry is not empty, so this delete returns false.
		return dirFile.delete();// 删除当前目录
	}

	/**
	 * Only an existing regular file is deleted; a null path, a directory or a missing path returns
	 * true.
	 */
	public static boolean deleteFile(String sPath) {
		if(null == sPath) {
			return true;
		}
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			return file.delete();
		}else{
			return true;
		}
	}

	public static String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			// Cuts at the last dot: "clip.v2.mp4" gives "clip.v2". A name with no dot, or a null
			// or empty one, comes back unchanged.
			int dot = filename.lastIndexOf('.');
			if ((dot >-1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}
}
