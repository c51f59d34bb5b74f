package com.galmebex.edn.cens.app.LocalDatabase;

/**
 * One row of the FirstCategory table; an id of 0 means not stored yet, so insert assigns one.
 */
public class FirstCategory {

	/**
	 * An int defaults to 0, so a newly built object reads as not stored.
	 */
	private int id;

	private String cateId;

	private String cateName;

	public int getId() {
		return id;
	}

	public String getCateId() {
		return cateId;
	}

	public String getCateName() {
		return cateName;
	}
}
