/*
 * Works out which optional modules are on and removes menu entries for the ones that are off.
 * check() sets five flags: three come from the Jenkins client, a new SVNConnector and the webhook
 * component, and two come from moduleUseCheck, which compares an encrypted property with a fixed
 * key. moduleUseMenuList then reads those flags. All flags start false, so check() must run before
 * moduleUseMenuList, or every module menu is dropped.
 */
package kr.pelvovo.sdf.util;

import egovframework.com.cmm.service.EgovProperties;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import kr.pelvovo.sdf.jenkins.JenkinsClient;
import kr.pelvovo.sdf.svn.SVNConnector;

public class ModuleUseCheck {
	/**
	 * Injected by bean name and read only in check(). If injection is missing, the call throws,
	 * the error is caught, and the Jenkins flag stays false.
	 */
	@Resource(name="jenkinsClient")
	private JenkinsClient jenkinsClient;

	@Resource(name="webhookSend")
	private WebhookSend webhookSend;

	// 젠킨스 연동/공통 모듈 사용 여부
	private boolean jenkinsModuleUseChk = false;

	// SVN 연동 모듈 사용 여부
	private boolean svnKitModuleUseChk = false;

	// REST-API 사용 모듈 사용 여부
	private boolean restApiModuleUseChk = false;

	// 웹훅 사용 모듈 사용 여부
	private boolean webhookModuleUseChk = false;

	/**
	 * Set from the "report" property in check(). It gates menus whose moduleType is "06".
	 */
	private boolean reportModuleUseChk = false;

	/**
	 * Reads Globals.module.<propertyNm>, encrypts it with saltKey through
	 * CommonScrty.encryptedAria, and returns true only when the result equals masterKey. Any
	 * exception, including a null masterKey, is swallowed and yields false.
	 */
	public static boolean moduleUseCheck(String propertyNm, String saltKey, String masterKey){
		boolean rtnValue = false;

		try {
			String deplyUseKey = EgovProperties.getProperty("Globals.module."+propertyNm);
			String propertyEnKey = String.valueOf(CommonScrty.encryptedAria(deplyUseKey, saltKey));
			if(masterKey.equals(propertyEnKey)) {
				rtnValue = true;
			}
		} catch (Exception e) {
		}
		return rtnValue;
	}

	/**
	 * Each probe has its own try block, so a failing module keeps its flag false without stopping
	 * the probes after it.
	 */
	public void check(){
		// Jenkins
		try {
			jenkinsModuleUseChk = jenkinsClient.isJenkinsModuleUseFlag();
		} catch (Exception e) {
			System.out.println(e);
		}

		try {
			SVNConnector connect = new SVNConnector();
			svnKitModuleUseChk = connect.isSvnkitModuleUseFlag();
		} catch (Exception e) {
			System.out.println(e);
		}

		try {
			final String REST_API_USE_MODULE_OK = "UkVTVF9BUElfVVNFX01PRFVMRV9PSw==";
			final String REST_API_USE_MASTER_KEY = "ks/o6QvyrKt2LKHYGSB1syg0JzLLhfpZRXYf8lA2zMw0O/VlXFJkoValEMkiug/226mDtT1ZB0Ze+XqK+csBzg==";
			restApiModuleUseChk = ModuleUseCheck.moduleUseCheck("restApi", REST_API_USE_MODULE_OK, REST_API_USE_MASTER_KEY);
		} catch (Exception e) {
			System.out.println(e);
		}

		try {
			webhookModuleUseChk = webhookSend.isWebhookModuleUseFlag();
		} catch (Exception e) {
			System.out.println(e);
		}

		try {
			final String REPORT_USE_MODULE_OK = "UkVQT1JUX1VTRV9NT0RVTEVfT0s=";
			final String REPORT_API_USE_MASTER_KEY = "8wwwoHGIzbtFvQoOdZ0GC5OrFEco9HoO62uFbt7mUYt+MRhbX0CXe1iDRbkLHrp2NBaw/T5DGTzF9UPL+bjomz==";
			reportModuleUseChk = ModuleUseCheck.moduleUseCheck("report", REPORT_USE_MODULE_OK, REPORT_API_USE_MASTER_KEY);
		} catch (Exception e) {
			System.out.println(e);
		};
	}

