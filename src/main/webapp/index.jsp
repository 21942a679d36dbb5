<%@ page contentType="text/html; charset=Windows-31J" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="Windows-31J">
<title>詳細編集画面</title>
<script>
	// 指定された URL の内容を GetWebContentsServlet で取得し、テキストエリアへ設定
	function loadWebContents() {
		var xhr = new XMLHttpRequest();
		xhr.open("GET", "GetWebContentsServlet?url="
				+ encodeURIComponent(document.getElementById("url").value)
				+ "&encode="
				+ encodeURIComponent(document.getElementById("encode").value));
		xhr.onload = function() {
			document.getElementById("htmlTextArea").value = xhr.responseText;
		};
		xhr.send();
	}
</script>
</head>
<body>
	<p>
		URL <input type="text" id="url" size="80">
		文字コード <input type="text" id="encode" value="Windows-31J" size="12">
		<button type="button" onclick="loadWebContents()">取得</button>
	</p>
	<form method="post" action="SaveEditedHtmlServlet">
		<p>
			<textarea id="htmlTextArea" name="htmlTextArea" rows="30" cols="120"><c:out value="${copyHtmlFrame}" /></textarea>
		</p>
		<p>
			保存ファイル名 <input type="text" name="saveFileName" value="<c:out value="${saveFileName}" />">.html
			<input type="submit" value="保存">
		</p>
	</form>
</body>
</html>
