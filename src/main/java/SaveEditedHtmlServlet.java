/*
 * Saves edited HTML posted from the edit screen into the save directory, then shows the history
 * list with a result message. doPost calls htmlFileSave, which reduces the name to its last path
 * part and adds .html, then calls fileSave. fileSave records the absolute path in the thread-local
 * saveEndFilePath before writing, and doPost reads it on the same thread to build the message. The
 * file list and the posted text are forwarded to hstlist.jsp.
 */
import dragunova.ServletUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.fennovia.util.file.TextUtil;

/**
 * Servlet implementation class SaveEditedHtmlServlet
 */
@WebServlet(description = "編集後のHTMLを保存するためのサーブレット", urlPatterns = { "/SaveEditedHtmlServlet" })
public class SaveEditedHtmlServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * 保存処理終了後のフルパス(同時に保存するリクエストどうしで混ざらないようスレッドごとに保持)
	 */
	private static final ThreadLocal<String> saveEndFilePath = new ThreadLocal<String>();

	/**
	 * ファイル作成結果 記載順に失敗、新規作成、既存上書き、更新 を示す
	 */
	enum FileCreateResult {
		/**
		 * fileSave returns SUCCESS_NEW or SUCCESS_OVER_UPDATA depending on whether createNewFile
		 * made the file.
		 */
		FAIL, SUCCESS_NEW, SUCCESS_OVER_UPDATA, SUCCESS_UPDATA
	}

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public SaveEditedHtmlServlet() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		/** 受け取った POST データの文字コードを SJIS に */
		request.setCharacterEncoding("Windows-31J");

		// 画面から送られてくる保存ファイル名を取得
		String saveFileName = request.getParameter("saveFileName");
		String htmlText = request.getParameter("htmlTextArea");
		// resultMsg stays empty for any result the switch below does not match.
		String resultMsg = "";
		// 保存結果ステータス
		FileCreateResult result = null;
		// カレントディレクトリ
		final String currentDirectory = new File(".").getAbsoluteFile()
				.getParentFile().toString();
		try {
			// ファイル保存実行
			result = htmlFileSave(saveFileName, htmlText);
			// saveEndFilePath was set by fileSave earlier in this same request thread, so it holds
			// this save's path.
			String saveDirectoryMsg = " 保存先=" + saveEndFilePath.get();
			switch (result) {
			case SUCCESS_NEW:
				resultMsg = "ファイルを保存しました。"
						+ "(新規作成) "
						+ saveDirectoryMsg;
				break;
			case SUCCESS_OVER_UPDATA:
				resultMsg = "ファイルを保存しました。"
						+ "(ファイル上書き保存) "
						+ saveDirectoryMsg;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			// currentDirectory is the working directory that the relative save path resolves
			// against. For example, /opt/app gives "/opt/app/." whose parent is "/opt/app".
			resultMsg = "ファイルの保存に失敗しました。"
					+ " "
					+ e.toString()
					+ "保存しようとしたパス="
					+ "../../2chMtMt_Save/"
					+ "  カレントディレクトリ="
					+ currentDirectory;
		}

		// 保存ファイル一覧を取得
		List<String> fileList = ServletUtil.getSaveFileList();
		request.setAttribute("resultMsg", resultMsg);
		request.setAttribute("htmlText", htmlText);
		// fileList is fetched after the save, so a newly created file already appears in it.
		request.setAttribute("fileList", fileList);
		// 画面に処理結果などを送り、保存完了後の履歴一覧画面を表示
		RequestDispatcher rd = request.getRequestDispatcher("hstlist.jsp");
		// The charset is set before the forward so the JSP output is sent as Windows-31J.
		response.setContentType("text/html; charset=Windows-31J");
		rd.forward(request, response);
	}

	/**
	 * HTMLファイルの保存
	 * 
	 * @param fileName
	 *            保存ファイル名
	 * @param data
	 *            ファイルに格納する文字列
	 * @return ファイル作成結果
	 * @throws IOException
	 */
	private static FileCreateResult htmlFileSave(String fileName, String data)
			throws IOException {

		// 保存先ディレクトリ外を指さないようファイル名部分のみ使用し、.htmlファイルで保存するため拡張子を付加
		fileName = new File(String.valueOf(fileName)).getName() + ".html";
		// For example, "memo" becomes "memo.html" and "../x/memo" also becomes "memo.html". A
		// missing name gives "null.html", and "a.html" becomes "a.html.html".
		return fileSave("../../2chMtMt_Save/", fileName, data);
	}

	/**
	 * ファイル保存
	 * 
	 * @param saveDirectory
	 *            保存先ディレクトリ
	 * @param fileName
	 *            保存ファイル名
	 * @param data
	 *            ファイルに格納する文字列
	 * @return ファイル作成結果
	 * @throws IOException
	 */
	private static FileCreateResult fileSave(final String saveDirectory,
			String fileName, String data) throws IOException {

		String fileSavePath = saveDirectory + fileName;
		File file = new File(fileSavePath);
		// createNewFile returns true only when the file did not exist, and this choice sets the
		// result. It throws IOException if the directory is missing.
		boolean created = file.createNewFile();
		// The absolute path is not normalised: with a working directory of /opt/app it reads
		// "/opt/app/../../2chMtMt_Save/memo.html".
		saveEndFilePath.set(file.getAbsolutePath());
		FileCreateResult result = null;
		if (created) {
			// 新規保存
			result = FileCreateResult.SUCCESS_NEW;
		} else {
			// 上書き保存
			result = FileCreateResult.SUCCESS_OVER_UPDATA;
		}
		// append is false, so an existing file is truncated and replaced with the whole posted
		// text.
		TextUtil.string2File(data, fileSavePath, "Windows-31J", false);
		return result;
	}
}
