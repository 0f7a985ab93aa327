package android.liqucn.util;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTP client in the shape of AndroidHttpClient, on Apache HttpClient 4.5: a fixed user agent,
 * 60 s timeouts, redirects followed, https checked against the default trust store. Responses
 * are not decoded; getUngzippedContent unpacks a gzip body. https goes through TlsSocketFactory,
 * as the library's SSLConnectionSocketFactory clashes with the platform's org.apache.http.conn.ssl.
 */
public class OKHttpClient {

	private static final int TIMEOUT = 60 * 1000;

	private final CloseableHttpClient mClient;

	private OKHttpClient(CloseableHttpClient client) {
		mClient = client;
	}

	public static OKHttpClient newInstance(String userAgent, Context context) {
		// The connect timeout and the read (socket) timeout are each 60 s.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		return new OKHttpClient(HttpClients.custom().setUserAgent(userAgent).setDefaultRequestConfig(config)
				.setSSLSocketFactory(new TlsSocketFactory()).disableContentCompression().build());
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mClient.execute(request);
	}

	/** the entity's stream, unzipped when its Content-Encoding is gzip */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream in = entity.getContent();
		if (in == null) {
			return null;
		}
		Header encoding = entity.getContentEncoding();
		// contains() also matches "x-gzip".
		if (encoding != null && encoding.getValue() != null && encoding.getValue().contains("gzip")) {
			return new GZIPInputStream(in);
		}
		return in;
	}

	public void close() {
		try {
			// Releases pooled connections; the instance cannot be used afterwards.
			mClient.close();
		} catch (IOException e) {
			LQLog.logW(e.toString(), e);
		}
	}

	/** TLS over the platform's default SSLSocketFactory (default trust store), host name checked. */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
		private final SSLSocketFactory mFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		private final HostnameVerifier mVerifier = new DefaultHostnameVerifier();

		@Override
		public Socket createSocket(HttpContext context) {
			// A plain socket; TLS is layered on it only after connecting.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket socket = sock != null ? sock : createSocket(context);
			if (localAddress != null) {
				// Binding has to happen before connect.
				socket.bind(localAddress);
			}
			try {
				socket.connect(remoteAddress, connectTimeout);
			} catch (IOException e) {
				// Closed here so a failed connect leaves no open socket.
				socket.close();
				throw e;
			}
			// The host name, not the address, is passed for SNI and for the host name check.
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose true, so closing the TLS socket also closes the plain one.
			SSLSocket ssl = (SSLSocket) mFactory.createSocket(socket, target, port, true);
			// The handshake comes first so the session carries the peer certificates. SSLSocket
			// itself does not check the host name.
			ssl.startHandshake();
			if (!mVerifier.verify(target, ssl.getSession())) {
				ssl.close();
				throw new SSLPeerUnverifiedException("certificate does not match host " + target);
			}
			return ssl;
		}
	}
}
