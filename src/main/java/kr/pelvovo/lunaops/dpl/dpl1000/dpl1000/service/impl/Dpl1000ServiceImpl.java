package kr.pelvovo.lunaops.dpl.dpl1000.dpl1000.service.impl;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import javax.annotation.Resource;

import kr.pelvovo.lunaops.dpl.dpl1000.dpl1000.service.Dpl1000Service;
import kr.pelvovo.sdf.jenkins.vo.BuildVO;

import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@Service("dpl1000Service")
public class Dpl1000ServiceImpl extends EgovAbstractServiceImpl implements Dpl1000Service {

	@Resource(name="jdbcTemplate")
	private NamedParameterJdbcTemplate jdbcTemplate;

	@Override
	public void insertDpl1102DplBuildInfo(BuildVO buildVo) throws Exception {
		jdbcTemplate.update("INSERT INTO TB_DPL1102_DPL_BLD (DPL_ID, JEN_ID, JOB_ID, BLD_NUM, REG_DTM)"
				+ " VALUES (:dplId, :jenId, :jobId, :bldNum, NOW())", new BeanPropertySqlParameterSource(buildVo));
	}
}
