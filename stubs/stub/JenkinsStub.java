package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Stand-in for a Jenkins server, which cannot be had here: a localhost HTTP server that answers
 * the REST calls of jenkins-client and NewJenkinsClient with the JSON shapes that Jenkins gives.
 * Its jobs come from a data file (see stubs/jenkins-jobs.json): name, parameter definitions with
 * defaults, milliseconds in the queue and running, result and change set. A build waits in the
 * queue, runs, then ends with the job's result; its parameters are the posted values (defaults
 * for the rest), its cause names the user of the request and its console text is made from them.
 * Start: java stub.JenkinsStub PORT DATA_FILE
 */
public class JenkinsStub {

	private static final Pattern QUEUE_ITEM = Pattern.compile("/queue/item/(\\d+)");
	private static final Pattern JOB = Pattern.compile("/job/([^/]+)(?:/(\\d+|build|buildWithParameters)(/logText/progressive(?:Html|Text))?)?");

	private final HttpServer server;
	private final String url;
	private final Map<String, JSONObject> jobs = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Integer> nextBuildNumbers = new HashMap<String, Integer>();
	private final Map<String, List<Build>> builds = new HashMap<String, List<Build>>();
	private final List<Build> queue = new ArrayList<Build>();
	private long lastQueueId = 0;

	/** One build, from the time it is queued. number is 0 while it waits in the queue. */
	private static class Build {
		long queueId;
		int number;
		JSONObject job;
		Map<String, String> parameters;
		String user;
		long queuedAt;
		long startedAt;
	}

	public JenkinsStub(int port, String dataFile) throws Exception {
		JSONArray jobList = StubHttp.readData(dataFile).getJSONArray("jobs");
		for (int i = 0; i < jobList.length(); i++) {
			JSONObject job = jobList.getJSONObject(i);
			jobs.put(job.getString("name"), job);
			nextBuildNumbers.put(job.getString("name"), 1);
			builds.put(job.getString("name"), new ArrayList<Build>());
		}
		server = StubHttp.start(port, this::handle);
		url = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public static void main(String[] args) throws Exception {
		JenkinsStub stub = new JenkinsStub(Integer.parseInt(args[0]), args[1]);
		System.out.println("Jenkins stand-in at " + stub.getUrl());
	}

	public String getUrl() {
		return url;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) {
		try {
			// jenkins-client appends api/json to every path, even to the console text's
			String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("(/api/json)?/?$", "");
			advance();
			Matcher matcher = QUEUE_ITEM.matcher(path);
			if (matcher.matches()) {
				Build build = findQueued(Long.parseLong(matcher.group(1)));
				reply(exchange, build == null ? null : queueItemJson(build));
				return;
			}
			matcher = JOB.matcher(path);
			JSONObject job = matcher.matches() ? jobs.get(matcher.group(1)) : null;
			if (job == null) {
				reply(exchange, null);
			} else if (matcher.group(2) == null) {
				reply(exchange, jobJson(job));
			} else if (matcher.group(2).startsWith("build")) {
				Build build = enqueue(job, exchange);
				exchange.getResponseHeaders().set("Location", url + "queue/item/" + build.queueId + "/");
				StubHttp.send(exchange, 201, "text/plain", null);
			} else {
				Build build = findBuild(job, Integer.parseInt(matcher.group(2)));
				if (build != null && matcher.group(3) != null) {
					// The whole console text is sent on every call, ignoring start, and as plain
					// text even for progressiveHtml, whereas Jenkins sends from start on, with
					// X-Text-Size and X-More-Data headers.
					StubHttp.send(exchange, 200, "text/plain", console(build));
				} else {
					reply(exchange, build == null ? null : buildJson(build));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StubHttp.send(exchange, 500, "text/plain", String.valueOf(e));
			} catch (Exception ignored) {
				// the client is gone
			}
		}
	}

	private void reply(HttpExchange exchange, JSONObject json) throws Exception {
		if (json == null) {
			StubHttp.send(exchange, 404, "text/plain", "Not Found");
		} else {
			StubHttp.send(exchange, 200, "application/json", json.toString());
		}
	}

	/** Queues a build with the declared parameters: the posted value, else the default. */
	private Build enqueue(JSONObject job, HttpExchange exchange) throws Exception {
		// Parameters are read from the query string only, whereas Jenkins also takes them from a
		// posted form body.
		Map<String, String> posted = StubHttp.query(exchange.getRequestURI().getRawQuery());
		Build build = new Build();
		build.queueId = ++lastQueueId;
		build.job = job;
		build.parameters = new LinkedHashMap<String, String>();
		JSONArray definitions = job.optJSONArray("parameters");
		for (int i = 0; definitions != null && i < definitions.length(); i++) {
			JSONObject definition = definitions.getJSONObject(i);
			String name = definition.getString("name");
			build.parameters.put(name, posted.containsKey(name) ? posted.get(name) : definition.optString("default", ""));
		}
		build.user = "anonymous";
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.startsWith("Basic ")) {
			// The user is the login of the Basic header and its password is never checked, whereas
			// Jenkins verifies the credentials.
			build.user = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":")[0];
		}
		build.queuedAt = System.currentTimeMillis();
		queue.add(build);
		return build;
	}

