package jp.co.fennovia.util.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * <p>
 * TextUtil
 * </p>
 * <p>
 * </p>
 * 
 */
public final class TextUtil {

	private TextUtil() {
	}

	/**
	 * 指定されたファイルの行数を返す
	 * 
	 * @param fileName
	 * @return
	 */
	public static int wc(String fileName) {
		int count = 0;
		try (BufferedReader filePointer = new BufferedReader(
				new FileReader(fileName))) {
			while (filePointer.readLine() != null) {
				count++;
			}
		} catch (Exception e) {
			count = -1;
		}
		return count;
	}

	/**
	 * 指定された文字列をファイルへ出力 文字コードを指定
	 * 
	 * @param data
	 *            出力するデータ
	 * @param fileName
	 *            出力ファイル名称
	 * @param enCode
	 *            エンコード
	 * @param append
	 *            追記可否
	 * @throws IOException
	 */
	public static void string2File(final String data, final String fileName,
			final String enCode, boolean append) throws IOException {
		// 書き込むファイル先のパスを指定
		FileOutputStream fos = new FileOutputStream(fileName, append);
		// 書込み先やエンコードを指定してBufferedWriterクラスを作成
		OutputStreamWriter ow = new OutputStreamWriter(fos, enCode);
		BufferedWriter bw = new BufferedWriter(ow);
		// 書込み
		bw.write(data);

		// クローズ
		bw.close();
	}

	/**
	 * 指定したファイルを読み込み戻り値としてそのファイルのStringで返却 文字コードを指定
	 * 
	 * @param fileName
	 *            読み込むファイル名
	 * @param enCode
	 *            エンコード
	 */
	public static String file2String(final String fileName, final String enCode) {

		StringBuffer sb = new StringBuffer();
		try (InputStreamReader isr = new InputStreamReader(new FileInputStream(
				fileName), enCode);
				BufferedReader br = new BufferedReader(isr)) {

			String line = null;
			while (true) {
				line = br.readLine();
				if (line == null) {
					// readLineで一行ずつ呼ぶ。最後まで読み込んだら終わり
					break;
				} else {
					sb.append(line).append('\n');
				}
			}
		} catch (Exception e) {
			// 読み込みに失敗した場合は null を返す
			return null;
		}
		return sb.toString();
	}
}
