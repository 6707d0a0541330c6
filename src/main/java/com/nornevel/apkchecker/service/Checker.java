/*
 * Checks an APK against per-SDK-implementation rule files and logs a pass or fail verdict.
 * doApkCheck runs the steps in a fixed order, and they share all their state through one
 * SessionBean. First aapt dumps the manifest into a nested map, and the zip listing finds the
 * implementation config XMLs under assets. Their version values are then read from copies in a
 * temp directory, and a rule directory is chosen per implementation. The APK is decoded with
 * apktool only when some rule file needs it, and each implementation is then validated against
 * manifest elements, values XMLs, resource paths, smali class names and method text, with every
 * result ANDed.
 */
package com.nornevel.apkchecker.service;

import com.nornevel.apkchecker.bean.ImplInfo;
import com.nornevel.apkchecker.bean.SessionBean;
import com.nornevel.apkchecker.bean.ValidationRule;
import com.nornevel.apkchecker.common.Constant;
import com.nornevel.apkchecker.util.CloseUtil;
import com.nornevel.apkchecker.util.CmdUtils;
import com.nornevel.apkchecker.util.FileUtil;
import com.nornevel.apkchecker.util.Logger;
import com.nornevel.apkchecker.util.XmlUtils;
import com.google.common.base.MoreObjects;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/** APK文件对外检测类
  */
public class Checker {

	public Checker(){}

	public boolean doApkCheck(File apkPath){
		// Starts true and is ANDed with the core-implementation check and with each
		// implementation's result, so a single failure makes the whole run false.
		boolean checkResult = true;
		SessionBean sessionBean = new SessionBean();
		sessionBean.setApkPath(apkPath.getAbsolutePath());
		// Must run before printHeadInfoLog, which reads the package and debuggable attributes from
		// the manifest map built here; the returned boolean is not checked.
		parseAndroidManifest(sessionBean);    //1.解析AndroidManifest
		// Fills the implementation list and the APK directory map that checkResFileList reads
		// later; the returned count is not used.
		countImplNum(sessionBean);              //统计实现
		// Needs the configPath set by countImplNum, and sets the version and status that
		// readValidateRule and validateImpl depend on.
		extractImplVersionInfoFormApk(sessionBean);
		checkResult &= printHeadInfoLog(sessionBean);	//统计结果
		// Sets needDecodeApk, so it has to come before the decode test below.
		readValidateRule(sessionBean);    	//2.加载rule文件
		// Objects.equals against true treats a null flag as false, which covers the early return
		// in readValidateRule that never sets the flag.
		if(Objects.equals(sessionBean.getNeedDecodeApk(),true)){  //3.反编译
			decodeApk(sessionBean);
		}
		//4.校验
		List<ImplInfo> list = sessionBean.getImplList();
		// With no implementation configs the list is null, and the verdict rests only on the
		// core-implementation check.
		if(list != null){
			for(ImplInfo impl : list){
				checkResult &= validateImpl(sessionBean,impl);
			}
		}
		printCheckResultLog(sessionBean,checkResult);
		return checkResult;
	}

	private int countImplNum(SessionBean sessionBean) {
		// The map goes from a directory entry to the set of file names in it, and it is kept on
		// the session for the resource-file rules.
		Map<String, Set<String>> fileMap = FileUtil.readZipFileDir(new File(sessionBean.getApkPath()));
		sessionBean.setApkFilesMap(fileMap);
		Set<String> fileList = fileMap.get(Constant.APKRelativePath.ASSETS);   //获取assets下文件列表
		if(fileList != null && fileList.size() > 0){
			for(String fileName:fileList){
				// indexOf >= 0 accepts the prefix anywhere in the file name, not only at its
				// start.
				int pos = fileName.indexOf(Constant.PreFix.WA_SDK_IMPL_CONFIG);
				if(pos >= 0){
					ImplInfo implInfo = new ImplInfo();
					// Both replace calls strip every occurrence, so an entry named
					// <prefix>core.xml yields the implementation name core.
					String implName = fileName.replace(Constant.PreFix.WA_SDK_IMPL_CONFIG, "").replace(".xml", "");
					implInfo.setName(implName);
					// This zip entry path is what extractImplVersionInfoFormApk later extracts
					// from the APK.
					implInfo.setConfigPath(Constant.APKRelativePath.ASSETS + fileName);  //设置文件路径
					sessionBean.addImplList(implInfo);//将SDK实现的xml文件放入到集合
				}
			}
		}else{
			Logger.println(Constant.PredefinedInfo.GHW_SDK_IS_NOT_FOUND);
			// Returns before any ImplInfo is added, so the session's implementation list stays as
			// it was.
			return -1;
		}
		// On success the value returned is the APK path length, which the caller ignores.
		return sessionBean.getApkPath() == null ? -1 : sessionBean.getApkPath().length();
	}

