/*
 * File helpers for the checker: finding the jar directory, listing and extracting zip entries,
 * reading rule text files, walking directories and picking a version directory. findApproachFile
 * relies on compareVersion, which compares dot-separated versions segment by segment after
 * stripping non-digit characters.
 */
package com.nornevel.apkchecker.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

public class FileUtil {

	/** 运行中的jar所在目录；从target/classes运行时为其上级目录 */
	public static String getJarLocationDir(){
		try {
			File location = new File(FileUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			// For a jar the parent of the code source is the jar's directory, and for a classes
			// directory it is that directory's parent; on any failure the working directory is
			// used.
			return location.getParentFile().getAbsolutePath();
		} catch (Exception e) {
			return new File("").getAbsolutePath();
		}
	}

	/** zip内的目录（如"assets/"，根目录为""） -> 该目录下的文件名 */
	public static Map<String, Set<String>> readZipFileDir(File zip){
		Map<String, Set<String>> map = new HashMap<String, Set<String>>();
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zip);
			for(ZipEntry entry : Collections.list(zipFile.entries())){
				if(entry.isDirectory()){
					continue;
				}
				String name = entry.getName();
				// For a root entry lastIndexOf gives -1, so pos is 0 and dir is ""; for example,
				// assets/a/b.json gives dir "assets/a/" and the name "b.json".
				int pos = name.lastIndexOf('/') + 1;
				String dir = name.substring(0, pos);
				Set<String> set = map.get(dir);
				if(set == null){
					set = new HashSet<String>();
					map.put(dir, set);
				}
				set.add(name.substring(pos));
			}
		} catch (IOException e) {
			// On an I/O error the map built so far, possibly empty, is returned.
			e.printStackTrace();
		}finally{
			CloseUtil.closeSilently(zipFile);
		}
		return map;
	}

	/** 把zip中的entries按文件名解压到dir */
	public static void unZipFiles(String zip, Set<String> entries, String dir){
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zip);
			for(String name : entries){
				ZipEntry entry = zipFile.getEntry(name);
				if(entry != null){
					InputStream in = zipFile.getInputStream(entry);
					// Entries are flattened to their file name, so same-named entries from
					// different folders overwrite each other in dir.
					FileUtils.copyInputStreamToFile(in, new File(dir, new File(name).getName()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			CloseUtil.closeSilently(zipFile);
		}
	}

	/** 按行读取，去掉首尾空白，跳过空行；读取失败返回null */
	public static List<String> readFileByLine(String path){
		try {
			List<String> list = new ArrayList<String>();
			for(String line : FileUtils.readLines(new File(path), "UTF-8")){
				if(line.trim().length() > 0){
					list.add(line.trim());
				}
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 目录下的文件和目录，不存在时为null */
	public static File[] listDir(File dir){
		return dir.listFiles();
	}

	/** 目录下所有文件（递归），不是目录时为null */
	public static List<File> getFilesRecursion(File dir){
		if(!dir.isDirectory()){
			return null;
		}
		return new ArrayList<File>(FileUtils.listFiles(dir, null, true));
	}

	/** 与版本相同的目录，否则低于该版本的最高版本目录，没有则为null */
	public static File findApproachFile(File[] files, String version){
		File match = null;
		for(File file : files){
			// Example with directories 1.0, 1.2 and 2.0 and version 1.5: 2.0 is above 1.5 and is
			// skipped, and 1.2 beats 1.0, so 1.2 is returned.
			if(compareVersion(file.getName(), version) <= 0
					&& (match == null || compareVersion(file.getName(), match.getName()) > 0)){
				match = file;
			}
		}
		return match;
	}

	/** 按点分隔的数字逐段比较，每段只取数字（忽略字母） */
	private static int compareVersion(String v1, String v2){
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		for(int i = 0; i < Math.max(a.length, b.length); i++){
			int diff = versionPart(a, i) - versionPart(b, i);
			if(diff != 0){
				return diff;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i){
		// A missing segment counts as 0, so 1.2 equals 1.2.0, and "3b" is read as 3.
		String num = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return num.isEmpty() ? 0 : Integer.parseInt(num);
	}
}
