/*
 * Shows the detail edit screen by forwarding every request to index.jsp. POST is handled by the
 * same GET path, so any attributes and parameters the caller put on the request reach the JSP
 * unchanged.
 */
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class DetailEditDispatchServlet
 */
@WebServlet(description = "詳細編集画面を表示します", urlPatterns = { "/DetailEditDispatchServlet" })
public class DetailEditDispatchServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public DetailEditDispatchServlet() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// 詳細編集画面へ遷移(新規の場合は copyHtmlFrame、saveFileName とも無し)
		RequestDispatcher rd = request.getRequestDispatcher("index.jsp");
		// The forward must happen before anything is written to the response. The JSP renders the
		// whole page, so this servlet writes nothing itself.
		rd.forward(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// 履歴一覧画面からの遷移(copyHtmlFrame、saveFileName 設定済み)
		doGet(request, response);
	}

}
