package LANTANIX;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;

/** Jobs L16 (import from Flint's DBF files) and L17 (export to UUR). */
public class ImportExportTest {

	@Test
	public void flintDactocardsAreImportedFromSubjDbf() throws Exception {
		File dir = Files.createTempDirectory(new File("target").toPath(), "flint").toFile();
		writeSubj(new File(dir, "subj.dbf"),
				new String[] {"1001", "Иван", "Петров", "Сергеевич", "1980", "", "", "", "D-1001", "первая"},
				new String[] {"1002", "Олег", "Сидоров", "Павлович", "1975", "", "1001", "20200115", "D-1002", "двойник"});
		WebHarness.Browser b = DocumentsTest.signedIn();
		b.get("/import07.zul");
		b.type("path", dir.getAbsolutePath());
		b.click("savePath");
		String page = b.get("/import07.zul");
		b.type("yearTextbox", "19x");
		assertTrue(b.click("syn04").contains("Год не распознан."));
		String answers = b.click("syn01");
		for (int i = 0; i < 60 && !answers.contains("двойников"); i++) {
			Thread.sleep(500);
			answers += b.request("POST", "/zkau", "dtid=" + page.replaceAll("(?s).*dt:'([^']+)'.*", "$1") + "&cmd_0=dummy");
		}
		assertTrue(answers, answers.contains("Добавлено: дактокарт личностей - 2, личностей - 2."));
		assertTrue(answers.contains("Добавлено двойников - 1."));
	}

	@Test
	public void exportChecksItsPeriod() throws Exception {
		WebHarness.Browser b = DocumentsTest.signedIn();
		String page = b.get("/exportUUR.zul");
		DocumentsTest.date(b, page, DocumentsTest.uuidOf(page, "id:'startDB'"), "2020.02.02");
		DocumentsTest.date(b, page, DocumentsTest.uuidOf(page, "id:'stopDB'"), "2020.02.01");
		assertTrue(b.click("go").contains("Начальная дата превышает конечную."));
		DocumentsTest.date(b, page, DocumentsTest.uuidOf(page, "id:'stopDB'"), "2020.02.03");
		assertTrue(b.click("go").contains("Нет данных за указаный период."));
		assertTrue(b.click("getList").contains("Нет данных за указаный период."));
	}

	/** A dBASE III table of ten character fields in cp1251, as DBF_Table reads it. */
	private static void writeSubj(File file, String[]... rows) throws Exception {
		int[] len = {8, 20, 20, 20, 4, 1, 8, 8, 10, 40};
		int recordSize = 1;
		for (int l : len)
			recordSize += l;
		ByteBuffer h = ByteBuffer.allocate(32 + 32 * len.length + 1).order(ByteOrder.LITTLE_ENDIAN);
		h.put((byte) 3).put(new byte[3]).putInt(rows.length).putShort((short) h.capacity()).putShort((short) recordSize);
		h.position(29);
		h.put((byte) 0xC9).put(new byte[2]);
		for (int i = 0; i < len.length; i++) {
			h.put(("F" + i).getBytes()).put(new byte[11 - ("F" + i).length()]).put((byte) 'C').put(new byte[4]);
			h.put((byte) len[i]).put(new byte[15]);
		}
		h.put((byte) 0x0D);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(h.array());
		for (String[] row : rows) {
			out.write(' ');
			for (int i = 0; i < len.length; i++)
				out.write(String.format("%-" + len[i] + "s", row[i]).getBytes("windows-1251"));
		}
		try (FileOutputStream f = new FileOutputStream(file)) {
			out.writeTo(f);
		}
	}
}
