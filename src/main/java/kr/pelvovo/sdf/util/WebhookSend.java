/*
 * Posts notification messages to configured webhook URLs and records the result for each target. A
 * caller loads targets with projectWebhookSetting or userWebhookSetting, optionally adds
 * title/description pairs with setConnectInfo, builds the payload with messageJsonSetting, then
 * calls prjSend or usrSend and reads getReturnDataList. These steps share instance fields: the
 * loaded lists, connectInfo, whkList and returnDataList. The bean is prototype-scoped, so each
 * lookup or injection gets its own copy of that state. The module flag is fixed once, in the
 * constructor.
 */
package kr.pelvovo.sdf.util;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import kr.pelvovo.lunaops.com.exception.UserDefineException;
import kr.pelvovo.lunaops.prj.prj4000.prj4000.service.Prj4000Service;
import kr.pelvovo.lunaops.usr.usr4000.usr4000.service.Usr4000Service;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Webhook 메시지를 생산성 도구(잔디 등)로 전송하는 API 입니다.
 * <pre>
 *  Util: WebhookSend 함수 > projectWebhookSetting() 함수
 *  		WebhookSend 함수 > prjSend() 함수
 * </pre> 
 */
@Component("webhookSend")
@Scope("prototype")
public class WebhookSend{

	/**
	 * 프로젝트 서비스
	 */
	@Resource(name="prj4000Service")
	private Prj4000Service prj4000Service;
	
	/**
	 * 사용자 서비스
	 */
	@Resource(name="usr4000Service")
	private Usr4000Service usr4000Service;

	/**
	 * Log4j
	 */
	protected Logger Log = Logger.getLogger(this.getClass());
	
	// 웹훅 모듈 사용 유무 중요 키
	private final String WEBHOOK_USE_MODULE_SALT = "V0VCSE9PS19VU0VfTU9EVUxFX09L";
	/**
	 * This key and the salt above are passed to ModuleUseCheck.moduleUseCheck with the property
	 * name "webhook".
	 */
	private final String WEBHOOK_USE_MASTER_KEY = "snKZVQyKFBYJgOwb//dnqqzBla966MOe0dU0XfoRNFwy+z/A0Pwg5ck9CtZKtdMEf04EL8JidPdWvkngubQN0l==";

	// 웹훅 모듈 사용 유무, 생성자에서 체크하여 설정
	private boolean webhookModuleUseFlag = false;

	/**
	 * Comes from OslConnHttpClient and is reused for every post. If the constructor fails, it
	 * stays null, and send then fails through its generic catch.
	 */
	private HttpClient client = null;
	// 접속 정보를 담는 구문
	private JSONArray connectInfo = null;
	// 발송 대상 웹훅 정보
	private List<Map> whkList = null;
	
	/**
	 * These lists are kept after the setting calls so that prjSend and usrSend can point whkList
	 * at them.
	 */
	private List<Map> prjWhkList = null;
	private List<Map> usrWhkList = null;

	// 최종 return 정보값
	private List<Map> returnDataList = new ArrayList<Map>();

	/**
	 * Exceptions are only logged, which leaves webhookModuleUseFlag false and client possibly
	 * null.
	 */
	public WebhookSend() {
		try{
			// 웹훅 모듈 사용 유무 체크
			webhookModuleUseFlag = ModuleUseCheck.moduleUseCheck("webhook", WEBHOOK_USE_MODULE_SALT, WEBHOOK_USE_MASTER_KEY);
			
			client = OslConnHttpClient.getHttpClient();
		}catch (Exception e) {
			Log.error(e);
		}

	};