	/**
	 * 메뉴 리스트를 모듈 사용여부를 체크하여 리턴한다.
	 * 02: Jenkins 사용 모듈
	 * 03. SVN 사용 모듈
	 * 04. RestApi 사용 모듈
	 * 05. Webhook 사용 모듈
	 * 06. Report 사용 모듈
	 * @param menuList
	 * @return
	 */
	public List<Map> moduleUseMenuList(List<Map> menuList){
		// topMenuIdx is the list position of the current top-level menu (upperMenuId "000").
		// topChildMenuCnt counts the module-typed entries kept under it.
		int topMenuIdx = 0;
		int topChildMenuCnt = 0;
		// The list is changed in place while it is walked, so every remove is followed by i -= 1
		// to keep the next element from being skipped.
		for(int i=0; i < menuList.size(); i++){
			Map baseMenuInfo = menuList.get(i);

			// 메뉴 식별 코드
			String moduleType = (String)baseMenuInfo.get("moduleType");
			// 메뉴 아이디
			String menuId = (String)baseMenuInfo.get("menuId");
			// 상위 메뉴 아이디
			String upperMenuId = (String)baseMenuInfo.get("upperMenuId");

			// 메뉴ID가 000 인 경우 제외
			if("000".equals(menuId)){
				continue;
			}

			// 최 상위 메뉴 항목의 변경되는 시점을 체크를 하여 이전 바로 전 상위메뉴의 자식 메뉴갯수가 1개일때 그 상위 메뉴를 제거하기 위함
			if(upperMenuId != null){
				// 상위메뉴 아이디 최상위 메뉴 코드가 000 이면서 i번째 인덱스가 0보다 클 경우,
				// 자식 메뉴 카운트가 1개일 경우에는
				// 이전 상위 메뉴를 제거하고
				// index 를 1개 낮춘다.
				if("000".equals(upperMenuId)){
					// Example: [A(top), a1(type 02, Jenkins on), B(top)]. a1 raises the count to
					// 1. At B (i=2) A is removed, i becomes 1, and topMenuIdx becomes 1, which is
					// B's new position. A top menu with two or more counted children is kept.
					if(i > 0 && topChildMenuCnt == 1){
						menuList.remove(topMenuIdx);
						i -= 1;
					}
					topMenuIdx = i;
					topChildMenuCnt = 0;
				}
			}

			// Entries without a moduleType are never removed here and do not add to
			// topChildMenuCnt.
			if(moduleType != null && !"".equals(moduleType)){
				// Jenkins
				if("02".equals(moduleType)) {
					if(!jenkinsModuleUseChk){
						menuList.remove(i);
						i -= 1;
						continue;
					}
				// SVN
				} else if("03".equals(moduleType)) {
					if(!svnKitModuleUseChk){
						menuList.remove(i);
						i -= 1;
						continue;
					}
				// REST-API
				} else if("04".equals(moduleType)) {
					if(!restApiModuleUseChk){
						menuList.remove(i);
						i -= 1;
						continue;
					}
				// Webhook
				} else if("05".equals(moduleType)) {
					if(!webhookModuleUseChk){
						menuList.remove(i);
						i -= 1;
						continue;
					}
				// Report
				} else if("06".equals(moduleType)) {
					if(!reportModuleUseChk){
						menuList.remove(i);
						i -= 1;
						continue;
					}
				}

				// 모듈 체크 시 영향 메뉴 개수
				topChildMenuCnt++;
			}
		}

		// 마지막 최상위 하위 메뉴의 메뉴가 현재 자식메뉴가 1개일 경우 상위 메뉴를 제거한다.
		if(topChildMenuCnt == 1){
			// The loop only checks a group when the next top menu appears, so the last group is
			// checked here.
			menuList.remove(topMenuIdx);
		}

		// Returns the same list instance the caller passed in, now modified.
		return menuList;
	}

	/**
	 * Jenkins 모듈 사용 유무를 리턴한다.
	 * @return
	 */
	public boolean isJenkinsModuleUseChk() {
		// Each getter reports the value from the last check() call, or false if check() never ran.
		return jenkinsModuleUseChk;
	}


	/**
	 * SVNKit 모듈 사용 유무를 리턴한다.
	 * @return
	 */
	public boolean isSvnKitModuleUseChk() {
		return svnKitModuleUseChk;
	}


	/**
	 * REST-API 모듈 사용 유무를 리턴한다.
	 * @return
	 */
	public boolean isRestApiModuleUseChk() {
		return restApiModuleUseChk;
	}
	
	/**
	 * Webhook 모듈 사용 유무를 리턴한다.
	 * @return
	 */
	public boolean isWebhookModuleUseChk() {
		return webhookModuleUseChk;
	}

	/**
	 * Report 모듈 사용 유무를 리턴한다.
	 * @return
	 */
	public boolean isReportModuleUseChk() {
		return reportModuleUseChk;
	}

}
