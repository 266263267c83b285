package com.quavilio.i6launcher.data;

/**
 * App grid settings
 * 
 */
public class GridSettings {

	/**
	 * Plain holder. Each value is whatever its setter last received, and 0 until set.
	 */
	private int rows;
	private int columns;
	private int hotseatCount;
	private int cellPadding;
	private int iconSize;
	private int pageWidth;
	private int pageHeight;
	private int dockHeight;
	private int spacing;

	public int getScreenWidth() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getRows() {
		return rows;
	}

	/**
	 * Fixed at 25 whether or not the cell is inside a folder; the flag is ignored.
	 */
	public int getDropZoneWidth(boolean inFolder) {
		return 25;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getHotseatCount() {
		return hotseatCount;
	}

	public void setHotseatCount(int hotseatCount) {
		this.hotseatCount = hotseatCount;
	}

	public int getCellWidth() {
		return cellPadding;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	public int getCellHeight() {
		return pageWidth;
	}

	public void setCellPadding(int cellPadding) {
		this.cellPadding = cellPadding;
	}

	public int getDockHeight() {
		return dockHeight;
	}

	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}

	public int getPageHeight() {
		return pageHeight;
	}

	public void setDockHeight(int dockHeight) {
		this.dockHeight = dockHeight;
	}

	public void setPageHeight(int pageHeight) {
		this.pageHeight = pageHeight;
	}

	/**
	 * Folder grids have no spacing. With spacing 8, a page gets 8 and a folder gets 0.
	 */
	public int getMargin(boolean inFolder) {
		return inFolder ? 0 : spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}
}
