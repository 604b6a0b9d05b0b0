/*
 * Reads the text of PDF files with PDFBox and inserts each one as a row of the pdfs table,
 * together with its file name, through JdbcTemplate.
 */
package ec.tws2.back.lhia.procesor.service.impl;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class PdfExtractor {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * try-with-resources closes the document before the insert runs. The filename column gets only
     * the last path component, without its directory.
     */
    public void extractAndStorePdfText(String pdfPath) throws IOException {
        File pdfFile = new File(pdfPath);
        String text;
        try (PDDocument document = PDDocument.load(pdfFile)) {
            PDFTextStripper pdfTextStripper = new PDFTextStripper();
            text = pdfTextStripper.getText(document);
        }

        String filename = pdfFile.getName();
        String query = "INSERT INTO pdfs (filename, text) VALUES (?, ?)";
        jdbcTemplate.update(query, filename, text);
    }

    /**
     * Paths are handled in order, and an IOException from one ends the loop, so the paths after it
     * are not processed.
     */
    public void extractAndStorePdfTexts(List<String> pdfPaths) throws IOException {
        for (String pdfPath : pdfPaths) {
            extractAndStorePdfText(pdfPath);
        }
    }
}
