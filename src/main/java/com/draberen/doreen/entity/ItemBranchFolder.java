/*
 * Describes a folder by its own ID, the section it belongs to, its display name and the ID of its
 * parent folder, all as strings with plain accessors.
 */
package com.draberen.doreen.entity;

public class ItemBranchFolder {
	
	private String branchFolderID;
	private String sectionID;
	private String folderName;
	/**
	 * Refers to another folder's branchFolderID by value; nothing here checks that such a folder
	 * exists.
	 */
	private String parentFolderID;
	
	public String getBranchFolderID() {
		return branchFolderID;
	}
	public void setBranchFolderID(String branchFolderID) {
		this.branchFolderID = branchFolderID;
	}
	public String getSectionID() {
		return sectionID;
	}
	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public String getParentFolderID() {
		return parentFolderID;
	}
	public void setParentFolderID(String parentFolderID) {
		this.parentFolderID = parentFolderID;
	}
	
	

}
