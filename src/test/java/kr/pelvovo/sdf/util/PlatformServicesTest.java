/*
 * Integration test that loads the Spring context from applicationContext.xml and runs its beans
 * against the configured database. It checks menu filtering and webhook refusal with no optional
 * module licensed, the project webhook list with its events, the encrypted data source password,
 * opening Excel workbooks and a few string helpers. The static helpers menu and workbook build the
 * menu rows and workbook bytes that the tests feed in.
 */
package kr.pelvovo.sdf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import kr.pelvovo.lunaops.com.exception.UserDefineException;
import kr.pelvovo.lunaops.prj.prj4000.prj4000.service.Prj4000Service;
import kr.pelvovo.sdf.commons.dbcp.BasicDataSourceEnDe;
import kr.pelvovo.sdf.excel.OslExcelParser;
import kr.pelvovo.sdf.ux.service.UxPageMoveService;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SuppressWarnings({"rawtypes", "unchecked"})
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class PlatformServicesTest {

	@Resource(name = "moduleUseCheck")
	private ModuleUseCheck moduleUseCheck;

	@Resource(name = "webhookSend")
	private WebhookSend webhookSend;

	// Injected under the same bean name as webhookSend; the webhook test expects this field's
	// return data list to stay empty while webhookSend's fills, so the two must not share that
	// list.
	@Resource(name = "webhookSend")
	private WebhookSend otherRequestWebhookSend;

	@Resource(name = "prj4000Service")
	private Prj4000Service prj4000Service;

	@Resource(name = "dataSource")
	private DataSource dataSource;

	@Resource(name = "jdbcTemplate")
	private NamedParameterJdbcTemplate jdbc;

	@Resource(name = "uxPageMoveService")
	private UxPageMoveService uxPageMoveService;

	@Test
	void menusOfUnlicensedModulesAndTheirEmptiedTopMenusGo() {
		moduleUseCheck.check();
		// The menu expectation below holds only when check() leaves all five optional modules
		// switched off.
		assertFalse(moduleUseCheck.isJenkinsModuleUseChk() || moduleUseCheck.isSvnKitModuleUseChk() || moduleUseCheck.isRestApiModuleUseChk()
				|| moduleUseCheck.isWebhookModuleUseChk() || moduleUseCheck.isReportModuleUseChk());

		List<Map> menus = new ArrayList<Map>(List.of(menu("000", null, "01"),
				menu("100", "000", "01"), menu("101", "100", "02"), menu("102", "100", "01"),
				menu("200", "000", "01"), menu("201", "200", "03"), menu("202", "200", "05"),
				menu("300", "000", "01"), menu("301", "300", "04"), menu("302", "300", "06")));
		List<Object> kept = new ArrayList<Object>();
		moduleUseCheck.moduleUseMenuList(menus).forEach(menu -> kept.add(menu.get("menuId")));
		// The expectation traced: 101, 201, 202, 301 and 302 go, every moduleType other than 01
		// being dropped; 200 and 300, left with no child, go too; 100 keeps 102 and stays, as does
		// the root, in input order.
		assertEquals(List.of("000", "100", "102"), kept);
	}

	@Test
	void webhooksAreRefusedWithoutTheirModule() throws Exception {
		assertFalse(webhookSend.projectWebhookSetting("PRJ01"));
		// The refusal is appended to the list, so its last entry must be the 999 record.
		assertEquals(Map.of("returnCode", 999, "returnMsg", "모듈 사용 불가"), webhookSend.getReturnDataList().get(webhookSend.getReturnDataList().size() - 1));
		assertTrue(otherRequestWebhookSend.getReturnDataList().isEmpty());
		assertFalse(webhookSend.userWebhookSetting("LIC01", "USR01"));
		assertThrows(UserDefineException.class, () -> webhookSend.webhookConnectTest("hello", "http://localhost:1/hook", "01"));

		JSONObject message = new JSONObject(webhookSend.messageJsonSetting("빌드 완료", "#4b73eb"));
		assertEquals("빌드 완료", message.getString("body"));
		assertEquals("#4b73eb", message.getString("connectColor"));
	}

	@Test
	void projectWebhookListCarriesItsEvents() throws Exception {
		// The id changes between runs, so rows left by earlier runs do not match and the size
		// check stays 1; for example, a remainder of 56789012 gives P56789012. The id also serves
		// as WHK_ID, which links the event row to the webhook.
		String prjId = "P" + System.nanoTime() % 100000000L;
		jdbc.update("INSERT INTO TB_PRJ4000_PRJ_WHK (WHK_ID, PRJ_ID, WEBHOOK_URL, PLATFORM_TYPE_CD) VALUES (:prjId, :prjId, 'http://localhost/hook', '01')", Map.of("prjId", prjId));
		jdbc.update("INSERT INTO TB_WHK_EVT (WHK_ID, EVT_NM, EVT_USE_CD) VALUES (:prjId, 'reqAdd', '01')", Map.of("prjId", prjId));

		List<Map> list = prj4000Service.selectPrj4000PrjWhkAllList(Map.of("prjId", prjId));
		assertEquals(1, list.size());
		assertEquals("http://localhost/hook", list.get(0).get("webhookUrl"));
		assertEquals("01", list.get(0).get("platformTypeCd"));
		// Each event row must come back as a key named by its EVT_NM that holds its EVT_USE_CD.
		assertEquals("01", list.get(0).get("reqAdd"));
	}

	@Test
	void encryptedPasswordConnectsOnlyUnderItsUsername() throws Exception {
		try (Connection connection = dataSource.getConnection()) {
			assertTrue(connection.isValid(5));
		}
		// A second pool on the same URL. Its password is encrypted with a second argument that
		// differs from the username set here, and the test expects that pair to be refused with
		// SQLException.
		BasicDataSourceEnDe other = new BasicDataSourceEnDe();
		other.setUrl(((BasicDataSourceEnDe) dataSource).getUrl());
		other.setUsername("pelvovo");
		other.setPassword(CommonScrty.encryptedAria("pelvovo", "another-user"));
		assertThrows(SQLException.class, other::getConnection);
		other.close();
	}

	@Test
	void excelSheetsOpenFromFileOrStream() throws Exception {
		File xlsx = File.createTempFile("sheet", ".xlsx");
		Files.write(xlsx.toPath(), workbook(new XSSFWorkbook()));
		new OslExcelParser(xlsx);
		// The workbook has sheets 0 and 1, so index 1 is valid while index 2 below must throw
		// IllegalArgumentException.
		new OslExcelParser(xlsx, 1);
		new OslExcelParser(new ByteArrayInputStream(workbook(new HSSFWorkbook())));
		assertThrows(IllegalArgumentException.class, () -> new OslExcelParser(new ByteArrayInputStream(workbook(new HSSFWorkbook())), 2));
		xlsx.delete();

		// A file that is no workbook is refused and not held open.
		File text = File.createTempFile("sheet", ".xlsx");
		Files.writeString(text.toPath(), "jobId\n");
		assertThrows(IOException.class, () -> new OslExcelParser(text));
		// Each entry of /proc/self/fd is a link to a file this JVM holds open, and its canonical
		// path resolves that link, so no entry may name the refused file; this needs a Linux-style
		// /proc.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(text.getCanonicalPath(), fd.getCanonicalPath());
		}
		text.delete();
	}

	@Test
	void uxPageMoveListIsNewAndEmpty() throws Exception {
		List first = uxPageMoveService.selectUxPageMoveList(Map.of("menuId", "100"));
		assertTrue(first.isEmpty());
		// The empty list must be a new object on each call, and a null parameter map is accepted.
		assertNotSame(first, uxPageMoveService.selectUxPageMoveList(null));
	}

	@Test
	void stringHelpers() {
		// An underscore goes before each inner capital and the whole is upper-cased; replaceRegex
		// deletes every match, so '-', ' ' and '/' vanish from "a-b 1/2", and an empty input stays
		// empty.
		assertEquals("BUILD_CYCLE", OslStringUtil.convertUnderScope("BuildCycle"));
		assertEquals("ab12", OslStringUtil.replaceRegex("a-b 1/2", "[^a-z0-9]"));
		assertEquals("", OslStringUtil.replaceRegex("", "x"));
	}

	// HashMap rather than Map.of, since the root menu's upperMenuId is null and Map.of refuses
	// null values.
	private static Map menu(String menuId, String upperMenuId, String moduleType) {
		Map menu = new HashMap();
		menu.put("menuId", menuId);
		menu.put("upperMenuId", upperMenuId);
		menu.put("moduleType", moduleType);
		return menu;
	}

	// Sheet first holds jobId in A1 and sheet second is empty; the same layout is written both as
	// .xlsx and as .xls bytes.
	private static byte[] workbook(Workbook workbook) throws Exception {
		workbook.createSheet("first").createRow(0).createCell(0).setCellValue("jobId");
		workbook.createSheet("second");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		workbook.write(out);
		workbook.close();
		return out.toByteArray();
	}
}
