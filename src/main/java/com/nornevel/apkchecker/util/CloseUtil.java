/*
 * Closes a resource that may be null and swallows any IOException, which keeps finally blocks
 * short.
 */
package com.nornevel.apkchecker.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtil {

	/** 关闭，忽略异常 */
	public static void closeSilently(Closeable closeable){
		if(closeable != null){
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
