/*
 * Mutable set of search criteria: words, time, category, search type, section id and a hot flag.
 * Most setters return the bean so calls can be chained, as the four-argument constructor does, and
 * init clears the query fields to empty strings.
 */
package com.belvinia.evnenia.entity;

public class SearchBean {

	private String words;
	private String time;
	private String category;
	private String searchType;
	private String sectionId;

	private boolean isChange;
	private boolean isHot = false;

	private String hotFilter;

	public final static String LINK_TYPE_HOT = "HOT";


	public SearchBean() {
	}

    public SearchBean(String words, String time, String category, boolean isHot) {
        setWords(words);
        setTime(time);
        setCategory(category);
        setIshHot(isHot);
    }

	public String getCategory() {
		return category;
	}

	/**
	 * The value is recomputed from isHot on every call: "HOT" when the flag is set, null
	 * otherwise. Any value left by init is overwritten on the next call.
	 */
	public String getHotFilter() {

		if (isHot) {
			hotFilter = LINK_TYPE_HOT;
		} else {
			hotFilter = null;
		}

		return hotFilter;
	}

	public String getSearchType() {
		return searchType;
	}

	public String getSectionId() {
		return sectionId;
	}

	public String getTime() {
		return time;
	}

	public String getWords() {
		return words;
	}


	public boolean isChange() {
		return isChange;
	}

	public boolean isHot() {
		return isHot;
	}

	/**
	 * init leaves sectionId and isChange untouched.
	 */
	public void init() {

		searchType = "";
		words = "";
		time = "";
		category = "";
		isHot = false;
		hotFilter = "";
	}

	public SearchBean setCategory(String category) {
		this.category = category;
		return this;
	}

	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}

	public SearchBean setIshHot(boolean isHot) {
		this.isHot = isHot;
		return this;
	}

	public SearchBean setSearchType(String searchType) {
		this.searchType = searchType;
		return this;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	/**
	 * This has the same effect as setIshHot, but it does not return the bean for chaining.
	 */
	public void setSeeHot(boolean isHot) {
		this.isHot = isHot;
	}

	public SearchBean setTime(String time) {
		this.time = time;
		return this;
	}

	public SearchBean setWords(String words) {
		this.words = words;
		return this;
	}

}
