/*
 * Stand-in for the printer maker's PDF library (pdflib), not served by any registry: an open PDF
 * document, read by Apache PDFBox.
 */
package com.bixolon.pdflib;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {

    /** null when the file did not open as a PDF */
    final PDDocument mDocument;

    PdfDocument(PDDocument document) {
        mDocument = document;
    }
}
