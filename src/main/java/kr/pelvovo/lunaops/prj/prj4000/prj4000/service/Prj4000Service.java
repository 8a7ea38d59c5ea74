package kr.pelvovo.lunaops.prj.prj4000.prj4000.service;

import java.util.List;
import java.util.Map;

/**
 * Webhooks of a project.
 */
@SuppressWarnings("rawtypes")
public interface Prj4000Service {

	/**
	 * @param paramMap prjId
	 * @return the project's webhooks in use: whkId, webhookUrl, platformTypeCd, and per event name
	 *         its use code ("01" sends)
	 */
	List<Map> selectPrj4000PrjWhkAllList(Map paramMap) throws Exception;
}
