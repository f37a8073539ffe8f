/*
 * Checks the reader's properties screen for a PDF whose document information was edited with
 * PDFBox after it was made. rows flattens the property list into one string, and the test matches
 * that string against a pattern. It then clears the system date format and checks that the locale
 * date format is used instead.
 */
package com.htc.pdfreader;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void propertiesListTheFileAndTheDocumentInformationThatIsSet() throws Exception {
        // Uses the external storage directory Robolectric provides, which the Path row is expected
        // to show as SD card/docs.
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        File file = Pdfs.make(docs, "report.pdf", "text");
        try (PDDocument pdf = Loader.loadPDF(file)) {
            PDDocumentInformation info = pdf.getDocumentInformation();
            info.setTitle("Annual report");
            info.setAuthor("Ann Author");
            // An empty subject is expected to leave no Subject row. The title set here replaces
            // the one Pdfs.make wrote.
            info.setSubject("");
            info.setKeywords("money, year");
            pdf.save(file);
        }
        Host host = new Host();
        host.view(file);

        assertTrue(host.menu("property_menu_id"));
        String modified = DateFormat.format("yyyy-MM-dd", file.lastModified()).toString();
        String rows = rows(host);
        // Section headers have no value and end in a bare "|", so the string reads
        // Location|Path=SD card/docs|File name=report.pdf|Properties|Title=... and ends with the
        // date, a space and whatever time text follows.
        assertTrue(rows, rows.matches("Location\\|Path=SD card/docs\\|File name=report.pdf\\|"
                + "Properties\\|Title=Annual report\\|Author=Ann Author\\|Keywords=money, year\\|Modified=" + modified + " .*\\|"));
        host.tap("OK");
        assertTrue(host.top() instanceof ActPDFReader);

        // A device where no date format was ever chosen shows the locale's date.
        Settings.System.putString(host.context().getContentResolver(), Settings.System.DATE_FORMAT, null);
        host.menu("property_menu_id");
        rows = rows(host);
        assertTrue(rows, rows.contains("Modified=" + DateFormat.getDateFormat(host.context()).format(file.lastModified()) + " "));
    }

    private static String rows(Host host) {
        ListView list = (ListView) host.top().findViewById(R.id.property_list);
        StringBuilder rows = new StringBuilder();
        // getView is called with a null convert view, so each row is built afresh from the
        // adapter. A row without a value view counts as a header.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.label)).getText());
            TextView value = (TextView) row.findViewById(R.id.value);
            rows.append(value == null ? "|" : "=" + value.getText() + "|");
        }
        return rows.toString();
    }
}
