package kr.pelvovo.lunaops.dpl.dpl1000.dpl1000.service;

import kr.pelvovo.sdf.jenkins.vo.BuildVO;

/**
 * Deployments and the job builds that they ran.
 */
public interface Dpl1000Service {

	void insertDpl1102DplBuildInfo(BuildVO buildVo) throws Exception;
}
