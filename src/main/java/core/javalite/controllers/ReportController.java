package core.javalite.controllers;

import core.io.enums.ActionTypes;
import core.io.enums.HttpResponses;
import core.io.helper.JsonHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JsonDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleTextReportConfiguration;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;
import net.sf.jasperreports.export.SimpleXlsReportConfiguration;
import net.sf.jasperreports.export.SimpleXlsxReportConfiguration;

import org.javalite.activeweb.annotations.GET;
import org.javalite.activeweb.annotations.POST;

/**
 * Class to generate report file (pdf, xls, xlsx, txt) based on defined jrxml file.
 */
public abstract class ReportController extends CommonController {
    // NAME OF JRXML TEMPLATE FILE
    private String jrxmlPdf;
    /**
     * Only jrxmlPdf is documented above; each of these four names a classpath resource that
     * getExporterInput loads for one export format.
     */
    private String jrxmlXls;
    private String jrxmlXlsx;
    private String jrxmlTxt;

    // ADDITIONAL FLAG TO ENABLE SPESIFIC ROUTE CANT ACCESSED IF THERE IS NO JRXML FILE
    private boolean enableGenerateReport = false;
    private String directoryName = "/report/";

    /**
     * Leaves enableGenerateReport false, so every generateAs route throws until one of the setters
     * below is called.
     */
    public ReportController() {
    }

    public ReportController(String jrxmlFileName) {
        this.enableGenerateReport = true;

        this.jrxmlPdf = jrxmlFileName;
        this.jrxmlXls = jrxmlFileName;
        this.jrxmlXlsx = jrxmlFileName;
        this.jrxmlTxt = jrxmlFileName;
    }

    /**
     * The txt export reuses the pdf template, while xls and xlsx share the excel one.
     */
    public ReportController(String jrxmlPdf, String jrxmlExcel) {
        this.enableGenerateReport = true;

        this.jrxmlPdf = jrxmlPdf;
        this.jrxmlXls = jrxmlExcel;
        this.jrxmlXlsx = jrxmlExcel;
        this.jrxmlTxt = jrxmlPdf;
    }

    /**
     * Txt falls back to the pdf template here too.
     */
    public ReportController(String jrxmlPdf, String jrxmlXls, String jrxmlXlsx) {
        this.enableGenerateReport = true;

        this.jrxmlPdf = jrxmlPdf;
        this.jrxmlXls = jrxmlXls;
        this.jrxmlXlsx = jrxmlXlsx;
        this.jrxmlTxt = jrxmlPdf;
    }

    /**
     * Super function to init global private attribute.
     *
     * @param jrxmlPdf  name of pdf template
     * @param jrxmlXls  name of excel template
     * @param jrxmlXlsx name of excel template
     * @param jrxmlTxt  name of txt template
     */
    public ReportController(String jrxmlPdf, String jrxmlXls, String jrxmlXlsx, String jrxmlTxt) {
        this.enableGenerateReport = true;

        this.jrxmlPdf = jrxmlPdf;
        this.jrxmlXls = jrxmlXls;
        this.jrxmlXlsx = jrxmlXlsx;
        this.jrxmlTxt = jrxmlTxt;
    }

    /**
     * Set jrxmlPdf property.
     *
     * @param jrxmlPdf name of pdf template
     */
    public void setJrxmlPdf(String jrxmlPdf) {
        // Setting any single template enables all four routes, so formats whose template is still
        // null fail later in getExporterInput instead of at this flag check.
        this.enableGenerateReport = true;
        this.jrxmlPdf = jrxmlPdf;
    }

    /**
     * Set jrxmlXls property.
     *
     * @param jrxmlXls name of excel template
     */
    public void setJrxmlXls(String jrxmlXls) {
        this.enableGenerateReport = true;
        this.jrxmlXls = jrxmlXls;
    }

    /**
     * Set jrxmlXlsx property.
     *
     * @param jrxmlXlsx name of excel template
     */
    public void setJrxmlXlsx(String jrxmlXlsx) {
        this.enableGenerateReport = true;
        this.jrxmlXlsx = jrxmlXlsx;
    }

    /**
     * Set jrxmlTxt property.
     *
     * @param jrxmlTxt name of txt template
     */
    public void setJrxmlTxt(String jrxmlTxt) {
        this.enableGenerateReport = true;
        this.jrxmlTxt = jrxmlTxt;
    }

    /**
     * Generate response as report.
     */
    @Override
    @GET
    public void index() {
        try {
            response().setActionType(ActionTypes.REPORT);
            // getData is called here and again by every generateAs route, so each request rebuilds
            // the data.
            response().setResponseBody(HttpResponses.ON_SUCCESS, this.getData());
        } catch (Exception e) {
            e.printStackTrace();
            response().setResponseBody(e);
        }
        sendResponse();
    }

