package kr.pelvovo.sdf.jenkins.service;

import kr.pelvovo.sdf.jenkins.vo.BuildVO;

/**
 * Starts a Jenkins job build from a BuildVO and returns it with its result code and log.
 */
public interface BuildService {

	/**
	 * JOB 빌드 실행
	 * @param buildVo
	 * @return
	 * @throws Exception
	 */
	public BuildVO insertJobBuildAction(BuildVO buildVo) throws Exception;

}
