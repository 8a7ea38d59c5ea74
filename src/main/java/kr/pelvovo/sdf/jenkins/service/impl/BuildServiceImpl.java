package kr.pelvovo.sdf.jenkins.service.impl;

import com.offbytwo.jenkins.client.util.UrlUtils;

import egovframework.com.cmm.EgovMessageSource;
import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import kr.pelvovo.lunaops.dpl.dpl1000.dpl1000.service.Dpl1000Service;
import kr.pelvovo.lunaops.jen.jen1000.jen1000.service.Jen1000Service;
import kr.pelvovo.sdf.jenkins.NewJenkinsClient;
import kr.pelvovo.sdf.jenkins.service.BuildService;
import kr.pelvovo.sdf.jenkins.task.JobBuildTask;
import kr.pelvovo.sdf.jenkins.task.TaskExecutorClass;
import kr.pelvovo.sdf.jenkins.vo.BldTaskListVO;
import kr.pelvovo.sdf.jenkins.vo.BuildVO;
import kr.pelvovo.sdf.jenkins.vo.JenStatusVO;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 
 * JOB 빌드 관련 기능을 제공하는 비즈니스 구현 클래스를 정의한다. 
 * 
 */
@Service("buildService")
public class BuildServiceImpl extends EgovAbstractServiceImpl implements BuildService {
	
	protected Logger Log = Logger.getLogger(this.getClass());
	
	/** Dpl1000Service */
	@Resource(name="dpl1000Service")
	private Dpl1000Service dpl1000Service;
	
	/** Jen1000Service */
	@Resource(name="jen1000Service")
	private Jen1000Service jen1000Service;
	
	/** EgovMessageSource */
	@Resource(name="egovMessageSource")
	EgovMessageSource egovMessageSource;
	
	/** NewJenkinsClient */
	@Resource(name="newJenkinsClient")
	private NewJenkinsClient newJenkinsClient;
	
	/** TaskExecutor */
	@Resource(name="taskExecutorClass")
	private TaskExecutorClass taskExecutorClass;