	/** Starts the queued builds whose time in the queue is over, numbering them in order. */
	private void advance() {
		long now = System.currentTimeMillis();
		for (Build build : new ArrayList<Build>(queue)) {
			String name = name(build.job);
			if (now >= build.queuedAt + build.job.optLong("queueMillis")) {
				queue.remove(build);
				build.number = nextBuildNumbers.get(name);
				nextBuildNumbers.put(name, build.number + 1);
				build.startedAt = now;
				builds.get(name).add(build);
			}
		}
	}

	private Build findQueued(long queueId) {
		for (Build build : queue) {
			if (build.queueId == queueId) {
				return build;
			}
		}
		for (List<Build> jobBuilds : builds.values()) {
			for (Build build : jobBuilds) {
				if (build.queueId == queueId) {
					return build;
				}
			}
		}
		return null;
	}

	private Build findBuild(JSONObject job, int number) {
		for (Build build : builds.get(name(job))) {
			if (build.number == number) {
				return build;
			}
		}
		return null;
	}

	private boolean isBuilding(Build build) {
		return System.currentTimeMillis() < build.startedAt + build.job.optLong("runMillis");
	}

	private static String name(JSONObject job) {
		return job.optString("name");
	}

	private String jobUrl(JSONObject job) {
		return url + "job/" + name(job) + "/";
	}

	private String buildUrl(Build build) {
		return jobUrl(build.job) + build.number + "/";
	}

	/** -1 before any build has finished, then the job's run time, as Jenkins estimates from past builds. */
	private long estimatedDuration(JSONObject job) {
		int finished = 0;
		for (Build build : builds.get(name(job))) {
			finished += isBuilding(build) ? 0 : 1;
		}
		return finished == 0 ? -1 : job.optLong("runMillis");
	}

	private JSONObject buildRef(Build build) throws Exception {
		return new JSONObject().put("number", build.number).put("url", buildUrl(build));
	}

	private JSONObject jobJson(JSONObject job) throws Exception {
		List<Build> jobBuilds = builds.get(name(job));
		JSONArray buildRefs = new JSONArray();
		for (int i = jobBuilds.size() - 1; i >= 0; i--) {
			buildRefs.put(buildRef(jobBuilds.get(i)));
		}
		boolean inQueue = false;
		for (Build build : queue) {
			inQueue |= build.job == job;
		}
		JSONArray definitions = new JSONArray();
		JSONArray parameters = job.optJSONArray("parameters");
		for (int i = 0; parameters != null && i < parameters.length(); i++) {
			JSONObject parameter = parameters.getJSONObject(i);
			// Every parameter is declared as a string parameter here, whatever kind Jenkins would
			// report.
			JSONObject definition = new JSONObject().put("_class", "hudson.model.StringParameterDefinition")
					.put("name", parameter.getString("name")).put("type", "StringParameterDefinition");
			if (parameter.has("default")) {
				definition.put("defaultParameterValue", new JSONObject().put("_class", "hudson.model.StringParameterValue")
						.put("name", parameter.getString("name")).put("value", parameter.getString("default")));
			}
			definitions.put(definition);
		}
		JSONArray property = new JSONArray();
		if (definitions.length() > 0) {
			property.put(new JSONObject().put("_class", "hudson.model.ParametersDefinitionProperty").put("parameterDefinitions", definitions));
		}
		JSONObject json = new JSONObject().put("_class", "hudson.model.FreeStyleProject").put("name", name(job))
				.put("fullName", name(job)).put("url", jobUrl(job)).put("buildable", true).put("inQueue", inQueue)
				.put("nextBuildNumber", nextBuildNumbers.get(name(job))).put("builds", buildRefs).put("property", property);
		if (!jobBuilds.isEmpty()) {
			json.put("lastBuild", buildRef(jobBuilds.get(jobBuilds.size() - 1)));
		}
		return json;
	}

