/*
 * Holds one SDK implementation found in an APK: its name, version, validity flag, config file
 * paths and matched validation rule.
 */
package com.nornevel.apkchecker.bean;

import lombok.Data;

/** APK中的一个SDK实现 */
@Data
public class ImplInfo {

	public enum VersionValue { unknown }

	private String name;
	private String version;
	private Boolean status;         //版本是否有效
	private String configPath;      //APK内的配置文件路径
	private String absConfigPath;   //解压后的配置文件路径
	private ValidationRule vr;      //匹配到的校验规则
}
