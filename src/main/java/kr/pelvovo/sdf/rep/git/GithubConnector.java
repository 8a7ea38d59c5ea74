package kr.pelvovo.sdf.rep.git;

import egovframework.com.cmm.service.EgovProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.pelvovo.lunaops.com.exception.UserDefineException;
import kr.pelvovo.sdf.rep.com.vo.RepDataVO;

import org.apache.log4j.Logger;
import org.kohsuke.github.GHCommit;
import org.kohsuke.github.GHDirection;
import org.kohsuke.github.GHFileNotFoundException;
import org.kohsuke.github.GHIssueState;
import org.kohsuke.github.GHPullRequest;
import org.kohsuke.github.GHPullRequestFileDetail;
import org.kohsuke.github.GHRateLimit;
import org.kohsuke.github.GHRepository;
import org.kohsuke.github.GitHub;
import org.kohsuke.github.GitHubBuilder;
import org.kohsuke.github.HttpException;
import org.kohsuke.github.PagedIterator;
import org.springframework.stereotype.Component;

@SuppressWarnings("rawtypes")
@Component("githubConnector")
public class GithubConnector {

	protected Logger Log = Logger.getLogger(this.getClass());


	/**
	 * Git 사용자 인증
	 * @param gitUsrTk
	 * @return
	 * @throws Exception
	 */
	public GitHub gitAuthCheck(String gitUsrTk) throws Exception {
		GitHub github = null;

		try {
			String endpoint = EgovProperties.getProperty("Globals.github.endpoint");
			github = new GitHubBuilder().withEndpoint(endpoint).withOAuthToken(gitUsrTk).build();

			// The rate-limit call sends a request, so a bad endpoint or token shows up here as an
			// HttpException.
			GHRateLimit ghRl = github.getRateLimit();
			int coreRemaining = ghRl.getCore().getRemaining(); // 잔여 API 요청 수
			if(coreRemaining == 0) {
				Date resetDate = ghRl.getCore().getResetDate();                           // API 요청 수 초기화 일시
				// Only day of month and time are shown, in the JVM default time zone. Month and
				// year are left out.
				SimpleDateFormat format = new SimpleDateFormat("dd일 HH시 mm분 ss초");

				throw new UserDefineException("Git API 요청 횟수가 모두 소진되었습니다. (초기화 일시: "+format.format(resetDate)+")");
			}
		} catch( HttpException he ) {
			// Every HttpException, whatever its status, is reported with this URL message.
			throw new UserDefineException("Git API URL이 잘못 설정되었습니다.");
		} catch ( Exception e ) {
			// Other exceptions, including the quota UserDefineException above, pass through
			// unchanged.
			throw e;
		}

		return github;
	}


	/**
	 * Git 사용자 인증
	 * @param userId
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public GitHub gitAuthCheck(String userId, String password) throws Exception {
		GitHub github = null;

		try {
			String endpoint = EgovProperties.getProperty("Globals.github.endpoint");
			github = new GitHubBuilder().withEndpoint(endpoint).withPassword(userId, password).build();

			GHRateLimit ghRl = github.getRateLimit();
			int coreRemaining = ghRl.getCore().getRemaining(); // 잔여 API 요청 수
			if(coreRemaining == 0) {
				Date resetDate = ghRl.getCore().getResetDate();                           // API 요청 수 초기화 일시
				SimpleDateFormat format = new SimpleDateFormat("dd일 HH시 mm분 ss초");

				throw new UserDefineException("Git API 요청 횟수가 모두 소진되었습니다. (초기화 일시: "+format.format(resetDate)+")");
			}
		} catch( HttpException he ) {
			throw new UserDefineException("Git API URL이 잘못 설정되었습니다.");
		} catch ( Exception e ) {
			throw e;
		}

		return github;
	}


	/**
	 * Git 저장소 확인
	 * @param github
	 * @param repositoryUrl
	 * @return
	 * @throws Exception
	 */
	public GHRepository gitRepositoryCheck(GitHub github, String repositoryUrl) throws Exception {
		return github.getRepository(repositoryUrl);
	}


	/**
	 * latest 리비전번호를 가져오는 메서드
	 * @param repo
	 * @return
	 */
	public long gitLastRevision(GHRepository repo) {
		long lastRevisionNum = 0;

		try {
			// 역순 조회 결과의 첫 번째 pr 번호
			lastRevisionNum = repo.queryPullRequests().direction(GHDirection.DESC).state(GHIssueState.ALL).list()._iterator(1).next().getNumber();
		} catch (Exception e) {
			// Any failure is logged and yields 0, including an empty repository, where next() on
			// the one-item page throws.
			Log.debug("마지막 리비전 번호 조회 중 오류 발생 (" + e.getMessage() + ")");
		}

		return lastRevisionNum;
	}