	private JSONObject causeAction(Build build) throws Exception {
		JSONObject cause = new JSONObject().put("_class", "hudson.model.Cause$UserIdCause")
				.put("shortDescription", "Started by user " + build.user).put("userId", build.user).put("userName", build.user);
		return new JSONObject().put("_class", "hudson.model.CauseAction").put("causes", new JSONArray().put(cause));
	}

	private JSONObject queueItemJson(Build build) throws Exception {
		JSONObject json = new JSONObject().put("_class", build.number == 0 ? "hudson.model.Queue$WaitingItem" : "hudson.model.Queue$LeftItem")
				.put("id", build.queueId).put("actions", new JSONArray().put(causeAction(build))).put("cancelled", false)
				.put("inQueueSince", build.queuedAt).put("url", "queue/item/" + build.queueId + "/")
				.put("task", new JSONObject().put("name", name(build.job)).put("url", jobUrl(build.job)));
		if (build.number == 0) {
			// The reason is fixed text here, unlike Jenkins, which states what actually keeps the
			// item waiting.
			json.put("why", "In the quiet period.").put("buildable", false);
		} else {
			json.put("executable", buildRef(build));
		}
		return json;
	}

	private JSONObject buildJson(Build build) throws Exception {
		boolean building = isBuilding(build);
		JSONArray values = new JSONArray();
		for (Map.Entry<String, String> parameter : build.parameters.entrySet()) {
			values.put(new JSONObject().put("_class", "hudson.model.StringParameterValue")
					.put("name", parameter.getKey()).put("value", parameter.getValue()));
		}
		JSONArray actions = new JSONArray().put(causeAction(build));
		if (values.length() > 0) {
			actions.put(new JSONObject().put("_class", "hudson.model.ParametersAction").put("parameters", values));
		}
		JSONObject json = new JSONObject().put("_class", "hudson.model.FreeStyleBuild").put("number", build.number)
				.put("id", String.valueOf(build.number)).put("url", buildUrl(build)).put("building", building)
				.put("displayName", "#" + build.number).put("fullDisplayName", name(build.job) + " #" + build.number)
				.put("timestamp", build.startedAt).put("estimatedDuration", estimatedDuration(build.job))
				.put("duration", building ? 0 : build.job.optLong("runMillis")).put("actions", actions)
				.put("changeSet", changeSet(build.job));
		if (!building) {
			json.put("result", build.job.optString("result", "SUCCESS"));
		}
		return json;
	}

	/** The job's commits as a git change set; a commit's id is the SHA-1 of its author, time and message. */
	private JSONObject changeSet(JSONObject job) throws Exception {
		JSONArray items = new JSONArray();
		JSONArray commits = job.optJSONArray("changeSet");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		for (int i = 0; commits != null && i < commits.length(); i++) {
			JSONObject commit = commits.getJSONObject(i);
			long time = commit.getLong("timestamp");
			String commitId = StubHttp.sha1((commit.getString("author") + time + commit.getString("msg")).getBytes(StandardCharsets.UTF_8));
			JSONArray paths = new JSONArray();
			JSONArray affectedPaths = new JSONArray();
			JSONArray files = commit.optJSONArray("files");
			for (int j = 0; files != null && j < files.length(); j++) {
				paths.put(files.getJSONObject(j));
				affectedPaths.put(files.getJSONObject(j).getString("file"));
			}
			items.put(new JSONObject().put("_class", "hudson.plugins.git.GitChangeSet").put("commitId", commitId)
					.put("id", commitId).put("timestamp", time).put("date", dateFormat.format(new Date(time)))
					.put("msg", commit.getString("msg")).put("comment", commit.getString("msg") + "\n")
					.put("author", new JSONObject().put("fullName", commit.getString("author")))
					.put("affectedPaths", affectedPaths).put("paths", paths));
		}
		return new JSONObject().put("_class", "hudson.plugins.git.GitChangeSetList").put("kind", "git").put("items", items);
	}

	private String console(Build build) {
		StringBuilder text = new StringBuilder("Started by user " + build.user + "\n");
		text.append("Building in workspace /var/jenkins/workspace/").append(name(build.job)).append("\n");
		for (Map.Entry<String, String> parameter : build.parameters.entrySet()) {
			text.append("+ echo ").append(parameter.getKey()).append("=").append(parameter.getValue()).append("\n");
			text.append(parameter.getKey()).append("=").append(parameter.getValue()).append("\n");
		}
		if (!isBuilding(build)) {
			text.append("Finished: ").append(build.job.optString("result", "SUCCESS")).append("\n");
		}
		return text.toString();
	}
}
