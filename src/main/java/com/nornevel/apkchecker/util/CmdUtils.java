/*
 * Runs external commands through ProcessBuilder with stderr merged into stdout. It either collects
 * the output lines or echoes them through Logger, and reports success as a zero exit code. It can
 * also read one line from the console.
 */
package com.nornevel.apkchecker.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/** 执行系统命令 */
public class CmdUtils {

	/** 执行命令并收集输出行，退出码为0时返回true */
	public static boolean execSysCmd(List<String> cmd, List<String> lines){
		return exec(cmd, lines, false);
	}

	/** 执行命令，输出逐行打印 */
	public static boolean execSysCmdAndPrint(List<String> cmd){
		return exec(cmd, null, true);
	}

	private static boolean exec(List<String> cmd, List<String> lines, boolean isPrint){
		BufferedReader reader = null;
		try {
			// Merging stderr lets one reader drain all output; reading it fully before waitFor
			// keeps the child process from blocking on a full pipe.
			Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			String line;
			while((line = reader.readLine()) != null){
				if(lines != null){
					lines.add(line);
				}
				if(isPrint){
					Logger.println(line);
				}
			}
			return process.waitFor() == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			CloseUtil.closeSilently(reader);
		}
	}

	/** 读取控制台输入的一行 */
	public static String readConsoleCmd(){
		try {
			return new BufferedReader(new InputStreamReader(System.in)).readLine();
		} catch (IOException e) {
			return null;
		}
	}
}
