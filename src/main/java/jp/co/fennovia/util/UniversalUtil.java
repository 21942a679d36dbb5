package jp.co.fennovia.util;

/**
 * <p>
 * UniversalUtil
 * </p>
 * <p>
 * 汎用ユーティリティ
 * </p>
 * 
 */
public final class UniversalUtil {

	private UniversalUtil() {
	}

	/**
	 * 指定された文字列が null、空文字、空白のみのいずれかであるかを返す
	 * 
	 * @param str
	 *            判定する文字列
	 * @return 空であれば true
	 */
	public static boolean isBlank(final String str) {
		return str == null || str.trim().isEmpty();
	}
}
