package kr.pelvovo.sdf.jenkins.vo;

import java.net.URI;

import com.offbytwo.jenkins.JenkinsServer;
import com.offbytwo.jenkins.client.JenkinsHttpClient;

/**
 * One connection to a Jenkins server, made from its URL, a user id and that user's API token.
 */
public class JenStatusVO {
	private final JenkinsHttpClient client;
	private final JenkinsServer jenkins;

	public JenStatusVO(String jenUrl, String userId, String tokenId) {
		client = new JenkinsHttpClient(URI.create(jenUrl), userId, tokenId);
		jenkins = new JenkinsServer(client);
	}

	public JenkinsServer getJenkins() {
		return jenkins;
	}

	public JenkinsHttpClient getClient() {
		return client;
	}

	public void close() {
		jenkins.close();
	}
}
