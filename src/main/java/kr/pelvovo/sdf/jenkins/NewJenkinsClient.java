package kr.pelvovo.sdf.jenkins;

import com.offbytwo.jenkins.client.util.UrlUtils;
import com.offbytwo.jenkins.model.BuildWithDetails;
import com.offbytwo.jenkins.model.JobWithDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.pelvovo.sdf.jenkins.vo.JenStatusVO;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Component;

/**
 * Reads a job's state and its parameter definitions from a Jenkins server.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
@Component("newJenkinsClient")
public class NewJenkinsClient {

	/**
	 * @return null when Jenkins has no such job, else estimatedDuration (Long, -1 when the job never
	 *         ran), nextBuildNumber and isStartBuildable (buildable, not queued, last build not running)
	 */
	public Map getJobInfo(JenStatusVO jenStatusVo, String jobId) throws IOException {
		JobWithDetails job = jenStatusVo.getJenkins().getJob(jobId);
		if (job == null) {
			return null;
		}
		BuildWithDetails lastBuild = job.hasLastBuildRun() ? job.getLastBuild().details() : null;

		Map infoMap = new HashMap();
		infoMap.put("estimatedDuration", lastBuild != null ? lastBuild.getEstimatedDuration() : -1L);
		infoMap.put("nextBuildNumber", job.getNextBuildNumber());
		infoMap.put("isStartBuildable", job.isBuildable() && !job.isInQueue() && (lastBuild == null || !lastBuild.isBuilding()));
		return infoMap;
	}

	/**
	 * @param jobFullPath the job path with "/job/" between folders, as UrlUtils.toFullJobPath gives it
	 * @return one map per parameter definition: jobParamKey, jobParamVal and defaultVal (null when
	 *         the definition has no default)
	 */
	public List<Map> getJobParamList(JenStatusVO jenStatusVo, String jobFullPath) throws Exception {
		List<Map> jobParamList = new ArrayList<Map>();
		JSONObject job = new JSONObject(jenStatusVo.getClient().get(UrlUtils.toJobBaseUrl(null, jobFullPath)));
		JSONArray properties = job.optJSONArray("property");
		for (int i = 0; properties != null && i < properties.length(); i++) {
			JSONArray definitions = properties.getJSONObject(i).optJSONArray("parameterDefinitions");
			for (int j = 0; definitions != null && j < definitions.length(); j++) {
				JSONObject definition = definitions.getJSONObject(j);
				JSONObject defaultValue = definition.optJSONObject("defaultParameterValue");
				String value = defaultValue != null && defaultValue.has("value") ? String.valueOf(defaultValue.get("value")) : null;

				Map jobParam = new HashMap();
				jobParam.put("jobParamKey", definition.getString("name"));
				jobParam.put("jobParamVal", value);
				jobParam.put("defaultVal", value);
				jobParamList.add(jobParam);
			}
		}
		return jobParamList;
	}

	public void close(JenStatusVO jenStatusVo) {
		jenStatusVo.close();
	}
}
