/*
 * Drives the running example over HTTP, one test per feature of the library: item CRUD, list of
 * values, reports, the API list and DTO download, the view page, bearer tokens, the catch-all
 * error answer and scheduled processes. call sends one request and keeps its status, content type
 * and raw body in an Answer, whose helpers parse the JSON and pick out data and message. All tests
 * share one server and database, so each uses its own item ids, such as 101, 111 to 113 or 171.
 * That keeps results independent of test order and of rows made by other tests.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.io.helper.JsonHelper;
import core.io.helper.TokenHelper;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * Each job of the library, asked over HTTP of the example started in Jetty.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ExampleIT {

    // The example.url system property overrides the default local address on port 8080.
    private static final String BASE = System.getProperty("example.url", "http://localhost:8080");

    // Holds the raw body bytes so binary report files and zip downloads can be inspected as well
    // as JSON.
    static class Answer {
        int status;
        String contentType;
        byte[] body;

        String text() {
            // Decodes as UTF-8 whatever charset the server declared.
            return new String(body, StandardCharsets.UTF_8);
        }

        Map json() {
            // Fails with the actual content type as the message before trying to parse a body that
            // isn't JSON.
            assertTrue(contentType, contentType.startsWith("application/json"));
            return JsonHelper.toMap(text());
        }

        Map data() {
            // Answers wrap their payload in a data object, beside message and action_type fields.
            return (Map) json().get("data");
        }

        Object message() {
            return json().get("message");
        }
    }

    // Passing null for body or authorization leaves out the request body or the Authorization
    // header.
    static Answer call(String method, String path, String body, String authorization) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setRequestMethod(method);
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (body != null) {
            // setDoOutput must be set before getOutputStream is called; the body is fully written
            // and closed before the response code is read.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        Answer answer = new Answer();
        // Reading the response code sends the request and waits for the answer.
        answer.status = connection.getResponseCode();
        answer.contentType = connection.getContentType();
        // For a status of 400 or more, HttpURLConnection throws on getInputStream, so the body
        // comes from the error stream instead.
        InputStream input = answer.status < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The error stream can be null when the server sent no body; that becomes an empty array.
        answer.body = input == null ? new byte[0] : read(input);
        return answer;
    }

    static byte[] read(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read blocks until at least one byte arrives or returns -1 at the end, so the loop ends
        // only at end of stream.
        for (int read; (read = input.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    static Map<String, String> unzip(byte[] zip) throws IOException {
        Map<String, String> files = new HashMap<>();
        try (ZipInputStream input = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Reading the zip stream stops at the end of the current entry, so each entry's bytes
            // are kept as UTF-8 text under its name.
            for (ZipEntry entry; (entry = input.getNextEntry()) != null; ) {
                files.put(entry.getName(), new String(read(input), StandardCharsets.UTF_8));
            }
        }
        return files;
    }

    static String item(int id, String name, int categoryId) {
        // The name is placed in the JSON unescaped, so it must hold no quotes. Example: item(101,
        // "Hammer", 1) gives {"id": 101, "name": "Hammer", "price": 2.5, "category_id": 1}.
        return "{\"id\": " + id + ", \"name\": \"" + name + "\", \"price\": 2.5, \"category_id\": " + categoryId + "}";
    }

    static Answer create(int id, String name, int categoryId) throws IOException {
        // Creates without a token and requires 200, showing the response body when it fails.
        Answer answer = call("POST", "/items/create", item(id, name, categoryId), null);
        assertEquals(answer.text(), 200, answer.status);
        return answer;
    }

    static List<Object> names(Answer answer) {
        List<Object> names = new ArrayList<>();
        // Keeps the order in which the server listed data.items.
        for (Map item : (List<Map>) answer.data().get("items")) {
            names.add(item.get("name"));
        }
        return names;
    }

    static String query(String value) throws IOException {
        // Form encoding turns spaces into +, so "name asc" becomes name+asc.
        return URLEncoder.encode(value, "UTF-8");
    }

    @Test
    public void createAnswersItemWithModelIdAndListOfValues() throws Exception {
        Answer created = create(101, "Hammer", 1);
        // Model_ID is written as key=value for the primary key; category 1 answers as Tools.
        assertEquals("id=101", created.data().get("Model_ID"));
        assertEquals("Tools", created.data().get("categories_name_category_id"));
        assertEquals("Data dengan id 101 berhasil disimpan", created.message());

        // Creating the same id again is refused with 400 and a duplicate message, not a second
        // row.
        Answer again = call("POST", "/items/create", item(101, "Hammer", 1), null);
        assertEquals(400, again.status);
        assertEquals("Data dengan id 101 sudah ada", again.message());
    }

    @Test
    public void readFindsTheItemOrNoData() throws Exception {
        create(102, "Nail", 1);
        Answer read = call("GET", "/items/read?id=102", null, null);
        assertEquals("Nail", read.data().get("name"));
        assertEquals("Data dengan id 102 berhasil dibaca", read.message());

        // No test creates id 109, so this read must miss.
        Answer unknown = call("GET", "/items/read?id=109", null, null);
        assertEquals(400, unknown.status);
        assertEquals("Data tidak ditemukan", unknown.message());
    }

    @Test
    public void readAllFiltersOrdersAndPages() throws Exception {
        create(111, "Saw", 1);
        create(112, "Atlas", 2);
        create(113, "Bread", 3);
        // The id range limits results to the three items this test creates, whatever other tests
        // have added.
        String filter = "/items/read_all?$filter=" + query("id >= 111 AND id <= 113");

        Answer byName = call("GET", filter + "&$orderby=" + query("name asc"), null, null);
        assertEquals(3, byName.data().get("total"));
        assertEquals("[Atlas, Bread, Saw]", names(byName).toString());
        assertEquals("3 Data berhasil dibaca", byName.message());

        // Descending by the resolved category name: Saw (Tools, category 1) comes first and Atlas
        // (Books, category 2) last.
        Answer byCategory = call("GET", filter + "&$orderby=" + query("categories_name_category_id desc"), null, null);
        assertEquals("[Saw, Bread, Atlas]", names(byCategory).toString());

        // In id order the range is Saw 111, Atlas 112, Bread 113. With $top=2 and $skip=1 only
        // Bread is expected back, while total still counts all 3 matches.
        Answer page = call("GET", filter + "&$orderby=id&$top=2&$skip=1", null, null);
        assertEquals("[Bread]", names(page).toString());
        assertEquals(3, page.data().get("total"));
    }

    @Test
    public void updateChangesTheItemOrMovesItToANewKey() throws Exception {
        create(121, "Drill", 1);
        // Model_ID names the row to change. The id stays 121, so the row changes in place and the
        // action is Update; category 2 now answers as Books.
        Answer updated = call("PUT", "/items/update?id=121",
                "{\"Model_ID\": \"id=121\", \"id\": 121, \"name\": \"Drill XL\", \"category_id\": 2}", null);
        assertEquals("Drill XL", updated.data().get("name"));
        assertEquals("Books", updated.data().get("categories_name_category_id"));
        assertEquals("Update", updated.json().get("action_type"));

        // Changing id from 121 to 122 is answered as Delete_Create. The old key comes back as
        // Old_Model_ID and no row is left under 121.
        Answer moved = call("PUT", "/items/update?id=121",
                "{\"Model_ID\": \"id=121\", \"id\": 122, \"name\": \"Drill XL\", \"category_id\": 2}", null);
        assertEquals("id=121", moved.data().get("Old_Model_ID"));
        assertEquals("Delete_Create", moved.json().get("action_type"));
        assertEquals(400, call("GET", "/items/read?id=121", null, null).status);

        // delete_create called directly moves the row from 122 to 123 the same way.
        Answer recreated = call("PUT", "/items/delete_create?id=122",
                "{\"Model_ID\": \"id=122\", \"id\": 123, \"name\": \"Drill S\", \"category_id\": 1}", null);
        assertEquals("id=123", recreated.data().get("Model_ID"));
        assertEquals("Drill S", call("GET", "/items/read?id=123", null, null).data().get("name"));
        assertEquals(400, call("GET", "/items/read?id=122", null, null).status);
    }

    @Test
    public void deleteAnswersTheItemAndRemovesIt() throws Exception {
        create(131, "Glue", 3);
        Answer deleted = call("DELETE", "/items/delete?id=131", null, null);
        // Delete answers the removed row's data, so its name can still be checked.
        assertEquals("Glue", deleted.data().get("name"));
        assertEquals("Data dengan id 131 berhasil dihapus", deleted.message());
        assertEquals(400, call("GET", "/items/read?id=131", null, null).status);
    }

    @Test
    public void listOfValuesGivesKeysAndValues() throws Exception {
        // Three categories are expected, each with a key and a values map holding categories_name.
        List<Map> values = (List<Map>) call("GET", "/categories", null, null).json().get("data");
        assertEquals(3, values.size());
        assertEquals(1, values.get(0).get("key"));
        assertEquals("Tools", ((Map) values.get(0).get("values")).get("categories_name"));
    }

    static String reportText(String kind, String contentType) throws Exception {
        // The action is generateAs followed by the kind, e.g. generateAsPDF.
        Answer file = call("POST", "/items_report/generateAs" + kind, null, null);
        assertEquals(200, file.status);
        assertTrue(file.contentType, file.contentType.startsWith(contentType));
        // Reads page 1 of a PDF or the text of an XLS workbook. An XLSX comes back as the map of
        // its zip entries; any other kind is read as UTF-8 text.
        switch (kind) {
            case "PDF":
                return new PdfTextExtractor(new PdfReader(file.body)).getTextFromPage(1);
            case "XLS":
                return new ExcelExtractor(new HSSFWorkbook(new ByteArrayInputStream(file.body))).getText();
            case "XLSX":
                // An XLSX file is a zip of XML parts, so the caller looks for an xl/worksheets/
                // entry name and the item's name in the entries' text.
                return unzip(file.body).toString();
            default:
                return file.text();
        }
    }

    @Test
    public void reportGivesDataAndFilesOfEachKind() throws Exception {
        create(141, "Lamp", 1);
        Answer data = call("GET", "/items_report", null, null);
        // toString of each row map shows name=Lamp.
        assertTrue(data.data().get("items").toString().contains("name=Lamp"));

        assertTrue(reportText("PDF", "application/pdf").contains("Lamp"));
        assertTrue(reportText("XLS", "application/vnd.ms-excel").contains("Lamp"));
        String xlsx = reportText("XLSX", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        assertTrue(xlsx.contains("xl/worksheets/") && xlsx.contains("Lamp"));
        assertTrue(reportText("TXT", "text/plain").contains("Lamp"));

        Answer cleansed = call("POST", "/items_report/cleansingReportFolder", null, null);
        assertEquals("Proses berhasil", cleansed.message());
        // After cleansing, no /report directory may remain at the file system root of the machine
        // running the test, so this check assumes the server shares that file system.
        assertFalse(new File("/report").exists());
    }

    @Test
    public void listApiNamesEachControllerWithItsActions() throws Exception {
        // listAPI maps each controller name, without the Controller suffix, to its actions written
        // as Name/action; Categories lists only its own name.
        Map api = call("GET", "/api/listAPI", null, null).data();
        assertTrue(((List) api.get("Items")).contains("Items/create"));
        assertTrue(((List) api.get("Items")).contains("Items/readAll"));
        assertTrue(((List) api.get("ItemsReport")).contains("ItemsReport/generateAsPDF"));
        assertEquals("[Categories]", api.get("Categories").toString());
        assertTrue(((List) api.get("ItemImport")).contains("ItemImport/register"));
    }

    @Test
    public void dtoDownloadZipsATypeScriptClassPerModelController() throws Exception {
        // Both download modes must give the same two files, Items.ts and Categories.ts.
        for (String mode : new String[] {"1", "2"}) {
            Answer zip = call("GET", "/api/downloadDTO?mode=" + mode, null, null);
            assertTrue(zip.contentType.startsWith("application/zip"));
            Map<String, String> files = unzip(zip.body);
            assertEquals(2, files.size());
            String items = files.get("Items.ts");
            assertTrue(items.contains("export class Items implements IDTOModel"));
            // Each column appears in upper case with an empty default, and NAME's 50-character
            // limit gives a maxLength message.
            assertTrue(items.contains("NAME : ''"));
            assertTrue(items.contains("maxLength : 'NAME maksimal 50 karakter'"));
            assertTrue(files.get("Categories.ts").contains("export class Categories"));
        }
    }

    @Test
    public void viewControllerServesItsPage() throws Exception {
        Answer page = call("GET", "/page", null, null);
        assertEquals(200, page.status);
        assertTrue(page.contentType, page.contentType.startsWith("text/html"));
        // The test looks for the page template's heading in the HTML.
        assertTrue(page.text().contains("<h1>Example page</h1>"));
    }

    @Test
    public void bearerTokenIsCheckedOnRequests() throws Exception {
        // The tokens endpoint issues a token for the given subject; the answer has token_type
        // Bearer and an access_token.
        Map token = call("POST", "/tokens?subject=alice", null, null).json();
        assertEquals("Bearer", token.get("token_type"));
        // Requests elsewhere succeed with no Authorization header; only a token that is present
        // gets checked.
        Answer accepted = call("POST", "/items/create", item(161, "Rope", 1), "Bearer " + token.get("access_token"));
        assertEquals(200, accepted.status);

        // A token made directly by createToken with these arguments is refused with a message
        // about its signature.
        String foreign = TokenHelper.createToken("io", "io", "mallory");
        Answer refused = call("POST", "/items/create", item(162, "Rope", 1), "Bearer " + foreign);
        assertEquals(400, refused.status);
        assertTrue(refused.message().toString().contains("signature"));
        // A header holding just Bearer, with no token, is refused as well.
        assertEquals(400, call("POST", "/items/create", item(162, "Rope", 1), "Bearer").status);
        // None of the refused requests created item 162.
        assertEquals(400, call("GET", "/items/read?id=162", null, null).status);
    }

    @Test
    public void exceptionOfAnActionIsAnsweredByCatchAllFilter() throws Exception {
        // /api has no index template, so the action throws. The catch-all filter answers 400 with
        // the missing template in the message and action type Unknown.
        Answer answer = call("GET", "/api", null, null);
        assertEquals(400, answer.status);
        assertTrue(answer.message().toString().contains("/api/index.ftl"));
        assertEquals("Unknown", answer.json().get("action_type"));
    }

    @Test
    public void registeredProcessIsRunByTheSchedulerWithinSeconds() throws Exception {
        Map token = call("POST", "/tokens?subject=alice", null, null).json();
        // Registering only queues an entry and answers at once; the scheduled job inserts the
        // items later.
        Answer registered = call("PUT", "/item_import/register", "{\"items\": [" + item(171, "Tape", 1) + ", "
                + item(172, "Wire", 2) + "]}", "Bearer " + token.get("access_token"));
        assertEquals("Proses berhasil", registered.message());
        assertEquals("Process", registered.json().get("action_type"));

        Answer read = null;
        // Polls every 200 ms up to 50 times, about 10 seconds, until item 172 reads back. If it
        // never does, read holds the last 400 answer and the assertion below fails.
        for (int i = 0; i < 50 && (read == null || read.status != 200); i++) {
            Thread.sleep(200);
            read = call("GET", "/items/read?id=172", null, null);
        }
        assertEquals("Wire", read.data().get("name"));
        assertEquals("Tape", call("GET", "/items/read?id=171", null, null).data().get("name"));
    }
}
