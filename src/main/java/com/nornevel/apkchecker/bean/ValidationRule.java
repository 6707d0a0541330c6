/*
 * Collects the absolute paths of the rule files for one implementation version; setRuleFilePath
 * fills them one file at a time by mapping a known file name to its field. The returned FileType
 * name tells the caller whether that rule needs the APK decoded. The string, integer, class-file
 * and method rules return DECODE. The manifest and resource rules return NORMAL. Unknown names
 * return null and set nothing.
 */
package com.nornevel.apkchecker.bean;

import java.io.File;

import lombok.Data;

/** 某个实现版本的校验规则，各字段为规则文件的绝对路径 */
@Data
public class ValidationRule {

	public enum FileType { NORMAL, DECODE }    //DECODE：需要反编译APK

	public interface ValuesConfigFile {
		String STRING = "string";
		String INTEGER = "integer";
	}

	private String permissionRule;
	private String activityRule;
	private String providerRule;
	private String serviceRule;
	private String metaDataRule;
	private String valueConfigRule;
	private String valueIntegerRule;
	private String resourcesRule;
	private String classFileRule;
	private String methodRule;

	/** 按文件名设置规则路径，返回FileType名称，未知文件返回null */
	public String setRuleFilePath(File file){
		String path = file.getAbsolutePath();
		switch(file.getName()){
			case "permissionRule.txt": permissionRule = path; break;
			case "activityRule.txt": activityRule = path; break;
			case "providerRule.txt": providerRule = path; break;
			case "serviceRule.txt": serviceRule = path; break;
			case "metaDataRule.txt": metaDataRule = path; break;
			case "resourcesRule.txt": resourcesRule = path; break;
			case "valueConfigRule.txt": valueConfigRule = path; return FileType.DECODE.name();
			case "valueIntegerRule.txt": valueIntegerRule = path; return FileType.DECODE.name();
			case "classFileRule.txt": classFileRule = path; return FileType.DECODE.name();
			case "methodRule.txt": methodRule = path; return FileType.DECODE.name();
			default: return null;
		}
		// Only the cases that end in break reach this line; every DECODE case has already
		// returned.
		return FileType.NORMAL.name();
	}
}
