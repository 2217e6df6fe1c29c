/*
 * Writes files and directory trees into one zip archive. zipFiles opens the output stream, and for
 * each source path addEntry recurses through directories, naming entries by their path below the
 * source's parent and giving each entry the same comment. The stream is finished and closed in a
 * finally block, so the archive is terminated even when a source fails.
 */
package com.raltevio.elink.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

/**
 * 压缩文件
 * 
 */
public final class ZipUtils {

	/**
	 * 将路径转成File对象，空路径返回null
	 * 
	 * @param srcPath
	 *            原文件路径
	 */
	private static File toFile(final String srcPath) {
		if (isBlankString(srcPath))
			return null;
		return new File(srcPath);
	}

	/**
	 * 将文件、目录压缩到zip流
	 * 
	 * @param srcFile
	 *            文件名或目录名
	 * @param rootPath
	 *            根目录
	 * @param zos
	 *            压缩流
	 * @param comment
	 *            注释
	 * @return true：表示成功；false：表示失败
	 * @throws IOException
	 */
	private static boolean addEntry(final File srcFile, String rootPath,
			final ZipOutputStream zos, final String comment) throws IOException {
		// The top-level call passes an empty root, so a source 'logs' holding 'a.txt' yields the
		// entry name 'logs' + File.separator + 'a.txt'.
		rootPath = rootPath
				+ (isBlankString(rootPath) ? "" : File.separator)
				+ srcFile.getName();
		if (srcFile.isDirectory()) {
			final File[] fileList = srcFile.listFiles();
			// An empty directory, or one whose listing listFiles cannot read, still gets an entry
			// whose name ends in '/', so it is recreated on extraction.
			if (fileList != null && fileList.length > 0) {
				for (final File file : fileList) {
					if (!addEntry(file, rootPath, zos, comment))
						return false;
				}
			} else {
				final ZipEntry zipEntry = new ZipEntry(rootPath + "/");
				zipEntry.setComment(comment);
				zos.putNextEntry(zipEntry);
				zos.closeEntry();
			}
		} else {
			InputStream is = null;
			try {
				is = new BufferedInputStream(new FileInputStream(srcFile));
				final ZipEntry zipEntry = new ZipEntry(rootPath);
				zipEntry.setComment(comment);
				zos.putNextEntry(zipEntry);
				final byte[] buffer = new byte[8192];
				int len = -1;
				// Copies in 8 KB chunks. The finally block closes the input even if writing fails.
				while ((len = is.read(buffer, 0, buffer.length)) != -1) {
					zos.write(buffer, 0, len);
				}
				zos.closeEntry();
			} finally {
				if (is != null)
					is.close();
			}
		}
		return true;
	}

	/**
	 * 将多个文件、目录压缩保存到dstPath
	 * 
	 * @param srcPaths
	 *            原文件、目录名
	 * @param dstPath
	 *            保存路径
	 * @return true：表示成功；false：表示失败
	 */
	public static boolean zipFiles(
			final Collection<String> srcPaths, final String dstPath) {
		return zipFiles(srcPaths, dstPath, null);
	}

	/**
	 * 将多个文件、目录压缩保存到dstPath
	 * 
	 * @param srcPaths
	 *            原文件、目录名
	 * @param dstPath
	 *            保存路径
	 * @param comment
	 *            注释
	 * @return true：表示成功；false：表示失败
	 */
	@SneakyThrows
	public static boolean zipFiles(
			final Collection<String> srcPaths, final String dstPath,
			final String comment) {
		// Null arguments return false before any output file is created. I/O failures are not
		// turned into false; they leave through @SneakyThrows as unchecked throws.
		if (srcPaths == null || dstPath == null)
			return false;
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(dstPath));
			for (final String srcPath : srcPaths) {
				if (!addEntry(toFile(srcPath), "", zos, comment))
					return false;
			}
			return true;
		} finally {
			if (zos != null) {
				// finish writes the archive's central directory before close releases the file.
				zos.finish();
				zos.close();
			}
		}
	}

	/**
	 * 判断字符串是否是null或全空格
	 * 
	 * @param str
	 *            字符串
	 * @return true：空；false：非空
	 */
	private static boolean isBlankString(final String str) {
		if (str == null)
			return true;

		final int length = str.length();
		for (int i = 0; i < length; ++i) {
			if (!Character.isWhitespace(str.charAt(i)))
				return false;
		}
		return true;
	}
}
