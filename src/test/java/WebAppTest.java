import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * 配備時と同じく @WebServlet と JSP をそのまま組込み Tomcat (ループバック) で動かし、画面の流れを確認する
 */
public class WebAppTest {

	/**
	 * Used both to encode form values and to decode response pages. Saved file bytes are compared
	 * against this encoding too.
	 */
	private static final Charset MS932 = Charset.forName("Windows-31J");
	/** サーブレットと同じ相対パスの保存先 (作業ディレクトリ target/work/run から target/2chMtMt_Save) */
	private static final File SAVE_DIR = new File("../../2chMtMt_Save");
	/** テスト用ページサーバが返すページ */
	private static final byte[] PAGE = "<p>取得するページ</p>".getBytes(MS932);

	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private static Tomcat tomcat;
	private static HttpServer pageServer;
	private static String base;
	private static String pageUrl;

	@BeforeClass
	public static void start() throws Exception {
		// When the basedir property is absent, the parent passed to new File(String, String) is
		// null, and the path resolves against the working directory.
		String basedir = System.getProperty("basedir");
		tomcat = new Tomcat();
		tomcat.setBaseDir("tomcat");
		// Port 0 lets the OS choose a free port. The real port is read back only after
		// tomcat.start().
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context context = tomcat.addWebapp("", new File(basedir, "src/main/webapp").getAbsolutePath());
		WebResourceRoot resources = new StandardRoot(context);
		// Mounts target/classes as /WEB-INF/classes, so the @WebServlet classes are found just as
		// in a deployed WAR.
		resources.addPreResources(new DirResourceSet(resources, "/WEB-INF/classes",
				new File(basedir, "target/classes").getAbsolutePath(), "/"));
		context.setResources(resources);
		tomcat.start();
		base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();

		pageServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The declared length must equal PAGE.length, because the body is written in a single call
		// and the exchange is then closed.
		pageServer.createContext("/page.html", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, PAGE.length);
			exchange.getResponseBody().write(PAGE);
			exchange.close();
		});
		pageServer.start();
		pageUrl = "http://127.0.0.1:" + pageServer.getAddress().getPort() + "/page.html";
		// 内部ネットワークのホストのうち、テスト用ページサーバの 127.0.0.1 だけ取得を許可
		System.setProperty("GetWebContentsServlet.allowedHosts", "127.0.0.1");
	}

	@AfterClass
	public static void stop() throws Exception {
		pageServer.stop(0);
		tomcat.stop();
	}

	/** 保存先ディレクトリを空にして用意 */
	@Before
	public void emptySaveDir() {
		// Deleting and then recreating the directory means each test starts with an empty save
		// folder.
		deleteSaveDir();
		SAVE_DIR.mkdirs();
	}

	private static void deleteSaveDir() {
		File[] files = SAVE_DIR.listFiles();
		// listFiles returns null when the directory does not exist, so an empty array keeps the
		// loop harmless. Any failed delete is ignored.
		for (File file : files == null ? new File[0] : files) {
			file.delete();
		}
		SAVE_DIR.delete();
	}

	private static HttpResponse<byte[]> get(String path) throws IOException, InterruptedException {
		return CLIENT.send(HttpRequest.newBuilder(URI.create(base + path)).build(),
				HttpResponse.BodyHandlers.ofByteArray());
	}

	/** Windows-31J のフォームとして POST し、Windows-31J の画面を文字列で返す */
	private static String post(String path, String... namesAndValues) throws IOException, InterruptedException {
		StringBuilder form = new StringBuilder();
		// Arguments alternate name, value. Only values are percent-encoded in Windows-31J, and an
		// odd count throws at i + 1. For example, ("a", "1", "b", "2") gives "a=1&b=2".
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], MS932));
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		return new String(CLIENT.send(request, HttpResponse.BodyHandlers.ofByteArray()).body(), MS932);
	}

	private static String contentType(HttpResponse<?> response) {
		// Spaces are removed so that "text/html; charset=EUC-JP" matches the expected text. A
		// missing header gives an empty string.
		return response.headers().firstValue("Content-Type").orElse("").replace(" ", "");
	}

	@Test
	public void getWebContentsReturnsPageBytesWithCharset() throws Exception {
		HttpResponse<byte[]> asked = get("/GetWebContentsServlet?url=" + pageUrl + "&encode=EUC-JP");
		assertEquals("text/html;charset=EUC-JP", contentType(asked));
		assertArrayEquals(PAGE, asked.body());
		// %20 makes encode a single space. The expected Windows-31J charset shows that a blank
		// encode is treated like no encode.
		HttpResponse<byte[]> blankEncode = get("/GetWebContentsServlet?url=" + pageUrl + "&encode=%20");
		assertEquals("text/html;charset=Windows-31J", contentType(blankEncode));
		assertArrayEquals(PAGE, blankEncode.body());
	}

	@Test
	public void getWebContentsReturnsNothingForBlankOtherProtocolOrInternalHost() throws Exception {
		assertEquals(0, get("/GetWebContentsServlet?url=").body().length);
		File local = new File(SAVE_DIR, "local.html");
		Files.write(local.toPath(), PAGE);
		// A file: URI to an existing file must still return an empty body, so only the test
		// server's http page is fetched.
		HttpResponse<byte[]> file = get("/GetWebContentsServlet?url=" + local.getAbsoluteFile().toURI());
		assertEquals(0, file.body().length);
		// Same server, but localhost is not in the allowed hosts, so nothing comes back.
		HttpResponse<byte[]> internal = get("/GetWebContentsServlet?url=" + pageUrl.replace("127.0.0.1", "localhost"));
		assertEquals(0, internal.body().length);
	}

	@Test
	public void rootAndDispatchServletShowDetailEditForm() throws Exception {
		for (String path : new String[] { "/", "/DetailEditDispatchServlet" }) {
			String page = new String(get(path).body(), MS932);
			assertTrue(page, page.contains("<form method=\"post\" action=\"SaveEditedHtmlServlet\">"));
			assertTrue(page, page.contains("name=\"htmlTextArea\""));
			assertTrue(page, page.contains("name=\"saveFileName\""));
			assertTrue(page, page.contains("\"GetWebContentsServlet?url=\""));
		}
	}

	@Test
	public void saveCreatesThenOverwritesAndListsFiles() throws Exception {
		// The name "../日本語" should be stored as 日本語.html inside SAVE_DIR: the folder part is
		// dropped and .html is added. The text is shown escaped inside pre.
		String created = post("/SaveEditedHtmlServlet", "saveFileName", "../日本語", "htmlTextArea", "<p>新規</p>");
		assertTrue(created, created.contains("(新規作成)"));
		assertTrue(created, created.contains("<pre>&lt;p&gt;新規&lt;/p&gt;</pre>"));
		assertTrue(created, created.contains("name=\"detailViewFileName\" value=\"日本語.html\""));
		assertArrayEquals("<p>新規</p>".getBytes(MS932), Files.readAllBytes(new File(SAVE_DIR, "日本語.html").toPath()));

		// Saving under the bare name hits the same file, so the page reports an overwrite.
		String overwritten = post("/SaveEditedHtmlServlet", "saveFileName", "日本語", "htmlTextArea", "上書き");
		assertTrue(overwritten, overwritten.contains("(ファイル上書き保存)"));
		assertArrayEquals("上書き".getBytes(MS932), Files.readAllBytes(new File(SAVE_DIR, "日本語.html").toPath()));
	}

	@Test
	public void saveWithoutSaveFolderSaysFailedAndShowsList() throws Exception {
		// Removes the folder that @Before just created, so the write fails. The page should then
		// give the attempted path and fall back to the history list.
		deleteSaveDir();
		String page = post("/SaveEditedHtmlServlet", "saveFileName", "a", "htmlTextArea", "x");
		assertTrue(page, page.contains("ファイルの保存に失敗しました。"));
		assertTrue(page, page.contains("保存しようとしたパス=../../2chMtMt_Save/"));
		assertTrue(page, page.contains("<title>履歴一覧画面</title>"));
	}

	@Test
	public void reopenedPageKeepsLinesAndSavesOverItself() throws Exception {
		// The file is written with CRLF line endings. The editor is expected to show each line
		// ending in \n.
		Files.write(new File(SAVE_DIR, "二行.html").toPath(), "<p>一行目</p>\r\n<p>二行目</p>\r\n".getBytes(MS932));
		String editor = post("/MoveHstListToDetailEditServlet", "detailViewFileName", "二行.html");
		assertTrue(editor, editor.contains("&lt;p&gt;一行目&lt;/p&gt;\n&lt;p&gt;二行目&lt;/p&gt;\n</textarea>"));
		// Reads back the save name the editor prefilled and resubmits it. The save should then
		// overwrite the same file, leaving exactly one file.
		Matcher name = Pattern.compile("name=\"saveFileName\" value=\"([^\"]*)\"").matcher(editor);
		assertTrue(editor, name.find());

		String saved = post("/SaveEditedHtmlServlet", "saveFileName", name.group(1), "htmlTextArea", "編集後");
		assertTrue(saved, saved.contains("(ファイル上書き保存)"));
		assertEquals(Collections.singletonList("二行.html"), Arrays.asList(SAVE_DIR.list()));
	}

	@Test
	public void reopenUnknownNameGivesEmptyEditorAndFoldersAreCut() throws Exception {
		String unknown = post("/MoveHstListToDetailEditServlet", "detailViewFileName", "無い.html");
		assertTrue(unknown, unknown.contains("rows=\"30\" cols=\"120\"></textarea>"));
		Files.write(new File(SAVE_DIR, "a.html").toPath(), "中身".getBytes(MS932));
		// The folder part is cut, so "../../etc/a.html" opens a.html in the save folder.
		String cut = post("/MoveHstListToDetailEditServlet", "detailViewFileName", "../../etc/a.html");
		assertTrue(cut, cut.contains(">中身\n</textarea>"));
	}
}
