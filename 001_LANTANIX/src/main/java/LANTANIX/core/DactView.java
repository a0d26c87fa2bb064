/*
 * Maps one row of the V_DACT_MONTH_REPORT view and also serves as a running-total accumulator over
 * such rows. The view's columns arrive through the annotated getters and setters; the double sum
 * fields are transient and never read from or written to the database. A caller seeds one instance
 * with init(y, m) and then feeds further rows through add(other, y, m), passing the same year and
 * month strings each time. The totals are then read back through the getSum* getters.
 */
package LANTANIX.core;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="V_DACT_MONTH_REPORT")
public class DactView {

	// поля запроса
	private String id;
	private String region;
	private String ekcCode;
	private String order;
	private String regionCode;
	private String departCode;
	private String year;
	private String month;
	private String day;
	/**
	 * These Long counters are unboxed by init and add, so each row passed to them needs non-null
	 * values here or a NullPointerException is thrown.
	 */
	private Long dcard;
	private Long dcard07;
	private Long ik;
	private Long traces;
	private Long revels;
	private Long corpses;
	private Long detects;
	private Long flint;
	private String crimeYear;
	private Long cds;

	/**
	 * Transient totals built by init/add; they start at zero so conditional sums that never match
	 * stay 0.
	 */
	private double sumDact = 0;
	private double sum07 = 0;
	private double sumIK = 0;
	private double sumIK_CY = 0;
	private double sumIK_CM = 0;
	private double sumIKmonth = 0;
	private double sumTrac = 0;
	private double sumRev = 0;
	private double sumRev_CY = 0;
	private double sumCorpses = 0;
	private double sumDetects = 0;
	/**
	 * Without an initializer this still defaults to 0.0, the same as the other totals.
	 */
	private double sumCDS;

