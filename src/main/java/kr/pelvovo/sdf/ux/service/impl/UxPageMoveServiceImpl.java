/*
 * Registers the Spring bean "uxPageMoveService" for the UX page-move lookup, whose one method
 * ignores its parameter map.
 */
package kr.pelvovo.sdf.ux.service.impl;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.pelvovo.sdf.ux.service.UxPageMoveService;

import org.springframework.stereotype.Service;

/**
 * UX 화면 이동 경로를 제공하는 SERVICE 구현 클래스
 */

@Service("uxPageMoveService")
public class UxPageMoveServiceImpl extends EgovAbstractServiceImpl implements UxPageMoveService {

	@Override
	public List selectUxPageMoveList(Map param) throws Exception {
		// Each call builds a new empty ArrayList, so callers never get null and get no shared
		// list.
		return new ArrayList();
	}

}
