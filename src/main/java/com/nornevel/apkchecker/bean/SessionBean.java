/*
 * Carries the state of one APK check: paths, package name, the implementations found, the zip
 * directory listing, parsed manifest elements, smali files and the log gathered so far.
 * Implementations are added lazily through addImplList. Manifest lookups return an empty map
 * rather than null when a tag type is absent, so getManifestAttrVal can iterate without checks.
 */
package com.nornevel.apkchecker.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

/** 一次APK检测的上下文 */
@Data
public class SessionBean {

	/** SDK核心实现名称 */
	public static final String CORE_IMPL = "core";

	private String apkPath;
	private String packageName;
	private Boolean needDecodeApk;
	private String decodedApkDirPath;
	private List<ImplInfo> implList;
	private Map<String, Set<String>> apkFilesMap;    //zip内目录 -> 文件名
	private Map<String, Map<String,Map<String,Object>>> manifestMap;  //标签类型 -> 名称 -> 属性
	private Set<String> smaliFileSet;
	/**
	 * Created eagerly so that Logger can append to it and clear it without null checks.
	 */
	private StringBuilder logBuffer = new StringBuilder();  //本次日志

	public void addImplList(ImplInfo impl){
		// The list is created on the first add, so implList stays null until then;
		// isContainCoreImpl allows for that null.
		if(implList == null){
			implList = new ArrayList<ImplInfo>();
		}
		implList.add(impl);
	}

	public boolean isContainCoreImpl(){
		if(implList != null){
			for(ImplInfo impl : implList){
				if(CORE_IMPL.equals(impl.getName())){
					return true;
				}
			}
		}
		return false;
	}

	/** 某类标签，没有时为空集合 */
	public Map<String, Map<String,Object>> getManifestElement(String type){
		Map<String, Map<String,Object>> map = manifestMap == null ? null : manifestMap.get(type);
		return map == null ? new HashMap<String, Map<String,Object>>() : map;
	}

	/** 某类标签中第一个找到的属性值 */
	public String getManifestAttrVal(String type, String attrName){
		for(Map<String,Object> attrMap : getManifestElement(type).values()){
			Object val = attrMap.get(attrName);
			if(val != null){
				return val.toString();
			}
		}
		return null;
	}
}
