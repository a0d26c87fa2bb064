package LANTANIX.dao;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Последовательное чтение таблицы dBASE (.dbf) из выгрузки Флинт.
 * Поля отдаются строками как записаны в файле (даты - "yyyyMMdd", числа - текстом),
 * удалённые записи не пропускаются: их отмечает isDeletedRow().
 * Кодировка - по байту языкового драйвера в заголовке: 1251 для Windows, иначе 866 (DOS).
 */
public class DBF_Table {

	private File file;
	private DataInputStream in;
	private Charset charset;
	private int recordCount;
	private int recordSize;
	private int[] offsets; // начало поля в записи (после байта удаления)
	private int[] lengths;
	private byte[] record;
	private int current = 0; // сколько записей прочитано

	public DBF_Table(File file) {
		this.file = file;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			byte[] header = new byte[32];
			in.readFully(header);
			recordCount = readInt(header, 4);
			int headerSize = readShort(header, 8);
			recordSize = readShort(header, 10);
			int ldid = header[29] & 0xFF;
			charset = Charset.forName(ldid == 0xC9 || ldid == 0x57 ? "windows-1251" : "Cp866");

			// описания полей по 32 байта до признака конца 0x0D
			List<int[]> fields = new ArrayList<int[]>();
			int read = 32;
			int offset = 1;
			byte[] descr = new byte[32];
			while (read + 32 <= headerSize) {
				int first = in.read();
				read++;
				if (first == 0x0D || first < 0) break;
				descr[0] = (byte) first;
				in.readFully(descr, 1, 31);
				read += 31;
				int len = descr[16] & 0xFF;
				if (descr[11] == 'C') {
					len += (descr[17] & 0xFF) << 8; // Clipper/FoxPro: длинные символьные поля
				}
				fields.add(new int[]{offset, len});
				offset += len;
			}
			offsets = new int[fields.size()];
			lengths = new int[fields.size()];
			for (int i = 0; i < fields.size(); i++) {
				offsets[i] = fields.get(i)[0];
				lengths[i] = fields.get(i)[1];
			}
			skip(headerSize - read);
			record = new byte[recordSize];
		} catch (IOException e) {
			close();
			throw new UncheckedIOException("Не удалось прочитать заголовок " + file.getPath(), e);
		}
	}

	// Длина одной записи в байтах (вместе с байтом удаления)
	public int getRecordSize() {
		return recordSize;
	}

	// Переход к следующей записи; false - записи кончились
	public boolean next() {
		if (in == null || current >= recordCount) return false;
		try {
			in.readFully(record);
		} catch (EOFException e) {
			return false;
		} catch (IOException e) {
			throw new UncheckedIOException("Ошибка чтения " + file.getPath(), e);
		}
		if (record[0] == 0x1A) return false; // признак конца файла
		current++;
		return true;
	}

	// Запись помечена на удаление
	public boolean isDeletedRow() {
		return record[0] == '*';
	}

	// Значение поля текущей записи по номеру поля (с 0), без обрезки пробелов
	public String getField(int index) {
		return new String(record, offsets[index], lengths[index], charset);
	}

	public void close() {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {}
			in = null;
		}
	}

	private void skip(int n) throws IOException {
		while (n > 0) {
			int s = in.skipBytes(n);
			if (s <= 0) break;
			n -= s;
		}
	}

	private static int readInt(byte[] b, int pos) {
		return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 3] & 0xFF) << 24;
	}

	private static int readShort(byte[] b, int pos) {
		return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
	}
}
