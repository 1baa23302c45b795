/*
 * Checks each download kind the viewer page answers to the download parameter: CSS, CSV of data
 * providers or of reports, PDF or XLS of the document, a report or a page range, ViewAsPDF, and
 * the error pages. Each test first calls open, which signs on, opens document 6001 in viewer 1 and
 * builds the query tail carrying its storage token. download prefixes a kind and its options to
 * that tail and reads the raw bytes. Results are checked by content, by the attachment name in
 * Content-Disposition, and for PDF by the page count read through PDFBox.
 */
package com.torvevia.adv_ivcdzview;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.json.JSONObject;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.apache.pdfbox.Loader;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

class DownloadsTest {
    /**
     * Set by open, so open must run before download or any session read in a test.
     */
    private WebApp app;

    /** Signs on and opens Sales Summary in viewer 1; answers "&sEntry=<its storage token>&iViewerID=1". */
    private String open() throws Exception {
        app = new WebApp().signOn("Administrator", "Admin123");
        String entry = new JSONObject(app.get("/viewer.jsp?id=6001&iViewerID=1").body()).getString("strEntry");
        // The token is URL-encoded because it can hold a comma, as the encoded i999%2C1 in the
        // error test shows.
        return "&sEntry=" + URLEncoder.encode(entry, StandardCharsets.UTF_8) + "&iViewerID=1";
    }

    private HttpResponse<byte[]> download(String query) throws Exception {
        return app.getBytes("/viewer.jsp?download=" + query);
    }

    /**
     * Answers an empty string when the header is missing, so the contains checks fail with a
     * message instead of throwing.
     */
    private static String file(HttpResponse<?> response) {
        return response.headers().firstValue("Content-Disposition").orElse("");
    }

    private static int pages(HttpResponse<byte[]> response) throws Exception {
        assertEquals("application/pdf", response.headers().firstValue("Content-Type").get());
        // Content-Length must equal the number of bytes actually sent.
        assertEquals(response.body().length, Integer.parseInt(response.headers().firstValue("Content-Length").get()));
        return Loader.loadPDF(response.body()).getNumberOfPages();
    }

    @Test
    void cssComesAsTheDocumentsAttachment() throws Exception {
        HttpResponse<byte[]> css = download("DownloadCSS" + open());
        assertEquals(".report { font-family: Arial; }\n.header { font-weight: bold; }\n", new String(css.body(), StandardCharsets.UTF_8));
        assertTrue(file(css).contains("Sales%20Summary.css"), file(css));
    }

    @Test
    void csvDataOfAllOrOfTheChosenDataProviders() throws Exception {
        String q = open();
        // csv carries quote, separator and charset split by spaces: here a single quote, a
        // semicolon and ISO-8859-1, which the decoded text must follow.
        HttpResponse<byte[]> all = download("DownloadCSV&iReportID=1&saveData=Y&csv=%27%20%3B%20ISO-8859-1" + q);
        String text = new String(all.body(), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("'Year';'Store';'Revenue'\r\n'2024';'Austin';'1200.5'\r\n"), text);
        // With saveData=Y and no arrDP every data provider is written one after another, each with
        // its own header row; the Year and Target block closes the file.
        assertTrue(text.endsWith("'Year';'Target'\r\n'2024';'2000'\r\n'2025';'2500'\r\n"), text);
        assertTrue(file(all).contains("Sales%20Summary.csv"), file(all));
        // arrDP=DP1 keeps one provider only, whose rows match the closing block of the full file;
        // Tab in csv gives a tab separator and the double quote wraps every value.
        HttpResponse<byte[]> one = download("DownloadCSV&iReportID=1&saveData=Y&csv=%22%20Tab%20UTF-8&arrDP=DP1" + q);
        assertEquals("\"Year\"\t\"Target\"\r\n\"2024\"\t\"2000\"\r\n\"2025\"\t\"2500\"\r\n", new String(one.body(), StandardCharsets.UTF_8));
    }

    @Test
    void csvOfTheReportsIsAZip() throws Exception {
        String q = open();
        // saveReport=Y with arrReport=2 zips only report 2, while saveReport=A zips every report
        // in document order.
        assertEquals(List.of("Revenue by Store.csv"), entries(download("DownloadCSV&iReportID=1&saveReport=Y&csv=%22%20%2C%20UTF-8&arrReport=2" + q)));
        HttpResponse<byte[]> whole = download("DownloadCSV&iReportID=1&saveReport=A&csv=%22%20%2C%20UTF-8" + q);
        assertEquals(List.of("Revenue by Year.csv", "Revenue by Store.csv"), entries(whole));
        assertTrue(file(whole).contains("Sales%20Summary.zip"), file(whole));
    }

