/*
 * Runs the APK checker end to end through Checker.doApkCheck on APKs under src/test/resources,
 * then checks the boolean result and the per-APK log written under the jar location's log
 * directory. Rule files go into rule/core/3.6.0 beside the jar before a check. The whole rule
 * directory is deleted after each test, so every test starts with no rules. One test wraps the
 * aapt tool in a shell script that appends an extra output line, and another calls
 * FileUtil.findApproachFile's version choice directly.
 */
package com.nornevel.apkchecker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;

import com.nornevel.apkchecker.common.Constant.PredefinedInfo;
import com.nornevel.apkchecker.util.FileUtil;

public class CheckerTest {

	/**
	 * Rules, logs, tools and the temp directory are all resolved against this directory.
	 */
	private final File jarDir = new File(FileUtil.getJarLocationDir());
	private final File coreRule = new File(jarDir, "rule/core/3.6.0");

	@After
	public void removeRules(){
		// deleteQuietly does nothing when the directory is absent.
		FileUtils.deleteQuietly(new File(jarDir, "rule"));
	}

	private boolean check(String apk){
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		return new Checker().doApkCheck(new File("src/test/resources/" + apk));
	}

	private String log(String apk) throws IOException {
		return FileUtils.readFileToString(new File(jarDir, "log/" + apk + ".log"), "UTF-8");
	}

	private void rule(String file, String... lines) throws IOException {
		// Commons IO creates missing parent directories and writes each item on its own line.
		FileUtils.writeLines(new File(coreRule, file), Arrays.asList(lines));
	}

	/** 每个规则文件只写一个缺少的项，检测须失败并报告该项 */
	private void assertEachMissingFails(String[][] fileAndItem) throws IOException {
		for(String[] missing : fileAndItem){
			// Clears the previous case's rules so that only this single item is checked.
			removeRules();
			rule(missing[0], missing[1]);
			assertFalse(missing[1], check("wa.apk"));
			// The log names the bare item, so "wa_channel#must" is expected as "wa_channel".
			assertTrue(missing[1], log("wa.apk").contains(missing[1].replace("#must", "")));
		}
	}

	@Test
	public void summaryListsImplsAndFailsWithoutSdk() throws IOException {
		// With no rule files, wa.apk still passes and only the summary is logged.
		assertTrue(check("wa.apk"));
		String log = log("wa.apk");
		assertTrue(log.contains("src/test/resources/wa.apk"));
		assertTrue(log.contains(PredefinedInfo.PACKAGE_NAME_INFO.replace("{}", "com.wa.demo")));
		assertTrue(log.contains(PredefinedInfo.DEBUGGER_INFO.replace("{}", "")));
		assertTrue(log.contains("core(3.6.0)") && log.contains("pay(v1.2.0)"));
		assertTrue(log.contains(PredefinedInfo.CHECK_RESULT_SUCCESS));
		// The checker's temp directory must not remain after a check.
		assertFalse(new File(jarDir, "temp").exists());

		// An APK without the SDK fails, and its log carries no debugger line.
		assertFalse(check("nosdk.apk"));
		log = log("nosdk.apk");
		assertFalse(log.contains(PredefinedInfo.DEBUGGER_INFO.replace("{}", "")));
		assertTrue(log.contains(PredefinedInfo.RESULT_GHW_SDK_NO_FOUND));
		assertTrue(log.contains(PredefinedInfo.CHECK_RESULT_FAIL));
	}

