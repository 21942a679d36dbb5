/*
 * Checks TextUtil's file helpers on a file in the working directory. It writes, appends, counts
 * lines and reads back in Windows-31J, then overwrites the file. It also checks that a missing
 * file gives -1 from the line count and null from the read.
 */
package jp.co.fennovia.util.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class TextUtilTest {

	/** 作業ディレクトリ target/work/run 内のファイル */
	private static final String FILE = "textutil.txt";

	@Test
	public void writeAppendCountAndReadKeepingLines() throws Exception {
		TextUtil.string2File("一行目\n", FILE, "Windows-31J", false);
		TextUtil.string2File("二行目\n", FILE, "Windows-31J", true);
		assertArrayEquals("一行目\n二行目\n".getBytes("Windows-31J"), Files.readAllBytes(Paths.get(FILE)));
		assertEquals(2, TextUtil.wc(FILE));
		assertEquals("一行目\n二行目\n", TextUtil.file2String(FILE, "Windows-31J"));

		TextUtil.string2File("上書き", FILE, "Windows-31J", false);
		// Reading adds a newline after a last line that has none, so "上書き" comes back as "上書き\n".
		assertEquals("上書き\n", TextUtil.file2String(FILE, "Windows-31J"));
	}

	@Test
	public void unreadableFile() {
		assertEquals(-1, TextUtil.wc("no-such-file.txt"));
		assertNull(TextUtil.file2String("no-such-file.txt", "Windows-31J"));
	}
}
