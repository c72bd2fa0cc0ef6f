/*
 * Builds downloadable HTTP responses: a plain text file from caller-supplied lines, and a text or
 * Excel export of Record lists. Both record exports use the same five columns. Each resolves every
 * record's terminal code through ClockService to append the terminal description, and maps the
 * stored in/out code to an InOut constant through inOut. Every body is built completely in memory
 * as a ByteArrayResource and sent with an attachment Content-Disposition header.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.enums.InOut;
import gr.solsator.bookingservice.models.ClockHw;
import gr.solsator.bookingservice.models.Record;
import gr.solsator.bookingservice.utils.ExcelHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class DownloadService {

    @Autowired
    ClockService clockService;

    /**
     * Each line is followed by "\n", including the last one, so an empty list yields a zero-byte
     * body. fileName is placed into the Content-Disposition header unquoted.
     */
    public ResponseEntity<ByteArrayResource> downloadTxtFile(List<String> lines, String fileName) {
        StringBuilder sb = new StringBuilder();
        for (String s : lines) {
            sb.append(s).append("\n");
        }
        // The content length sent later is this byte array's length, so it stays correct when
        // lines contain multi-byte UTF-8 characters.
        byte[] exportedFileData = sb.toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayResource byteArrayResource = new ByteArrayResource(exportedFileData);

        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment;filename=" + fileName)
                .contentType(MediaType.TEXT_PLAIN)
                .contentLength(exportedFileData.length)
                .body(byteArrayResource);
    }

    public ResponseEntity<ByteArrayResource> downloadTextFile(List<Record> recordList) {
        String fileName = "records.txt";
        int lengthOfChars = 25;
        // Produces "%25s %25s %25s %25s %25s", so each of the five columns is right-aligned in at
        // least 25 characters with single-space separators. Values longer than 25 characters are
        // not cut and push later columns to the right.
        String frmt = "%" + lengthOfChars + "s %" + lengthOfChars + "s %" + lengthOfChars + "s %" + lengthOfChars + "s %" + lengthOfChars + "s";
        StringBuilder sb = new StringBuilder();
        // The header line is followed by one empty line; the Excel export mirrors this with an
        // empty second row.
        sb.append(String.format(frmt, "Κωδικός τερματικού","ΕΙΣ/ΕΞ", "Ημερομηνία","Αριθμός Κάρτας","Κατάσταση") + "\n\n");
        for (Record record : recordList) {
            // One ClockService lookup is made per record. When no clock matches, the first column
            // shows just the code; otherwise code 12 with description Main becomes "12 - Main".
            ClockHw clockHw = clockService.findClockWithCode(record.getTerminalCode());
            String terminalDescription = "";
            if (clockHw != null) {
                 terminalDescription = " - " + clockHw.getTerminalDescription();
            }
            sb.append(String.format(frmt, record.getTerminalCode()+terminalDescription,inOut(record.getInOut()),record.getDateToView(),record.getCardNumber(),record.getRecordState().toString()) + "\n");
        }

        // Greek header text takes more than one byte per character in UTF-8, so the content length
        // is taken from the bytes, not the string.
        byte[] exportedFileData = sb.toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayResource byteArrayResource = new ByteArrayResource(exportedFileData);

        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment;filename=" + fileName)
                .contentType(MediaType.TEXT_PLAIN)
                .contentLength(exportedFileData.length)
                .body(byteArrayResource);
    }

    public ResponseEntity<ByteArrayResource> downloadExcelFile(List<Record> recordList) throws IOException {
        String fileName = "records.xlsx";
        ExcelHandler excelHandler = new ExcelHandler();
        XSSFSheet sheet = excelHandler.createExcel("Εγγραφές");
        // Row 0 holds the headers and row 1 is a blank spacer. Records start at row 2 because
        // rowIndex is incremented before each createRow.
        int rowIndex = 0;
        Row row = sheet.createRow(rowIndex);
        row.createCell(0).setCellValue("Κωδικός τερματικού");
        row.createCell(1).setCellValue("ΕΙΣ/ΕΞ");
        row.createCell(2).setCellValue("Ημερομηνία");
        row.createCell(3).setCellValue("Αριθμός Κάρτας");
        row.createCell(4).setCellValue("Κατάσταση");
        rowIndex++;
        row = sheet.createRow(rowIndex);
        row.createCell(0).setCellValue("");
        row.createCell(1).setCellValue("");
        row.createCell(2).setCellValue("");
        row.createCell(3).setCellValue("");
        row.createCell(4).setCellValue("");
        for (Record record : recordList) {
            ClockHw clockHw = clockService.findClockWithCode(record.getTerminalCode());
            String terminalDescription = "";
            if (clockHw != null) {
                terminalDescription = " - " + clockHw.getTerminalDescription();
            }
            rowIndex++;
            row = sheet.createRow(rowIndex);
            row.createCell(0).setCellValue(record.getTerminalCode() + terminalDescription);
            row.createCell(1).setCellValue(inOut(record.getInOut()));
            row.createCell(2).setCellValue(record.getDateToView());
            row.createCell(3).setCellValue(record.getCardNumber());
            row.createCell(4).setCellValue(record.getRecordState().toString());

        }
        // The whole workbook is serialized into memory and sent as a generic binary stream. An
        // IOException from writing propagates to the caller.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        excelHandler.getWorkbook().write(byteArrayOutputStream);
        ByteArrayResource byteArrayResource = new ByteArrayResource(byteArrayOutputStream.toByteArray());
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment;filename=" + fileName)
                .contentType(MediaType.APPLICATION_OCTET_STREAM).body(byteArrayResource);
    }

    /**
     * Treats the stored value as an index into InOut.values(), so "0" gives the first declared
     * constant and the declaration order of InOut fixes the mapping. A non-numeric string throws
     * NumberFormatException, and an index outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    private String inOut(String inOut) {
        InOut[] inOuts = InOut.values();
        return inOuts[Integer.parseInt(inOut)].toString();

    }

}
