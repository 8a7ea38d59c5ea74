/*
 * Bundles the outcome of a repository operation: a success flag, message and code, plus the client
 * objects opened for it. These are a GitHub GHRepository, a GitLab Project with its GitLabApi, and
 * SVNKit SVNRepository handles for the main and deployment repositories. It also carries the RepVO
 * settings used, the latest revision number, and the repository UUIDs.
 */
package kr.pelvovo.sdf.rep.com.vo;

import org.gitlab4j.api.GitLabApi;
import org.gitlab4j.api.models.Project;
import org.kohsuke.github.GHRepository;
import org.tmatesoft.svn.core.io.SVNRepository;

public class RepResultVO {
	/**
	 * These codes are final instance fields rather than static constants, so they are read through
	 * an object: result.USER_AUTH_CHECK_FAIL gives "002".
	 */
	public final String REPOSITORY_NOT_ACCESS = "001"; //저장소에 접근할 수 없음.
	public final String USER_AUTH_CHECK_FAIL = "002"; //userId, userPwd가 invalid
	public final String DPL_REPOSITORY_NOT_ACCESS = "003"; //배포 저장소에 접근할 수 없음.
	public final String DPL_USER_AUTH_CHECK_FAIL = "004"; //배포 저장소 userId, userPwd가 invalid

	private boolean returnValue;	//결과값
	private String resultMsg;	//에러메시지
	private String resultCode;	//에러코드

	/**
	 * Primitive long, so it reads 0 until a revision number is set.
	 */
	private long lastRevisionNum; //최종 저장소 리비전번호

	private GHRepository gitRepo;
	private SVNRepository svnRepo;
	/**
	 * Second SVN handle for the deployment repository, paired with dplUuid and kept apart from
	 * svnRepo and uuid.
	 */
	private SVNRepository dplRepo;
	private Project gitlabRepo;
	private GitLabApi gitlabApi;
	
	private String uuid;
	private String dplUuid;

	/**
	 * Settings object the result was produced from, stored as given.
	 */
	private RepVO repVo;
	private String ticketId;
	private String empId;

	public GitLabApi getGitlabApi() {
		return gitlabApi;
	}
	public void setGitlabApi(GitLabApi gitlabApi) {
		this.gitlabApi = gitlabApi;
	}
	public Project getGitlabRepo() {
		return gitlabRepo;
	}
	public void setGitlabRepo(Project gitlabRepo) {
		this.gitlabRepo = gitlabRepo;
	}
	public boolean isReturnValue() {
		return returnValue;
	}
	public void setReturnValue(boolean returnValue) {
		this.returnValue = returnValue;
	}
	public String getResultMsg() {
		return resultMsg;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public long getLastRevisionNum() {
		return lastRevisionNum;
	}
	public void setLastRevisionNum(long lastRevisionNum) {
		this.lastRevisionNum = lastRevisionNum;
	}
	public GHRepository getGitRepo() {
		return gitRepo;
	}
	public void setGitRepo(GHRepository gitRepo) {
		this.gitRepo = gitRepo;
	}
	public SVNRepository getSvnRepo() {
		return svnRepo;
	}
	public void setSvnRepo(SVNRepository svnRepo) {
		this.svnRepo = svnRepo;
	}
	public SVNRepository getDplRepo() {
		return dplRepo;
	}
	public void setDplRepo(SVNRepository dplRepo) {
		this.dplRepo = dplRepo;
	}
	public String getDplUuid() {
		return dplUuid;
	}
	public void setDplUuid(String dplUuid) {
		this.dplUuid = dplUuid;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public RepVO getRepVo() {
		return repVo;
	}
	public void setRepVo(RepVO repVo) {
		this.repVo = repVo;
	}
	public String getTicketId() {
		return ticketId;
	}
	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}
	public String getEmpId() {
		return empId;
	}
	public void setEmpId(String empId) {
		this.empId = empId;
	}
}
