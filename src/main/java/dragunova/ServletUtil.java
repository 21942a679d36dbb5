/*
 * Lists the plain files in the save directory as sorted names. The directory path is resolved
 * against the process working directory, and a missing or unreadable directory gives an empty
 * list.
 */
package dragunova;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * ServletUtil
 * </p>
 * <p>
 * サーブレット共通処理
 * </p>
 * 
 */
public final class ServletUtil {

	private ServletUtil() {
	}

	/**
	 * 保存先ディレクトリ ../../2chMtMt_Save/ にあるファイル名の一覧を返す
	 * 
	 * @return ファイル名の一覧(ディレクトリが無い場合は空)
	 */
	public static List<String> getSaveFileList() {
		List<String> fileList = new ArrayList<String>();
		File[] files = new File("../../2chMtMt_Save/").listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					fileList.add(file.getName());
				}
			}
		}
		Collections.sort(fileList);
		return fileList;
	}
}
