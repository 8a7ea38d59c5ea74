package kr.pelvovo.sdf.jenkins;

import org.springframework.stereotype.Component;

/**
 * Jenkins module of the platform. No licence key for the module ships with this project, so the
 * module reports itself as not licensed.
 */
@Component("jenkinsClient")
public class JenkinsClient {

	// 젠킨스 모듈 사용 유무
	private boolean jenkinsModuleUseFlag = false;

	public boolean isJenkinsModuleUseFlag() {
		return jenkinsModuleUseFlag;
	}
}