	/**
	 * git 로그 리스트를 가져오는 메서드
	 *
	 * @param repository
	 * @param startRevision
	 * @param lastRevision
	 * @return repDataVoList (RepDataVO)
	 * @throws Exception
	 */
	public List<RepDataVO> selectGitLogList(GHRepository repository, long startRevision, long lastRevision) throws Exception {

		List<RepDataVO> repDataVoList = new ArrayList<RepDataVO>();
		// Values outside the int range make parseInt throw NumberFormatException, so revisions
		// must fit in an int.
		int iteratorStartNum = Integer.parseInt(String.valueOf(startRevision));
		if( iteratorStartNum < 1 ) iteratorStartNum = 1;
		// Zero means "up to the newest PR". If that lookup fails it also returns 0, so every PR
		// number is greater and the result is empty.
		if( lastRevision == 0 ) { lastRevision = gitLastRevision(repository); }

		// 최신버전 리비전부터 조회해야 해서 역순으로 조회
		PagedIterator<GHPullRequest> pitr = repository.queryPullRequests().direction(GHDirection.DESC).state(GHIssueState.ALL).list().iterator();
		while( pitr.hasNext() ) {

			GHPullRequest gpr = pitr.next();
			int revisionNum = gpr.getNumber();

			// PRs arrive newest first, so the first number below startRevision means all later
			// ones are lower too, and the break stops further page fetches.
			if( revisionNum < startRevision ) {
				break;
			} else if( revisionNum > lastRevision ) {
				// PRs newer than lastRevision are skipped, but the walk goes on toward older ones.
				continue;
			} else {
				RepDataVO repDataVO = new RepDataVO();
				repDataVO.setAuthor(gpr.getUser().getLogin());
				repDataVO.setLogDate(gpr.getCreatedAt());
				repDataVO.setRevision(gpr.getNumber());
				repDataVO.setComment(gpr.getBody());

				repDataVoList.add(repDataVO);
			}
		}

		return repDataVoList;
	}