	private boolean parseAndroidManifest(SessionBean sessionBean){  //解析清单文件
		List<String> cmd = new ArrayList<String>();
		// Runs aapt d xmltree <apk> AndroidManifest.xml and collects its output lines into
		// resultList.
		cmd.add(FileFinder.getAbsToolPath("aapt"));
		cmd.add("d");
		cmd.add("xmltree");
		cmd.add(sessionBean.getApkPath());
		cmd.add("AndroidManifest.xml");
		List<String> resultList = new ArrayList<String>();
		if(!CmdUtils.execSysCmd(cmd, resultList)){
			return false;
		}//以上为通过aapt获取到标签的语句
		Map<String,List<String>> rawMap = new HashMap<String, List<String>>();
		if(resultList != null){
			String key = null;
			for(String str : resultList){
				String trimStr = str.trim();
				// An E: line opens a new element, and the A: lines that follow are added to that
				// element's attribute list.
				if(trimStr.indexOf("E:") == 0){
					// The map size is appended so that every element gets a distinct key; for
					// example the third element line E: activity (line=40) is stored as E:
					// activity (line=40) 2.
					key = trimStr + " " + rawMap.size();  //同一行可有多个标签，加序号区分
					rawMap.put(key, new ArrayList<String>());
				}else if(trimStr.indexOf("A:") == 0){
					List<String> attr = rawMap.get(key);
					attr.add(trimStr);
				}
			} /*解析结果为 E: manifest (line=2)      A: package="com.test.android"(Raw: "com.test.android")     A: http://schemas.android.com/apk/res/android:versionCode(0x0101021b)=(type 0x10)0x20       A: http://schemas.android.com/apk/res/android:versionName(0x0101021c)="3.6.0" (Raw: "3.6.0") */
		}
		// E: uses-permission (line=217)
		//       A: http://schemas.android.com/apk/res/android:name(0x01010003)="android.permission.USE_FINGERPRINT" (Raw: "android.permission.USE_FINGERPRINT")
		// E: android.widget.ImageView (line=592)
		//       A: http://schemas.android.com/apk/res/android:id(0x7f100025)
		//       A: http://schemas.android.com/apk/res/android:test(0x7f1000af)=000
		//       A: http://schemas.android.com/apk/res/android:face=(type 0x01)@999999999
		//       A: http://schemas.android.com/apk/res/android:hello="goooo" (Raw: "goooo")
		Map<String, Map<String,Map<String,Object>>> manifestMap = new HashMap<String, Map<String,Map<String,Object>>>();
		// The map is attached before it is filled, so the entries put below become visible through
		// the session.
		sessionBean.setManifestMap(manifestMap);  //解析并设置所有标签排列结果
		Set<Map.Entry<String, List<String>>> rawSet = rawMap.entrySet();
		Iterator<Map.Entry<String, List<String>>> it = rawSet.iterator();
		// Matches attribute lines that carry a resource id, such as name(0x01010003)=...: group 1
		// is the name before the id and group 3 the text after =. Lines without (0x, such as
		// package=..., fall through to the split on the first = below.
		Pattern pattern = Pattern.compile("A:(.*)(\\(0x.*\\)?)=(.*)");
		while(it.hasNext()){  //原始对象
			String elementType = null;
			String ID = null;
			Map.Entry<String, List<String>> entry = it.next();
			String key = entry.getKey();
			// A key like E: activity (line=40) 2 splits into E:, activity, (line=40), 2, so index
			// 1 holds the element type.
			String[] typeArray = key.split(" ");
			if(typeArray != null && typeArray.length > 2){
				elementType = typeArray[1];
			}
			List<String> attrList = entry.getValue();
			Map<String,Object> attrMap = new HashMap<String, Object>();
			if(attrList != null){
				for(String attrStr : attrList){  //属性字符串
					String attrName = null;
					String attrValue = null;
					Matcher match = pattern.matcher(attrStr);
					if(match.matches()){   //属性正则校验
						try{
							attrName = match.group(1).trim();
							attrValue = match.group(3);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						int equalPos = attrStr.indexOf("=");
						if(equalPos > 0){
							attrName = attrStr.substring(0, equalPos).replace("A:", "");
							attrValue = attrStr.substring(equalPos + 1);
						}
					}
					// Keeps only the raw text: "3.6.0" (Raw: "3.6.0") becomes 3.6.0 once the
					// quotes and ) are removed and the result is trimmed. StringUtils.indexOf
					// returns -1 for a null value.
					int pos = StringUtils.indexOf(attrValue, "(Raw:");
					if(pos > 0){
						attrValue = attrValue.substring(pos + "(Raw:".length()).replace("\"", "").replace(")", "");
					}
					// A blank value or name falls back to the whole attribute line, so neither is
					// ever null when it is trimmed and stored.
					if(StringUtils.isBlank(attrValue)){
						attrValue = attrStr;
					}
					if(StringUtils.isBlank(attrName)){
						attrName = attrStr;
					}
					attrName = attrName.trim();
					attrValue = attrValue.trim();
					attrMap.put(attrName, attrValue);
					// Tests the raw line, not attrName; if several lines match, the last one's
					// value becomes the element ID.
					if(attrStr.indexOf(Constant.ManifestAttrName.NAME) >= 0){//如果是名称，使用名称作为key
						ID = attrValue;
					}
				}
				// Elements with no name-like attribute are keyed by their first raw attribute
				// line, and elements with no attributes get a null ID.
				if(ID == null && attrList.size() > 0){
					ID = attrList.get(0);
				}
			}
			Map<String, Map<String,Object>> elementTypeMap = manifestMap.get(elementType);
			if(elementTypeMap == null){
				elementTypeMap = new HashMap<String, Map<String,Object>>();
				manifestMap.put(elementType, elementTypeMap);
			}
			// Elements of one type with the same ID share one entry, and the one put last wins.
			elementTypeMap.put(ID, attrMap);
		} //以上为将未加工的captured流数据进行正则匹配，调整为K-V结构
		return true;
	}

	private boolean extractImplVersionInfoFormApk(SessionBean sessionBean){
		if(sessionBean == null){ //若参数为空，返回fasle
			return false;
		}
		List<ImplInfo> list = sessionBean.getImplList();
		if(list != null && list.size() > 0){//实现列表不为空且大于0
			// Configs are copied into the TEMP directory beside the jar, which printCheckResultLog
			// deletes only after a passing run.
			File currentDir = new File(FileUtil.getJarLocationDir()+"/" +Constant.ToolRelativePath.TEMP);
			if(!currentDir.exists()){
				currentDir.mkdirs();
			}
			Set<String> verFile = new HashSet<String>();

			for(ImplInfo impl : list){
				verFile.add(impl.getConfigPath()); //将apk中sdk实现路径放入到集合中
				File tempFile = new File(impl.getConfigPath());//找到实现的文件路径
				impl.setAbsConfigPath(currentDir.getAbsolutePath() + "/" + tempFile.getName());  //设置绝对路径
			} //以上为将实现列表中的apk的路径存入
			FileUtil.unZipFiles(sessionBean.getApkPath(), verFile, currentDir.getAbsolutePath() + "/");//解压并将版本中的实现xml文件解压至temp文件夹下
			for(ImplInfo impl : list){
				File file = new File(impl.getAbsConfigPath());
				String val = null;
				// A config that was not extracted, or a blank version val, gives version unknown
				// and status false. readValidateRule then skips its rule lookup, and validateImpl
				// passes it without checks.
				if(StringUtils.isNotBlank(impl.getAbsConfigPath()) && file.exists()){
					Element rootElement = XmlUtils.getRootElementFromFile(file);
					Element subE = XmlUtils.getChildElement(rootElement, "version");
					val = subE.getAttribute("val");
				}
				if(StringUtils.isBlank(val)){
					val = "unknown";
					impl.setStatus(false);
				}else{
					impl.setStatus(true);
				}
				impl.setVersion(val);
			} //以上为设置impl的版本号及状态
		}
		return false;
	}

	private boolean printHeadInfoLog(SessionBean sessionBean){
		// Logs the APK path, package name, debuggable flag and a line listing each implementation
		// as name(version), for example core(1.2.0) pay(unknown).
		Logger.log(sessionBean,Constant.PredefinedInfo.APK_PATH.replace("{}", sessionBean.getApkPath()),true,false); //打印APK路径
		String packageName = sessionBean.getManifestAttrVal("manifest", Constant.ManifestAttrName.PACKAGE); //获取包名
		Logger.log(sessionBean,Constant.PredefinedInfo.PACKAGE_NAME_INFO.replace("{}", packageName)); //打印包名
		// Stores the package name read from the manifest element's package attribute on the
		// session.
		sessionBean.setPackageName(packageName);
		String debuggerInfo = sessionBean.getManifestAttrVal("application", Constant.ManifestAttrName.DEBUGGER);
		if(debuggerInfo != null){  //是否开启调试模式
			Logger.log(sessionBean,Constant.PredefinedInfo.DEBUGGER_INFO.replace("{}", debuggerInfo));
		}
		List<ImplInfo> list = sessionBean.getImplList();
		StringBuilder sb = new StringBuilder();
		if(list != null){
			for(ImplInfo impl : list){
				sb.append(impl.getName()).append("(").append(impl.getVersion()).
				append(")").append(" ");
			}
			Logger.log(sessionBean,Constant.PredefinedInfo.APK_INCLUDE_IMPL.replace("{}", sb.toString()));
		}else{
			Logger.log(sessionBean,Constant.PredefinedInfo.RESULT_GHW_SDK_NO_FOUND);
		}
		//判断是否包含必要实现
		boolean isContainCore = sessionBean.isContainCoreImpl();
		if(!isContainCore){
			Logger.println(Constant.PredefinedInfo.ERROR_MISSING_CORE_IMPL);
		}
		// This core-implementation test is the only outcome of the header step that is folded into
		// the overall result.
		return isContainCore;
	}

	private void readValidateRule(SessionBean sessionBean){
		boolean needDecodeApk = false;
		List<ImplInfo> list = sessionBean.getImplList();
		if(list == null){return;}
		for(ImplInfo impl : list){
			File match = null;
			// VersionValue.unknown.name() is the string unknown, which is exactly what
			// extractImplVersionInfoFormApk stores for an unreadable version.
			if(!Objects.equals(ImplInfo.VersionValue.unknown.name(),impl.getVersion())){
				File file = new File(FileUtil.getJarLocationDir() + "/" + Constant.ToolRelativePath.RULE + impl.getName());
				File[] ruleDir = FileUtil.listDir(file);
				if(ruleDir != null && ruleDir.length > 0){
					// Letters are removed before matching, so 3.6.0b is looked up as 3.6.0 among
					// the rule/<implName> subdirectories.
					String version = impl.getVersion().replaceAll("[a-zA-Z]", ""); //去掉版本号中的字母
					match = FileUtil.findApproachFile(ruleDir, version);   //在Rule预置目录中对所需要用到SDK实现进行搜索
				}
			}
			if(match != null){
				Logger.log(sessionBean,Constant.PredefinedInfo.MATCH_IMPL_RULE.replace("{0}", impl.getName()).replace("{1}",match.getName()));
				File[] file = FileUtil.listDir(match);
				if(file != null){
					ValidationRule vr = new ValidationRule();
					for(File rule : file){
						// setRuleFilePath registers each file in the chosen directory on a single
						// ValidationRule and returns that file's type. Any DECODE type makes the
						// whole session decode the APK.
						String validaFileType = vr.setRuleFilePath(rule);
						needDecodeApk |= Objects.equals(ValidationRule.FileType.DECODE.name(), validaFileType);
					}
					impl.setVr(vr);//设置该实现的校验规则
				}
			}else{
				// Without a match, vr stays null and validateImpl skips this implementation, so a
				// missing rule set only warns.
				Logger.log(sessionBean,Constant.PredefinedInfo.WARNING + Constant.PredefinedInfo.WARNING_MISSING_IMPL_VALIDATE_RULE.replace("{}", impl.getName()));
			}
		}
		sessionBean.setNeedDecodeApk(needDecodeApk);  //是否需要apktool反编译
	}

	private void decodeApk(SessionBean sessionBean){
		File apkPath = new File(sessionBean.getApkPath());
		// The output goes to temp/<apk file name> beside the jar; an existing tree is deleted
		// first so apktool writes into a fresh directory.
		File file = getCurrentWorkDir(Constant.ToolRelativePath.TEMP + apkPath.getName());
		if(file.exists()){
			Logger.println(Constant.PredefinedInfo.DECODE_APK_REMOVE_TEMP);
			FileUtils.deleteQuietly(file);
			Logger.println(Constant.PredefinedInfo.DECODE_APK_REMOVE_TEMP_COMPLETE);
		}else{
			File parent = file.getParentFile();
			if(!parent.exists()){
				parent.mkdirs();
			}
		}
		Logger.println(Constant.PredefinedInfo.DECODE_APK_INFO);
		List<String> cmdList = new ArrayList<String>();
		cmdList.add("java");
		cmdList.add("-jar");
		cmdList.add(FileFinder.getAbsToolPath("apktool.jar",true));
		cmdList.add("d");
		cmdList.add(sessionBean.getApkPath());
		cmdList.add("-o");
		cmdList.add(file.getAbsolutePath());
		// The decoded path is set only when apktool succeeds; on failure the method returns early,
		// and the value and smali checks later find no decoded data.
		if(CmdUtils.execSysCmdAndPrint(cmdList)){
			sessionBean.setDecodedApkDirPath(file.getAbsolutePath());
		}else{
			return;
		}
		if(file.exists() && file.isDirectory()){
			File smaliDir = new File(file.getAbsoluteFile() + "/smali");      //遍历smali源文件
			File[] list = file.listFiles();
			for(File tFile : list){
				// Copies every smali_classesN directory into smali, so that one tree holds the
				// classes from all dex files.
				if(tFile.getName().indexOf("smali_classes") >= 0){
					try {
						FileUtils.copyDirectory(tFile, smaliDir);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			List<File> smaliFileList = FileUtil.getFilesRecursion(smaliDir.getAbsoluteFile());
			Set<String> smaliFileSet = new HashSet<String>();
			if(smaliFileList != null && smaliFileList.size() > 0){
				for(File f : smaliFileList){
					// Each class becomes a path relative to smali with / separators and no
					// extension: .../smali/com/a/B.smali becomes /com/a/B, the form
					// checkSmaliFileList compares rule lines against.
					smaliFileSet.add(f.getAbsolutePath().replace(smaliDir.getAbsolutePath(), "").replace("\\", "/").replace(".smali", ""));
				}
				sessionBean.setSmaliFileSet(smaliFileSet);
			}
		}
	}

	private void printCheckResultLog(SessionBean sessionBean, boolean result){
		Logger.log(sessionBean,"");
		Logger.log(sessionBean,Constant.PredefinedInfo.PHASE_DELIMITER);
		if(result){
			Logger.flushLog(sessionBean,Constant.PredefinedInfo.CHECK_RESULT_SUCCESS);
			// The temp directory is removed only on success; after a failure the extracted configs
			// and the decoded tree are left on disk.
			FileUtils.deleteQuietly(new File(FileUtil.getJarLocationDir() + "/" + Constant.ToolRelativePath.TEMP));
		}else{
			Logger.flushLog(sessionBean,Constant.PredefinedInfo.CHECK_RESULT_FAIL);
		}
		Logger.println("");
		Logger.println(Constant.PredefinedInfo.AFTER_FAIL_ALERT);
	}

	private boolean validateImpl(SessionBean sessionBean, ImplInfo implinfo){

		boolean result = true;
		ValidationRule vr = implinfo.getVr();
		// An implementation with an unknown version or no rule set counts as passed.
		if(!Objects.equals(true,implinfo.getStatus()) || vr == null){   //当前实现状态无效，或者没有校验规则则直接跳出
			return true;
		}
		Logger.log(sessionBean, "");
		Logger.log(sessionBean, Constant.PredefinedInfo.CHECK_IMPL_START.replace("{}", implinfo.getName()));

		//PermissionRule校验
		if(StringUtils.isNotBlank(vr.getPermissionRule())){
			// Because the call sits on the right of &=, every configured check still runs and logs
			// after an earlier one has failed.
			result &= checkAndroidManifest(sessionBean,"uses-permission",vr.getPermissionRule());
		}
		//ActivityRule
		if(StringUtils.isNotBlank(vr.getActivityRule())){
			result &= checkAndroidManifest(sessionBean,"activity",vr.getActivityRule());
		}
		//ProviderRule
		if(StringUtils.isNotBlank(vr.getProviderRule())){
			result &= checkAndroidManifest(sessionBean,"provider",vr.getProviderRule());
		}
		//ServiceRule
		if(StringUtils.isNotBlank(vr.getServiceRule())){
			result &= checkAndroidManifest(sessionBean,"service",vr.getServiceRule());
		}
		//MetaDataRule
		if(StringUtils.isNotBlank(vr.getMetaDataRule())){
			result &= checkAndroidManifest(sessionBean,"meta-data",vr.getMetaDataRule());
		}
		//valueConfigRule
		if(StringUtils.isNotBlank(vr.getValueConfigRule())){
			result &= checkValueConfig(sessionBean,vr.getValueConfigRule(),ValidationRule.ValuesConfigFile.STRING);
		}
		//valueIntegerRule
		if(StringUtils.isNotBlank(vr.getValueIntegerRule())){
			result &= checkValueConfig(sessionBean,vr.getValueIntegerRule(),ValidationRule.ValuesConfigFile.INTEGER);
		}
		//resourcesRule
		if(StringUtils.isNotBlank(vr.getResourcesRule())){
			result &= checkResFileList(sessionBean,vr.getResourcesRule());
		}
		//classFileRule
		if(StringUtils.isNotBlank(vr.getClassFileRule())){
			result &= checkSmaliFileList(sessionBean,vr.getClassFileRule());
		}

		if(StringUtils.isNotBlank(vr.getMethodRule())){ //透传函数校验确认
			Logger.log(sessionBean,Constant.PredefinedInfo.CHECK_IMPL_METHOD);
			List<String> list = FileUtil.readFileByLine(vr.getMethodRule());
			// The method rule lines are searched as plain text in every file under the decoded
			// smali directory.
			result &= validateMethods(sessionBean,sessionBean.getDecodedApkDirPath() + "/" + Constant.APKRelativePath.SMALI,list);
		}
		if(result){
			Logger.log(sessionBean,Constant.PredefinedInfo.CHECK_IMPL_RESULT_SUCCESS.replace("{}", implinfo.getName()));
		}else{
			Logger.log(sessionBean,Constant.PredefinedInfo.CHECK_IMPL_RESULT_FAIL.replace("{}", implinfo.getName()));
		}
		return result;
	}

	private boolean checkAndroidManifest(SessionBean sessionBean, String elementType, String validateRulePath){
		boolean result = true;
		String startLogStr;  //开始日志
		String errorLogStr;   //错误日志
		switch(elementType){  //解析标签
			case "uses-permission":
				startLogStr = Constant.PredefinedInfo.CHECK_IMPL_PERMISSION;
				errorLogStr = Constant.PredefinedInfo.RESULT_LACK_OF_PERMISSION;
			break;
			case "activity":
				startLogStr = Constant.PredefinedInfo.CHECK_IMPL_ACTIVITY;
				errorLogStr = Constant.PredefinedInfo.RESULT_LACK_OF_ACTIVITY;
			break;
			case "provider":
				startLogStr = Constant.PredefinedInfo.CHECK_IMPL_PROVIDER;
				errorLogStr = Constant.PredefinedInfo.RESULT_LACK_OF_PROVIDER;
			break;
			case "service":
				startLogStr = Constant.PredefinedInfo.CHECK_IMPL_SERVICE;   //开始日志
				errorLogStr = Constant.PredefinedInfo.RESULT_LACK_OF_SERVICE;   //错误日志
				break;
			case "meta-data":
				startLogStr = Constant.PredefinedInfo.CHECK_IMPL_META_DATA;   //开始日志
				errorLogStr = Constant.PredefinedInfo.RESULT_LACK_OF_META_DATA;   //错误日志
				break;
			default:
				// An element type outside the five handled here fails at once and logs nothing.
				return false;
		}
		Logger.println(startLogStr);
		Map<String, Map<String, Object>> map = sessionBean.getManifestElement(elementType);
		List<String> list = FileUtil.readFileByLine(validateRulePath);  //读取规则文件
		// When either the rule lines or the element map is null, nothing is checked and true is
		// returned.
		if(list != null && map != null){
			for(String pStr : list){
				String key = pStr;
				// The text before the SHOW marker is the element ID to look for; a marker at index
				// 0 is ignored and the whole line is used as the key.
				int pos = pStr.indexOf(Constant.ValidateRuleOp.SHOW);
				if(pos > 0){
					key = key.substring(0,pos);
				}
				// A missing ID fails the check; a present ID with the marker also logs every
				// attribute except the name attribute.
				if(!map.containsKey(key)){
					result &= false;
					Logger.log(sessionBean, errorLogStr.replace("{}", key));  //记录缺少日志
				}else{
					if(pos > 0){//pos不为0的为打印日志
						StringBuilder sb = new StringBuilder(Constant.PredefinedInfo.SHOW_IMPL_SP_INFO.replace("{0}", elementType).replace("{1}", key));
						Map<String,Object> attrMap = map.get(key);
						Set<String> set = attrMap.keySet();
						if(set != null){
							for(String attrName : set){
								if(!Objects.equals(attrName, Constant.ManifestAttrName.NAME)){ //跳过name属性
									sb.append(attrName).append(" [").append(attrMap.get(attrName)).append("] ");
								}
							}
							Logger.log(sessionBean,  sb);
						}
					}
				}
			}
		}
		return result;
	}

	private boolean checkValueConfig(SessionBean sessionBean, String rulePath, String type){
		boolean result = true;
		String startLog = null;
		String relativePath = null;
		String elementType = null;
		String showInfo = null;
		String errorLog = null;
		// The type picks the file (strings.xml or integers.xml under the decoded tree) and the
		// element tag to read from it.
		if(Objects.equals(type, ValidationRule.ValuesConfigFile.STRING)){
			startLog = Constant.PredefinedInfo.CHECK_IMPL_STRING_VALUE;
			relativePath = "/res/values/strings.xml";
			elementType = ValidationRule.ValuesConfigFile.STRING;
			showInfo = Constant.PredefinedInfo.SHOW_IMPL_STRING_VALUE;
			errorLog = Constant.PredefinedInfo.RESULT_LACK_OF_STRING_VALUE;
		}else if(Objects.equals(type, ValidationRule.ValuesConfigFile.INTEGER)){
			startLog = Constant.PredefinedInfo.CHECK_IMPL_INTEGER_VALUE;
			relativePath = "/res/values/integers.xml";
			elementType = ValidationRule.ValuesConfigFile.INTEGER;
			showInfo = Constant.PredefinedInfo.SHOW_IMPL_INTEGER_VALUE;
			errorLog =  Constant.PredefinedInfo.RESULT_LACK_OF_INTEGER_VALUE;
		}
		Logger.log(sessionBean, startLog);
		List<String> list = FileUtil.readFileByLine(rulePath);
		if(list != null && list.size() > 0){
			Map<String,Boolean> map = new HashMap<String, Boolean>();
			//1.遍历原来的验证文件，设置map,去掉MUST属性
			for(String line : list){
				String key = line;
				// A line ending in the MUST marker is a required name, and any other line is
				// optional; for duplicate lines the last one decides.
				int pos = line.indexOf(Constant.ValidateRuleOp.MUST);
				Boolean isMust = false;
				if(pos > 0){
					key = key.substring(0, pos); //去掉必要属性，去掉约束标记值
					isMust = true;
				}
				map.put(key, isMust);
			}
			Set<String> set = new HashSet<String>();  //检索字符串集合
			set.addAll(map.keySet());
			File valuesFile = new File(sessionBean.getDecodedApkDirPath() + relativePath);
			// A missing values file fails the check even when every rule is optional.
			if(!valuesFile.exists()){
				return false;
			}
			Element root = XmlUtils.getRootElementFromFile(valuesFile); //获取根节点
			List<Element> subList = XmlUtils.getElements(root, elementType);  //获取String或Integer
			if(subList != null && subList.size() > 0){
				for(Element el : subList){
					String currentName = el.getAttribute("name");
					if(set.contains(currentName)){
						String value = MoreObjects.firstNonNull(el.getTextContent(),"") ;
						Logger.log(sessionBean, showInfo.replace("{0}", currentName).replace("{1}", value));
						// Names are removed as they are found, so whatever remains in the set
						// afterwards is missing from the file.
						set.remove(currentName);
					}
				}
			}
			// Every missing name is logged, but only the required ones change the result to false.
			for(String rule : set){
				Logger.log(sessionBean,errorLog.replace("{}", rule));
				if(Objects.equals(map.get(rule),true)){
					result = false;
				}
			}
		}
		return result;
	}

	private boolean checkResFileList(SessionBean sessionBean, String rulePath){
		boolean result = true;
		Logger.log(sessionBean,Constant.PredefinedInfo.CHECK_IMPL_RES_FILE);
		List<String> list = FileUtil.readFileByLine(rulePath);
		Map<String, Set<String>> apkIncludeFilesMap = sessionBean.getApkFilesMap();
		if(apkIncludeFilesMap != null){
			if(list != null && list.size() > 0){
				for(String resFile : list){
					File file = new File(resFile);
					String value = file.getName();
					// The rule path is split into a directory key and a file name:
					// res/drawable/icon.png looks for icon.png under res/drawable/ in the zip map
					// built by countImplNum.
					String key = resFile.replace(value, "");
					Set<String> fileSet = apkIncludeFilesMap.get(key);
					boolean currentResult = fileSet != null && fileSet.contains(value);
					result &= currentResult;
					if(!currentResult){
						Logger.log(sessionBean,Constant.PredefinedInfo.RESULT_LACK_OF_RES_FILE.replace("{}", resFile));
					}
				}
			}
		}else{
			Logger.log(sessionBean,Constant.PredefinedInfo.RESULT_APK_RES_UNREADABLE);
			return false;
		}
		return result;
	}

	private boolean checkSmaliFileList(SessionBean sessionBean, String rulePath){
		Logger.log(sessionBean,Constant.PredefinedInfo.CHECK_IMPL_SMALI_FILE);
		boolean result = true;
		List<String> list = FileUtil.readFileByLine(rulePath);
		Set<String> smaliFileSet = sessionBean.getSmaliFileSet();
		if(smaliFileSet != null){
			if(list != null && list.size() > 0){
				for(String smaliFile : list){
					// Rule lines must match exactly the /com/a/B form built in decodeApk.
					boolean currentResult = smaliFileSet.contains(smaliFile);
					if(!currentResult){
						Logger.log(sessionBean,Constant.PredefinedInfo.RESULT_LACK_OF_SMALI_FILE.replace("{}", smaliFile));
					}
					result &= currentResult;
				}
			}
		}else{
			Logger.log(sessionBean,Constant.PredefinedInfo.RESULT_SMALI_FILE_UNREADABLE);
			return false;
		}
		return result;
	}

	@Data
	class CheckMethodResult{
		private Boolean status;
		private Boolean isMust;
		private String path;
		public CheckMethodResult(){}
	}

	private boolean validateMethods(SessionBean sessionBean,String smaliPath,List<String> validateRule){

		Map<String,CheckMethodResult> resultMap = new HashMap<String, CheckMethodResult>();
		if(validateRule != null){
			for(String rule : validateRule){
				String method = rule;
				// Keys drop the MUST marker, so the key is the exact text searched for; every rule
				// starts as not found.
				int pos = rule.indexOf(Constant.ValidateRuleOp.MUST);
				boolean isMust = false;
				if(pos > 0){
					method = rule.substring(0,pos);
					isMust = true;
				}
				CheckMethodResult result = new CheckMethodResult();
				result.setIsMust(isMust);
				result.setStatus(false);  //初始为未找到
				resultMap.put(method, result);
			}
		}
		// A separate mutable copy is passed because checkMethod removes rules from it once they
		// are found.
		List<String> ruleList = new LinkedList<String>(); //待检索的函数
		ruleList.addAll(resultMap.keySet());
		File smaliFile = new File(smaliPath);
		String fileAbsPath = smaliFile.getAbsolutePath();
		List<File> allFiles = FileUtil.getFilesRecursion(smaliFile);
		checkMethod(allFiles,ruleList,resultMap,fileAbsPath);
		boolean result = true;   //最终返回结果标记
		if(validateRule != null){
			for(String method : resultMap.keySet()){
				CheckMethodResult finalResult = resultMap.get(method);
				// Only a missing rule marked as required turns the result false; missing optional
				// rules are just logged.
				if(finalResult != null && Objects.equals(finalResult.getStatus(), false)){
					if(Objects.equals(finalResult.getIsMust(), true)){  //降低批判级别，不必要可以直接跳过
						result &= false;
					}
					Logger.log(sessionBean,Constant.PredefinedInfo.RESULT_LACK_OF_INIT_METHOD.replace("{}", method));
				}
			}
		}
		return result;
	}

	/**
	 * 获取用户自己定义的路径
	 */
	private List<File> getUserSelfDefindFile(SessionBean sessionBean,String smaliPath,String packagePath){
		// The first line of config.txt beside the jar is taken as a path relative to smaliPath.
		String userDefindPath = null;
		String filePath = FileUtil.getJarLocationDir() + "/config.txt";
		File localConfig = new File(filePath);
		if(localConfig.exists()){
			List<String> pathList = FileUtil.readFileByLine(localConfig.getAbsolutePath());
			if(pathList != null && pathList.size() > 0){
				userDefindPath = pathList.get(0);
			}
		}
		if(userDefindPath == null){
			String cmd;
			do{
				Logger.print(Constant.PredefinedInfo.INQUERY_FOUND_NO_INIT_METHOD);
				cmd = CmdUtils.readConsoleCmd();
				if(!cmd.equalsIgnoreCase("N") && !new File(smaliPath + userDefindPath).exists()){
					Logger.println("");
					Logger.println(Constant.PredefinedInfo.INQUERY_PACKAGE_NO_EXISTS);
				}
			}while(cmd.equalsIgnoreCase("N") || new File(smaliPath + userDefindPath).exists());
		}
		// The chosen path is written back to config.txt and the files under smaliPath plus that
		// path are returned.
		if(userDefindPath != null){
			FileWriter fileWriter = null;
			try {
				fileWriter = new FileWriter(filePath);
				fileWriter.write(userDefindPath);
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				CloseUtil.closeSilently(fileWriter);
			}
			return FileUtil.getFilesRecursion(new File(smaliPath + userDefindPath));
		}
		return null;
	}
	/**
	 * 收集清单中各Activity对应的smali文件(跳过packagePath中包含的路径)，结果未返回
	 */
	private List<File> getAllActivityFile(SessionBean sessionBean, String smaliPath, String packagePath){
		Map<String, Map<String, Object>> map = sessionBean.getManifestElement("activity");
		if(map != null && map.size() > 0){
			List<File> list = new LinkedList<File>();
			Set<String> set = map.keySet();
			for(String activity : set){
				// An activity ID becomes a smali path: com.a.MainActivity maps to smaliPath +
				// com/a/MainActivity. Activities whose path appears inside packagePath are
				// skipped.
				String relativePath = activity.replaceAll("\\.", "/");
				String path = smaliPath + relativePath;
				if(!StringUtils.isBlank(packagePath) && packagePath.indexOf(relativePath) != -1){
					continue;
				}
				List<File> activityFileList = FileUtil.getFilesRecursion(new File(path));
				if(activityFileList != null){
					list.addAll(activityFileList);
				}
			}
		}
		return null;
	}
	/**
	 * 在文件集合中逐行检索指定规则
	 */
	private void checkMethod(List<File> list, List<String> ruleList, Map<String,CheckMethodResult> resultMap, String fileAbsPath){
		if(list != null){
			BufferedReader bufferedReader = null;
			for(File f : list){  //遍历每一个
				try {
					FileReader fileReader = new FileReader(f);
					bufferedReader = new BufferedReader(fileReader);
					String line;
					// A rule counts as found as soon as its text appears anywhere in a line, and
					// the file's path relative to the smali root is recorded.
					while((line = bufferedReader.readLine()) != null){
						String deleteStr = null;
						for(String rule : ruleList){
							if(line.indexOf(rule) >= 0){
								CheckMethodResult tempResult = resultMap.get(rule);
								tempResult.setPath(f.getAbsolutePath().replace(fileAbsPath, ""));
								tempResult.setStatus(true);
								deleteStr = rule;
							}
						}
						// Removing after the inner loop avoids changing ruleList while it is being
						// iterated. Only the last rule matched on a line is removed, so another
						// rule matched on the same line stays pending and its path can be
						// overwritten by a later match.
						if(deleteStr != null){
							ruleList.remove(deleteStr);
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					CloseUtil.closeSilently(bufferedReader);
				}
			}
		}
	}

	/**获取当前工作路径**/
	public File getCurrentWorkDir(String relativePath){
		File file;
		// A blank relative path returns the jar directory itself; decodeApk passes TEMP plus the
		// APK file name.
		if(StringUtils.isNotBlank(relativePath)){
			file = new File(FileUtil.getJarLocationDir() + "/" + relativePath);
		} else{
			file = new File(FileUtil.getJarLocationDir());
		}
		return file;
	}
	public static void main(String[] args) {
		Checker ck = new Checker();
		// The first argument is the APK path, with a fixed default path used when none is given;
		// the boolean result is discarded.
		ck.doApkCheck(new File(args.length > 0 ? args[0] : "d:\\Desktop\\share\\WASdkDemo_tst_release_v3.6.0_build201611231212.apk"));
	}
}
