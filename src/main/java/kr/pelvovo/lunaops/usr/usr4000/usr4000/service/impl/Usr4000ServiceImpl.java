package kr.pelvovo.lunaops.usr.usr4000.usr4000.service.impl;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import kr.pelvovo.lunaops.usr.usr4000.usr4000.service.Usr4000Service;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@SuppressWarnings({"rawtypes", "unchecked"})
@Service("usr4000Service")
public class Usr4000ServiceImpl extends EgovAbstractServiceImpl implements Usr4000Service {

	@Resource(name="jdbcTemplate")
	private NamedParameterJdbcTemplate jdbcTemplate;

	@Override
	public List<Map> selectUsr4000UsrWhkAllList(Map paramMap) throws Exception {
		List<Map> whkList = (List) jdbcTemplate.queryForList("SELECT WHK_ID AS whkId, USR_ID AS usrId, WHK_NM AS whkNm,"
				+ " WEBHOOK_URL AS webhookUrl, PLATFORM_TYPE_CD AS platformTypeCd FROM TB_USR4000_USR_WHK"
				+ " WHERE LIC_GRP_ID = :licGrpId AND USR_ID = :usrId AND USE_CD = '01' ORDER BY WHK_ID", paramMap);
		for (Map whkInfo : whkList) {
			for (Map evt : (List<Map>) jdbcTemplate.queryForList("SELECT EVT_NM, EVT_USE_CD FROM TB_WHK_EVT WHERE WHK_ID = :whkId", whkInfo)) {
				whkInfo.put(evt.get("EVT_NM"), evt.get("EVT_USE_CD"));
			}
		}
		return whkList;
	}
}
