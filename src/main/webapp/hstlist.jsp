<%@ page contentType="text/html; charset=Windows-31J" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="Windows-31J">
<title>履歴一覧画面</title>
</head>
<body>
	<p><c:out value="${resultMsg}" /></p>
	<pre><c:out value="${htmlText}" /></pre>
	<!-- 保存ファイルを押下すると詳細編集画面へ移動 -->
	<form method="post" action="MoveHstListToDetailEditServlet">
		<c:forEach var="fileName" items="${fileList}">
			<p><button type="submit" name="detailViewFileName" value="<c:out value="${fileName}" />"><c:out value="${fileName}" /></button></p>
		</c:forEach>
	</form>
</body>
</html>
