package kr.pelvovo.lunaops.jen.jen1000.jen1000.service.impl;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.Map;

import javax.annotation.Resource;

import kr.pelvovo.lunaops.jen.jen1000.jen1000.service.Jen1000Service;
import kr.pelvovo.sdf.jenkins.vo.BuildVO;

import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@SuppressWarnings({"rawtypes", "unchecked"})
@Service("jen1000Service")
public class Jen1000ServiceImpl extends EgovAbstractServiceImpl implements Jen1000Service {

	@Resource(name="jdbcTemplate")
	private NamedParameterJdbcTemplate jdbcTemplate;

	@Override
	public int selectJen1200DeployJobBuildLogCnt(BuildVO buildVo) throws Exception {
		return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM TB_JEN1200_JOB_BLD_LOG"
				+ " WHERE JEN_ID = :jenId AND JOB_ID = :jobId AND BLD_NUM = :bldNum",
				new BeanPropertySqlParameterSource(buildVo), Integer.class);
	}

	@Override
	public void insertJen1200DeployJobBuildLogInfo(BuildVO buildVo) throws Exception {
		jdbcTemplate.update("INSERT INTO TB_JEN1200_JOB_BLD_LOG (JEN_ID, JOB_ID, BLD_NUM, BLD_CLASS, BLD_RESULT, BLD_RESULT_CD,"
				+ " BLD_ETM_DURATION_TM, BLD_DURATION_TM, BLD_START_DTM, BLD_CAUSES, BLD_CONSOLE_LOG, BLD_ACTION_LOG,"
				+ " BLD_START_USR_ID, BLD_START_USR_IP, REG_DTM, MODIFY_DTM) VALUES (:jenId, :jobId, :bldNum, :bldClass,"
				+ " :bldResult, :bldResultCd, :bldEtmDurationTm, :bldDurationTm, :bldStartDtm, :bldCauses, :bldConsoleLog,"
				+ " :bldActionLog, :bldStartUsrId, :bldStartUsrIp, NOW(), NOW())",
				new BeanPropertySqlParameterSource(buildVo));
	}

	@Override
	public void updateJen1200DeployJobBuildLogInfo(BuildVO buildVo) throws Exception {
		jdbcTemplate.update("UPDATE TB_JEN1200_JOB_BLD_LOG SET BLD_CLASS = :bldClass, BLD_RESULT = :bldResult,"
				+ " BLD_RESULT_CD = :bldResultCd, BLD_ETM_DURATION_TM = :bldEtmDurationTm, BLD_DURATION_TM = :bldDurationTm,"
				+ " BLD_START_DTM = :bldStartDtm, BLD_CAUSES = :bldCauses, BLD_CONSOLE_LOG = :bldConsoleLog,"
				+ " BLD_ACTION_LOG = :bldActionLog, MODIFY_DTM = NOW()"
				+ " WHERE JEN_ID = :jenId AND JOB_ID = :jobId AND BLD_NUM = :bldNum",
				new BeanPropertySqlParameterSource(buildVo));
	}

	@Override
	public void insertJen1201JobBldChangeLogInfo(Map paramMap) throws Exception {
		jdbcTemplate.update("INSERT INTO TB_JEN1201_JOB_BLD_CHG_LOG (JEN_ID, JOB_ID, BLD_NUM, CHG_REVISION, CHG_TIMESTAMP,"
				+ " CHG_DATE, CHG_MSG, CHG_USER) VALUES (:jenId, :jobId, :bldNum, :chgRevision, :chgTimestamp, :chgDate,"
				+ " :chgMsg, :chgUser)", paramMap);
	}

	@Override
	public void insertJen1202JobBldChangeFileLogInfo(Map paramMap) throws Exception {
		jdbcTemplate.update("INSERT INTO TB_JEN1202_JOB_BLD_CHG_FILE (JEN_ID, JOB_ID, BLD_NUM, CHG_REVISION, FILE_PATH,"
				+ " EDIT_TYPE_CD) VALUES (:jenId, :jobId, :bldNum, :chgRevision, :filePath, :editTypeCd)", paramMap);
	}

	@Override
	public void insertJen1203JobBldParameterInfo(Map paramMap) throws Exception {
		jdbcTemplate.update("INSERT INTO TB_JEN1203_JOB_BLD_PARAM (JEN_ID, JOB_ID, BLD_NUM, JOB_PARAM_KEY, JOB_PARAM_VAL)"
				+ " VALUES (:jenId, :jobId, :bldNum, :jobParamKey, :jobParamVal)", paramMap);
	}
}
