/*
 * Runs one Jenkins job build on its own worker thread and records its progress through the
 * jen1000Service bean. It starts the job with or without parameters, then polls the queue until a
 * build number exists or the item is cancelled. After that it waits out the estimated duration and
 * polls until the build stops running. Finally it stores the result, causes, parameters, console
 * output, change revisions and changed files. Interrupting the worker through setInterruptFlag
 * cuts short whichever wait is in progress. The finally block removes the task from BldTaskListVO
 * and closes the status object on every path.
 */
package kr.pelvovo.sdf.jenkins.task;

import com.offbytwo.jenkins.JenkinsServer;
import com.offbytwo.jenkins.model.Build;
import com.offbytwo.jenkins.model.BuildCause;
import com.offbytwo.jenkins.model.BuildChangeSet;
import com.offbytwo.jenkins.model.BuildChangeSetItem;
import com.offbytwo.jenkins.model.BuildChangeSetPath;
import com.offbytwo.jenkins.model.BuildWithDetails;
import com.offbytwo.jenkins.model.CauseAction;
import com.offbytwo.jenkins.model.QueueItem;
import com.offbytwo.jenkins.model.QueueItemActions;
import com.offbytwo.jenkins.model.QueueReference;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.pelvovo.lunaops.jen.jen1000.jen1000.service.Jen1000Service;
import kr.pelvovo.sdf.jenkins.vo.BldTaskListVO;
import kr.pelvovo.sdf.jenkins.vo.BuildVO;
import kr.pelvovo.sdf.jenkins.vo.JenStatusVO;
import kr.pelvovo.sdf.util.BeanUtils;

import org.apache.log4j.Logger;

public class JobBuildTask implements Runnable {
	private static final Logger Log = Logger.getLogger(JobBuildTask.class);
	/**
	 * Assigned only when run() starts, so setInterruptFlag can reach the worker thread from
	 * outside.
	 */
	private Thread currentThread;
	private boolean interruptFlag = false;
	private BuildVO buildVo;

	public boolean isInterruptFlag() {
		return interruptFlag;
	}

	public void setInterruptFlag(boolean interruptFlag) {
		// True interrupts the worker before the flag is stored; false only stores it. The effect
		// depends on the current wait: in the queue wait it counts as a cancel, in the
		// estimated-duration wait it switches to 1-second polling, and in a poll wait it ends
		// polling.
		if (interruptFlag == true) {
			currentThread.interrupt();
		}
		this.interruptFlag = interruptFlag;
	}

	public BuildVO getBuildVO() {
		return buildVo;
	}

	public void setBuildVO(BuildVO buildVO) {
		this.buildVo = buildVO;
	}