    /**
     * Generate file as PDF from the report data.
     */
    @POST
    public void generateAsPDF() {
        try {
            // This guard only checks that some constructor or setter ran; it does not check that
            // this format's template is non-null.
            if (!this.enableGenerateReport)
                throw new Exception("Cannot Generate Report, please define the jrxml template for selected report.");

            // Build the PDF
            String fileName = getFileName("pdf");
            SimpleExporterInput exporterInput = getExporterInput(this.jrxmlPdf, this.getData());
            JRPdfExporter pdfExporter = new JRPdfExporter();

            pdfExporter.setExporterInput(exporterInput);
            // The report is exported to memory first and written to disk only after exportReport
            // succeeds, so a failed export leaves no partial file behind.
            ByteArrayOutputStream pdfReportStream = new ByteArrayOutputStream();

            SimpleOutputStreamExporterOutput exporterOutput = new SimpleOutputStreamExporterOutput(pdfReportStream);

            pdfExporter.setExporterOutput(exporterOutput);
            pdfExporter.exportReport();

            try (OutputStream outputStream = new FileOutputStream(fileName)) {
                pdfReportStream.writeTo(outputStream);
            } finally {
                pdfReportStream.close();
            }

            // Content-Disposition is "inline", so browsers may show the PDF rather than download
            // it; the filename includes the full directory path from getFileName.
            sendFile(new File(fileName), true).header("Content-Disposition", "inline" + "; " + "filename=" + fileName + ";").contentType("application/pdf").status(200);
        } catch (Exception e) {
            response().setResponseBody(e);
            sendResponse();
        }
    }

    /**
     * Generate file as XLS from the report data.
     */
    @POST
    public void generateAsXLS() {
        try {
            if (!this.enableGenerateReport)
                throw new Exception("Cannot Generate Report, please define the jrxml template for selected report.");

            String fileName = getFileName("xls");
            SimpleExporterInput exporterInput = getExporterInput(this.jrxmlXls, this.getData());
            JRXlsExporter xlsExporter = new JRXlsExporter();

            xlsExporter.setExporterInput(exporterInput);
            SimpleXlsReportConfiguration xlsReportConfiguration = new SimpleXlsReportConfiguration();
            xlsReportConfiguration.setOnePagePerSheet(false);
            xlsReportConfiguration.setRemoveEmptySpaceBetweenRows(true);
            // Cell type detection is off, so numeric values from the JSON are exported as text
            // cells.
            xlsReportConfiguration.setDetectCellType(false);
            xlsReportConfiguration.setWhitePageBackground(false);

            xlsExporter.setConfiguration(xlsReportConfiguration);
            ByteArrayOutputStream xlsReportStream = new ByteArrayOutputStream();

            SimpleOutputStreamExporterOutput exporterOutput = new SimpleOutputStreamExporterOutput(xlsReportStream);

            xlsExporter.setExporterOutput(exporterOutput);
            xlsExporter.exportReport();

            try (OutputStream outputStream = new FileOutputStream(fileName)) {
                xlsReportStream.writeTo(outputStream);
            } finally {
                xlsReportStream.close();
            }

            sendFile(new File(fileName), true).header("Content-Disposition", "inline" + "; " + "filename=" + fileName + ";").contentType("application/vnd.ms-excel").status(200);
        } catch (Exception e) {
            response().setResponseBody(e);
            sendResponse();
        }
    }

    /**
     * Generate file as XLSX from the report data.
     */
    @POST
    public void generateAsXLSX() {
        try {
            if (!this.enableGenerateReport)
                throw new Exception("Cannot Generate Report, please define the jrxml template for selected report.");

            String fileName = getFileName("xlsx");
            SimpleExporterInput exporterInput = getExporterInput(this.jrxmlXlsx, this.getData());
            JRXlsxExporter xlsxExporter = new JRXlsxExporter();

            xlsxExporter.setExporterInput(exporterInput);
            SimpleXlsxReportConfiguration xlsxReportConfiguration = new SimpleXlsxReportConfiguration();
            xlsxReportConfiguration.setOnePagePerSheet(false);
            xlsxReportConfiguration.setRemoveEmptySpaceBetweenRows(true);
            xlsxReportConfiguration.setDetectCellType(false);
            // Unlike the xls configuration, xlsx also sets row span collapsing explicitly.
            xlsxReportConfiguration.setCollapseRowSpan(false);
            xlsxReportConfiguration.setWhitePageBackground(false);

            xlsxExporter.setConfiguration(xlsxReportConfiguration);
            ByteArrayOutputStream xlsReportStream = new ByteArrayOutputStream();

            SimpleOutputStreamExporterOutput exporterOutput = new SimpleOutputStreamExporterOutput(xlsReportStream);

            xlsxExporter.setExporterOutput(exporterOutput);
            xlsxExporter.exportReport();

            try (OutputStream outputStream = new FileOutputStream(fileName)) {
                xlsReportStream.writeTo(outputStream);
            } finally {
                xlsReportStream.close();
            }

            sendFile(new File(fileName), true).header("Content-Disposition", "inline" + "; "
                            + "filename=" + fileName + ";")
                    .contentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet").status(200);
        } catch (Exception e) {
            response().setResponseBody(e);
            sendResponse();
        }
    }