	/**
	 * 프로젝트 별로 등록된 웹훅 정보인 결과 반환
	 * @param prjId
	 */
	public boolean projectWebhookSetting(String prjId){

		try{
			// Webhooked 모듈을 사용하지 않을 경우 false로 return
			if(webhookModuleUseFlag == false) {
				// Failure paths append to returnDataList without clearing it, so entries from
				// earlier calls remain.
				Map returnData = new HashMap(); 
				returnData.put("returnCode", 999);
				returnData.put("returnMsg", "모듈 사용 불가");
				returnDataList.add(returnData);

				return false;
			}

			Map newMap = new HashMap();
			newMap.put("prjId", prjId);
			// 프로젝트 별로 등록된 웹훅 정보를 가지고 쿼리를 실행한다.
			prjWhkList = prj4000Service.selectPrj4000PrjWhkAllList(newMap);

			if(prjWhkList == null || prjWhkList.size() == 0) {
				Map returnData = new HashMap(); 
				returnData.put("returnCode", -1);
				returnData.put("returnMsg", "웹훅 목록이 없습니다.");
				returnDataList.add(returnData);

				return false;
			}

			// 웹훅 접속 정보
			connectInfo = new JSONArray();

			// 값초기화
			returnDataList = new ArrayList<Map>();

		}catch (Exception e) {
			Log.error(e);
			return false;
		}

		return true;
	}
	
