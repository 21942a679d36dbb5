/*
 * Loads a saved HTML file chosen on the history list and forwards its text and name to the detail
 * edit screen. doPost reads the file from the save directory in Windows-31J, stores the text and
 * the name without its extension as request attributes, and forwards to DetailEditDispatchServlet.
 * doGet does nothing.
 */
import java.io.File;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.fennovia.util.file.TextUtil;

/**
 * Servlet implementation class MoveHstListToDetailEditServlet
 */
@WebServlet(description = "履歴一覧画面の対象リンク押下から詳細編集画面へ移動します", urlPatterns = { "/MoveHstListToDetailEditServlet" })
public class MoveHstListToDetailEditServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public MoveHstListToDetailEditServlet() {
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

		// 保存しているHTMLの名前
		String detailViewFileName = request.getParameter("detailViewFileName");
		// detailViewFileNameから保存しているHTMLの記述を読み取る(保存先ディレクトリ外を指さないようファイル名部分のみ使用)
		String fileBuffer = TextUtil.file2String("../../2chMtMt_Save/"
				+ new File(String.valueOf(detailViewFileName)).getName(), "Windows-31J");

		request.setCharacterEncoding("Windows-31J");

		// 画面に表示するファイルデータを設定
		request.setAttribute("copyHtmlFrame", fileBuffer);
		// 保存ファイル名を設定(保存時に .html が付加されるため拡張子を除く)
		request.setAttribute("saveFileName", String.valueOf(detailViewFileName).replaceFirst("\\.html$", ""));

		// 詳細編集画面へ遷移
		RequestDispatcher rd = request.getRequestDispatcher("DetailEditDispatchServlet");
		// The target receives copyHtmlFrame, which is null when file2String caught a read failure,
		// and saveFileName. For example, "thread1.html" becomes "thread1", so saving again re-adds
		// .html and overwrites the same file. A missing parameter becomes the name "null".
		rd.forward(request, response);
	}

}
