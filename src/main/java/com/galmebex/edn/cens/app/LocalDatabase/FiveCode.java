/*
 * Plain holder for one row of the FiveCode table, with one getter and one setter per column.
 * FiveCodeDaoImpl reads the getters when it binds inserts and fills a new instance through the
 * setters for each cursor row, so these fields must stay in step with the table's columns.
 */
package com.galmebex.edn.cens.app.LocalDatabase;

public class FiveCode {

	/**
	 * Row key. A value of 0 means the row has not been saved yet, because the insert binds 0 as
	 * NULL and lets SQLite assign the key.
	 */
	private int id;

	private String cateId;

	private String cateCode;

	private String cName;

	private String eName;

	private String gName;

	private String upperId;

	private String type;

	private String createDate;

	private String updateDate;

	/**
	 * Stored in the INTEGER column is_selected as 1 for true and 0 for false; when read back, any
	 * nonzero value counts as true.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getCateCode() {
		return cateCode;
	}

	public void setCateCode(String cateCode) {
		this.cateCode = cateCode;
	}

	public String getCName() {
		return cName;
	}

	public void setCName(String cName) {
		this.cName = cName;
	}

	public String getEName() {
		return eName;
	}

	public void setEName(String eName) {
		this.eName = eName;
	}

	public String getGName() {
		return gName;
	}

	public void setGName(String gName) {
		this.gName = gName;
	}

	public String getUpperId() {
		return upperId;
	}

	public void setUpperId(String upperId) {
		this.upperId = upperId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
