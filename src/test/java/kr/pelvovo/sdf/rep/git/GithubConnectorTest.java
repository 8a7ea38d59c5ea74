package kr.pelvovo.sdf.rep.git;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import egovframework.com.cmm.service.EgovProperties;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import kr.pelvovo.lunaops.com.exception.UserDefineException;
import kr.pelvovo.sdf.rep.com.vo.RepDataVO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.kohsuke.github.GHRepository;
import org.kohsuke.github.GitHub;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import stub.GithubStub;

@SuppressWarnings({"rawtypes", "unchecked"})
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class GithubConnectorTest {

	private static final String TOKEN = "ghp_kim0000000000000000000000000000001";

	private static GithubStub github;

	@Resource(name = "githubConnector")
	private GithubConnector githubConnector;

	@BeforeAll
	static void startGithub() throws Exception {
		github = new GithubStub(URI.create(EgovProperties.getProperty("Globals.github.endpoint")).getPort(), "stubs/github-data.json");
	}

	@AfterAll
	static void stopGithub() {
		github.stop();
	}

	private GHRepository sample() throws Exception {
		return githubConnector.gitRepositoryCheck(githubConnector.gitAuthCheck(TOKEN), "pelvovo/sample");
	}

	@Test
	void signInByTokenAndByPasswordAndTheirRefusals() throws Exception {
		for (GitHub client : List.of(githubConnector.gitAuthCheck(TOKEN), githubConnector.gitAuthCheck("lee", "lee-password"))) {
			assertEquals("pelvovo/sample", client.getRepository("pelvovo/sample").getFullName());
		}

		UserDefineException quota = assertThrows(UserDefineException.class, () -> githubConnector.gitAuthCheck("ghp_park000000000000000000000000000002"));
		String reset = new SimpleDateFormat("dd일 HH시 mm분 ss초").format(Date.from(Instant.parse("2099-06-15T03:04:05Z")));
		assertEquals("Git API 요청 횟수가 모두 소진되었습니다. (초기화 일시: " + reset + ")", quota.getMessage());

		assertEquals("Git API URL이 잘못 설정되었습니다.", assertThrows(UserDefineException.class, () -> githubConnector.gitAuthCheck("wrong-token")).getMessage());
		assertEquals("Git API URL이 잘못 설정되었습니다.", assertThrows(UserDefineException.class, () -> githubConnector.gitAuthCheck("lee", "wrong")).getMessage());
	}

	@Test
	void repositoryAndNewestRevision() throws Exception {
		GitHub client = githubConnector.gitAuthCheck(TOKEN);
		assertEquals(6, githubConnector.gitLastRevision(githubConnector.gitRepositoryCheck(client, "pelvovo/sample")));
		assertEquals(0, githubConnector.gitLastRevision(githubConnector.gitRepositoryCheck(client, "pelvovo/empty")));
	}

	@Test
	void logByRevisionRange() throws Exception {
		List<RepDataVO> logs = githubConnector.selectGitLogList(sample(), 2, 4);
		assertEquals(List.of(4L, 3L, 2L), revisions(logs));
		RepDataVO log = logs.get(2);
		assertEquals("lee", log.getAuthor());
		assertEquals("Add login page", log.getComment());
		assertEquals(Instant.parse("2026-01-12T10:30:00Z"), log.getLogDate().toInstant());
		assertEquals(List.of(6L, 5L), revisions(githubConnector.selectGitLogList(sample(), 5, 0)));
	}

	@Test
	void logPageByPathAndSearch() throws Exception {
		GHRepository repo = sample();
		Map page = githubConnector.selectGitLogPageList(new String[] {"src/main"}, repo, 1, 6, 0, 10, null);
		assertEquals(List.of(5L, 3L, 2L, 1L), revisions((List) page.get("repDataList")));
		page = githubConnector.selectGitLogPageList(new String[] {"README.md", "src/main/App.java"}, repo, 1, 6, 0, 10, null);
		assertEquals(List.of(4L, 1L, 5L, 1L), revisions((List) page.get("repDataList")));

		assertEquals(List.of(3L, 1L), searched(repo, 1, Map.of("searchSelect", "author", "searchTxt", "kim")));
		assertEquals(List.of(3L), searched(repo, 1, Map.of("searchSelect", "comment", "searchTxt", "login bug ")));
		assertEquals(List.of(2L, 1L), searched(repo, 1, Map.of("searchSelect", "logDate", "searchTxt", "x",
				"searchStDate", "2026-01-01", "searchEdDate", "2026-01-31")));
		assertEquals(List.of(2L), searched(repo, 1, Map.of("searchSelect", "logDate", "searchTxt", "x",
				"searchStDate", "2026-01-12", "searchEdDate", "2026-01-12")));
		// Every entry throws on a comment search when none has a body.
		assertEquals(List.of(), searched(repo, 6, Map.of("searchSelect", "comment", "searchTxt", "guide")));
	}

	@Test
	void logPagesAndTotal() throws Exception {
		GHRepository repo = sample();
		Map first = githubConnector.selectGitLogPageList(new String[0], repo, 1, 6, 0, 4, null);
		assertEquals(6, first.get("repDataAllSize"));
		assertEquals(List.of(6L, 5L, 4L, 3L), revisions((List) first.get("repDataList")));
		assertEquals(List.of(2L, 1L), revisions((List) githubConnector.selectGitLogPageList(new String[0], repo, 1, 6, 1, 4, null).get("repDataList")));
		assertEquals(List.of(), revisions((List) githubConnector.selectGitLogPageList(new String[0], repo, 1, 6, 2, 4, null).get("repDataList")));
	}

	@Test
	void treeOfRevision() throws Exception {
		Map tree = githubConnector.setDirectoryMap(sample(), 5);
		List<Map> dirs = (List) tree.get("dirList");
		List<Map> files = (List) tree.get("fileList");
		assertEquals(List.of("src/", "src/main/", "src/main/conf/"), keys(dirs));
		assertEquals(List.of("src/main/App.java", "src/main/conf/Config.java"), keys(files));
		assertEquals(Map.of("type", "added", "path", "src/main/conf/Config.java", "key", "src/main/conf/Config.java", "parentKey", "src/main/conf/",
				"currentKey", "src/main/conf/Config.java/", "name", "Config.java", "kind", "file"), files.get(1));
		assertEquals("src/main/", dirs.get(2).get("parentKey"));

		Map unknown = githubConnector.setDirectoryMap(sample(), 99);
		assertTrue(((List) unknown.get("allList")).isEmpty() && ((List) unknown.get("fileList")).isEmpty());
	}

	@Test
	void fileContentAtRevision() throws Exception {
		assertEquals("class Login {\n\tboolean check() { return true; }\n}\n", githubConnector.getFileContent(sample(), "src/main/Login.java", 3));
		assertEquals("<html>로그인</html>\n", githubConnector.getFileContent(sample(), "web/login.jsp", 2));
		assertEquals("", githubConnector.getFileContent(sample(), "README.md", 3));
	}

	private List<Long> searched(GHRepository repo, long start, Map searchMap) throws Exception {
		return revisions((List) githubConnector.selectGitLogPageList(new String[0], repo, start, 6, 0, 10, searchMap).get("repDataList"));
	}

	private static List<Long> revisions(List<RepDataVO> logs) {
		List<Long> revisions = new ArrayList<Long>();
		logs.forEach(log -> revisions.add(log.getRevision()));
		return revisions;
	}

	private static List<Object> keys(List<Map> entries) {
		List<Object> keys = new ArrayList<Object>();
		entries.forEach(entry -> keys.add(entry.get("key")));
		return keys;
	}
}
