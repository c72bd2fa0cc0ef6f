/*
 * Loads or creates an Apache POI .xlsx workbook, keeps it in a field, and serves its sheets,
 * writes it to disk, or turns single cells into display text. readExcel, readExcelFromFile and
 * createExcel each replace the held workbook. setWorkbook also replaces it. Until one of them
 * runs, the sheet accessors and writeExcel work on a null workbook.
 */
package gr.solsator.bookingservice.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelHandler {

    /**
     * Set only by the two read methods, to the sheet they return.
     */
    private XSSFSheet sheet;
    /**
     * Shared by every sheet method and writeExcel; each load or create call discards the previous
     * workbook.
     */
    private XSSFWorkbook workbook;

    /**
     * Read Excel Based On Specific sheet at X position
     *
     * @param sheetPage position of sheet starting from 0
     */
    public void readSheetAt(int sheetPage) {
        if (workbook != null) {
            XSSFSheet sheetAt = workbook.getSheetAt(sheetPage);
        } else {
            throw new NullPointerException();
        }

    }

    /**
     * Getting a Workbook itself to do some more config
     *
     * @return This ExcelHandler workbook's
     */
    public XSSFWorkbook getWorkbook() {
        return workbook;
    }

    public void setWorkbook(XSSFWorkbook workbook) {
        this.workbook = workbook;
    }

    public String readExcelCell(String cell) {
        String rowNum = cell.replaceAll("[^0-9]", "");
        String cellPos = cell.replaceAll("[^A-Z]", "");

        return "";
    }

    public XSSFSheet createExcel(String sheetName) {
        // A new empty workbook replaces any loaded one, so unsaved changes to the old one are
        // lost.
        workbook = new XSSFWorkbook();
        return workbook.createSheet(sheetName);
    }

    public XSSFSheet createSheet(String sheetName) {
        // Adds the sheet to whatever workbook is currently held.
        return workbook.createSheet(sheetName);
    }

    public XSSFSheet getSheet(int position) {
        return workbook.getSheetAt(position);
    }

    public XSSFSheet getSheetByName(String sheetName) {
        return workbook.getSheet(sheetName);
    }

    public XSSFSheet readExcel(String fileToRead, int sheetPage) throws IOException {

        workbook = new XSSFWorkbook(new FileInputStream(new File(fileToRead)));
        // The evaluator returned here is not kept.
        workbook.getCreationHelper().createFormulaEvaluator();
        sheet = workbook.getSheetAt(sheetPage);
        return sheet;
    }

    public XSSFSheet readExcelFromFile(InputStream fileToRead, int sheetPage) throws IOException {

        workbook = new XSSFWorkbook(fileToRead);
        workbook.getCreationHelper().createFormulaEvaluator();
        sheet = workbook.getSheetAt(sheetPage);
        return sheet;
    }

    public void writeExcel(String fileToWrite) {
        try {
            // Try-with-resources closes the stream even if writing fails.
            try (FileOutputStream outputStream = new FileOutputStream(fileToWrite)) {
                workbook.write(outputStream);
            }
        } catch (IOException e) {
            // Wrapping lets callers skip a checked IOException while still seeing the failure.
            throw new RuntimeException(e);
        }
    }

    public String cellReturnValue(Cell cell) {

        if (cell == null) {
            return "";
        } else if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
            return cell.getStringCellValue();
        } else if ((cell.getCellType() == Cell.CELL_TYPE_FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType()) == Cell.CELL_TYPE_NUMERIC
                && HSSFDateUtil.isCellDateFormatted(cell)) {
            // A date serial of zero or less yields an empty string instead of a date.
            if (cell.getNumericCellValue() > 0) {
                Calendar cal = Calendar.getInstance();

                // Serial day numbers count from 30/12/1899, so serial 1 becomes 31/12/1899. The
                // cast on the add below drops any time-of-day fraction.
                cal.set(Calendar.YEAR, 1899);
                cal.set(Calendar.MONTH, 11);
                cal.set(Calendar.DAY_OF_MONTH, 30);

                cal.add(Calendar.DATE, (int) cell.getNumericCellValue());

                Date date = cal.getTime();

                // Gives day and month without leading zeros, such as 5/3/2024.
                DateFormat dateFormat = new SimpleDateFormat("d/M/yyyy");

                String formattedDate = dateFormat.format(date);
                return formattedDate;

            } else {
                return "";
            }

        } else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {

            // stripTrailingZeros with toPlainString gives 12.50 as "12.5" and 100.0 as "100"
            // rather than "1E+2".
            return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();

        } else if (cell.getCellType() == Cell.CELL_TYPE_BLANK) {
            return "";
        }
        // Any other cell type, such as boolean or error, also yields an empty string.
        return "";
    }

}
