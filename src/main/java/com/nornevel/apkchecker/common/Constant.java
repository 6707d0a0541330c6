/*
 * Groups the string constants shared across the checker: relative paths inside an APK and beside
 * the jar, a config file prefix, manifest attribute names, rule-line markers, and console and log
 * messages.
 */
package com.nornevel.apkchecker.common;

/** 常量 */
public interface Constant {

	interface APKRelativePath {
		/**
		 * The trailing slash matches the directory keys that FileUtil.readZipFileDir builds; for
		 * example, the entry assets/a.json is filed under "assets/".
		 */
		String ASSETS = "assets/";
		String SMALI = "smali";
	}

	interface PreFix {
		String WA_SDK_IMPL_CONFIG = "wa_sdk_impl_config_";
	}

	/** jar所在目录下的相对路径 */
	interface ToolRelativePath {
		/**
		 * Each path ends in a slash so that a file name can be appended directly, as FileFinder
		 * and Logger do after adding "/" to the jar directory.
		 */
		String TOOLS = "tools/";
		String TEMP = "temp/";
		String RULE = "rule/";
		String LOG = "log/";
	}

	interface ManifestAttrName {
		String NAME = "android:name";
		String PACKAGE = "package";
		String DEBUGGER = "android:debuggable";
	}

	/** 规则行尾标记 */
	interface ValidateRuleOp {
		String SHOW = "#show";
		String MUST = "#must";
	}

	/** 提示信息 */
	interface PredefinedInfo {
		String PHASE_DELIMITER = "==================================================";
		String WARNING = "[警告] ";
		String APK_PATH = "APK路径：{}";
		String PACKAGE_NAME_INFO = "包名：{}";
		String DEBUGGER_INFO = "调试模式(debuggable)：{}";
		String APK_INCLUDE_IMPL = "包含的SDK实现：{}";
		String GHW_SDK_IS_NOT_FOUND = "assets下未找到GHW SDK实现配置";
		String RESULT_GHW_SDK_NO_FOUND = "未找到GHW SDK";
		String ERROR_MISSING_CORE_IMPL = "[错误] 缺少SDK核心实现(core)";
		/**
		 * Messages with {} have an unnumbered placeholder, while this one and the SHOW_ messages
		 * use numbered {0} and {1} placeholders, so each must be filled in with the matching
		 * formatting style.
		 */
		String MATCH_IMPL_RULE = "实现 {0} 匹配规则版本：{1}";
		String WARNING_MISSING_IMPL_VALIDATE_RULE = "实现 {} 缺少校验规则，不做校验";
		String DECODE_APK_INFO = "正在反编译APK...";
		String DECODE_APK_REMOVE_TEMP = "正在删除上次反编译的临时目录...";
		String DECODE_APK_REMOVE_TEMP_COMPLETE = "临时目录已删除";
		String CHECK_IMPL_START = "开始校验实现：{}";
		String CHECK_IMPL_PERMISSION = "校验权限...";
		String CHECK_IMPL_ACTIVITY = "校验Activity...";
		String CHECK_IMPL_PROVIDER = "校验Provider...";
		String CHECK_IMPL_SERVICE = "校验Service...";
		String CHECK_IMPL_META_DATA = "校验meta-data...";
		String CHECK_IMPL_STRING_VALUE = "校验string值...";
		String CHECK_IMPL_INTEGER_VALUE = "校验integer值...";
		String CHECK_IMPL_RES_FILE = "校验资源文件...";
		String CHECK_IMPL_SMALI_FILE = "校验类文件...";
		String CHECK_IMPL_METHOD = "校验函数调用...";
		String SHOW_IMPL_SP_INFO = "{0} {1}：";
		String SHOW_IMPL_STRING_VALUE = "string {0} = {1}";
		String SHOW_IMPL_INTEGER_VALUE = "integer {0} = {1}";
		String RESULT_LACK_OF_PERMISSION = "缺少权限：{}";
		String RESULT_LACK_OF_ACTIVITY = "缺少Activity：{}";
		String RESULT_LACK_OF_PROVIDER = "缺少Provider：{}";
		String RESULT_LACK_OF_SERVICE = "缺少Service：{}";
		String RESULT_LACK_OF_META_DATA = "缺少meta-data：{}";
		String RESULT_LACK_OF_STRING_VALUE = "缺少string：{}";
		String RESULT_LACK_OF_INTEGER_VALUE = "缺少integer：{}";
		String RESULT_LACK_OF_RES_FILE = "缺少资源文件：{}";
		String RESULT_APK_RES_UNREADABLE = "无法读取APK中的文件列表";
		String RESULT_LACK_OF_SMALI_FILE = "缺少类文件：{}";
		String RESULT_SMALI_FILE_UNREADABLE = "无法读取反编译后的smali文件";
		String RESULT_LACK_OF_INIT_METHOD = "缺少函数调用：{}";
		String CHECK_IMPL_RESULT_SUCCESS = "实现 {} 校验通过";
		String CHECK_IMPL_RESULT_FAIL = "实现 {} 校验未通过";
		String CHECK_RESULT_SUCCESS = "检测结果：通过";
		String CHECK_RESULT_FAIL = "检测结果：未通过";
		String AFTER_FAIL_ALERT = "详细结果见log目录下的日志文件";
		String INQUERY_FOUND_NO_INIT_METHOD = "未找到初始化函数，请输入自定义smali路径(N跳过)：";
		String INQUERY_PACKAGE_NO_EXISTS = "该路径不存在";
	}
}
