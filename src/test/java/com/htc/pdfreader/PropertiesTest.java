package com.htc.pdfreader;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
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
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        File file = Pdfs.make(docs, "report.pdf", "text");
        try (PDDocument pdf = Loader.loadPDF(file)) {
            PDDocumentInformation info = pdf.getDocumentInformation();
            info.setTitle("Annual report");
            info.setAuthor("Ann Author");
            info.setSubject("");
            info.setKeywords("money, year");
            pdf.save(file);
        }
        Host host = new Host();
        host.view(file);

        assertTrue(host.menu("property_menu_id"));
        PropertyActivity properties = (PropertyActivity) host.top();
        ListView list = (ListView) properties.findViewById(R.id.property_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.label)).getText());
            TextView value = (TextView) row.findViewById(R.id.value);
            rows.append(value == null ? "|" : "=" + value.getText() + "|");
        }
        String modified = DateFormat.format("yyyy-MM-dd", file.lastModified()).toString();
        assertTrue(rows.toString(), rows.toString().matches("Location\\|Path=SD card/docs\\|File name=report.pdf\\|"
                + "Properties\\|Title=Annual report\\|Author=Ann Author\\|Keywords=money, year\\|Modified=" + modified + " .*\\|"));
        host.tap("OK");
        assertTrue(host.top() instanceof ActPDFReader);
    }
}
