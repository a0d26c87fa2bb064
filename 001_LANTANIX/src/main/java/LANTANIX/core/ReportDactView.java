/*
 * JPA entity mapped onto the V_REPORT_DACT view. Each row carries a region and department code, a
 * receive date and four Long flag columns. The four double sums are not persisted. A caller seeds
 * them from one row with init and then folds further rows in with add, so one instance ends up
 * holding running totals for a group of rows.
 */
package LANTANIX.core;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "V_REPORT_DACT")
public class ReportDactView {
	private String id;
	private String region;
	private String order;
	private String regionCode;
	private String departCode;
	private Date recive;
	private Long dcard;
	private Long corpses;
	private Long idents;
	private Long evidence;
	/**
	 * Running totals. They are marked transient on their getters so JPA ignores them. They start
	 * at 0.0 and change only through init, add or the setters.
	 */
	private double sumDcard;
	private double sumCorpses;
	private double sumIdents;
	private double sumEvidence;
	
	@Id
	@Column(name = "SYS_ID")
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	@Column(name = "REGION") 
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	
	@Column(name = "REGION_ORDER")
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	
	@Column(name = "REGION_CODE")
	public String getRegionCode() {
		return regionCode;
	}
	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}
	
	@Column(name = "REG_AREA")
	public String getDepartCode() {
		return departCode;
	}
	public void setDepartCode(String departCode) {
		this.departCode = departCode;
	}
	
	@Column(name = "RECIEVE_DATE")
	public Date getRecive() {
		return recive;
	}
	public void setRecive(Date recive) {
		this.recive = recive;
	}
	
	@Column(name = "FLG_DCARD")
	public Long getDcard() {
		return dcard;
	}
	public void setDcard(Long dcard) {
		this.dcard = dcard;
	}
	
	@Column(name = "FLG_CORPSE")
	public Long getCorpses() {
		return corpses;
	}
	public void setCorpses(Long corpses) {
		this.corpses = corpses;
	}
	
	@Column(name = "FLG_IDENT_CORPSE")
	public Long getIdents() {
		return idents;
	}
	public void setIdents(Long idents) {
		this.idents = idents;
	}
	
	@Column(name = "FLG_EVIDENCE")
	public Long getEvidence() {
		return evidence;
	}
	public void setEvidence(Long evidence) {
		this.evidence = evidence;
	}
	
	@Transient
	public double getSumDcard() {
		return sumDcard;
	}
	public void setSumDcard(double sumDcard) {
		this.sumDcard = sumDcard;
	}
	
	@Transient
	public double getSumCorpses() {
		return sumCorpses;
	}
	public void setSumCorpses(double sumCorpses) {
		this.sumCorpses = sumCorpses;
	}
	
	@Transient
	public double getSumIdents() {
		return sumIdents;
	}
	public void setSumIdents(double sumIdents) {
		this.sumIdents = sumIdents;
	}
	
	@Transient
	public double getSumEvidence() {
		return sumEvidence;
	}
	public void setSumEvidence(double sumEvidence) {
		this.sumEvidence = sumEvidence;
	}
	
	/**
	 * Seeds the totals with this row's own counts and replaces anything accumulated before. Each
	 * Long is unboxed, so a null in any of the four columns throws NullPointerException here. For
	 * example, dcard=3 gives sumDcard=3.0.
	 */
	@Transient
	public void init() {
		sumDcard = dcard;
		sumCorpses = corpses;
		sumIdents = idents;
		sumEvidence = evidence;
	}
	
	/**
	 * Adds the other row's column values, not its sums, to this object's totals. The accumulator
	 * should therefore be initialised first, or its own counts are left out. Example: after init
	 * with dcard=3, adding a row with dcard=2 gives sumDcard=5.0. Null counts in rdw throw on
	 * unboxing.
	 */
	@Transient
	public void add(ReportDactView rdw) {
		sumDcard += rdw.getDcard();
		sumCorpses += rdw.getCorpses();
		sumIdents += rdw.getIdents();
		sumEvidence += rdw.getEvidence();
	}
}
