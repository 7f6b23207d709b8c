/*
 * Unpacks a gzip-compressed archive file into a destination directory through a Commons Compress
 * archive stream whose entries are cast to TarArchiveEntry, so the archiver named must yield tar
 * entries. Each entry name is mapped to a path under the destination and checked against it by
 * canonical path. It is then created as a directory or written as a file. Errors are logged and
 * swallowed, so callers get no signal of failure or of skipped entries.
 */
package com.bririrex.app.sdk.utils.thumb;

import android.text.TextUtils;

import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

public class CompressUtils {
	private static String TAG = "CompressUtils";

	/**
	 * Resolves both paths canonically, so ".." parts and symbolic links are followed, then accepts
	 * the directory itself or anything under it. The separator is appended to the base so that,
	 * with base /data/out, /data/out2/f fails the prefix test while /data/out/f passes.
	 */
	private static boolean isInsideDir(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * Does nothing when either path is empty or the archive file is missing; archiverName goes
	 * straight to ArchiveStreamFactory, which throws ArchiveException for a name it does not know.
	 */
	public static void unTargzFile(String archiverName,String rarFileName, String destDir){
		VLog.v(TAG, "rarFileName="+rarFileName+",destDir="+destDir);
		if (TextUtils.isEmpty(rarFileName) || TextUtils.isEmpty(destDir)) {
			return;
		}
		if (!new File(rarFileName).exists()) {
			return;
		}
		
		BufferedInputStream is = null;
		File file = null;
		String temDestDir = new File(destDir).getAbsolutePath();
		VLog.v(TAG, "temDestDir:"+temDestDir);
		try {
			FileInputStream fis = new FileInputStream(rarFileName);
			GZIPInputStream gzipIn = new GZIPInputStream(new BufferedInputStream(fis));
			ArchiveInputStream in = new ArchiveStreamFactory().createArchiveInputStream(archiverName, gzipIn);
			is = new BufferedInputStream(in);
			TarArchiveEntry entry = (TarArchiveEntry)in.getNextEntry();
			while (null != entry) {
				String artifactName=entry.getName();
				// Entry names are split on '/' and each level is rejoined with the platform
				// separator under the destination; for entry a/b.txt and destination /x the result
				// is /x/a/b.txt.
				String[] fileLevels = artifactName.split("/");
				String nearest = temDestDir;
				for(int i=0;i<fileLevels.length;i++){
					nearest = nearest + File.separator +fileLevels[i];
				}
				// An entry whose name climbs out with .. parts, for example ../f, resolves outside
				// the destination and is skipped with a log line.
				if (!isInsideDir(new File(temDestDir), new File(nearest))) {
					VLog.v(TAG, "skip entry outside destDir:"+artifactName);
					entry = (TarArchiveEntry)in.getNextEntry();
					continue;
				}
				if(entry.getName().endsWith("/")){//是目录
					File dir=new File(nearest);
					if(!dir.exists()){
					      VLog.v(TAG, "mkdir:"+nearest);  
						  // mkdirs also creates any missing parent directories.
						  dir.mkdirs();
					}
				}else{//是文件
					file = new File(nearest);
					file.getParentFile().mkdirs();
					try {
						 VLog.v(TAG, "createNewFile:"+nearest);  
						file.createNewFile();
					} catch (IOException e) {
						VLog.e(TAG, e);
					}
					BufferedOutputStream bufferdOutputStream = new BufferedOutputStream(new FileOutputStream(file));
					int temByte;
					// The archive stream returns -1 at the end of the current entry, so this loop
					// copies just that entry's bytes, one byte per call.
					while ((temByte = is.read())!=-1) {
						bufferdOutputStream.write(temByte);
					}
					bufferdOutputStream.flush();
					bufferdOutputStream.close();
				}
				entry = (TarArchiveEntry)in.getNextEntry();
			}
		} catch (FileNotFoundException e) {
			VLog.e(TAG, e);
		} catch (ArchiveException e) {
			VLog.e(TAG, e);
		} catch (Exception e) {
			VLog.e(TAG, e);
		} finally{
			try {
				if (null != is) {
					is.close();
				}
			} catch (IOException e) {
				VLog.e(TAG, e);
			}
		}
	}
}