	@Test
	public void manifestAndResourceRules() throws IOException {
		rule("permissionRule.txt", "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");  //清单中两者同在一行
		rule("activityRule.txt", "com.wa.demo.MainActivity");
		rule("providerRule.txt", "com.wa.sdk.WAProvider#show");
		rule("serviceRule.txt", "com.wa.sdk.WAService");
		rule("metaDataRule.txt", "WA_APP_ID#show");
		rule("resourcesRule.txt", "assets/wa/conf.json", "assets/wa_sdk_impl_config_pay.xml");
		assertTrue(check("wa.apk"));
		String log = log("wa.apk");
		assertTrue(log.contains(PredefinedInfo.MATCH_IMPL_RULE.replace("{0}", "core").replace("{1}", "3.6.0")));
		// pay has no rule directory, which gives a warning rather than a failure.
		assertTrue(log.contains(PredefinedInfo.WARNING_MISSING_IMPL_VALIDATE_RULE.replace("{}", "pay")));
		// Items tagged #show have their attribute values printed in the log.
		assertTrue(log.contains("android:authorities [com.wa.demo.provider]"));
		assertTrue(log.contains("android:value [wa1001]"));

		//aapt 输出不带等号的属性行时，检测照常进行
		File aapt = new File(jarDir, "tools/aapt");
		File realAapt = new File(jarDir, "tools/aapt.real");
		assertTrue(aapt.renameTo(realAapt));
		try{
			// The wrapper runs tools/aapt.real with the same arguments via "$0.real", then echoes
			// an attribute line that has no equals sign.
			FileUtils.write(aapt, "#!/bin/sh\n\"$0.real\" \"$@\"\necho 'A: android:id(0x7f100025)'\n", "UTF-8");
			aapt.setExecutable(true);
			assertTrue(check("wa.apk"));
		}finally{
			// Restores the real binary even when the check above fails.
			aapt.delete();
			realAapt.renameTo(aapt);
		}

		// Every item listed here is absent from wa.apk.
		assertEachMissingFails(new String[][]{
			{"permissionRule.txt", "android.permission.CAMERA"},
			{"activityRule.txt", "com.wa.demo.LoginActivity"},
			{"providerRule.txt", "com.wa.sdk.FileProvider"},
			{"serviceRule.txt", "com.wa.sdk.PushService"},
			{"metaDataRule.txt", "WA_CHANNEL"},
			{"resourcesRule.txt", "assets/wa/missing.json"},
			{"resourcesRule.txt", "res/drawable/icon.png"}});
	}

	@Test
	public void versionChoice(){
		File[] dirs = {new File("3.5.0"), new File("3.9.0"), new File("3.10.0")};
		// An exact match is chosen, and 3.9.5 falls back to the highest version not above it,
		// 3.9.0.
		assertEquals("3.9.0", FileUtil.findApproachFile(dirs, "3.9.0").getName());
		assertEquals("3.9.0", FileUtil.findApproachFile(dirs, "3.9.5").getName());
		// 3.11 picks 3.10.0 over 3.9.0, so versions compare numerically, not as text.
		assertEquals("3.10.0", FileUtil.findApproachFile(dirs, "3.11").getName());
		// A version below every directory yields null.
		assertNull(FileUtil.findApproachFile(dirs, "3.4.9"));
	}

	@Test
	public void decodedValuesClassesAndMethods() throws IOException {
		// wa_channel is missing but not #must, so it is only reported and the check still passes.
		rule("valueConfigRule.txt", "wa_app_key#must", "wa_channel");
		rule("valueIntegerRule.txt", "wa_timeout#must");
		rule("classFileRule.txt", "/com/wa/sdk/WASdk", "/com/wa/demo/MainActivity");
		rule("methodRule.txt", "Lcom/wa/sdk/WASdk;->initialize#must", "Lcom/wa/sdk/WASdk;->login");
		assertTrue(check("wa.apk"));
		String log = log("wa.apk");
		assertTrue(log.contains(PredefinedInfo.SHOW_IMPL_STRING_VALUE.replace("{0}", "wa_app_key").replace("{1}", "k1001")));
		assertTrue(log.contains(PredefinedInfo.SHOW_IMPL_INTEGER_VALUE.replace("{0}", "wa_timeout").replace("{1}", "30")));
		assertTrue(log.contains(PredefinedInfo.RESULT_LACK_OF_STRING_VALUE.replace("{}", "wa_channel")));
		assertTrue(log.contains(PredefinedInfo.RESULT_LACK_OF_INIT_METHOD.replace("{}", "Lcom/wa/sdk/WASdk;->login")));

		// The same missing items fail once tagged #must, while a missing class file fails even
		// without the tag.
		assertEachMissingFails(new String[][]{
			{"valueConfigRule.txt", "wa_channel#must"},
			{"valueIntegerRule.txt", "wa_retry#must"},
			{"classFileRule.txt", "/com/wa/sdk/WAPay"},
			{"methodRule.txt", "Lcom/wa/sdk/WASdk;->login#must"}});
	}
}