	/**
	 * 라이센스 사용자 별로 등록된 웹훅 정보인 결과 반환
	 * @param licGrpId
	 * @param usrId
	 */
	public boolean userWebhookSetting(String licGrpId, String usrId){
		try{
			// Webhooked 모듈을 사용하지 않을 경우 false로 return
			if(webhookModuleUseFlag == false) {
				Map returnData = new HashMap(); 
				returnData.put("returnCode", 999);
				returnData.put("returnMsg", "모듈 사용 불가");
				returnDataList.add(returnData);
				
				return false;
			}
			
			// The user lookup is keyed by both licGrpId and usrId.
			Map newMap = new HashMap();
			newMap.put("licGrpId", licGrpId);
			newMap.put("usrId", usrId);
			// 사용자 별로 등록된 웹훅 정보를 가지고 쿼리를 실행한다.
			usrWhkList = usr4000Service.selectUsr4000UsrWhkAllList(newMap);
			
			if(usrWhkList == null || usrWhkList.size() == 0) {
				Map returnData = new HashMap(); 
				returnData.put("returnCode", -1);
				returnData.put("returnMsg", "웹훅 목록이 없습니다.");
				returnDataList.add(returnData);
				
				return false;
			}
			
			// 웹훅 접속 정보
			connectInfo = new JSONArray();
			
			// 값초기화 
			returnDataList = new ArrayList<Map>();
			
		}catch (Exception e) {
			Log.error(e);
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * 웹훅 접속 테스트
	 * @param inMessage
	 * @param url
	 * @param platformTypeCd
	 * @throws UserDefineException
	 */
	public void webhookConnectTest(String inMessage, String url, String platformTypeCd) throws UserDefineException {

		// Webhooked 모듈을 사용하지 않을 경우 예외를 발생시킨다.
		if(webhookModuleUseFlag == false) {
			Map returnData = new HashMap(); 
			returnData.put("returnCode", 999);
			returnData.put("returnMsg", "모듈 사용 불가");
			// Unlike the setting methods, this path clears earlier results first, so the list
			// holds only the 999 entry.
			returnDataList.clear();
			returnDataList.add(returnData);
			throw new UserDefineException("모듈 사용 불가");
		}
		
		// 웹훅 접속 정보
		connectInfo = new JSONArray();

		// 값초기화 
		returnDataList = new ArrayList<Map>();
		
		Map newMap = new HashMap();
		newMap.put("webhookUrl", url);
		newMap.put("platformTypeCd", platformTypeCd);
		newMap.put("connectTest", "01");
		
		// Builds a single target from the arguments. Its "connectTest" key is set to "01", so
		// whkTypeCheck passes when send is called with type "connectTest".
		whkList = new ArrayList<Map>();
		whkList.add(newMap);
		
		try{
			// send records its own failures in returnDataList. Exceptions from building the
			// message are swallowed here.
			String message = messageJsonSetting(inMessage, "#4b73eb");
			send(message, "connectTest");
		}catch (Exception e) {}

	}

	/**
	 * 웹훅 connectInfo 입력 정보
	 * @param title
	 * @param descript
	 * @throws Exception
	 */
	public void setConnectInfo(String title, String descript) throws Exception{
		// Each call appends one object to connectInfo, with title and description cut by
		// strLengthSub.
		JSONObject connectInfoVal = new JSONObject();
		connectInfoVal.put("title", strLengthSub(title, 50));
		connectInfoVal.put("description", strLengthSub(descript, 50));

		connectInfo.put(connectInfoVal);
	}

	/**
	 * 웹훅 connectInfo의 각 항목을 subLen 글자로 제한
	 * @param str
	 * @param subLen
	 * @return
	 * @throws Exception
	 */
	private String strLengthSub(String str, int subLen) throws Exception{
		// Example: a 60-character string becomes its first 50 characters plus "...", 53 in total.
		// A null string throws a NullPointerException, which reaches the caller of setConnectInfo.
		String returnStr = str;

		int strLen = returnStr.length();

		if(strLen > subLen){
			returnStr = returnStr.substring(0, subLen);
			returnStr = returnStr+"...";
		}

		return returnStr;
	}

	/**
	 * 웹훅으로 보낼 메시지 body JSON 값을 만들어 리턴
	 * @param body
	 * @param color HTML 색상코드
	 * @return
	 * @throws Exception
	 */
	public String messageJsonSetting(String body, String color) throws Exception{
		// The payload is serialised at this point, so connectInfo entries added later do not
		// appear in the returned string.
		JSONObject bodyJsonData = new JSONObject();
		bodyJsonData.put("body", body);
		bodyJsonData.put("connectColor", color);
		bodyJsonData.put("connectInfo", connectInfo);

		return bodyJsonData.toString();
	}

	/**
	 * 프로젝트 기준 웹훅 발송 함수
	 * @param messageJson
	 * @param typeNm
	 */
	public boolean prjSend(String messageJson, String typeNm){
		// If projectWebhookSetting never succeeded, prjWhkList is null. The loop in send then
		// throws, and the generic catch records an error and returns false.
		whkList = prjWhkList;
		
		return send(messageJson, typeNm);
	}
	
	/**
	 * 사용자 기준 웹훅 발송 함수
	 * @param messageJson
	 * @param typeNm
	 */
	public boolean usrSend(String messageJson, String typeNm){
		whkList = usrWhkList;
		
		return send(messageJson, typeNm);
	}
	
	/**
	 * 웹훅 전송 요청
	 * 웹훅 정보 목록을 통하여 메시지를 전송
	 * 
	 * @return
	 */
	private boolean send(String messageJson, String typeNm){

		try{
			// An empty payload is rejected before any target is contacted.
			if(messageJson == null || "".equals(messageJson)) {
				Log.debug("메시지 내용이 없습니다.");

				// 최종 return 정보값
				Map returnData = new HashMap(); 
				returnData.put("returnCode", -1);
				returnData.put("returnMsg", "메시지 내용이 없습니다.");
				returnDataList.add(returnData);

				return false;
			}

			// URI 전송 객체
			URI uri;
			// UTF-8코드 전송 객체
			StringEntity stringEntity;
			// 전송의 포스트 방식 전송 객체
			HttpPost methodPost = null;

			for(Map whkInfo : whkList) {
				// 웹훅 발송 url
				String webhookUrl = (String) whkInfo.get("webhookUrl");
				// 웹훅 플랫폼이 어떤 타입에 해당되는지 체크
				String platformTypeCd = (String) whkInfo.get("platformTypeCd");

				// 웹훅 Post 형태로 전송
				methodPost = new HttpPost();
				// uri에 전송할 url을 정의
				uri = new URI(webhookUrl);
				methodPost.setURI(uri);
				
				// 웹훅 설정 중 실제 발송되는 부분인지 체크하여 아닐경우 continue 처리
				boolean typeChk = whkTypeCheck(whkInfo, typeNm);
				// The URI is parsed before the type check, so a malformed URL on any target aborts
				// the whole loop, even for targets that would have been skipped.
				if(typeChk == false){
					continue;
				}
				
				// Jandi
				if("01".equals(platformTypeCd)) {
					// Accept 콘텐츠 타입을 정의
					methodPost.setHeader("Accept", "application/vnd.tosslab.jandi-v2+json");
					// 보낼 몸체 정보를 콘텐츠 타입을 지정
					methodPost.setHeader("Content-Type", "application/json");

					// JSON 정보를 Post 형태로 전송하기 위한 세팅
					stringEntity = new StringEntity(messageJson, "UTF-8");
					methodPost.setEntity(stringEntity);

					HttpResponse response_result = client.execute(methodPost);
					String jsonStr = EntityUtils.toString(response_result.getEntity());

					// The response body is parsed as JSON and recorded only when it has a "code"
					// field, so a response without it leaves no entry. A non-integer code causes a
					// ClassCastException, which is caught as a generic error.
					JSONObject returnJsonData = new JSONObject(jsonStr);
					if(returnJsonData.has("code") == true){
						int code = (Integer)returnJsonData.get("code");
						String msg = (String) returnJsonData.get("msg");

						// 최종 return 정보값
						Map returnData = new HashMap(); 
						returnData.put("returnCode", code);
						returnData.put("returnMsg", msg);
						returnData.put("returnUrl", webhookUrl);
						returnDataList.add(returnData);
					}
				} else {
					Log.debug("웹훅 대상 플랫폼이 존재하지 않습니다.");

					// 최종 정보값
					Map returnData = new HashMap(); 
					returnData.put("returnCode", -1);
					returnData.put("returnMsg", "웹훅 대상 플랫폼이 존재하지 않습니다.");
					returnData.put("returnUrl", webhookUrl);
					returnDataList.add(returnData);
				}
			}
		} catch(ClientProtocolException cpe){
			Log.error("잘못된 URL 정보");

			// 최종 정보값
			Map returnData = new HashMap(); 
			returnData.put("returnCode", -1);
			returnData.put("returnMsg", "URL 정보를 다시 확인해주세요.");
			returnDataList.add(returnData);

			return false;
		} catch(ConnectTimeoutException cte){
			Log.error("연결 시간 초과");

			// 최종 정보값
			Map returnData = new HashMap(); 
			returnData.put("returnCode", -1);
			returnData.put("returnMsg", "연결 시간이 초과되었습니다.");
			returnDataList.add(returnData);

			return false;
		} catch (Exception e) {
			Log.error(e);

			// 최종 정보값
			Map returnData = new HashMap(); 
			returnData.put("returnCode", -1);
			returnData.put("returnMsg", "웹훅 전송에 오류가 발생했습니다.");
			returnDataList.add(returnData);

			return false;
		} finally{

			// Prints the first stored message. Because returnDataList is not reset per send, that
			// entry may come from an earlier call.
			if(!returnDataList.isEmpty()){
				System.out.println(returnDataList.get(0).get("returnMsg"));
			}

		}

		// Returns true even when targets reported error codes or unknown platforms. Callers must
		// inspect getReturnDataList for the result of each target.
		return true;
	}
	
	/**
	 * 이벤트 별 메시지 발송판단 값 체크
	 * 
	 * @param whkInfo
	 * @param typeNm
	 * @return
	 */
	private boolean whkTypeCheck(Map whkInfo, String typeNm){
		// Each target map is expected to hold a column named after the event type. Only the value
		// "01" permits sending.
		String typeValue = (String) whkInfo.get(typeNm);

		if(typeValue == null || "".equals(typeValue)) {
			Log.debug("웹훅 정보 조회에 실패했습니다.");
			return false;
		}else if("01".equals(typeValue)) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 웹훅으로 데이터를 보낸 경우 받을 수 있다.
	 * 
	 * returnCode
	 * 		-1: Request Fail
	 * 		999: 모듈 사용 불가
	 * 		그 외: 웹훅 응답의 code 값
	 * returnMsg
	 * 		결과 메시지
	 * 
	 * @return
	 */
	public List<Map> getReturnDataList() {
		// Returns the live list, not a copy.
		return returnDataList;
	}

	/**
	 * 리턴 웹훅을 수동으로 입력한다.
	 * @param returnDataList
	 */
	public void setReturnDataList(List<Map> returnDataList) {
		this.returnDataList = returnDataList;
	}

	public boolean isWebhookModuleUseFlag() { return webhookModuleUseFlag; }
}
