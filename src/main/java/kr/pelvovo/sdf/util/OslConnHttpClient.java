package kr.pelvovo.sdf.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * HTTP client for outgoing calls such as webhooks. A connection that is not made in time fails
 * with ConnectTimeoutException.
 */
public class OslConnHttpClient {

	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int SOCKET_TIMEOUT_MS = 30000;

	public static HttpClient getHttpClient() {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT_MS)
				.setSocketTimeout(SOCKET_TIMEOUT_MS)
				.build();
		return HttpClientBuilder.create().setDefaultRequestConfig(config).build();
	}
}