    /**
     * Generate file as TXT from the report data.
     */
    @POST
    public void generateAsTXT() {
        try {
            if (!this.enableGenerateReport)
                throw new Exception("Cannot Generate Report, please define the jrxml template for selected report.");

            String fileName = getFileName("txt");
            SimpleExporterInput exporterInput = getExporterInput(this.jrxmlTxt, this.getData());
            JRTextExporter txtExporter = new JRTextExporter();

            txtExporter.setExporterInput(exporterInput);
            SimpleTextReportConfiguration textReportConfiguration = new SimpleTextReportConfiguration();
            // Character height 13.9 and width 7 are in report pixels: a page 595 wide gives about
            // 85 text columns (595 / 7).
            textReportConfiguration.setCharHeight(13.9f);
            textReportConfiguration.setCharWidth(7f);
            textReportConfiguration.setOverrideHints(false);

            txtExporter.setConfiguration(textReportConfiguration);
            ByteArrayOutputStream txtReportStream = new ByteArrayOutputStream();

            // A writer output is used here because the text exporter produces characters, not
            // bytes.
            SimpleWriterExporterOutput exporterOutput = new SimpleWriterExporterOutput(txtReportStream);

            txtExporter.setExporterOutput(exporterOutput);
            txtExporter.exportReport();

            try (OutputStream outputStream = new FileOutputStream(fileName)) {
                txtReportStream.writeTo(outputStream);
            } finally {
                txtReportStream.close();
            }

            sendFile(new File(fileName), true).header("Content-Disposition", "inline" + "; " + "filename=" + fileName + ";").contentType("text/plain").status(200);
        } catch (Exception e) {
            response().setResponseBody(e);
            sendResponse();
        }
    }

    /**
     * Delete the report folder with the files it holds.
     */
    @POST
    public void cleansingReportFolder() {
        try {
            deleteFolder(this.directoryName);
            response().setResponseBody(HttpResponses.ON_SUCCESS);
        } catch (Exception e) {
            response().setResponseBody(e);
        }
        sendResponse();
    }

    /**
     * Compile the jrxml template and fill it with the given data.
     *
     * @param jrxmlFileName classpath name of the jrxml template
     * @param mapData       report data, passed to the report as JSON
     * @return exporter input holding the filled report
     * @throws Exception if the template cannot be loaded, compiled or filled
     */
    protected SimpleExporterInput getExporterInput(String jrxmlFileName, Map<String, Object> mapData) throws Exception {
        // The whole data map is turned into one JSON document; JsonDataSource then walks it with
        // no select expression.
        String data = JsonHelper.toJson(mapData);
        // getResource returns null for a missing template, which turns into a NullPointerException
        // here. The stream is closed once the design is loaded.
        JasperDesign design;
        try (InputStream jrxmlInput = this.getClass().getClassLoader().getResource(jrxmlFileName).openStream()) {
            design = JRXmlLoader.load(jrxmlInput);
        }
        // The template is compiled again on every request; nothing is cached.
        JasperReport jasperReport = JasperCompileManager.compileReport(design);
        // The JSON is handed over as UTF-8, the encoding the data source reads.
        JsonDataSource jsonDataSource = new JsonDataSource(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
        // The empty parameter map means the template cannot rely on any report parameters.
        JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, new HashMap<>(), jsonDataSource);
        return new SimpleExporterInput(jasperPrint);
    }

    /**
     * Get generated report file name.
     *
     * @param extension file extension
     * @return string of file name
     */
    private String getFileName(String extension) throws Exception {
        // Produces a path like "/report//pdf/" with a doubled slash, which File treats as a single
        // separator.
        String tempDirectoryName = this.directoryName + "/" + extension + "/";
        createFolder(tempDirectoryName);

        String className = this.getClass().getSimpleName();
        // Throws StringIndexOutOfBoundsException if the subclass name does not contain
        // "Controller". Example: "SalesReportController" becomes "SalesReport".
        className = className.substring(0, className.lastIndexOf("Controller"));
        // A new file with a unique number, e.g. SalesReport1700000000000.pdf, so two requests never
        // share one.
        return File.createTempFile(className, "." + extension, new File(tempDirectoryName)).getPath();
    }

    /**
     * Create folder based on filename (path).
     *
     * @param folderName filename include path
     * @throws Exception
     */
    private void createFolder(String folderName) throws Exception {
        File directory = new File(folderName);
        if (!directory.exists()) {
            // The mkdirs result is ignored; if creation fails, the FileOutputStream call later
            // throws.
            directory.mkdirs();
        }
    }

    /**
     * Delete folder for cleansing.
     *
     * @param folderName filename include path
     * @throws Exception
     */
    private void deleteFolder(String folderName) throws Exception {
        File directory = new File(folderName);
        if (directory.exists()) {
            try (Stream<Path> paths = Files.walk(directory.toPath())) {
                for (Path path : paths.sorted(Comparator.reverseOrder()).toArray(Path[]::new)) {
                    Files.delete(path);
                }
            }
        }
    }

    /**
     * Abstract method getData to return collections of map.
     *
     * @return collections of Map with key string and object value.
     */
    public abstract Map<String, Object> getData() throws Exception;
}
