package kr.pelvovo.lunaops.prj.prj4000.prj4000.service.impl;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import kr.pelvovo.lunaops.prj.prj4000.prj4000.service.Prj4000Service;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@SuppressWarnings({"rawtypes", "unchecked"})
@Service("prj4000Service")
public class Prj4000ServiceImpl extends EgovAbstractServiceImpl implements Prj4000Service {

	@Resource(name="jdbcTemplate")
	private NamedParameterJdbcTemplate jdbcTemplate;

	@Override
	public List<Map> selectPrj4000PrjWhkAllList(Map paramMap) throws Exception {
		List<Map> whkList = (List) jdbcTemplate.queryForList("SELECT WHK_ID AS whkId, PRJ_ID AS prjId, WHK_NM AS whkNm,"
				+ " WEBHOOK_URL AS webhookUrl, PLATFORM_TYPE_CD AS platformTypeCd FROM TB_PRJ4000_PRJ_WHK"
				+ " WHERE PRJ_ID = :prjId AND USE_CD = '01' ORDER BY WHK_ID", paramMap);
		for (Map whkInfo : whkList) {
			for (Map evt : (List<Map>) jdbcTemplate.queryForList("SELECT EVT_NM, EVT_USE_CD FROM TB_WHK_EVT WHERE WHK_ID = :whkId", whkInfo)) {
				whkInfo.put(evt.get("EVT_NM"), evt.get("EVT_USE_CD"));
			}
		}
		return whkList;
	}
}
