/*
 * Holds one SIM's rate-plan name, term bounds and usage totals as a mutable bean. Values arrive
 * either all at once through the fourteen-argument constructor or one at a time through setters,
 * and leave through getters or toString. No field is validated or derived from another, so a total
 * and its Mo/Mt parts are stored independently and any field may be null.
 */
package com.cysarix.databeans;

public class SimData {

	private String ratePlanName;
	/**
	 * Term bounds are boxed Long values stored as given; nothing here checks that the start
	 * precedes the end or that either is set.
	 */
	private Long termStartDate;
	private Long termEndDate;
	private Integer totalUssdUsage;
	/**
	 * The USSD Mo and Mt parts are held as String while totalUssdUsage is an Integer, so the parts
	 * are never summed or compared against the total, and any arithmetic on them needs a parse
	 * step outside this class.
	 */
	private String totalUssdMoUsage;
	private String totalUssdMtUsage;
	private Integer totalSmsUsage;
	private Integer totalSmsMoUsage;
	private Integer totalSmsMtUsage;
	private Integer totalDataUsage;
	/**
	 * totalVoiceUsage is a String beside the Integer totalVoice; the two are set separately and
	 * never reconciled.
	 */
	private String totalVoiceUsage;
	private Integer totalVoice;
	private Integer totalData;
	private Integer totalSms;
	
	/**
	 * Leaves every field null, so an instance built this way must be filled through setters before
	 * its getters return anything but null.
	 */
	public SimData(){
		
	}
	
	/**
	 * Parameters are positional and several share a type, so swapping two Integer or two String
	 * arguments still compiles; the order follows the field order, e.g. the eleventh argument
	 * becomes totalVoiceUsage.
	 */
	public SimData(String ratePlanName2, Long getTermStartDate, Long getTermEndDate, Integer getTotalUssdUsage,
			String getTotalUssdMoUsage, String getTotalUssdMtUsage, Integer getTotalSmsUsage,
			Integer getTotalSmsMoUsage, Integer getTotalSmsMtUsage, Integer getTotalDataUsage, String getTotalVoiceUsage,
			Integer getTotalVoice, Integer getTotalData, Integer getTotalSms) {
		this.ratePlanName = ratePlanName2;
		this.termStartDate = getTermStartDate;
		this.termEndDate = getTermEndDate;
		this.totalUssdUsage = getTotalUssdUsage;
		this.totalUssdMoUsage = getTotalUssdMoUsage;
		this.totalUssdMtUsage = getTotalUssdMtUsage;
		this.totalSmsUsage = getTotalSmsUsage;
		this.totalSmsMoUsage = getTotalSmsMoUsage;
		this.totalSmsMtUsage = getTotalSmsMtUsage;
		this.totalDataUsage = getTotalDataUsage;
		this.totalVoiceUsage = getTotalVoiceUsage;
		this.totalVoice = getTotalVoice;
		this.totalData = getTotalData;
		this.totalSms = getTotalSms;
	}
	/**
	 * String concatenation renders a null field as the text null, so an unset field prints as
	 * totalSms=null rather than throwing.
	 */
	@Override
	public String toString() {
		return "SimData [ratePlanName=" + ratePlanName + ", termStartDate=" + termStartDate + ", termEndDate="
				+ termEndDate + ", totalUssdUsage=" + totalUssdUsage + ", totalUssdMoUsage=" + totalUssdMoUsage
				+ ", totalUssdMtUsage=" + totalUssdMtUsage + ", totalSmsUsage=" + totalSmsUsage + ", totalSmsMoUsage="
				+ totalSmsMoUsage + ", totalSmsMtUsage=" + totalSmsMtUsage + ", totalDataUsage=" + totalDataUsage
				+ ", totalVoiceUsage=" + totalVoiceUsage + ", totalVoice=" + totalVoice + ", totalData=" + totalData
				+ ", totalSms=" + totalSms + "]";
	}
	/**
	 * Getters return the stored boxed values directly, so unboxing a null result into an int
	 * throws NullPointerException.
	 */
	public String getRatePlanName() {
		return ratePlanName;
	}
	public void setRatePlanName(String ratePlanName) {
		this.ratePlanName = ratePlanName;
	}
	public Long getTermStartDate() {
		return termStartDate;
	}
	public void setTermStartDate(Long termStartDate) {
		this.termStartDate = termStartDate;
	}
	public Long getTermEndDate() {
		return termEndDate;
	}
	public void setTermEndDate(Long termEndDate) {
		this.termEndDate = termEndDate;
	}
	public Integer getTotalUssdUsage() {
		return totalUssdUsage;
	}
	public void setTotalUssdUsage(Integer totalUssdUsage) {
		this.totalUssdUsage = totalUssdUsage;
	}
	public String getTotalUssdMoUsage() {
		return totalUssdMoUsage;
	}
	public void setTotalUssdMoUsage(String totalUssdMoUsage) {
		this.totalUssdMoUsage = totalUssdMoUsage;
	}
	public String getTotalUssdMtUsage() {
		return totalUssdMtUsage;
	}
	public void setTotalUssdMtUsage(String totalUssdMtUsage) {
		this.totalUssdMtUsage = totalUssdMtUsage;
	}
	public Integer getTotalSmsUsage() {
		return totalSmsUsage;
	}
	public void setTotalSmsUsage(Integer totalSmsUsage) {
		this.totalSmsUsage = totalSmsUsage;
	}
	public Integer getTotalSmsMoUsage() {
		return totalSmsMoUsage;
	}
	public void setTotalSmsMoUsage(Integer totalSmsMoUsage) {
		this.totalSmsMoUsage = totalSmsMoUsage;
	}
	public Integer getTotalSmsMtUsage() {
		return totalSmsMtUsage;
	}
	public void setTotalSmsMtUsage(Integer totalSmsMtUsage) {
		this.totalSmsMtUsage = totalSmsMtUsage;
	}
	public Integer getTotalDataUsage() {
		return totalDataUsage;
	}
	public void setTotalDataUsage(Integer totalDataUsage) {
		this.totalDataUsage = totalDataUsage;
	}
	public String getTotalVoiceUsage() {
		return totalVoiceUsage;
	}
	public void setTotalVoiceUsage(String totalVoiceUsage) {
		this.totalVoiceUsage = totalVoiceUsage;
	}
	public Integer getTotalVoice() {
		return totalVoice;
	}
	public void setTotalVoice(Integer totalVoice) {
		this.totalVoice = totalVoice;
	}
	public Integer getTotalData() {
		return totalData;
	}
	public void setTotalData(Integer totalData) {
		this.totalData = totalData;
	}
	public Integer getTotalSms() {
		return totalSms;
	}
	/**
	 * Setters accept null and overwrite without checks, so the last call wins.
	 */
	public void setTotalSms(Integer totalSms) {
		this.totalSms = totalSms;
	}
}