	/**
	 * git 로그 리스트를 가져오는 메서드 - 페이지 처리 및 검색 적용
	 *
	 * @param pathFiles
	 * @param repository
	 * @param startRevision
	 * @param lastRevision
	 * @param pageIndex
	 * @param showCount
	 * @param searchMap
	 * @return rtnMap (repDataAllSize, repDataList)
	 * @throws Exception
	 */
	public Map selectGitLogPageList(String[] pathFiles, GHRepository repository, long startRevision, long lastRevision, int pageIndex, int showCount, Map searchMap) throws Exception {

		Map rtnMap = new HashMap();
		int iteratorStartNum = Integer.parseInt(String.valueOf(startRevision));
		if( iteratorStartNum < 1 ) iteratorStartNum = 1;

		Date start = new Date();

		System.out.println("조회 시작");

		List<RepDataVO> repDataVoList = new ArrayList<RepDataVO>();

		if(pathFiles.length > 0) {

			// 선택된 폴더의 경로가 존재할 경우에만 해당 경로에 대한 PR 을 찾는다.
			for (int i = 0; i < pathFiles.length; i++) {

				String pathFile = pathFiles[i];
				List<GHCommit> ghcommits = repository.queryCommits().path(pathFile).list().toList();
				// The duplicate check is reset for each path, so it filters repeats only within
				// one path.
				List<Integer> gprCheckList = new ArrayList<Integer>();

				GHCommit ghcommit;

				if(ghcommits.size() > 0) {

					for (int j = 0; j < ghcommits.size(); j++) {

						ghcommit = ghcommits.get(j);

						// pr 조회
						List<GHPullRequest> pitrs = ghcommit.listPullRequests().toList();
						// Only the first PR linked to each commit is used.
						if(pitrs.size() > 0) {
							// 조회된 pr 중 첫 번째 pr 하나 뽑기
							GHPullRequest gpr = pitrs.get(0);

							// 중복 pr 이 있을 시 중복 체크해서 필터링하기 위해 pr 번호를 넣어놓음.
							if(gprCheckList.indexOf(gpr.getNumber()) == -1) {

								gprCheckList.add(gpr.getNumber());

								int revisionNum = gpr.getNumber();

								if ( revisionNum < startRevision ) {
									// This break leaves only this path's commit loop. The
									// remaining paths are still searched.
									break;
								} else if ( revisionNum > lastRevision ) {
									continue;
								} else {
									RepDataVO repDataVO = new RepDataVO();
									repDataVO.setAuthor(gpr.getUser().getLogin());
									repDataVO.setLogDate(gpr.getCreatedAt());
									repDataVO.setRevision(gpr.getNumber());
									repDataVO.setComment(gpr.getBody());

									repDataVoList.add(repDataVO);
								}
							}
						}
					}
				}
			}
		} else {
			// 루트 디렉토리의 경우엔 모든 pr 을 담음.
			// 최신버전 리비전부터 조회해야 해서 역순으로 조회
			PagedIterator<GHPullRequest> pitr = repository.queryPullRequests().direction(GHDirection.DESC).state(GHIssueState.ALL).list().iterator();
			while( pitr.hasNext() ) {

				GHPullRequest gpr = pitr.next();
				int revisionNum = gpr.getNumber();

				if( revisionNum < startRevision ) {
					break;
				} else if( revisionNum > lastRevision ) {
					continue;
				} else {
					RepDataVO repDataVO = new RepDataVO();
					repDataVO.setAuthor(gpr.getUser().getLogin());
					repDataVO.setLogDate(gpr.getCreatedAt());
					repDataVO.setRevision(gpr.getNumber());
					repDataVO.setComment(gpr.getBody());

					repDataVoList.add(repDataVO);
				}
			}
		}

		// 검색한 경우(작성자, 로그내용, 로그날짜별 검색)
		if( searchMap != null && searchMap.containsKey("searchSelect") && searchMap.containsKey("searchTxt")) {

			List<RepDataVO> tmpList = new ArrayList<RepDataVO>();

			String searchData = (String) searchMap.get("searchSelect");
			String searchTxt = (String) searchMap.get("searchTxt");

			if( !"".equals(searchTxt) && searchTxt != null ) {

				for( RepDataVO gitLogInfo : repDataVoList ) {

					boolean listAdd = false;
					try {
						if("author".equals(searchData) && searchTxt.equals(gitLogInfo.getAuthor())) {

							listAdd = true;

						} else if("comment".equals(searchData)) {

							// \p{Z} strips all Unicode separators, so "fix bug" matches "fixbug".
							// A null comment throws here and the entry is dropped.
							String commentTrim = gitLogInfo.getComment().replaceAll("\\p{Z}", "");
							String searchTxtTrim = searchTxt.replaceAll("\\p{Z}", "");

							if(commentTrim.indexOf(searchTxtTrim) != -1) {
								listAdd = true;
							}
						} else if("logDate".equals(searchData)) {

							String searchStStr = (String) searchMap.get("searchStDate");
							String searchEdStr = (String) searchMap.get("searchEdDate");

							Date logDate = gitLogInfo.getLogDate();

							// The dates parse to midnight, so the end bound is the midnight after
							// the end date: a log at 14:00 on that day is kept. Missing or
							// malformed dates throw, and the entry is dropped.
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
							Date searchStDate = format.parse(searchStStr);
							Calendar searchEdCal = Calendar.getInstance();
							searchEdCal.setTime(format.parse(searchEdStr));
							searchEdCal.add(Calendar.DATE, 1);
							Date searchEdDate = searchEdCal.getTime();

							int startCompare = logDate.compareTo(searchStDate);
							int endCompare = logDate.compareTo(searchEdDate);

							// 검색 시작일보다 로그시작일이 크거나 같고 && 검색 끝일 다음날보다 로그 끝일이 작을 경우
							if(startCompare >= 0 && endCompare < 0) {
								listAdd = true;
							}
						}

						if(listAdd)tmpList.add(gitLogInfo);

					} catch (Exception e) {
						// Any error while matching just drops that entry.
						continue;
					}
				}
				repDataVoList = tmpList;
			}
		}

		System.out.println("조회 종료");
		System.out.println("time: "+(new Date().getTime() - start.getTime()));

		// 등록된 게시물 크기 조회
		int gitDataSize = repDataVoList.size();
		// The total counts entries after search filtering and before paging.
		rtnMap.put("repDataAllSize", gitDataSize);

		// pageIndex is zero-based. With pageIndex 2, showCount 10 and 25 entries: firstIndex 20,
		// lastIndex clamped to 25, entries 20..24 returned. If firstIndex is at or past the size,
		// the page is empty.
		int firstIndex = pageIndex * showCount;
		int lastIndex = firstIndex+showCount;
		// 리스트 카운트로 최대 페이지 체크 lastIndex 설정
		if(lastIndex > gitDataSize) lastIndex = gitDataSize;

		List<RepDataVO> rtnList = new ArrayList<RepDataVO>();
		int startIdx = lastIndex-1;
		if(gitDataSize <= lastIndex) startIdx = gitDataSize-1;

		// The loop walks backward and inserts at the front, so the page keeps the list order.
		for(int j=startIdx; j>=firstIndex; j--){
			rtnList.add(0, repDataVoList.get(j));
		}

		rtnMap.put("repDataList", rtnList);

		return rtnMap;
	}


