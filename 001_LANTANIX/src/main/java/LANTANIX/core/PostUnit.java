package LANTANIX.core;

import java.util.Date;

/**
 * Строка журнала отправок: одно письмо (номер и дата отправки),
 * которым отправлены раскрытия / объединения, и число записей в нём
 */
public class PostUnit {

	private String typeRevels; // тип: R - раскрытия, U - объединения
	private String typeCrimeAcc; // вид учёта ИК
	private String number;
	private Date date;
	private Long size;
	private String style; // стиль строки в списке (выделение выбранной)

	public PostUnit(String typeRevels, String typeCrimeAcc) {
		this.typeRevels = typeRevels;
		this.typeCrimeAcc = typeCrimeAcc;
	}

	public String getTypeRevels() {
		return typeRevels;
	}
	public String getTypeCrimeAcc() {
		return typeCrimeAcc;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Long getSize() {
		return size;
	}
	public void setSize(Long size) {
		this.size = size;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}

	// Список перечитывается при каждой отрисовке, поэтому выбранную отправку ищем по значению
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof PostUnit)) return false;
		PostUnit pu = (PostUnit) o;
		return same(typeRevels, pu.typeRevels) && same(typeCrimeAcc, pu.typeCrimeAcc)
				&& same(number, pu.number)
				&& (date == null ? pu.date == null : pu.date != null && date.getTime() == pu.date.getTime());
	}

	@Override
	public int hashCode() {
		int h = typeRevels == null ? 0 : typeRevels.hashCode();
		h = 31 * h + (typeCrimeAcc == null ? 0 : typeCrimeAcc.hashCode());
		h = 31 * h + (number == null ? 0 : number.hashCode());
		h = 31 * h + (date == null ? 0 : (int) (date.getTime() ^ (date.getTime() >>> 32)));
		return h;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
