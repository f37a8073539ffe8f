/*
 * Writes small PDFs for the tests, one page per given string, and returns the saved file. The
 * short make delegates to the long one with the embedded font and no password. The long one builds
 * the document in memory, adds the pages, sets a title and optional encryption, then saves to
 * dir/name.
 */
package com.htc.pdfreader;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Test PDFs made with PDFBox: one letter-size page a text, in an embedded font unless asked for
 * the standard Helvetica, which PDFs do not embed.
 */
public final class Pdfs {
    public static File make(File dir, String name, String... pages) throws IOException {
        return make(dir, name, false, null, pages);
    }

    public static File make(File dir, String name, boolean standardFont, String password, String... pages) throws IOException {
        File file = new File(dir, name);
        try (PDDocument doc = new PDDocument()) {
            // The font is loaded once, before the page loop, because the Type 0 font is loaded
            // into this document and shared by all its pages.
            PDFont font;
            if (standardFont) {
                font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            } else {
                try (InputStream ttf = PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
                    font = PDType0Font.load(doc, ttf);
                }
            }
            for (String text : pages) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(font, 20);
                    // Text starts 72 points from the left and 700 up from the bottom of the 612 by
                    // 792 point letter page, at size 20.
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            doc.getDocumentInformation().setTitle("Test " + name);
            // With a password the file is encrypted, with "owner" as owner password, the given one
            // as user password and a default AccessPermission. A null password leaves the file
            // unencrypted.
            if (password != null)
                doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            doc.save(file);
        }
        return file;
    }
}
