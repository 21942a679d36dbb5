import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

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
		if (UniversalUtil.isBlank(encode)) {
			encode = "Windows-31J";
		}
		
		if (! UniversalUtil.isBlank(paramUrl)) {
			try {
				// コンテント種類の設定
				response.setContentType("text/html; charset=" + encode);
	
				ServletOutputStream out = response.getOutputStream();
				byte[] buf = new byte[4069];
	
				InputStream in = download(paramUrl);
	
				int num;
				while ((num = in.read(buf)) != -1) {
					((OutputStream) out).write(buf, 0, num);
			  }
		  } catch (IOException e) {
		  	e.printStackTrace();
		  }
	  }

	}
  
  private static InputStream download(String inputUrl) throws IOException{
		URL url    = new URL(inputUrl);
		String protocol = url.getProtocol();
		if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
			throw new MalformedURLException("unsupported protocol: " + protocol);
		}
		Object obj = url.getContent();

		return (InputStream) obj;
  }
}
