/*
 * Checks the Files screen under Robolectric, from listing to deleting. The test starts the
 * backend, writes two cached sheets, then signs in, so the list built on opening already sees both
 * files. It opens one row in the document viewer and then deletes both rows through their options
 * menus. openFiles is static so other test classes can reach the screen. The private helpers read
 * a row's file name and drive the popup delete.
 */
package com.renraria.oxloopchecker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {

    /** Opens the Files screen by the Files link of the main screen's Exams tab. */
    static FilesActivity openFiles(BottomBarMainActivity main) {
        main.findViewById(R.id.tv_files).performClick();
        // The click only starts the activity. TestBackend.next is how the test gets the
        // FilesActivity instance it then inspects.
        return TestBackend.next(FilesActivity.class);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) TestBackend.row(list, position).findViewById(R.id.tv_file_name)).getText().toString();
    }

    private static void delete(RecyclerView list, int position) {
        TestBackend.row(list, position).findViewById(R.id.textViewOptions).performClick();
        TestBackend.pickPopupItem(R.id.exam_delete);
        // Idling the main looper lets the deletion and the list's refresh run before the caller
        // counts rows again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filesListsOpensAndDeletesTheCachedSheetsUntilNoneIsLeft() throws Exception {
        TestBackend.start();
        File first = CustomDocumentActivityTest.sheet("ans-phy-001");
        File second = CustomDocumentActivityTest.sheet("chk-phy-039");
        FilesActivity files = openFiles(TestBackend.signIn("checker1", "secret1", 0));
        RecyclerView list = files.findViewById(R.id.recyclerView);

        assertEquals(2, list.getAdapter().getItemCount());
        // The listing order isn't asserted, so the names are sorted before comparing. Later steps
        // read the name at each position rather than assume one.
        String[] names = {name(list, 0), name(list, 1)};
        Arrays.sort(names);
        assertEquals("[ans-phy-001.pdf, chk-phy-039.pdf]", Arrays.toString(names));

        TestBackend.row(list, 0).findViewById(R.id.ll_path).performClick();
        CustomDocumentActivity opened = TestBackend.next(CustomDocumentActivity.class);
        // Canonical paths are compared, so two spellings of the same file still match. The viewer
        // must open the row-0 file under the cache's OxloopChecker folder.
        assertEquals(new File(files.getCacheDir(), "OxloopChecker/" + name(list, 0)).getCanonicalPath(),
                new File(CustomDocumentActivityTest.tab(opened).getPdfDoc().getFileName()).getCanonicalPath());

        // Row 1's name is read before row 0 is deleted, because the deletion moves it to position
        // 0.
        String kept = name(list, 1);
        delete(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(kept, name(list, 0));
        assertTrue(new File(files.getCacheDir(), "OxloopChecker/" + kept).exists());
        // Whichever name survived, the other sheet's file must be gone from disk. If
        // ans-phy-001.pdf was kept, the deleted file is second; otherwise it is first.
        assertFalse((kept.equals("ans-phy-001.pdf") ? second : first).exists());

        delete(list, 0);
        assertFalse(first.exists() || second.exists());
        // Once the list is empty, the screen hides the RecyclerView and shows the no-data view
        // instead.
        assertEquals(View.VISIBLE, files.findViewById(R.id.ll_no_data).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
