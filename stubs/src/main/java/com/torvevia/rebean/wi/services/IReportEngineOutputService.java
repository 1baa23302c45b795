// Stand-in of the platform: renders the pages of an open document (name, reports, data providers' rows) as PDF, XLS, zipped CSV or text.
package com.torvevia.rebean.wi.services;

import com.sap.sl.sdk.resultset.service.ResultSetContextualServiceImpl;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.model.viewing.IDocumentOutput;
import com.torvevia.rebean.wi.model.viewing.IReportEngineOutputProperties;
import com.torvevia.rebean.wi.model.viewing.IReportEngineOutputSource;
import com.torvevia.sdk.core.context.IContext;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONArray;
import org.json.JSONObject;

public class IReportEngineOutputService {
    public IDocumentOutput getDocumentOutput(IContext context, IDocumentInstance document, IReportEngineOutputSource source, IReportEngineOutputProperties properties, boolean refresh) throws IOException {
        List<Object[]> pages = new ArrayList<>(); // {report, page index}
        for (Object[] part : source.getParts()) {
            boolean found = false;
            for (JSONObject report : document.getReports()) {
                if (part[0] != null && !part[0].equals(report.getString("id"))) continue;
                found = true;
                int count = report.getInt("pages"), last = (Integer) part[2] < 0 ? count - 1 : (Integer) part[2];
                for (int page = (Integer) part[1]; page <= last; page++) {
                    if (page < 0 || page >= count) throw new IllegalArgumentException("The report " + report.getString("name") + " has no page " + (page + 1));
                    pages.add(new Object[] {report, page});
                }
            }
            if (!found) throw new IllegalArgumentException("The document has no report " + part[0]);
        }
        Set<JSONObject> reports = new LinkedHashSet<>();
        for (Object[] page : pages) reports.add((JSONObject) page[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String format = properties.getProperty("output.selected");
        if ("pdf".equals(format)) {
            try (PDDocument pdf = new PDDocument()) {
                pdf.getDocumentInformation().setTitle(document.getProperties().getProperty("name"));
                for (Object[] page : pages) {
                    PDPage pdfPage = new PDPage();
                    pdf.addPage(pdfPage);
                    try (PDPageContentStream text = new PDPageContentStream(pdf, pdfPage)) {
                        text.beginText();
                        text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 10);
                        text.setLeading(14);
                        text.newLineAtOffset(50, 740);
                        for (String line : lines(document, (JSONObject) page[0], (Integer) page[1])) {
                            text.showText(line);
                            text.newLine();
                        }
                        text.endText();
                    }
                }
                pdf.save(out);
            }
            return new IDocumentOutput(out.toByteArray(), "application/pdf");
        }
        if ("xls".equals(format)) {
            try (HSSFWorkbook workbook = new HSSFWorkbook()) {
                for (JSONObject report : reports) {
                    Sheet sheet = workbook.createSheet(report.getString("name"));
                    List<List<String>> table = table(document);
                    for (int r = 0; r < table.size(); r++) {
                        Row row = sheet.createRow(r);
                        for (int c = 0; c < table.get(r).size(); c++) row.createCell(c).setCellValue(table.get(r).get(c));
                    }
                }
                workbook.write(out);
            }
            return new IDocumentOutput(out.toByteArray(), "application/vnd.ms-excel");
        }
        if ("csv.ro".equals(format)) {
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (JSONObject report : reports) {
                    zip.putNextEntry(new ZipEntry(report.getString("name") + ".csv"));
                    JSONArray dps = document.getDocument().getJSONArray("dataProviders");
                    for (int i = 0; i < dps.length(); i++)
                        ResultSetContextualServiceImpl.writeCSV(dps.getJSONObject(i), -1, properties.getProperty("output.format.csv.column.separator", ","),
                                properties.getProperty("output.format.csv.char.delimiter", "\""), "\r\n", properties.getProperty("output.format.csv.charset", "UTF-8"), zip);
                    zip.closeEntry();
                }
            }
            return new IDocumentOutput(out.toByteArray(), "application/zip");
        }
        if ("txt".equals(format)) {
            StringBuilder text = new StringBuilder();
            for (Object[] page : pages) text.append(String.join("\r\n", lines(document, (JSONObject) page[0], (Integer) page[1]))).append("\r\n");
            return new IDocumentOutput(text.toString().getBytes("UTF-8"), "text/plain");
        }
        throw new IllegalArgumentException("No " + format + " output");
    }

    /** A page: the document's and report's names, then, on a report's first page, the data providers' rows. */
    private static List<String> lines(IDocumentInstance document, JSONObject report, int page) {
        List<String> lines = new ArrayList<>();
        lines.add(document.getProperties().getProperty("name") + " - " + report.getString("name") + " - page " + (page + 1) + "/" + report.getInt("pages"));
        if (page == 0) for (List<String> row : table(document)) lines.add(String.join("    ", row));
        return lines;
    }

    /** Each data provider: its name, its columns, its rows. */
    private static List<List<String>> table(IDocumentInstance document) {
        List<List<String>> table = new ArrayList<>();
        JSONArray dps = document.getDocument().getJSONArray("dataProviders");
        for (int i = 0; i < dps.length(); i++) {
            table.add(List.of(dps.getJSONObject(i).getString("name")));
            table.add(strings(dps.getJSONObject(i).getJSONArray("columns")));
            JSONArray rows = dps.getJSONObject(i).getJSONArray("rows");
            for (int r = 0; r < rows.length(); r++) table.add(strings(rows.getJSONArray(r)));
        }
        return table;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        return list;
    }
}
