package kr.pelvovo.lunaops.usr.usr4000.usr4000.service;

import java.util.List;
import java.util.Map;

/**
 * Webhooks of a user.
 */
@SuppressWarnings("rawtypes")
public interface Usr4000Service {

	/**
	 * @param paramMap licGrpId, usrId
	 * @return the user's webhooks in use: whkId, webhookUrl, platformTypeCd, and per event name its
	 *         use code ("01" sends)
	 */
	List<Map> selectUsr4000UsrWhkAllList(Map paramMap) throws Exception;
}
