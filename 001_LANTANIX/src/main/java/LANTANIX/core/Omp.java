/*
 * JPA entity mapped to table T_SYS_OMP, linked to one Crime and owning three cascaded child lists.
 * Besides plain columns it packs two lists into strings: done holds comma-separated action codes,
 * and sog holds '|'-separated slots. The transient getters turn these codes into display text
 * through DictionariesDAO lookups ("Type-CD" and "OMP-Actions"). addDone and addSog merge new
 * entries into the packed strings, and getSog/setSog read or write one sog slot by index.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="T_SYS_OMP")
public class Omp extends AbstractBean {

	private String typeCode;
	private Date ompDate;
	private Date startTime;
	private Date stopTime;
	/**
	 * Packed slots separated by '|'; the index methods below treat it as six positional slots.
	 */
	private String sog;
	private String fabula;
	/**
	 * Comma-separated codes from the "OMP-Actions" dictionary, written by addDone.
	 */
	private String done;
	private Crime crime;
	private Integer corpses;
	private List<SpecInOMP> specials = new ArrayList<SpecInOMP>();
	private List<Evidence> evidens = new ArrayList<Evidence>();
	private List<OmpDact> dacts = new ArrayList<OmpDact>();

	@Column(name="F_OMP_TYPE", nullable = false)
    public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	@Column(name="F_OMP_DATE", nullable = false)
	public Date getOmpDate() {
		return ompDate;
	}

	public void setOmpDate(Date ompDate) {
		this.ompDate = ompDate;
	}

	@Column(name="F_TIME_OUT", nullable = true)
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	@Column(name="F_TIME_BACK", nullable = true)
	public Date getStopTime() {
		return stopTime;
	}

	public void setStopTime(Date stopTime) {
		this.stopTime = stopTime;
	}

	@Column(name="F_SOG", nullable = true)
	public String getSog() {
		return sog;
	}

	public void setSog(String sog) {
		this.sog = sog;
	}

	@Column(name="F_FABULA", nullable = true)
	public String getFabula() {
		return fabula;
	}

	public void setFabula(String fabula) {
		this.fabula = fabula;
	}

	@Column(name="F_DONE", nullable = true)
	public String getDone() {
		return done;
	}

	public void setDone(String done) {
		this.done = done;
	}

	/**
	 * The crime reference is stored in column F_FABULA_REF and declared non-null, so a crime must
	 * be set before the row is saved.
	 */
	@ManyToOne
	@JoinColumn(name="F_FABULA_REF", referencedColumnName="SYS_ID", nullable = false)
	public Crime getCrime() {
		return crime;
	}

	public void setCrime(Crime crime) {
		this.crime = crime;
	}

	@Column(name="F_CORPSES", nullable = true)
	public Integer getCorpses() {
		return corpses;
	}

	public void setCorpses(Integer corpses) {
		this.corpses = corpses;
	}

	/**
	 * Because of mappedBy, each child's own omp reference holds the link, so a child added here
	 * must also point back to this object. Cascade ALL saves and removes the children together
	 * with this entity.
	 */
	@OneToMany(cascade = CascadeType.ALL, mappedBy="omp")
	public List<SpecInOMP> getSpecials() {
		return specials;
	}

	public void setSpecials(List<SpecInOMP> specials) {
		this.specials = specials;
	}

	@OneToMany(cascade = CascadeType.ALL, mappedBy="omp")
	public List<Evidence> getEvidens() {
		return evidens;
	}

	public void setEvidens(List<Evidence> evidens) {
		this.evidens = evidens;
	}

	@OneToMany(cascade = CascadeType.ALL, mappedBy="omp")
	public List<OmpDact> getDacts() {
		return dacts;
	}

	public void setDacts(List<OmpDact> dacts) {
		this.dacts = dacts;
	}

	@Transient
	public String getTypeText() {
		DictUnit du = DictionariesDAO.getValue("Type-CD", this.typeCode);
		// A code with no dictionary entry shows as an empty string rather than null.
		return du != null ? du.getValue() : "";
	}

	@Transient
	public String getTitle() {
		if (typeCode != null ) {
			return getTypeText()+" от "+
					DictionariesDAO.DATE_FORMAT.format(ompDate);
		}else{
			return "-- задайте ОМП --";
		}
	}

	@Transient
	public String getDoneText() {//перечень всех действий
		if (done == null || done.length() == 0 ) {
			return "";
		}else {
			// Codes with no dictionary entry are skipped. For example, "a,b" with b unknown yields
			// only a's text, with no stray separator.
			String[] items = done.split(",");
			String dt = "";
			for (String item:items){
				DictUnit du = DictionariesDAO.getValue("OMP-Actions", item);
				if (du != null){
					dt += (dt.length()>0?", ":"") + du.getValue();
				}
			}
			return dt;
		}
	}

	@Transient
	public void addDone(String addition) {//добавить группу действий

		// New codes come first, then existing codes not already listed. Duplicates inside the
		// addition itself are kept. Example: done "1,2" plus addition "3,1" gives ret [3,1], then
		// adds 2, giving "3,1,2".
		List<String> ret = new ArrayList<>();

		if ( addition != null && addition.length() > 0 ) {
			String[] items = addition.split(",");
			for (String it: items){
				ret.add(it);
			}
		}

		if ( done != null && done.length() > 0 ) {
			String[] items = done.split(",");
			for (String it: items){
				if (!ret.contains(it)){
					ret.add(it);
				}
			}
		}

		// When both inputs are empty, done ends up as "" rather than null.
		done = "";
		if ( !ret.isEmpty() ) {
			for ( String it: ret ) {
				if ( done.length() > 0 ) {
					done += ",";
				}
				done += it;
			}
		}
	}

	@Transient
	public String getSogText() {//преречень всей обстановки
		if (sog == null || sog.length() == 0 ) {
			return "";
		}else {
			// Replacing '|' with '#' lets both characters act as separators. Items are read in
			// pairs as "first (second)", and an odd last item is dropped. Example: "A|B|C|D" gives
			// "A (B)", then "; " and a line break, then "C (D)". Any '#' already in the text also
			// becomes a line break.
			String[] items = sog.replace('|', '#').split("#");
			String dt = "";
			for ( int i=0; i<items.length-1; i=i+2 ) {
				dt += (dt.length()>0?"; #":"") + items[i] + " (" + items[i+1] + ")";
			}
			return dt.replace('#', '\n');//разделители становятся переносами строк
		}
	}

	@Transient
	public void addSog(String addition) {//добавить группу обстановки (по местам: следователь, оперуполномоченный...)
		List<String> ret = new ArrayList<>();

		if ( sog != null && sog.length() > 0 ) {
			String[] items = sog.replace('|', '#').split("#");
			for (String it: items){
				ret.add(it);
			}
		}

		if ( addition != null && addition.length() > 0 ) {
			// Slot i of the addition is appended to slot i with ", " unless it is empty or equals
			// the whole existing slot. Example: sog "x|y" plus "|z" gives "x|y, z".
			String[] items = addition.replace('|', '#').split("#");
			for (int i=0; i<items.length; i++){
				if (ret.size() <= i){
					ret.add("");
				}
				if (items[i].length() > 0 && !ret.get(i).equals(items[i])){
					ret.set(i, ret.get(i).length() > 0 ? ret.get(i) + ", " + items[i] : items[i]);
				}
			}
		}

		// Slots are joined back by position, so empty slots keep their place.
		sog = "";
		if ( !ret.isEmpty() ) {
			for ( int i=0; i<ret.size(); i++ ) {
				if ( i > 0 ) {//пустое первое место тоже остаётся на своём месте
					sog += "|";
				}
				sog += ret.get(i);
			}
		}
	}

	@Transient
	public DictUnit getTypeDU(){
		return DictionariesDAO.getValue("Type-CD", typeCode);
	}

	public void setTypeDU(DictUnit du){
		// A null unit clears the type, which makes getTitle return its placeholder text.
		if (du != null){
			typeCode = du.getUnitCode();
		}else{
			typeCode = null;
		}
	}

	@Transient
	public String getSog(int k) { //по индексу отдаёт элемент обстановки
		if ( sog != null ) {
			// split drops trailing empty strings, so a slot past the last non-empty one returns
			// "".
			String[] items = sog.replace('|', '#').split("#");
			if ( items.length > k ) {
				return items[k];
			}
		}
		return "";
	}

	public void setSog(int k, String value) { //по индексу сохраняет элемент обстановки
		// k must be 0 to 5, and the stored sog may hold at most six slots, or the array writes
		// throw ArrayIndexOutOfBoundsException.
		String[] items = new String[]{"","","","","",""};
		if ( sog != null ) {
			String[] sogs = sog.replace('|', '#').split("#");
			for ( int i=0; i<sogs.length; i++ ) {
				items[i] = sogs[i];
			}
		}
		items[k] = value;

		// All six slots are always written, so the result always has five '|' separators, even
		// when the slots are empty.
		sog = items[0] + "|" + items[1] + "|" + items[2] + "|" + items[3] + "|" + items[4] + "|" + items[5];
	}

	@Transient
	public String getSog1() {
		return getSog(0);
	}

	public void setSog1(String value) {
		setSog(0, value);
	}

	@Transient
	public String getSog2() {
		return getSog(1);
	}

	public void setSog2(String value) {
		setSog(1, value);
	}

	@Transient
	public String getSog3() {
		return getSog(2);
	}

	public void setSog3(String value) {
		setSog(2, value);
	}

	@Transient
	public String getSog4() {
		return getSog(3);
	}

	public void setSog4(String value) {
		setSog(3, value);
	}

	@Transient
	public String getSog5() {
		return getSog(4);
	}

	public void setSog5(String value) {
		setSog(4, value);
	}

	@Transient
	public String getSog6() {
		return getSog(5);
	}

	public void setSog6(String value) {
		setSog(5, value);
	}
}
