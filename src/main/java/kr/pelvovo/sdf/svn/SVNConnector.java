package kr.pelvovo.sdf.svn;

/**
 * SVN module of the platform. No licence key for the module ships with this project, so the
 * module reports itself as not licensed.
 */
public class SVNConnector {

	// SVNKit 모듈 사용 유무
	private boolean svnkitModuleUseFlag = false;

	public boolean isSvnkitModuleUseFlag() {
		return svnkitModuleUseFlag;
	}
}
