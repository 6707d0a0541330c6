/*
 * Prints messages to the console and mirrors each one as a line in the session's log buffer.
 * flushLog adds a final message and writes the whole buffer to log/<apk name>.log beside the jar,
 * replacing any earlier file of that name.
 */
package com.nornevel.apkchecker.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import com.nornevel.apkchecker.bean.SessionBean;
import com.nornevel.apkchecker.common.Constant;

/** 控制台输出，并记录本次检测的日志 */
public class Logger {

	public static void println(String msg){
		System.out.println(msg);
	}

	public static void print(String msg){
		System.out.print(msg);
	}

	public static void log(SessionBean session, Object msg){
		log(session, msg, true, true);
	}

	/** isAppend为false时重新开始本次日志 */
	public static void log(SessionBean session, Object msg, boolean isPrint, boolean isAppend){
		if(!isAppend){
			// Setting the length to 0 drops the earlier lines, so a later flushLog writes only
			// what comes after.
			session.getLogBuffer().setLength(0);
		}
		session.getLogBuffer().append(msg).append(System.lineSeparator());
		if(isPrint){
			println(String.valueOf(msg));
		}
	}

	/** 记录msg，并把本次日志写入 log/<apk文件名>.log */
	public static void flushLog(SessionBean session, Object msg){
		log(session, msg);
		File logFile = new File(FileUtil.getJarLocationDir() + "/" + Constant.ToolRelativePath.LOG
				+ new File(session.getApkPath()).getName() + ".log");
		try {
			FileUtils.writeStringToFile(logFile, session.getLogBuffer().toString(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
