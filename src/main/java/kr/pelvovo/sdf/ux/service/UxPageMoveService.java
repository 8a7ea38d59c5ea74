package kr.pelvovo.sdf.ux.service;

import java.util.List;
import java.util.Map;

/**
 * UX 화면 이동 경로를 제공하는 SERVICE 인터페이스
 */

public interface UxPageMoveService {

	/**
	 * Raw types, so callers must cast elements; any checked exception may propagate.
	 */
	List selectUxPageMoveList(Map param) throws Exception;

}