	/**
	 * directory 정보 조회
	 * @param repository
	 * @param revisionNumber
	 * @throws Exception
	 */
	public Map setDirectoryMap(GHRepository repository, long revisionNumber) throws Exception {

		Map returnMap = new HashMap();
		List<Map> allList  = new ArrayList();
		List<Map> dirList  = new ArrayList();
		List<Map> fileList = new ArrayList();
		Map pathMap = new HashMap();

		int revision = Integer.parseInt(String.valueOf(revisionNumber));

		try {
			GHPullRequest gpr  = repository.getPullRequest(revision);
			List<GHPullRequestFileDetail> listFiles = gpr.listFiles().toList();
			int listFileSize = listFiles.size();

			if(listFileSize>0) {

				for(int fileIdx = 0; fileIdx<listFileSize; fileIdx++) {
					GHPullRequestFileDetail fileInfo = listFiles.get(fileIdx);

					String path = fileInfo.getFilename();
					String type = fileInfo.getStatus();

					// For "src/main/App.java" the keys are "src/", "src/main/" and
					// "src/main/App.java". parentKey is "", "src/" and "src/main/". currentKey
					// always ends in "/", even for the file ("src/main/App.java/").
					String[] paths = path.split("/");
					int keylength = 0;
					for(int i=0; i<paths.length; i++) {

						String key = "";
						String parentKey = "";
						String currentKey = "";
						keylength += paths[i].length() + 1 ;

						//key 처리
						if(i!=paths.length-1) {
							key = path.substring(0, keylength);
						} else {
							key = path;
						}

						//parentKey 처리
						if( i!=0 ) {
							for(int j=0; j<i; j++) {
								parentKey += paths[j] + "/";
							}
						}

						//currentKey 처리
						for(int k=0; k<=i; k++) {
							currentKey += paths[k] + "/";
						}

						// Directories shared by several files are stored once. Their type and path
						// come from the first file that reached them.
						if(pathMap.containsKey(key) == false) {

							Map<String,String> detailMap = new HashMap();
							detailMap.put("type", type);
							detailMap.put("path", path);
							detailMap.put("key", key);
							detailMap.put("parentKey", parentKey);
							detailMap.put("currentKey", currentKey);
							// An empty segment, as from a leading "/", is named Root.
							if("".equals(paths[i])) {
								detailMap.put("name", "Root");
							} else {
								detailMap.put("name", paths[i]);
							}


							//리스트/path 변수에 담기
							if(i!=paths.length-1) {
								detailMap.put("kind", "dir");
								dirList.add(detailMap);
							} else {
								detailMap.put("kind", "file");
								fileList.add(detailMap);
							}

							pathMap.put(key, detailMap);
							allList.add(detailMap);
						}


					}


				}
			}

		} catch (GHFileNotFoundException ge) {
			// 일치하는 리비전이 없으면 빈 목록 반환
		} catch (Exception e) {
			throw e;
		}

		returnMap.put("allList", allList);
		returnMap.put("dirList", dirList);
		returnMap.put("fileList", fileList);
		returnMap.put("pathMap", pathMap);


		return returnMap;
	}


	/**
	 * 파일 내용 조회
	 * @param repository
	 * @throws Exception
	 */
	public String getFileContent(GHRepository repository, String path, long revision) throws Exception {

		String rtnContent = "";
		int revisionNumber = Integer.parseInt(String.valueOf(revision));

		// PR 별 변경된 파일 조회를 위한 PR 조회
		GHPullRequest gpr  = repository.getPullRequest(revisionNumber);

		if( gpr == null ) {
			return rtnContent;
		}

		// 변경된 파일 목록 조회
		List<GHPullRequestFileDetail> listFiles = gpr.listFiles().toList();
		int listFileSize = listFiles.size();

		// pr의 파일 변경이 있을 경우
		if(listFiles != null && listFileSize != 0) {

			for(int i=0; i<listFileSize; i++) {

				GHPullRequestFileDetail fileInfo = listFiles.get(i);

				// Only an exact match on the repository-relative filename is read.
				if(!fileInfo.getFilename().equals(path)) {
					continue;
				} else {

					byte[] buffer = new byte[32];
					InputStream is = null;

					ByteArrayOutputStream baos = null;

					try {
						is = repository.getBlob(fileInfo.getSha()).read();
						baos = new ByteArrayOutputStream();
						int readLength = 0;
						while(( readLength = is.read(buffer)) != -1 ) {
							baos.write(buffer, 0, readLength);
						}
						// Bytes are decoded as UTF-8 whatever the file's own encoding.
						rtnContent = baos.toString("UTF-8");
						break;
					} catch(IOException ie) {
						// 읽기 오류 시 빈 내용 반환
					} finally {
						// Both streams are closed whether the read succeeds or fails.
						if(baos != null) {
							baos.close();
						}

						if(is != null) {
							is.close();
						}
					}
					// Reading stops at the first matching file, even when reading failed and
					// returned "".
					break;
				}
			}
		}


		return rtnContent;
	}



}
