/*
 * Fetches the page named by the url parameter and streams its bytes back unchanged, with a charset
 * taken from the encode parameter. doGet passes the URL to download, which accepts only http and
 * https and runs checkHost before connecting and again on the URL the connection ended at. doGet
 * then copies the returned stream to the response, and any IOException is logged and answered with
 * status 502.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.fennovia.util.UniversalUtil;

/**
 * ウェブページ取得サーブレット
 */
@WebServlet(description = "指定された URL の内容を取得してそのまま返すサーブレット", urlPatterns = { "/GetWebContentsServlet" })
public class GetWebContentsServlet extends HttpServlet {

	/**
	 * 指定された URL の内容を取得してそのまま返す
	 */
	public void doGet(HttpServletRequest request,
		HttpServletResponse response) {

		// 取得したい URL を getParameter してくる
		String paramUrl  = request.getParameter("url");
		String encode = request.getParameter("encode");
		// The charset only labels the Content-Type header; the fetched bytes are never re-encoded.
		if (UniversalUtil.isBlank(encode)) {
			encode = "Windows-31J";
		}
		
		// With a blank url nothing is fetched or written, so the response stays empty.
		if (! UniversalUtil.isBlank(paramUrl)) {
			try {
				// コンテント種類の設定
				response.setContentType("text/html; charset=" + encode);
	
				ServletOutputStream out = response.getOutputStream();
				byte[] buf = new byte[4069];
	
				try (InputStream in = download(paramUrl)) {
					int num;
					while ((num = in.read(buf)) != -1) {
						out.write(buf, 0, num);
					}
				}
		  } catch (IOException e) {
		  	e.printStackTrace();
		  	// 取得できなかったことを(まだ送信していなければ)ステータスで返す
		  	response.setStatus(HttpServletResponse.SC_BAD_GATEWAY);
		  }
	  }

	}
  
  private static InputStream download(String inputUrl) throws IOException{
		URL url    = new URL(inputUrl);
		String protocol = url.getProtocol();
		// Schemes such as file or ftp are rejected as a MalformedURLException, which doGet handles
		// like any other IOException.
		if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
			throw new MalformedURLException("unsupported protocol: " + protocol);
		}
		checkHost(url);
		URLConnection connection = url.openConnection();
		InputStream in = connection.getInputStream();
		try {
			// リダイレクト後の取得先も確認する
			checkHost(connection.getURL());
		} catch (IOException e) {
			// The stream is already open here, so it is closed before rethrowing to release the
			// connection.
			in.close();
			throw e;
		}
		return in;
  }

	/**
	 * ループバック、プライベート、リンクローカルなど内部ネットワークのホストからの取得を拒否する
	 * (システムプロパティ GetWebContentsServlet.allowedHosts にカンマ区切りで書いたホストは許可)
	 */
	private static void checkHost(URL url) throws IOException {
		// Empty hosts are excluded because the default property value splits into a single empty
		// entry. Matching is exact, so in "a.example, b.example" the second entry keeps its
		// leading space.
		if (!url.getHost().isEmpty() && Arrays.asList(System.getProperty("GetWebContentsServlet.allowedHosts", "").split(",")).contains(url.getHost())) {
			return;
		}
		for (InetAddress address : InetAddress.getAllByName(url.getHost())) {
			// Every resolved address must pass. The last test covers IPv6 fc00::/7: a first byte
			// of 0xfd masked with 0xfe gives 0xfc and is refused.
			if (address.isLoopbackAddress() || address.isAnyLocalAddress() || address.isLinkLocalAddress()
					|| address.isSiteLocalAddress() || address.isMulticastAddress()
					|| (address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc)) {
				throw new IOException("internal host refused: " + url.getHost());
			}
		}
	}
}
