/*
 * Mutable holder of one sheet's name, header and records; the no-argument constructor names the
 * sheet Sheet1, and header and records stay null unless the three-argument constructor or their
 * setters supply them.
 */
package kr.pelvovo.sdf.excel;

import java.util.List;

public class SheetData {
	
	private String sheetName;
	
	private SheetHeader sheetHeader;
	
	private List<SheetRecord> sheetRecords;
	
	public SheetData(){
		this("Sheet1");
	}
	
	public SheetData(String sheetName){
		this.sheetName = sheetName;
	}

	public SheetData(String sheetName, SheetHeader sheetHeader,
			List<SheetRecord> sheetRecords) {
		this.sheetName = sheetName;
		this.sheetHeader = sheetHeader;
		this.sheetRecords = sheetRecords;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String name) {
		this.sheetName = name;
	}

	public SheetHeader getSheetHeader() {
		return sheetHeader;
	}

	public List<SheetRecord> getSheetRecords() {
		return sheetRecords;
	}

	public void setSheetHeader(SheetHeader sheetHeader) {
		this.sheetHeader = sheetHeader;
	}

	/**
	 * The list reference is stored as given, so later changes by the caller show through
	 * getSheetRecords.
	 */
	public void setSheetRecords(List<SheetRecord> sheetRecords) {
		this.sheetRecords = sheetRecords;
	} 

}
