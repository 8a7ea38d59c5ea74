/*
 * Opens a workbook from a file or stream with POI's WorkbookFactory, which picks the format from
 * the content, and keeps the workbook and one of its sheets. File constructors read the whole file
 * into bytes and delegate to the stream constructors; sheetNo defaults to 0, the first sheet.
 */
package kr.pelvovo.sdf.excel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class OslExcelParser {
	
	private final Logger logger = Logger.getLogger(this.getClass());
	private final Workbook workbook;
	private final Sheet sheet;

	public OslExcelParser(File file) throws InvalidFormatException, IOException {
		this(file, 0);
	}
	
	public OslExcelParser(File file, int sheetNo) throws InvalidFormatException, IOException {
		// Read whole, so that no handle on the file stays open, even when the file is no workbook.
		this(new ByteArrayInputStream(Files.readAllBytes(file.toPath())), sheetNo);
	}
	
	public OslExcelParser(InputStream inputStream) throws InvalidFormatException, IOException {
		this(inputStream, 0);
	}

	public OslExcelParser(InputStream inputStream, int sheetNo) throws InvalidFormatException, IOException {
		workbook = WorkbookFactory.create(inputStream);
		// POI throws for an index outside zero to sheet count minus one, so an unknown sheetNo
		// makes construction fail.
		sheet = workbook.getSheetAt(sheetNo);
	}

}
