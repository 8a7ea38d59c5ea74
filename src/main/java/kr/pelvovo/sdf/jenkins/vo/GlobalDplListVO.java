/*
 * Holds one process-wide list of AutoBuildVO in a static field, so every caller shares it, and
 * setDplList swaps that list for all of them.
 */
package kr.pelvovo.sdf.jenkins.vo;

import java.util.ArrayList;
import java.util.List;

public class GlobalDplListVO {

	private static List<AutoBuildVO> dplList = new ArrayList<AutoBuildVO>();

	/**
	 * dplList를 반환한다.
	 * 
	 * @return
	 */
	public static List<AutoBuildVO> getDplList() {
		return dplList;
	}

	/**
	 * dplList 를 세팅한다.
	 * 
	 * @param dplList
	 */
	public static void setDplList(List<AutoBuildVO> dplList) {
		GlobalDplListVO.dplList = dplList;
	}

}
