/*
 * Carries the state of one Jenkins build request and its outcome between calls: connection and job
 * settings, build number, timing, console output, the linked ticket or deployment, and the user
 * who started it. Build status is kept as both a name and a two-digit code, and setBldResult and
 * setBldResultCd each update the other through bldResultMap. addBldActionLog grows a timestamped
 * text log over the life of the object, and setBldTimestamp also fills bldStartDtm.
 */
package kr.pelvovo.sdf.jenkins.vo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.pelvovo.lunaops.com.vo.DefaultVO;

public class BuildVO extends DefaultVO {
	private String jenId;	//젠킨스 ID
	// USER's Jenkins Setting Info
	private String jenUrl;	//젠킨스 접속 URL
	private String userId; 	//사용자ID

	private String deTokenId;
	private String deJobToken;
	
	// Jenkins Job Config Info
	private String jobId; //젠킨스 Job 명(빌드용)
	private String jobRestoreId; //젠킨스 Job 명(Restore용)
	private String dplTypeCd;	//배포타입코드
	/**
	 * Primitive long, so it reads 0 until a build number is set.
	 */
	private long bldNum;	//빌드번호

	private String bldClass; //jenkins에서 조회된 클래스값
	private String bldResult;
	/**
	 * Two-way lookup in one map: each status name maps to its code and each code maps back to its
	 * name, so "FAILURE" gives "04" and "04" gives "FAILURE". No name is also a code, which lets
	 * one map serve both directions. Each instance builds its own copy through an anonymous
	 * HashMap subclass with an instance initializer.
	 */
	private final Map<String, String> bldResultMap = new HashMap<String, String>() {
		{
			put("PROGRESS"		, "01");
			put("BUILDING"		, "02");	//Build progress
			put("SUCCESS"		, "03");	//Build Success
			put("FAILURE"		, "04");	//Build Failure
			put("ABORTED"		, "05");	//Build Abort
			put("NOT_BUILT"		, "06");
			put("UNSTABLE"		, "07");
			put("UNKNOWN"		, "08");
			put("CANCELLED"		, "09");
			// Lookups must match the key exactly, including the space in this name.
			put("SYSTEM ERROR"	, "10");
			put("01"	, "PROGRESS");
			put("02"	, "BUILDING");
			put("03"	, "SUCCESS");
			put("04"	, "FAILURE");
			put("05"	, "ABORTED");
			put("06"	, "NOT_BUILT");
			put("07"	, "UNSTABLE");
			put("08"	, "UNKNOWN");
			put("09"	, "CANCELLED");
			put("10"	, "SYSTEM ERROR");
		}
	};	

	private String bldResultCd;	//jenkins빌드결과값
	private Long bldEtmDurationTm; //예상빌드소모시간
	private Long bldDurationTm; //빌드소모시간
	private Date bldStartDtm; //빌드시작시간
	private Long bldTimestamp; //빌드시작시간
	private String bldConsoleLog; //빌드 콘솔로그
	private String bldCauses; //빌드시작자 정보

	private String ciId;	//이슈빌드 구분 가상 티켓ID
	private String ticketId; //티켓 빌드시 티켓ID
	private String dplId; //배포 빌드시 배포ID
	private String bldStartUsrId;	//빌드시작자ID
	private String bldStartUsrIp; //엔드유저 IP

	/* 빌드 이력 로그 */
	private String bldActionLog = "";
	private JenStatusVO jenStatusVo;
	private boolean jobActionable = false; //Job의 실행 가능여부

	boolean isJobParam = false;
	List<Map> jobParamList = null;
	Map<String, String> jobBldActionParamMap = null;
 

	public String getJenUrl() {
		return jenUrl;
	}

