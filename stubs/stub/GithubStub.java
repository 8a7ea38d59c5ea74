package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Replacement for the GitHub REST API, which cannot be reached here: a localhost HTTP server that
 * answers, from a data file (see stubs/github-data.json), the calls that github-api makes for
 * GithubConnector: the rate limit, a repository, its pull requests (paged, with Link headers), one
 * pull request and its files, git blobs, commits filtered by path and the pull requests of a
 * commit. Each pull request stands for one commit. Accounts sign in with a token or with a login
 * and password; each request spends the account's quota until its reset time, as on GitHub, but
 * /rate_limit and /user: github-api asks /user for the login of a token when it signs in, and
 * would wait for the reset there, so that a used-up account could not read its rate limit.
 * Unknown credentials get 401.
 * Start: java stub.GithubStub PORT DATA_FILE
 */
public class GithubStub {

	private static final Pattern REPO = Pattern.compile("/repos/([^/]+)/([^/]+)(/.*)?");
	private static final Pattern PULL = Pattern.compile("/pulls/(\\d+)(/files)?");
	private static final Pattern BLOB = Pattern.compile("/git/blobs/([0-9a-f]+)");
	private static final Pattern COMMIT_PULLS = Pattern.compile("/commits/([0-9a-f]+)/pulls");

	private final HttpServer server;
	private final String apiUrl;
	private final JSONArray accounts;
	private final JSONArray repositories;