    private static List<String> entries(HttpResponse<byte[]> response) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.body()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                names.add(e.getName());
                // Each entry is read to its end and must open with the Year, Store, Revenue header
                // row.
                assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).startsWith("\"Year\",\"Store\",\"Revenue\"\r\n"));
            }
        }
        return names;
    }

    @Test
    void pdfOrXlsOfTheDocumentTheReportOrItsPages() throws Exception {
        String q = open();
        HttpResponse<byte[]> pdf = download("DownloadPDForXLS&viewType=P" + q);
        assertEquals(3, pages(pdf));
        assertTrue(file(pdf).contains("Sales%20Summary.pdf"), file(pdf));
        // A finished whole-document PDF leaves downloadProcessOK set to true for viewer 1, under a
        // session key made of CDZ, the viewer ID and the name.
        assertEquals("true", app.session().getAttribute("CDZ.1.downloadProcessOK"));
        // Report 1 with page=All gives 2 of the document's 3 pages; PageRange from 2 to 2 gives
        // exactly one.
        assertEquals(2, pages(download("DownloadPDForXLS&viewType=P&CurrentReport=Y&iReportID=1&page=All" + q)));
        assertEquals(1, pages(download("DownloadPDForXLS&viewType=P&CurrentReport=Y&iReportID=1&page=PageRange&iPageStart=2&iPageEnd=2" + q)));
        HttpResponse<byte[]> xls = download("DownloadPDForXLS&viewType=X&CurrentReport=Y&iReportID=2&page=All" + q);
        assertTrue(file(xls).contains("Sales%20Summary.xls"), file(xls));
        try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls.body()))) {
            assertEquals("Revenue by Store", book.getSheetName(0));
            // Row 2, cell 1, both counted from zero, of the first sheet holds the first store
            // name.
            assertEquals("Austin", book.getSheetAt(0).getRow(2).getCell(1).getStringCellValue());
        }
        // Polls at most 100 times at 20 ms, two seconds in all, so a late clear still passes while
        // a flag that stays set fails the assertion below.
        for (int i = 0; i < 100 && app.session().getAttribute("CDZ.1.CheckDownloadProcess") != null; i++)
            Thread.sleep(20); // cleared once each download ends, after its response
        assertNull(app.session().getAttribute("CDZ.1.CheckDownloadProcess"));
    }

    @Test
    void viewAsPdfOfTheDocumentOfAReportOrOfTheStoredDocument() throws Exception {
        String q = open();
        assertEquals(3, pages(download("ViewAsPDF" + q)));
        // The plain call renders all 3 pages; sShowTabs=true with iReportID=2 renders that report
        // alone, and docid=6002 renders the stored document instead of the one opened.
        assertEquals(1, pages(download("ViewAsPDF&sShowTabs=true&iReportID=2" + q)));
        assertEquals(1, pages(download("ViewAsPDF&docid=6002" + q)));
    }

    @Test
    void errorsAnswerTheErrorPageAndKeepTheException() throws Exception {
        open();
        // Without sEntry the download cannot find its document and answers the download error
        // page.
        assertTrue(new String(download("DownloadCSV&iReportID=1&saveData=Y&iViewerID=1").body()).contains("errorPage4Download.jsp"));
        assertTrue(new String(download("DownloadCSS&iViewerID=1").body()).contains("errorPage4Download.jsp"));
        // The failed download's exception is kept in the session under CDZ.DOWNLOAD_EXCEPTION;
        // ViewAsPDF uses its own error page and keeps its exception under CDZ.VIEWASPDF_EXCEPTION.
        assertTrue(app.session().getAttribute("CDZ.DOWNLOAD_EXCEPTION") instanceof Exception);
        assertTrue(new String(download("DownloadPDForXLS&viewType=P&sEntry=i999%2C1&iViewerID=1").body()).contains("errorPage4Download.jsp"));
        assertTrue(new String(download("ViewAsPDF&sEntry=i999%2C1&iViewerID=1").body()).contains("errorPage4ViewPDF.jsp"));
        assertTrue(app.session().getAttribute("CDZ.VIEWASPDF_EXCEPTION") instanceof Exception);
    }
}
