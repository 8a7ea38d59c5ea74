package kr.pelvovo.sdf.jenkins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import egovframework.com.cmm.EgovMessageSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.Resource;

import kr.pelvovo.sdf.jenkins.service.BuildService;
import kr.pelvovo.sdf.jenkins.task.JobBuildTask;
import kr.pelvovo.sdf.jenkins.vo.BldTaskListVO;
import kr.pelvovo.sdf.jenkins.vo.BuildVO;
import kr.pelvovo.sdf.jenkins.vo.JenStatusVO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import stub.JenkinsStub;

@SuppressWarnings({"rawtypes", "unchecked"})
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class BuildServiceTest {

	private static JenkinsStub jenkins;

	@Resource(name = "buildService")
	private BuildService buildService;

	@Resource(name = "newJenkinsClient")
	private NewJenkinsClient newJenkinsClient;

	@Resource(name = "egovMessageSource")
	private EgovMessageSource egovMessageSource;

	@Resource(name = "jdbcTemplate")
	private NamedParameterJdbcTemplate jdbc;

	private final String jenId = "JEN" + System.nanoTime() % 1000000000L;

	@BeforeAll
	static void startJenkins() throws Exception {
		jenkins = new JenkinsStub(0, "stubs/jenkins-jobs.json");
	}

	@AfterAll
	static void stopJenkins() {
		jenkins.stop();
	}

	@Test
	void buildRunsAndItsResultIsStored() throws Exception {
		BuildVO buildVo = buildVo("app-build");
		buildVo.setDplId("DPL01");
		buildVo.setJobParamList(new ArrayList<Map>(List.of(param("BRANCH", "release"), param("PROFILE", ""), param("UNDECLARED", "x"))));
		buildVo.setDeTokenId("token-1");
		buildVo.setDeJobToken("job-token-1");

		BuildVO result = buildService.insertJobBuildAction(buildVo);
		assertEquals("01", result.getBldResultCd());
		long bldNum = result.getBldNum();
		assertEquals(Map.of("BRANCH", "release", "PROFILE", "dev"), result.getJobBldActionParamMap());
		assertFalse(result.toString().contains("token-1"));
		awaitTaskEnd("app-build");

		Map row = row("app-build", bldNum);
		assertEquals("03", row.get("BLD_RESULT_CD"));
		assertEquals("SUCCESS", row.get("BLD_RESULT"));
		assertEquals(300L, row.get("BLD_DURATION_TM"));
		assertTrue(row.get("BLD_START_DTM") != null);
		assertEquals("Started by user tester", row.get("BLD_CAUSES"));
		assertTrue(((String) row.get("BLD_CONSOLE_LOG")).contains("BRANCH=release\n"));
		assertTrue(((String) row.get("BLD_ACTION_LOG")).contains("빌드 실행이 완료되었습니다. (결과: SUCCESS)"));
		assertEquals(List.of(Map.of("JOB_PARAM_KEY", "BRANCH", "JOB_PARAM_VAL", "release"), Map.of("JOB_PARAM_KEY", "PROFILE", "JOB_PARAM_VAL", "dev")),
				select("SELECT JOB_PARAM_KEY, JOB_PARAM_VAL FROM TB_JEN1203_JOB_BLD_PARAM WHERE JEN_ID = :jenId ORDER BY 1"));
		assertEquals(List.of(Map.of("CHG_USER", "kim", "CHG_MSG", "Fix login check"), Map.of("CHG_USER", "lee", "CHG_MSG", "Remove old page")),
				select("SELECT CHG_USER, CHG_MSG FROM TB_JEN1201_JOB_BLD_CHG_LOG WHERE JEN_ID = :jenId ORDER BY 1"));
		assertEquals(3, select("SELECT FILE_PATH FROM TB_JEN1202_JOB_BLD_CHG_FILE WHERE JEN_ID = :jenId").size());
		assertEquals(1, select("SELECT * FROM TB_DPL1102_DPL_BLD WHERE DPL_ID = 'DPL01' AND JEN_ID = :jenId").size());
	}

	@Test
	void stopWhileQueuedRecordsCancelThenRefusesTheQueuedJob() throws Exception {
		BuildVO buildVo = buildVo("nightly");
		buildVo.setJobParamList(new ArrayList<Map>(List.of(param("TARGET", null))));
		BuildVO result = buildService.insertJobBuildAction(buildVo);
		assertEquals("01", result.getBldResultCd());
		assertEquals(Map.of("TARGET", "all"), result.getJobBldActionParamMap());
		awaitBusy("nightly");

		BldTaskListVO.getTaskMap(jenId, "nightly").setInterruptFlag(true);
		awaitTaskEnd("nightly");

		Map row = row("nightly", result.getBldNum());
		assertEquals("09", row.get("BLD_RESULT_CD"));
		assertEquals("CANCELLED", row.get("BLD_RESULT"));
		assertEquals("Started by user tester", row.get("BLD_CAUSES"));

		// The stand-in keeps the build in its queue.
		BuildVO refused = buildService.insertJobBuildAction(buildVo("nightly"));
		assertEquals("10", refused.getBldResultCd());
		assertTrue(refused.getBldActionLog().contains(egovMessageSource.getMessage("fail.deploy.building")));
		assertTrue(select("SELECT * FROM TB_DPL1102_DPL_BLD WHERE JEN_ID = :jenId").isEmpty());
	}

	@Test
	void jobAlreadyBuildingIsRefusedWithALogRow() throws Exception {
		BuildVO first = buildService.insertJobBuildAction(buildVo("app-deploy"));
		assertEquals("01", first.getBldResultCd());
		awaitBusy("app-deploy");

		BuildVO refused = buildService.insertJobBuildAction(buildVo("app-deploy"));
		assertEquals("10", refused.getBldResultCd());
		assertTrue(refused.getBldActionLog().contains(egovMessageSource.getMessage("fail.deploy.building")));
		assertEquals("10", row("app-deploy", first.getBldNum() + 1).get("BLD_RESULT_CD"));

		// A stop during the first wait makes the task poll every second until the result.
		BldTaskListVO.getTaskMap(jenId, "app-deploy").setInterruptFlag(true);
		awaitTaskEnd("app-deploy");
		assertEquals("FAILURE", row("app-deploy", first.getBldNum()).get("BLD_RESULT"));
	}

	@Test
	void unknownJobFailsWithoutLogRow() throws Exception {
		BuildVO result = buildService.insertJobBuildAction(buildVo("no-such-job"));
		assertEquals("10", result.getBldResultCd());
		assertTrue(result.getBldActionLog().contains("JOB을 찾을 수 없습니다."));
		assertTrue(select("SELECT * FROM TB_JEN1200_JOB_BLD_LOG WHERE JEN_ID = :jenId").isEmpty());
	}

	@Test
	void unreachableJenkinsFailsWithALogRow() throws Exception {
		BuildVO buildVo = buildVo("app-build");
		buildVo.setJenStatusVo(new JenStatusVO("http://localhost:1/", "tester", "token-1"));
		buildVo.setBldResultCd("01"); // left from an earlier use of the object

		BuildVO result = buildService.insertJobBuildAction(buildVo);
		assertEquals("10", result.getBldResultCd());
		assertTrue(result.getBldActionLog().contains("빌드 중 오류가 발생했습니다."));
		assertEquals("10", row("app-build", 0).get("BLD_RESULT_CD"));
	}

	@Test
	void tasksQueuedFromManyThreadsAreAllKept() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(4);
		List<Future<?>> adds = new ArrayList<Future<?>>();
		for (int t = 0; t < 4; t++) {
			adds.add(threads.submit(() -> {
				for (int i = 0; i < 20000; i++) {
					BldTaskListVO.setTaskMap(jenId, "queued", new JobBuildTask());
				}
			}));
		}
		for (Future<?> add : adds) {
			add.get();
		}
		threads.shutdown();
		int kept = 0;
		for (; BldTaskListVO.getTaskMap(jenId, "queued") != null; kept++) {
			BldTaskListVO.popTaskMap(jenId, "queued");
		}
		assertEquals(80000, kept);
	}

	private BuildVO buildVo(String jobId) {
		BuildVO buildVo = new BuildVO();
		buildVo.setJenId(jenId);
		buildVo.setJobId(jobId);
		buildVo.setJenStatusVo(new JenStatusVO(jenkins.getUrl(), "tester", "token-1"));
		return buildVo;
	}

	private static Map param(String key, String value) {
		Map param = new HashMap();
		param.put("jobParamKey", key);
		param.put("jobParamVal", value);
		return param;
	}

	private List<Map<String, Object>> select(String sql) {
		return jdbc.queryForList(sql, Map.of("jenId", jenId));
	}

	private Map row(String jobId, long bldNum) {
		return jdbc.queryForMap("SELECT * FROM TB_JEN1200_JOB_BLD_LOG WHERE JEN_ID = :jenId AND JOB_ID = :jobId AND BLD_NUM = :bldNum",
				Map.of("jenId", jenId, "jobId", jobId, "bldNum", bldNum));
	}

	/** Until Jenkins shows the job queued or building. */
	private void awaitBusy(String jobId) throws Exception {
		JenStatusVO jenStatusVo = new JenStatusVO(jenkins.getUrl(), "tester", "token-1");
		for (int i = 0; i < 100 && (Boolean) newJenkinsClient.getJobInfo(jenStatusVo, jobId).get("isStartBuildable"); i++) {
			Thread.sleep(50);
		}
		assertFalse((Boolean) newJenkinsClient.getJobInfo(jenStatusVo, jobId).get("isStartBuildable"));
	}

	private void awaitTaskEnd(String jobId) throws InterruptedException {
		for (int i = 0; i < 300 && BldTaskListVO.getTaskMap(jenId, jobId) != null; i++) {
			Thread.sleep(50);
		}
		assertNull(BldTaskListVO.getTaskMap(jenId, jobId));
	}
}
