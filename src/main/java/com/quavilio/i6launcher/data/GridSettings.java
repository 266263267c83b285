/*
 * Mutable holder for grid measurements that callers set. Every field reads 0 until its setter
 * runs, and no units are fixed here. Two accessors ignore stored state: the drop zone width is a
 * constant, and the margin is 0 inside folders.
 */
package com.quavilio.i6launcher.data;

/**
 * App grid settings
 * 
 */
public class GridSettings {

	private int pageHeight;
	private int cellWidth;
	private int iconSize;
	private int cellHeight;
	private int screenHeight;
	private int screenWidth;
	private int spacing;

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getPageHeight() {
		return pageHeight;
	}

	/**
	 * Returns 25 for both values of inFolder.
	 */
	public int getDropZoneWidth(boolean inFolder) {
		return 25;
	}

	public void setPageHeight(int pageHeight) {
		this.pageHeight = pageHeight;
	}

	public int getIconSize() {
		return iconSize;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	/**
	 * Cells inside a folder get no margin; elsewhere the margin is the stored spacing.
	 */
	public int getMargin(boolean inFolder) {
		return inFolder ? 0 : spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}
}
