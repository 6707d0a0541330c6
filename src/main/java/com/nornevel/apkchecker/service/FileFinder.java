/*
 * Builds the absolute path of a helper tool in the tools/ directory beside the running jar, adding
 * .exe on Windows unless the caller passes a full file name.
 */
package com.nornevel.apkchecker.service;

import com.nornevel.apkchecker.common.Constant;
import com.nornevel.apkchecker.util.FileUtil;

import org.apache.commons.lang3.SystemUtils;

/** 查找jar目录下tools中的工具 */
public class FileFinder {

	public static String getAbsToolPath(String toolName){
		return getAbsToolPath(toolName, false);
	}

	/** isFullName为true时文件名不加Windows的.exe后缀 */
	public static String getAbsToolPath(String toolName, boolean isFullName){
		String name = (!isFullName && SystemUtils.IS_OS_WINDOWS) ? toolName + ".exe" : toolName;
		return FileUtil.getJarLocationDir() + "/" + Constant.ToolRelativePath.TOOLS + name;
	}
}
