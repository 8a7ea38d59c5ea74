/*
 * Carries one repository lock record (repository, path, lock owner, comment, state, force flag,
 * ticket and target revision) together with a success flag and message for the operation that used
 * it. It extends DefaultVO and adds only plain accessors and a toString.
 */
package kr.pelvovo.sdf.rep.com.vo;

import kr.pelvovo.lunaops.com.vo.DefaultVO;

public class RepLockVO extends DefaultVO {
	/**
	 * Primitive boolean, so it reads false until setResult is called.
	 */
	private boolean result;
	private String resultMsg;
	private String repId;
	private String lockId;
	private String lockPath;
	private String lockUsrId;
	private String lockComment;
	private String lockStateCd;
	/**
	 * Kept as a String, not a boolean, so the values it accepts are decided by callers.
	 */
	private String lockForce;
	private String ticketId;
	private String lockTargetRv;
	private String repType;


	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public String getResultMsg() {
		return resultMsg;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public String getRepId() {
		return repId;
	}
	public void setRepId(String repId) {
		this.repId = repId;
	}
	public String getLockId() {
		return lockId;
	}
	public void setLockId(String lockId) {
		this.lockId = lockId;
	}
	public String getLockPath() {
		return lockPath;
	}
	public void setLockPath(String lockPath) {
		this.lockPath = lockPath;
	}
	public String getLockUsrId() {
		return lockUsrId;
	}
	public void setLockUsrId(String lockUsrId) {
		this.lockUsrId = lockUsrId;
	}
	public String getLockComment() {
		return lockComment;
	}
	public void setLockComment(String lockComment) {
		this.lockComment = lockComment;
	}
	public String getLockStateCd() {
		return lockStateCd;
	}
	public void setLockStateCd(String lockStateCd) {
		this.lockStateCd = lockStateCd;
	}
	public String getLockForce() {
		return lockForce;
	}
	public void setLockForce(String lockForce) {
		this.lockForce = lockForce;
	}
	public String getTicketId() {
		return ticketId;
	}
	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}
	public String getLockTargetRv() {
		return lockTargetRv;
	}
	public void setLockTargetRv(String lockTargetRv) {
		this.lockTargetRv = lockTargetRv;
	}
	public String getRepType() {
		return repType;
	}
	public void setRepType(String repType) {
		this.repType = repType;
	}

	@Override
	public String toString() {
		// Prints resultMsg under the label "result_msg" and leaves out repType.
		return "RepLockVO [result=" + result + ", result_msg=" + resultMsg + ", repId="
				+ repId + ", lockId=" + lockId + ", lockPath=" + lockPath + ", lockUsrId=" + lockUsrId
				+ ", lockComment=" + lockComment + ", lockStateCd=" + lockStateCd + ", lockForce=" + lockForce
				+ ", ticketId=" + ticketId + ", lockTargetRv=" + lockTargetRv + "]";
	}
}
