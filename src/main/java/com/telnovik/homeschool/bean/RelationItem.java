/*
 * One selectable relation in a list: a display name, an int relation tag and a selection flag.
 */
package com.telnovik.homeschool.bean;

/**
 * 关系列表
 * 
 * 
 */
public class RelationItem {
	private String relationName;
	// 关系的Tag标志,表示是爸爸 妈妈
	private int relationRes;
	// 指定 一个关系是否选中，如果选中则标识着选中意义
	private boolean isSelect;

	/**
	 * isSelect starts false with both constructors, so new items are unselected until
	 * setSelect(true).
	 */
	public RelationItem() {
	}

	/**
	 * Leaves isSelect false; only the name and tag are set.
	 */
	public RelationItem(String relationName, int relationRes) {
		this.relationName = relationName;
		this.relationRes = relationRes;
	}

	public String getRelationName() {
		return relationName;
	}

	public void setRelationName(String relationName) {
		this.relationName = relationName;
	}

	public int getRelationRes() {
		return relationRes;
	}

	public void setRelationRes(int relationRes) {
		this.relationRes = relationRes;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
