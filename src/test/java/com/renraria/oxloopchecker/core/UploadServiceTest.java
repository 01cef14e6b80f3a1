package com.renraria.oxloopchecker.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;
import com.renraria.oxloopchecker.activity.BottomBarMainActivity;
import com.renraria.oxloopchecker.model.AssessmentModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import checkerbackend.CheckerBackend;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    @Test
    public void rowUploadStoresTheCheckedSheetRemovesTheLocalCopyAndTheRowIsComplete() throws Exception {
        CheckerBackend backend = TestBackend.start();
        // Arjun Rao's checked sheet (phy-039, scored) was downloaded and marked before
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "OxloopChecker/chk-phy-039.pdf");
        local.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(local);
        }
        byte[] marked = Files.readAllBytes(local.toPath());
        BottomBarMainActivity main = TestBackend.signIn("checker1", "secret1", 0);
        RecyclerView list = TestBackend.assessmentTab(main);
        ((EditText) main.findViewById(R.id.searchView)).setText("arjun rao");
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getVisibility() == View.VISIBLE);

        TextView upload = TestBackend.row(list, 0).findViewById(R.id.tv_send_to_students);
        assertEquals("Upload", upload.getText().toString());
        upload.performClick();
        TestBackend.runService(UploadService.class);

        TestBackend.waitFor(() -> "Complete".equals(((AssessmentModel) TestBackend.row(list, 0)
                .findViewById(R.id.ll_main).getTag()).getDownloadStatus()));
        assertEquals("chk-phy-039-1", backend.sheet("phy-039").getAsJsonObject("subjectiveChecker").get("checkedSolution").getAsString());
        assertArrayEquals(marked, backend.file("chk-phy-039-1"));
        assertFalse(local.exists());
        View row = TestBackend.row(list, 0);
        assertEquals("Send to Student", ((TextView) row.findViewById(R.id.tv_send_to_students)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_tick).getVisibility());
    }
}
