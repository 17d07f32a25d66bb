/*
 * Holds usage totals for one SIM rate-plan term as read from JSON: the plan name, term start and
 * end values, and USSD, SMS, data and voice counters. Every field is a boxed type, so a key absent
 * from the payload stays null instead of turning into 0. The fields carry no JSON annotations, so
 * Jackson matches keys to the bean property names given by the getters and setters.
 */
package com.velneren.databeans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unrecognised keys are dropped rather than failing the read, so only the fourteen named
 * properties are kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimData implements DataBean {


	private String ratePlanName;
	private Long termStartDate;
	private Long termEndDate;
	private Integer totalUssdUsage;
	/**
	 * Held as text, unlike the Integer totals beside it, as is totalVoiceUsage; callers must parse
	 * these before doing arithmetic.
	 */
	private String totalUssdMoUsage;
	private String totalUssdMtUsage;
	private Integer totalSmsUsage;
	private Integer totalSmsMoUsage;
	private Integer totalSmsMtUsage;
	private Integer totalDataUsage;
	private String totalVoiceUsage;
	private Integer totalVoice;
	private Integer totalData;
	private Integer totalSms;


	/**
	 * Jackson creates instances through this constructor and then calls the setters; the super()
	 * call only runs Object's constructor.
	 */
	public SimData() {
		super();
	}
	
	/**
	 * Takes the fourteen values in field order; any of them may be null, since none is primitive
	 * or checked.
	 */
	public SimData(String ratePlanName, Long termStartDate, Long termEndDate,
			Integer totalUssdUsage, String totalUssdMoUsage,
			String totalUssdMtUsage, Integer totalSmsUsage,
			Integer totalSmsMoUsage, Integer totalSmsMtUsage,
			Integer totalDataUsage, String totalVoiceUsage, Integer totalVoice,
			Integer totalData, Integer totalSms) {
		this.ratePlanName = ratePlanName;
		this.termStartDate = termStartDate;
		this.termEndDate = termEndDate;
		this.totalUssdUsage = totalUssdUsage;
		this.totalUssdMoUsage = totalUssdMoUsage;
		this.totalUssdMtUsage = totalUssdMtUsage;
		this.totalSmsUsage = totalSmsUsage;
		this.totalSmsMoUsage = totalSmsMoUsage;
		this.totalSmsMtUsage = totalSmsMtUsage;
		this.totalDataUsage = totalDataUsage;
		this.totalVoiceUsage = totalVoiceUsage;
		this.totalVoice = totalVoice;
		this.totalData = totalData;
		this.totalSms = totalSms;
	
	}
	/**
	 * Null fields appear as the text null in the output.
	 */
	@Override
	public String toString() {
		return "SimData [ratePlanName=" + ratePlanName + ", termStartDate="
				+ termStartDate + ", termEndDate=" + termEndDate
				+ ", totalUssdUsage=" + totalUssdUsage + ", totalUssdMoUsage="
				+ totalUssdMoUsage + ", totalUssdMtUsage=" + totalUssdMtUsage
				+ ", totalSmsUsage=" + totalSmsUsage + ", totalSmsMoUsage="
				+ totalSmsMoUsage + ", totalSmsMtUsage=" + totalSmsMtUsage
				+ ", totalDataUsage=" + totalDataUsage + ", totalVoiceUsage="
				+ totalVoiceUsage + ", totalVoice=" + totalVoice
				+ ", totalData=" + totalData + ", totalSms=" + totalSms + "]";
	}

	public String getRatePlanName() {
		return ratePlanName;
	}

	/**
	 * Each setter doubles as the JSON binding, so renaming one changes the key Jackson expects;
	 * for example, setRatePlanName reads ratePlanName.
	 */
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

	/**
	 * Returns null when the payload had no totalData key, so unboxing the result into an int would
	 * throw a NullPointerException.
	 */
	public Integer getTotalData() {
		return totalData;
	}

	public void setTotalData(Integer totalData) {
		this.totalData = totalData;
	}

	public Integer getTotalSms() {
		return totalSms;
	}

	public void setTotalSms(Integer totalSms) {
		this.totalSms = totalSms;
	}

	
	
	

	
}