	@Id
	@Column(name="SYS_ID")
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	@Column(name="REGION")
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}

	@Column(name="EKC_NUMBER")
	public String getEkcCode() {
		return ekcCode;
	}
	public void setEkcCode(String ekcCode) {
		this.ekcCode = ekcCode;
	}

	@Column(name="REGION_ORDER")
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}

	@Column(name="REGION_CODE")
	public String getRegionCode() {
		return regionCode;
	}
	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	@Column(name="REG_AREA")
	public String getDepartCode() {
		return departCode;
	}
	public void setDepartCode(String departCode) {
		this.departCode = departCode;
	}

	@Column(name="REG_YEAR")
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}

	@Column(name="REG_MONTH")
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}

	@Column(name="REG_DAY")
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}

	@Column(name="FLG_DCARD")
	public Long getDcard() {
		return dcard;
	}
	public void setDcard(Long dcard) {
		this.dcard = dcard;
	}

	@Column(name="FLG_DCARD_07")
	public Long getDcard07() {
		return dcard07;
	}
	public void setDcard07(Long dcard07) {
		this.dcard07 = dcard07;
	}

	@Column(name="FLG_IK")
	public Long getIk() {
		return ik;
	}
	public void setIk(Long ik) {
		this.ik = ik;
	}

	@Column(name="TRACES")
	public Long getTraces() {
		return traces;
	}
	public void setTraces(Long traces) {
		this.traces = traces;
	}

	@Column(name="REVELS")
	public Long getRevels() {
		return revels;
	}
	public void setRevels(Long revels) {
		this.revels = revels;
	}

	@Column(name="CORPSES")
	public Long getCorpses() {
		return corpses;
	}
	public void setCorpses(Long corpses) {
		this.corpses = corpses;
	}

	@Column(name="DETECTS")
	public Long getDetects() {
		return detects;
	}
	public void setDetects(Long detects) {
		this.detects = detects;
	}


	@Column(name="CRIME_YEAR")
	public String getCrimeYear() {
		return crimeYear;
	}
	public void setCrimeYear(String crimeYear) {
		this.crimeYear = crimeYear;
	}

	@Column(name="IS_FLINT")
	public Long getFlint() {
		return flint;
	}
	public void setFlint(Long flint) {
		this.flint = flint;
	}


	@Column(name="IS_CDS")
	public Long getCds() {
		return cds;
	}
	public void setCds(Long cds) {
		this.cds = cds;
	}

	/**
	 * Overwrites the totals with this row's own values rather than adding, so it must come before
	 * any add call; calling it later discards what add accumulated. The conditional totals are
	 * only assigned when their test matches, so on a fresh instance they stay 0 otherwise. A null
	 * y or m throws, since equals is called on the parameters.
	 */
	@Transient
	public void init(String y, String m){
		sumDact = dcard;
		// Only rows with both counters non-zero contribute here, e.g. dcard 1 and dcard07 1 give
		// 1, while dcard07 0 gives 0.
		sum07 = dcard * dcard07;
		sumIK = ik;

		// Year and month are matched as exact strings, so "3" and "03" do not match.
		if (m.equals(month) && y.equals(year))
			sumIKmonth = ik;

		if (y.equals(crimeYear)) {
			sumIK_CY = ik;
			// The current-month amount needs all three to match: crime year, registration year and
			// registration month equal the y and m passed in.
			if (m.equals(month) && y.equals(year))
				sumIK_CM = ik;
		}

		sumTrac = traces;

		sumRev = revels;
		if (y.equals(crimeYear))
			sumRev_CY = revels;

		sumCorpses = corpses;

		sumDetects = detects;

		sumCDS = cds;
	}

	/**
	 * Adds another row's values onto this instance's totals using the same rules as init, so the
	 * combined result equals seeding with the first row and adding the rest. dw's getters are
	 * unboxed, so a null count in dw throws.
	 */
	@Transient
	public void add(DactView dw, String y, String m){
		sumDact += dw.getDcard();
		sum07 += ((dw.getDcard() * dw.getDcard07()));
		sumIK += dw.getIk();
		if (m.equals(dw.getMonth()) && y.equals(dw.getYear()))
			sumIKmonth += dw.getIk();

		if (y.equals(dw.getCrimeYear())) {
			sumIK_CY += dw.getIk();
			// Because this test sits inside the crime-year test, sumIK_CM never exceeds sumIK_CY
			// or sumIKmonth.
			if (m.equals(dw.getMonth()) && y.equals(dw.getYear()))
				sumIK_CM += dw.getIk();
		}
		sumTrac += dw.getTraces();
		sumRev += dw.getRevels();
		// Revelations are only split by crime year, not by month.
		if (y.equals(dw.getCrimeYear()))
			sumRev_CY += dw.getRevels();
		sumCorpses += dw.getCorpses();
		sumDetects += dw.getDetects();
		sumCDS += dw.getCds();
	}

	/**
	 * The sum getters are marked transient so the persistence layer does not treat the totals as
	 * columns.
	 */
	@Transient
	public double getSumDact() {
		return sumDact;
	}
	public void setSumDact(double sumDact) {
		this.sumDact = sumDact;
	}


	@Transient
	public double getSum07() {
		return sum07;
	}
	public void setSum07(double sum07) {
		this.sum07 = sum07;
	}

	@Transient
	public double getSumIK() {
		return sumIK;
	}
	public void setSumIK(double sumIK) {
		this.sumIK = sumIK;
	}

	@Transient
	public double getSumIK_CY() {
		return sumIK_CY;
	}
	public void setSumIK_CY(double sumIK_CY) {
		this.sumIK_CY = sumIK_CY;
	}

	@Transient
	public double getSumIK_CM() {
		return sumIK_CM;
	}
	public void setSumIK_CM(double sumIK_CM) {
		this.sumIK_CM = sumIK_CM;
	}

	@Transient
	public double getSumIKmonth() {
		return sumIKmonth;
	}
	public void setSumIKmonth(double sumIKmonth) {
		this.sumIKmonth = sumIKmonth;
	}

	@Transient
	public double getSumTrac() {
		return sumTrac;
	}
	public void setSumTrac(double sumTrac) {
		this.sumTrac = sumTrac;
	}

	@Transient
	public double getSumRev() {
		return sumRev;
	}
	public void setSumRev(double sumRev) {
		this.sumRev = sumRev;
	}

	@Transient
	public double getSumRev_CY() {
		return sumRev_CY;
	}
	public void setSumRev_CY(double sumRev_CY) {
		this.sumRev_CY = sumRev_CY;
	}

	@Transient
	public double getSumCorpses() {
		return sumCorpses;
	}
	public void setSumCorpses(double sumCorpses) {
		this.sumCorpses = sumCorpses;
	}

	@Transient
	public double getSumDetects() {
		return sumDetects;
	}
	public void setSumDetects(double sumDetects) {
		this.sumDetects = sumDetects;
	}

	@Transient
	public double getSumCDS() {
		return sumCDS;
	}
	public void setSumCDS(double sumCDS) {
		this.sumCDS = sumCDS;
	}

}