	public void setJenUrl(String jenUrl) {
		this.jenUrl = jenUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeTokenId() {
		return deTokenId;
	}

	public void setDeTokenId(String deTokenId) {
		this.deTokenId = deTokenId;
	}

	public String getDeJobToken() {
		return deJobToken;
	}

	public void setDeJobToken(String deJobToken) {
		this.deJobToken = deJobToken;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobRestoreId() {
		return jobRestoreId;
	}

	public void setJobRestoreId(String jobRestoreId) {
		this.jobRestoreId = jobRestoreId;
	}

	public String getDplTypeCd() {
		return dplTypeCd;
	}

	public void setDplTypeCd(String dplTypeCd) {
		this.dplTypeCd = dplTypeCd;
	}

	public long getBldNum() {
		return bldNum;
	}

	public void setBldNum(long bldNum) {
		this.bldNum = bldNum;
	}

	public String getBldStartUsrId() {
		return bldStartUsrId;
	}

	public void setBldStartUsrId(String bldStartUsrId) {
		this.bldStartUsrId = bldStartUsrId;
	}

	public String getBldStartUsrIp() {
		return bldStartUsrIp;
	}

	public void setBldStartUsrIp(String bldStartUsrIp) {
		this.bldStartUsrIp = bldStartUsrIp;
	}

	/**
	 * Returns this instance's map itself, so entries put through it change later setBldResult and
	 * setBldResultCd lookups on this object.
	 */
	public Map<String, String> getBldResultMap() {
		return bldResultMap;
	}

	public String getBldActionLog() {
		return bldActionLog;
	}

	public void setBldActionLog(String bldActionLog) {
		this.bldActionLog = bldActionLog;
	}

	/**
	 * Appends one line of the form "[yyyy-MM-dd HH:mm:ss.S] message" ending in a newline. The
	 * single "S" prints milliseconds without padding, so 5 ms shows as ".5" and 120 ms as ".120".
	 * A new SimpleDateFormat is created on each call.
	 */
	public void addBldActionLog(String bldActionLog) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		Date today = new Date();

		this.bldActionLog += String.format("[%s] %s\n", sdf.format(today), bldActionLog);
	}

	public JenStatusVO getJenStatusVo() {
		return jenStatusVo;
	}

	public void setJenStatusVo(JenStatusVO jenStatusVo) {
		this.jenStatusVo = jenStatusVo;
	}

	public String getBldResult() {
		return bldResult;
	}

	/**
	 * Stores the name first, then derives the code when the name is known: "SUCCESS" sets
	 * bldResultCd to "03". An unknown name leaves the previous code in place, so the name and the
	 * code can then disagree.
	 */
	public void setBldResult(String bldResult) {
		this.bldResult = bldResult;

		if(bldResultMap.containsKey(bldResult)) {
			this.bldResultCd = bldResultMap.get(bldResult);
		}
	}

	public String getBldResultCd() {
		return bldResultCd;
	}

	/**
	 * Mirror of setBldResult: "07" sets bldResult to "UNSTABLE", and an unknown code leaves the
	 * previous name untouched.
	 */
	public void setBldResultCd(String bldResultCd) {
		this.bldResultCd = bldResultCd;

		if(bldResultMap.containsKey(bldResultCd)) {
			this.bldResult = bldResultMap.get(bldResultCd);
		}
	}

	public boolean isJobParam() {
		return isJobParam;
	}

	public void setJobParam(boolean isJobParam) {
		this.isJobParam = isJobParam;
	}

	public List<Map> getJobParamList() {
		return jobParamList;
	}

	public void setJobParamList(List<Map> jobParamList) {
		this.jobParamList = jobParamList;
	}

	public Map<String, String> getJobBldActionParamMap() {
		return jobBldActionParamMap;
	}

	public void setJobBldActionParamMap(Map<String, String> jobBldActionParamMap) {
		this.jobBldActionParamMap = jobBldActionParamMap;
	}

	public boolean isJobActionable() {
		return jobActionable;
	}

	public void setJobActionable(boolean jobActionable) {
		this.jobActionable = jobActionable;
	}

	public String getJenId() {
		return jenId;
	}

	public void setJenId(String jenId) {
		this.jenId = jenId;
	}

	public String getBldClass() {
		return bldClass;
	}

	public void setBldClass(String bldClass) {
		this.bldClass = bldClass;
	}

	public Long getBldEtmDurationTm() {
		return bldEtmDurationTm;
	}

	public void setBldEtmDurationTm(Long bldEtmDurationTm) {
		this.bldEtmDurationTm = bldEtmDurationTm;
	}

	public Long getBldDurationTm() {
		return bldDurationTm;
	}

	public void setBldDurationTm(Long bldDurationTm) {
		this.bldDurationTm = bldDurationTm;
	}

	public Date getBldStartDtm() {
		return bldStartDtm;
	}

	public Long getBldTimestamp() {
		return bldTimestamp;
	}

	/**
	 * Treats the value as epoch milliseconds and overwrites bldStartDtm. A null argument throws
	 * NullPointerException when it is unboxed for the Date constructor. Calling setBldStartDtm
	 * afterwards replaces the derived date.
	 */
	public void setBldTimestamp(Long bldTimestamp) {
		this.bldTimestamp = bldTimestamp;
		this.bldStartDtm = new Date(bldTimestamp);
	}

	public void setBldStartDtm(Date bldStartDtm) {
		this.bldStartDtm = bldStartDtm;
	}

	public String getBldConsoleLog() {
		return bldConsoleLog;
	}

	public void setBldConsoleLog(String bldConsoleLog) {
		this.bldConsoleLog = bldConsoleLog;
	}

	public String getBldCauses() {
		return bldCauses;
	}

	public void setBldCauses(String bldCauses) {
		this.bldCauses = bldCauses;
	}

	public String getCiId() {
		return ciId;
	}

	public void setCiId(String ciId) {
		this.ciId = ciId;
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getDplId() {
		return dplId;
	}

	public void setDplId(String dplId) {
		this.dplId = dplId;
	}

	/**
	 * Leaves out the tokens (deTokenId, deJobToken), jenId, the timing fields, the console log and
	 * the ticket and deploy ids.
	 */
	@Override
	public String toString() {
		// getClass() renders as "class " plus the runtime class name, so a subclass shows its own
		// name here.
		return "[" + this.getClass() + "]" + "BuildVO [jenUrl=" + jenUrl + ", userId=" + userId
				+ ", jobId=" + jobId + ", jobRestoreId=" + jobRestoreId 
				+ ", dplTypeCd=" + dplTypeCd + ", bldNum=" + bldNum + ", bldActionLog=" + bldActionLog
				+ ", jenStatusVo=" + jenStatusVo + ", bldResult=" + bldResult + ", bldResultCd=" + bldResultCd + ", jobActionable=" + jobActionable + "]";
	}
}
