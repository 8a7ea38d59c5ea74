/*
 * Holds the settings of one source repository as plain strings. These cover identity and project
 * ids, the type code and name, the SVN URL, account and branch path, and the Git URL,
 * authentication type code, account, password and token. They also cover usage codes and a
 * separate deployment repository URL and account. Only svnRepoType and gitRepUrlCheckCd start with
 * defaults; every other field is null until set, and the accessors store and return values with no
 * checks or conversions.
 */
package kr.pelvovo.sdf.rep.com.vo;

/**
 * Has no toString override, so printing it shows only the class name and hash code.
 */
public class RepVO{
	private String licGrpId;
	private String prjId;
	private String repId;
	private String repNm;
	private String repTypeCd;
	private String repTypeNm;
	private String repTxt;
	private String svnRepUrl;
	private String svnUsrId;
	/**
	 * Credentials are held as plain Strings and returned exactly as stored.
	 */
	private String svnUsrPw;
	private String svnBrcPath;
	private String gitUsrAuthTypeCd;
	private String gitRepUrl;
	private String gitUsrId;
	private String gitUsrPw;
	/**
	 * Token stored alongside gitUsrPw; which one a connection uses is left to the callers that
	 * read gitUsrAuthTypeCd.
	 */
	private String gitUsrTk;
	private String useCd;
	private String dplUseCd;
	private String useNm;

	/**
	 * Deployment repository target, with its own URL and account separate from the SVN and Git
	 * fields above.
	 */
	private String dplRepUrl;
	private String dplUsrId;
	private String dplUsrPw;

	/**
	 * Defaults to "01", so getSvnRepoType returns that code rather than null when nothing was set.
	 */
	private String svnRepoType = "01";

	/**
	 * Primitive boolean, false until setGitRepUrlCheckCd is called.
	 */
	private boolean gitRepUrlCheckCd = false;

	public String getLicGrpId() {
		return licGrpId;
	}
	public void setLicGrpId(String licGrpId) {
		this.licGrpId = licGrpId;
	}
	public String getPrjId() {
		return prjId;
	}
	public void setPrjId(String prjId) {
		this.prjId = prjId;
	}
	public String getRepId() {
		return repId;
	}
	public void setRepId(String repId) {
		this.repId = repId;
	}
	public String getRepNm() {
		return repNm;
	}
	public void setRepNm(String repNm) {
		this.repNm = repNm;
	}
	public String getRepTypeCd() {
		return repTypeCd;
	}
	public void setRepTypeCd(String repTypeCd) {
		this.repTypeCd = repTypeCd;
	}
	public String getRepTypeNm() {
		return repTypeNm;
	}
	public void setRepTypeNm(String repTypeNm) {
		this.repTypeNm = repTypeNm;
	}
	public String getRepTxt() {
		return repTxt;
	}
	public void setRepTxt(String repTxt) {
		this.repTxt = repTxt;
	}
	public String getSvnRepUrl() {
		return svnRepUrl;
	}
	public void setSvnRepUrl(String svnRepUrl) {
		this.svnRepUrl = svnRepUrl;
	}
	public String getSvnUsrId() {
		return svnUsrId;
	}
	public void setSvnUsrId(String svnUsrId) {
		this.svnUsrId = svnUsrId;
	}
	public String getSvnUsrPw() {
		return svnUsrPw;
	}
	public void setSvnUsrPw(String svnUsrPw) {
		this.svnUsrPw = svnUsrPw;
	}
	public String getSvnBrcPath() {
		return svnBrcPath;
	}
	public void setSvnBrcPath(String svnBrcPath) {
		this.svnBrcPath = svnBrcPath;
	}
	public String getGitUsrAuthTypeCd() {
		return gitUsrAuthTypeCd;
	}
	public void setGitUsrAuthTypeCd(String gitUsrAuthTypeCd) {
		this.gitUsrAuthTypeCd = gitUsrAuthTypeCd;
	}
	public String getGitRepUrl() {
		return gitRepUrl;
	}
	public void setGitRepUrl(String gitRepUrl) {
		this.gitRepUrl = gitRepUrl;
	}
	public String getGitUsrId() {
		return gitUsrId;
	}
	public void setGitUsrId(String gitUsrId) {
		this.gitUsrId = gitUsrId;
	}
	public String getGitUsrPw() {
		return gitUsrPw;
	}
	public void setGitUsrPw(String gitUsrPw) {
		this.gitUsrPw = gitUsrPw;
	}
	public String getGitUsrTk() {
		return gitUsrTk;
	}
	public void setGitUsrTk(String gitUsrTk) {
		this.gitUsrTk = gitUsrTk;
	}
	public String getUseCd() {
		return useCd;
	}
	public void setUseCd(String useCd) {
		this.useCd = useCd;
	}
	public String getUseNm() {
		return useNm;
	}
	public void setUseNm(String useNm) {
		this.useNm = useNm;
	}
	public String getDplUseCd() {
		return dplUseCd;
	}
	public void setDplUseCd(String dplUseCd) {
		this.dplUseCd = dplUseCd;
	}
	public boolean isGitRepUrlCheckCd() {
		return gitRepUrlCheckCd;
	}
	public void setGitRepUrlCheckCd(boolean gitRepUrlCheckCd) {
		this.gitRepUrlCheckCd = gitRepUrlCheckCd;
	}
	public String getDplRepUrl() {
		return dplRepUrl;
	}
	public void setDplRepUrl(String dplRepUrl) {
		this.dplRepUrl = dplRepUrl;
	}
	public String getDplUsrId() {
		return dplUsrId;
	}
	public void setDplUsrId(String dplUsrId) {
		this.dplUsrId = dplUsrId;
	}
	public String getDplUsrPw() {
		return dplUsrPw;
	}
	public void setDplUsrPw(String dplUsrPw) {
		this.dplUsrPw = dplUsrPw;
	}
	public String getSvnRepoType() {
		return svnRepoType;
	}
	public void setSvnRepoType(String svnRepoType) {
		this.svnRepoType = svnRepoType;
	}
	
}