	public GithubStub(int port, String dataFile) throws Exception {
		JSONObject data = StubHttp.readData(dataFile);
		accounts = data.getJSONArray("accounts");
		repositories = data.getJSONArray("repositories");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			account.put("remaining", account.getInt("quota")).put("resetSeconds", Instant.parse(account.getString("reset")).getEpochSecond());
		}
		server = StubHttp.start(port, this::handle);
		apiUrl = "http://localhost:" + server.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		GithubStub stub = new GithubStub(Integer.parseInt(args[0]), args[1]);
		System.out.println("GitHub API replacement at " + stub.apiUrl);
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Every path is answered whatever the HTTP method, so a POST or DELETE reads like a GET in
	 * this stub, unlike GitHub, which routes by method.
	 */
	private synchronized void handle(HttpExchange exchange) {
		try {
			JSONObject account = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
			String path = exchange.getRequestURI().getPath();
			if (account == null) {
				send(exchange, 401, message("Bad credentials"));
				return;
			}
			renewQuota(account);
			if (path.equals("/rate_limit")) {
				JSONObject core = rateRecord(account);
				// All four resources report the same core record and draw on one quota here,
				// whereas GitHub keeps separate limits for search and GraphQL.
				JSONObject resources = new JSONObject().put("core", core).put("search", core).put("graphql", core).put("integration_manifest", core);
				send(exchange, 200, new JSONObject().put("resources", resources).put("rate", core).toString());
				return;
			}
			if (path.equals("/user")) {
				send(exchange, 200, new JSONObject().put("login", account.getString("login")).put("type", "User").toString());
				return;
			}
			if (account.getInt("remaining") == 0) {
				setRateHeaders(exchange, account);
				send(exchange, 403, message("API rate limit exceeded for " + account.getString("login") + "."));
				return;
			}
			account.put("remaining", account.getInt("remaining") - 1);
			setRateHeaders(exchange, account);
			send(exchange, 200, answer(exchange, path));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, message(String.valueOf(e)));
			} catch (Exception ignored) {
				// the client is gone
			}
		}
	}

	/** @return the body of the answer, or null for 404 */
	private String answer(HttpExchange exchange, String path) throws Exception {
		Matcher repoMatcher = REPO.matcher(path);
		JSONObject repo = repoMatcher.matches() ? findRepository(repoMatcher.group(1), repoMatcher.group(2)) : null;
		if (repo == null) {
			return null;
		}
		String tail = repoMatcher.group(3) == null ? "" : repoMatcher.group(3).replaceAll("/$", "");
		Map<String, String> query = StubHttp.query(exchange.getRequestURI().getRawQuery());
		// Only direction is read, and the sort parameter of the pull request list is ignored, so
		// the order is always by creation time, unlike GitHub, which can also sort by update time,
		// popularity or long-running.
		JSONArray pulls = sortedPulls(repo, "asc".equals(query.get("direction")));
		Matcher matcher;
		if (tail.isEmpty()) {
			return repositoryJson(repo).toString();
		} else if (tail.equals("/pulls")) {
			String state = query.getOrDefault("state", "open");
			JSONArray list = new JSONArray();
			for (int i = 0; i < pulls.length(); i++) {
				if ("all".equals(state) || state.equals(pulls.getJSONObject(i).optString("state", "closed"))) {
					list.put(pullJson(repo, pulls.getJSONObject(i)));
				}
			}
			return page(exchange, query, list);
		} else if ((matcher = PULL.matcher(tail)).matches()) {
			JSONObject pull = findPull(pulls, Integer.parseInt(matcher.group(1)));
			if (pull == null || matcher.group(2) == null) {
				return pull == null ? null : pullJson(repo, pull).toString();
			}
			JSONArray files = new JSONArray();
			for (int i = 0; i < pull.getJSONArray("files").length(); i++) {
				JSONObject file = pull.getJSONArray("files").getJSONObject(i);
				files.put(new JSONObject().put("sha", blobSha(file)).put("filename", file.getString("path"))
						.put("status", file.getString("status")).put("additions", 0).put("deletions", 0).put("changes", 0));
			}
			return page(exchange, query, files);
		} else if ((matcher = BLOB.matcher(tail)).matches()) {
			return blobJson(pulls, matcher.group(1));
		} else if (tail.equals("/commits")) {
			JSONArray commits = new JSONArray();
			for (int i = 0; i < pulls.length(); i++) {
				if (touches(pulls.getJSONObject(i), query.get("path"))) {
					commits.put(commitJson(repo, pulls.getJSONObject(i)));
				}
			}
			return page(exchange, query, commits);
		} else if ((matcher = COMMIT_PULLS.matcher(tail)).matches()) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < pulls.length(); i++) {
				if (commitSha(pulls.getJSONObject(i)).equals(matcher.group(1))) {
					list.put(pullJson(repo, pulls.getJSONObject(i)));
				}
			}
			return page(exchange, query, list);
		}
		return null;
	}

	private void send(HttpExchange exchange, int status, String body) throws Exception {
		if (body == null) {
			StubHttp.send(exchange, 404, "application/json", message("Not Found"));
		} else {
			StubHttp.send(exchange, status, "application/json", body);
		}
	}

	private static String message(String text) throws Exception {
		return new JSONObject().put("message", text).toString();
	}

	/** An account of the data file by "token X", "Bearer X" or "Basic base64(login:password)". */
	private JSONObject authenticate(String authorization) throws Exception {
		String[] scheme = authorization == null ? new String[0] : authorization.split(" ", 2);
		for (int i = 0; scheme.length == 2 && i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			if (scheme[0].equalsIgnoreCase("Basic")) {
				String credentials = new String(Base64.getDecoder().decode(scheme[1]), StandardCharsets.UTF_8);
				if (account.has("password") && credentials.equals(account.getString("login") + ":" + account.getString("password"))) {
					return account;
				}
			} else if (scheme[1].equals(account.optString("token", null))) {
				return account;
			}
		}
		return null;
	}

	/** After its reset time an account gets its whole quota back, for another hour. */
	private static void renewQuota(JSONObject account) throws Exception {
		long now = Instant.now().getEpochSecond();
		if (now >= account.getLong("resetSeconds")) {
			account.put("remaining", account.getInt("quota")).put("resetSeconds", now + 3600);
		}
	}

	private static JSONObject rateRecord(JSONObject account) throws Exception {
		return new JSONObject().put("limit", account.getInt("quota")).put("remaining", account.getInt("remaining"))
				.put("reset", account.getLong("resetSeconds")).put("used", account.getInt("quota") - account.getInt("remaining"));
	}

	private static void setRateHeaders(HttpExchange exchange, JSONObject account) throws Exception {
		exchange.getResponseHeaders().set("X-RateLimit-Limit", account.getString("quota"));
		exchange.getResponseHeaders().set("X-RateLimit-Remaining", account.getString("remaining"));
		exchange.getResponseHeaders().set("X-RateLimit-Reset", account.getString("resetSeconds"));
	}

	/** One page of a list by per_page (30 by default) and page, with a Link header to the next. */
	private String page(HttpExchange exchange, Map<String, String> query, JSONArray list) throws Exception {
		// per_page is not capped here, unlike GitHub, which serves at most 100 items a page.
		int perPage = Integer.parseInt(query.getOrDefault("per_page", "30"));
		int page = Integer.parseInt(query.getOrDefault("page", "1"));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * perPage; i < Math.min(page * perPage, list.length()); i++) {
			items.put(list.get(i));
		}
		if (page * perPage < list.length()) {
			query.put("page", String.valueOf(page + 1));
			StringBuilder next = new StringBuilder(apiUrl + exchange.getRequestURI().getRawPath());
			char separator = '?';
			for (Map.Entry<String, String> param : query.entrySet()) {
				next.append(separator).append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
				separator = '&';
			}
			// Only rel="next" is given, whereas GitHub's Link header also carries prev, first and
			// last where they apply.
			exchange.getResponseHeaders().set("Link", "<" + next + ">; rel=\"next\"");
		}
		return items.toString();
	}

	private JSONObject findRepository(String owner, String name) throws Exception {
		for (int i = 0; i < repositories.length(); i++) {
			JSONObject repo = repositories.getJSONObject(i);
			if (repo.getString("owner").equals(owner) && repo.getString("name").equals(name)) {
				return repo;
			}
		}
		return null;
	}

	/** The pull requests by creation time, newest first unless ascending. */
	private static JSONArray sortedPulls(JSONObject repo, boolean ascending) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray pulls = repo.getJSONArray("pulls");
		for (int i = 0; i < pulls.length(); i++) {
			list.add(pulls.getJSONObject(i));
		}
		list.sort((a, b) -> (ascending ? 1 : -1) * a.optString("created").compareTo(b.optString("created")));
		return new JSONArray(list);
	}

	private static JSONObject findPull(JSONArray pulls, int number) throws Exception {
		for (int i = 0; i < pulls.length(); i++) {
			if (pulls.getJSONObject(i).getInt("number") == number) {
				return pulls.getJSONObject(i);
			}
		}
		return null;
	}

	/** Whether the pull request changes the path or a file below it. */
	private static boolean touches(JSONObject pull, String path) throws Exception {
		JSONArray files = pull.getJSONArray("files");
		for (int i = 0; i < files.length(); i++) {
			String file = files.getJSONObject(i).getString("path");
			if (path == null || file.equals(path) || file.startsWith(path.replaceAll("/$", "") + "/")) {
				return true;
			}
		}
		return false;
	}

	private String blobJson(JSONArray pulls, String sha) throws Exception {
		for (int i = 0; i < pulls.length(); i++) {
			JSONArray files = pulls.getJSONObject(i).getJSONArray("files");
			for (int j = 0; j < files.length(); j++) {
				if (blobSha(files.getJSONObject(j)).equals(sha)) {
					byte[] content = files.getJSONObject(j).optString("content").getBytes(StandardCharsets.UTF_8);
					return new JSONObject().put("sha", sha).put("size", content.length).put("encoding", "base64")
							.put("content", Base64.getMimeEncoder().encodeToString(content)).toString();
				}
			}
		}
		return null;
	}

	private JSONObject repositoryJson(JSONObject repo) throws Exception {
		String fullName = repo.getString("owner") + "/" + repo.getString("name");
		// The id comes from the hash of the full name, the default branch is always main and the
		// repository is always public, unlike GitHub, which gives each repository's own id,
		// default branch and visibility.
		return new JSONObject().put("id", Math.abs(fullName.hashCode())).put("name", repo.getString("name"))
				.put("full_name", fullName).put("owner", new JSONObject().put("login", repo.getString("owner")).put("type", "User"))
				.put("private", false).put("default_branch", "main").put("url", apiUrl + "/repos/" + fullName)
				.put("html_url", apiUrl + "/" + fullName);
	}

	private JSONObject pullJson(JSONObject repo, JSONObject pull) throws Exception {
		String url = apiUrl + "/repos/" + repo.getString("owner") + "/" + repo.getString("name") + "/pulls/" + pull.getInt("number");
		String body = pull.optString("body", null);
		// The title is the first line of the body, or #number when there is no body, and
		// updated_at repeats created_at, whereas on GitHub the title and the update time are
		// fields of their own.
		return new JSONObject().put("id", pull.getInt("number")).put("number", pull.getInt("number")).put("url", url)
				.put("state", pull.optString("state", "closed")).put("title", body == null ? "#" + pull.getInt("number") : body.split("\n")[0])
				.put("body", body).put("user", new JSONObject().put("login", pull.getString("author")).put("type", "User"))
				.put("created_at", pull.getString("created")).put("updated_at", pull.getString("created"))
				.put("head", new JSONObject().put("sha", commitSha(pull)).put("ref", "pr-" + pull.getInt("number")))
				.put("base", new JSONObject().put("ref", "main"));
	}

	private JSONObject commitJson(JSONObject repo, JSONObject pull) throws Exception {
		String sha = commitSha(pull);
		JSONObject person = new JSONObject().put("name", pull.getString("author")).put("date", pull.getString("created"));
		return new JSONObject().put("sha", sha)
				.put("url", apiUrl + "/repos/" + repo.getString("owner") + "/" + repo.getString("name") + "/commits/" + sha)
				.put("commit", new JSONObject().put("message", pull.optString("body")).put("author", person).put("committer", person))
				.put("author", new JSONObject().put("login", pull.getString("author")).put("type", "User"));
	}

	/** The SHA-1 that git gives the blob of a file's content. */
	private static String blobSha(JSONObject file) throws Exception {
		byte[] content = file.optString("content").getBytes(StandardCharsets.UTF_8);
		return StubHttp.sha1(("blob " + content.length + "\0").getBytes(StandardCharsets.UTF_8), content);
	}

	/** The commit of a pull request: the SHA-1 of its number, author, time, body and blobs. */
	private static String commitSha(JSONObject pull) throws Exception {
		StringBuilder text = new StringBuilder(pull.getInt("number") + pull.getString("author") + pull.getString("created") + pull.optString("body"));
		for (int i = 0; i < pull.getJSONArray("files").length(); i++) {
			text.append(blobSha(pull.getJSONArray("files").getJSONObject(i)));
		}
		return StubHttp.sha1(text.toString().getBytes(StandardCharsets.UTF_8));
	}
}