	/**
	 * JOB 빌드 실행
	 * @param buildVo
	 * @return
	 * @throws Exception
	 */
	@Override
	public BuildVO insertJobBuildAction(BuildVO buildVo) throws Exception {
		
		JenStatusVO jenStatusVo = null;
		try{
			// A result code left from an earlier use of the object must not stand for this attempt.
			buildVo.setBldResultCd(null);
			String jobId = buildVo.getJobId();
			String dplId = buildVo.getDplId();
			String jobFullPath = UrlUtils.toFullJobPath(jobId);
			jenStatusVo = buildVo.getJenStatusVo();
			Map infoMap = newJenkinsClient.getJobInfo(jenStatusVo, jobId);
			
			// A null job info means the job was not found. It returns "10" (failed) without
			// writing a build log row.
			if(infoMap == null) {
				buildVo.addBldActionLog("JOB을 찾을 수 없습니다.");
				buildVo.setBldResultCd("10");
				newJenkinsClient.close(jenStatusVo);
				return buildVo;
			}else{
				// The cast assumes a Long; any other type throws and is handled in the catch block
				// below.
				buildVo.setBldEtmDurationTm((Long)infoMap.get("estimatedDuration"));
				// String.valueOf lets both Integer and Long values parse. This becomes the number
				// of the build about to start.
				int nextBuildNumber = Integer.parseInt(String.valueOf(infoMap.get("nextBuildNumber")));
				buildVo.setBldNum(nextBuildNumber);
				// A missing flag throws on unboxing and lands in the catch block.
				boolean isStartBuildable = (Boolean) infoMap.get("isStartBuildable");
				if(!isStartBuildable) {//빌드 가능한 상태가 아닌 경우 fail
					buildVo.addBldActionLog(egovMessageSource.getMessage("fail.deploy.building"));
					buildVo.setBldResultCd("10");
				}else if(infoMap.isEmpty()) {//JOB 정보가 비어 있는 경우 fail
					buildVo.addBldActionLog("JOB을 찾을 수 없습니다.");
					buildVo.setBldResultCd("10");
				}else{
					//==== job parameter setting =================
					
					boolean isJobParam = false;
					Map jobActionParamMap = new HashMap();
					List<Map> serverJobParamList = newJenkinsClient.getJobParamList(jenStatusVo, jobFullPath);
					if(serverJobParamList != null && serverJobParamList.size() > 0){
						isJobParam = true;
						List<Map> jobParamList = buildVo.getJobParamList();
						Map jobParamMap = new HashMap();
						System.out.println("jobParamList : "+(jobParamList != null ? jobParamList.size() : 0));
						if(jobParamList != null && jobParamList.size() > 0){
							// User values override server values only when they are non-null and non-empty.
							for(Map jobParamInfo : jobParamList){
								String key = (String)jobParamInfo.get("jobParamKey");
								String value = Objects.toString(jobParamInfo.get("jobParamVal"), null);
								if(value != null && !"".equals(value)){
									jobParamMap.put(key, value);
								}
							}
						}
						// The server's parameter list decides which keys are sent; user keys not
						// declared on the server are dropped. The order is user value, then
						// defaultVal, otherwise the parameter is skipped.
						for(Map serverJobParamInfo : serverJobParamList){
							String key = (String)serverJobParamInfo.get("jobParamKey");
							String value = (String)serverJobParamInfo.get("jobParamVal");
							if(jobParamMap.containsKey(key)){
								value = (String)jobParamMap.get(key);
							}else{
								if(serverJobParamInfo.containsKey("defaultVal") && serverJobParamInfo.get("defaultVal") != null){
									value = (String)serverJobParamInfo.get("defaultVal");
								}else{
									//빌드파라미터가 설정되지 않았습니다.
									continue;
								}
							}
							buildVo.addBldActionLog("빌드 파라미터 세팅 ["+key+" = "+value+"]");
							jobActionParamMap.put(key, value);
						}
						// The parameter map is only set when the server declares parameters.
						buildVo.setJobBldActionParamMap(jobActionParamMap);
					}
					buildVo.setJobParam(isJobParam);
					buildVo.setJobActionable(true);
					buildVo.addBldActionLog("빌드 준비를 완료했습니다.");
					// "01" marks the build as started; the catch block relies on it to decide
					// whether to record a failure.
					buildVo.setBldResultCd("01");//상태[ 01:처리중, 10:실패 ]
					//====job 빌드 job log 저장	
					int bldLogCnt = jen1000Service.selectJen1200DeployJobBuildLogCnt(buildVo);
					if(bldLogCnt == 0){
						jen1000Service.insertJen1200DeployJobBuildLogInfo(buildVo);
						if(dplId != null){
							dpl1000Service.insertDpl1102DplBuildInfo(buildVo);
						}
					}else{
						jen1000Service.updateJen1200DeployJobBuildLogInfo(buildVo);
					}
					
					
					/* 쓰레드 실행*/
					JobBuildTask jobBuildTask = new JobBuildTask();
					jobBuildTask.setBuildVO(buildVo);
					// The task is registered under jenId and jobId before it is submitted, so that a
					// task that ends at once still removes its entry. The method returns with "01"
					// while the task runs asynchronously.
					BldTaskListVO.setTaskMap(buildVo.getJenId(), jobId, jobBuildTask);	
					taskExecutorClass.getTaskExecutor().execute(jobBuildTask);
					
					return buildVo;
				}
			}
			
			// Reached only by the failed branches above ("10"), so a failed attempt still gets a
			// log row.
			jen1000Service.insertJen1200DeployJobBuildLogInfo(buildVo);
			newJenkinsClient.close(jenStatusVo);
			
		}catch(Exception e){
			e.printStackTrace();
			if("01".equals(buildVo.getBldResultCd())){//빌드 시작 후 오류가 발생한 경우
				buildVo.addBldActionLog("빌드 중 오류가 발생했습니다.");
				buildVo.addBldActionLog(e.getMessage());
				buildVo.setBldResultCd("10");
				jen1000Service.updateJen1200DeployJobBuildLogInfo(buildVo);
			}else if(!"10".equals(buildVo.getBldResultCd())){//빌드 시작 전 오류가 발생한 경우 (실패 분기는 이미 "10"을 남김)
				buildVo.addBldActionLog("빌드 중 오류가 발생했습니다.");
				buildVo.addBldActionLog(e.getMessage());
				buildVo.setBldResultCd("10");
				// A row already kept under this build number is not overwritten.
				if(jen1000Service.selectJen1200DeployJobBuildLogCnt(buildVo) == 0){
					jen1000Service.insertJen1200DeployJobBuildLogInfo(buildVo);
				}
			}
			// A build that was not handed to its task ends here, so its client is closed.
			if(jenStatusVo != null){
				newJenkinsClient.close(jenStatusVo);
			}
		}
		
		return buildVo;
	}

}