	@Override
	public void run() {
		JenStatusVO jenStatusVo = null;
		Jen1000Service jen1000Service = null;
		currentThread = Thread.currentThread();
		
		try {
			// If this lookup throws, jen1000Service stays null and the catch block skips the
			// failure log update.
			jen1000Service = (Jen1000Service) BeanUtils.getBean("jen1000Service");

			jenStatusVo = buildVo.getJenStatusVo();
			JenkinsServer jenkins = jenStatusVo.getJenkins();
			String jobId = buildVo.getJobId();
			
			boolean isJobParam = buildVo.isJobParam();

			QueueReference queue = null;
			// Jobs marked as parameterized are triggered with the stored action parameter map;
			// others get a plain build request.
			if (isJobParam) {
				Map<String, String> jobParamMap = buildVo.getJobBldActionParamMap();
				queue = jenkins.getJob(jobId).build(jobParamMap);
			} else {
				queue = jenkins.getJob(jobId).build();
			}

			// 빌드 예약 되는 상태를 체크
			QueueItem queueItem = null;
			int buildableCnt = 0;
			// Queue back-off: sleeps 1–10 last 5 s, sleeps 11–20 last 10 s, sleeps 21–30 last 20
			// s, because the interval doubles after every tenth sleep.
			long buildableSec = 5000L;
			boolean queueCancel = false;
			while (true) {
				queueItem = jenkins.getQueueItem(queue);
				// A non-null executable means Jenkins has left the queue and assigned a build
				// number.
				if (queueItem.getExecutable() != null) {
					break;
				}

				// if it has been canceled
				if (queueItem.isCancelled()) {
					queueCancel = true;
					break;
				}

				try {
					Thread.sleep(buildableSec);
				} catch (InterruptedException ie) {
					buildVo.addBldActionLog("빌드 대기 중 중지 요청이 발생했습니다. ");
					// check build queue cancel
					queueCancel = true;
					break;
				}

				buildableCnt++;
				if (buildableCnt > 0 && buildableCnt % 10 == 0) {
					buildableSec *= 2;
				}
			}

			// when build queue cancel
			if (queueCancel) {
				buildVo.addBldActionLog("빌드 대기 중 취소되었습니다.");
				buildVo.setBldResultCd("09");

				// job build log : cause
				List<QueueItemActions> queueActionList = queueItem.getActions();
				// Only the first CauseAction entry is used, and only its first cause supplies the
				// description.
				Iterator<QueueItemActions> iterator = queueActionList.iterator();
				while (iterator.hasNext()) {
					QueueItemActions queueActionItem = iterator.next();
					String _class = queueActionItem.get_class();
					if (!"hudson.model.CauseAction".equals(_class))
						continue;

					List<CauseAction> causeActionList = queueActionItem.getCauses();
					if (!causeActionList.isEmpty()) {
						CauseAction causeAction = causeActionList.get(0);
						buildVo.setBldCauses(causeAction.getShortDescription());
					}
					break;
				}

				// update build log
				jen1000Service.updateJen1200DeployJobBuildLogInfo(buildVo);

				return;
			}
			

			// get build number
			long bldNumber = queueItem.getExecutable().getNumber();
			buildVo.addBldActionLog("빌드 진행중입니다. (빌드 번호: " + bldNumber + ")");
			buildVo.setBldResultCd("02");  // status - building

			// 빌드 중인 상태를 업데이트
			jen1000Service.updateJen1200DeployJobBuildLogInfo(buildVo);


			// 빌드 정보를 가져옴
			Build buildInfo = jenkins.getBuild(queueItem);
			BuildWithDetails bwd = buildInfo.details();
			long estimatedDuration = bwd.getEstimatedDuration();
			
			// The raw estimate is stored before the clamp below, so the 1-second minimum only
			// changes how long the thread sleeps.
			buildVo.setBldEtmDurationTm(estimatedDuration);  // set estimated duration
			buildVo.setBldNum(bldNumber);
			buildVo.setBldTimestamp(bwd.getTimestamp());
			buildVo.setBldClass(bwd.get_class());
			
			if (estimatedDuration < 1000) {
				estimatedDuration = 1000;
			}

			// 빌드 진행 중 상태를 체크 ( default wait 10 seconds )
			buildableCnt = 0;
			buildableSec = 10000L;
			try {
				Thread.sleep(estimatedDuration);  // 빌드 예상 시간 만큼 대기
			} catch (InterruptedException ie) {
				buildVo.addBldActionLog("빌드 대기 중 중지 요청이 발생했습니다.");
				// After an interrupt here, the polling loop checks every second instead of every
				// 10 s.
				buildableSec = 1000L;  // setting build flag check 1 second
			}
			
			while (true) {
				// Build details are fetched again on every pass, so isBuilding and getResult
				// reflect the latest server state.
				bwd = jenkins.getBuild(queueItem).details();
				// if building = true, wait for constant time and check build number, build status
				// an interrupted wait stops polling and evaluates the current result
				buildingCheck:
				if (bwd.isBuilding()) {
					try {
						Thread.sleep(buildableSec);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
						// check building cancel
						buildVo.addBldActionLog("빌드 대기 중 중지 요청이 발생했습니다.");
						// Leaving the labeled block skips the continue, so an interrupted poll
						// falls through to the result check instead of waiting again.
						break buildingCheck;
					}
					buildableCnt++;
					if (buildableCnt > 0 && buildableCnt % 10 == 0) {
						buildableSec *= 2;
					}
					// if estimated time is too large, wait for longer
					if (buildableCnt == 10 && estimatedDuration > buildableSec) {
						buildableSec = estimatedDuration;
					}
					continue;
				}

				// if the building status has updated
				if (bwd.getResult() != null) {
					buildVo.addBldActionLog("빌드 실행이 완료되었습니다. (결과: " + bwd.getResult().name() + ")");
					buildVo.setBldResult(bwd.getResult().name());
					buildVo.setBldDurationTm(bwd.getDuration());


					List<BuildCause> bcList = bwd.getCauses();
					if (bcList != null && bcList.size() > 0) {
						BuildCause bcInfo = bcList.get(0);
						buildVo.setBldCauses(bcInfo.getShortDescription());
					}

					if (buildVo.isJobParam()) {
						// job build parameter insert
						Map<String, String> buildParam = bwd.getParameters();
						// Each returned parameter becomes its own insert, keyed by Jenkins id, job
						// id and build number.
						if (!buildParam.isEmpty()) {
							Iterator<String> itr = buildParam.keySet().iterator();
							while (itr.hasNext()) {
								String key = itr.next();
								Map bldParamMap = new HashMap();
								bldParamMap.put("jenId", buildVo.getJenId());
								bldParamMap.put("jobId", jobId);
								bldParamMap.put("bldNum", bldNumber);
								bldParamMap.put("jobParamKey", key);
								bldParamMap.put("jobParamVal", buildParam.get(key));

								jen1000Service.insertJen1203JobBldParameterInfo(bldParamMap);
							}
						}
					}

					// update build info to job build log table
					// insert console output text to job build log table
					buildVo.setBldConsoleLog(bwd.getConsoleOutputHtml());
					// 빌드 상태 및 빌드 결과를 업로드 한다. (빌드 상태 업데이트 - 빌드 결과, 빌드 설명, 빌드 걸린 시간)
					jen1000Service.updateJen1200DeployJobBuildLogInfo(buildVo);


					// change file insert
					BuildChangeSet bcs = bwd.getChangeSet();
					// Each change item is inserted once as a revision, then each of its paths is
					// inserted with that same commit id, linking files to revisions.
					if (bcs != null) {
						List<BuildChangeSetItem> bcsiList = bcs.getItems();
						if (bcsiList != null && bcsiList.size() > 0) {
							// insert change revision
							for (int l = 0; l < bcsiList.size(); l++) {
								BuildChangeSetItem bcsInfo = bcsiList.get(l);

								Map changeItemMap = new HashMap();
								changeItemMap.put("jenId", buildVo.getJenId());
								changeItemMap.put("jobId", jobId);
								changeItemMap.put("bldNum", bldNumber);
								changeItemMap.put("chgRevision", bcsInfo.getCommitId());
								changeItemMap.put("chgTimestamp", bcsInfo.getTimestamp());
								changeItemMap.put("chgDate", bcsInfo.getDate());
								changeItemMap.put("chgMsg", bcsInfo.getMsg());
								changeItemMap.put("chgUser", bcsInfo.getAuthor().getFullName());

								jen1000Service.insertJen1201JobBldChangeLogInfo(changeItemMap);


								// insert change file with revision
								List<BuildChangeSetPath> bcspList = bcsInfo.getPaths();
								if (bcspList != null && bcspList.size() > 0) {
									for (int m = 0; m < bcspList.size(); m++) {
										BuildChangeSetPath bcsp = bcspList.get(m);

										Map changePathMap = new HashMap();
										changePathMap.put("jenId", buildVo.getJenId());
										changePathMap.put("jobId", jobId);
										changePathMap.put("bldNum", bldNumber);
										changePathMap.put("chgRevision", bcsInfo.getCommitId());  // commit revision
										changePathMap.put("filePath", bcsp.getFile());
										changePathMap.put("editTypeCd", bcsp.getEditType());

										jen1000Service.insertJen1202JobBldChangeFileLogInfo(changePathMap);
									}
								}
							}
						}
					}

					break;
				}

				// the result can still be null when polling ends
				buildVo.addBldActionLog("빌드가 완료되었지만 결과를 알 수 없습니다.");
				buildVo.setBldResultCd("10");
				jen1000Service.updateJen1200DeployJobBuildLogInfo(buildVo);
				
				break;
			}

		} catch(Exception e) {
			e.printStackTrace();
			// The failure is recorded only if the service was obtained. A second failure while
			// saving is logged rather than rethrown.
			if (jen1000Service != null) {
				// job build log update 
				buildVo.addBldActionLog("빌드 진행 중 오류가 발생했습니다. (" + e.getMessage() + ")");
				buildVo.setBldResultCd("04");
				try {
					jen1000Service.updateJen1200DeployJobBuildLogInfo(buildVo);
				} catch (Exception se) {
					Log.error(se);
				}
			}
		} finally {
			// Runs on success, cancel and error alike, so the task entry never outlives this run
			// and the status object is always closed.
			BldTaskListVO.popTaskMap(buildVo.getJenId(), buildVo.getJobId());
			if (jenStatusVo != null) {
				try {
					jenStatusVo.close();
				} catch (Exception e) {
					Log.debug(e);
				}
			}
		}

	}

}
