package kr.pelvovo.lunaops.jen.jen1000.jen1000.service;

import java.util.Map;

import kr.pelvovo.sdf.jenkins.vo.BuildVO;

/**
 * Job build logs: a row per Jenkins, job and build number, with the build's change log, changed
 * files and parameters.
 */
@SuppressWarnings("rawtypes")
public interface Jen1000Service {

	int selectJen1200DeployJobBuildLogCnt(BuildVO buildVo) throws Exception;

	void insertJen1200DeployJobBuildLogInfo(BuildVO buildVo) throws Exception;

	void updateJen1200DeployJobBuildLogInfo(BuildVO buildVo) throws Exception;

	void insertJen1201JobBldChangeLogInfo(Map paramMap) throws Exception;

	void insertJen1202JobBldChangeFileLogInfo(Map paramMap) throws Exception;

	void insertJen1203JobBldParameterInfo(Map paramMap) throws Exception;
}
