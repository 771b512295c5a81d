/*
 * Tests FileActivity's listing, marking and results against Robolectric's external storage
 * directory. setUp creates Zeta/inner.txt, an empty folder alpha, b.txt with 4 bytes and A.txt
 * with 1 byte. Flag "1" returns the marked files and folders, while flag "0" returns the folder
 * reached. Rows are maps with file_name and file_size, and a marked row shows its name in a
 * different text colour.
 */
package com.misavex.android.ipmsg.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.misavex.android.ipmsg.R;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FileActivityTest {

    private File root;

    @Before
    public void setUp() throws Exception {
        // mkdirs and FileWriter tolerate existing entries, so a repeated setUp still leaves the
        // same four top-level entries.
        root = Environment.getExternalStorageDirectory();
        new File(root, "Zeta").mkdirs();
        write(new File(root, "Zeta/inner.txt"), "x");
        new File(root, "alpha").mkdirs();
        write(new File(root, "b.txt"), "1234");
        write(new File(root, "A.txt"), "1");
    }

    private static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    private FileActivity open(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileActivity.class);
        intent.putExtra("intent_bundle_choose_file_flag", flag);
        return Robolectric.buildActivity(FileActivity.class, intent).setup().get();
    }

    private static String row(ListView list, int position, String key) {
        // Each adapter item is a Map from column key to text.
        return (String) ((Map) list.getAdapter().getItem(position)).get(key);
    }

    private static void tap(ListView list, int position) {
        // The first idle lays the list out so getChildAt returns the row view. The second runs the
        // click's follow-up work.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int colour(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.file_name)).getCurrentTextColor();
    }

    @Test
    public void listsFoldersFirstAndReturnsChosenFilesAndFolders() {
        FileActivity activity = open("1");
        ListView list = activity.getListView();
        // Folders come before files and each group is sorted ignoring case, so alpha precedes Zeta
        // and A.txt precedes b.txt.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("alpha", row(list, 0, "file_name"));
        assertEquals("Zeta", row(list, 1, "file_name"));
        assertEquals("A.txt", row(list, 2, "file_name"));
        assertEquals("b.txt", row(list, 3, "file_name"));
        // "4B" is Util.formatByte(4). Folders get an empty size.
        assertEquals("4B", row(list, 3, "file_size"));
        assertEquals("", row(list, 0, "file_size"));

        // A tap on a file marks it green, and a second tap unmarks it back to light gray.
        tap(list, 3);
        assertEquals(Color.GREEN, colour(list, 3));
        tap(list, 2);
        tap(list, 2);
        assertEquals(Color.LTGRAY, colour(list, 2));
        // A tap on a folder opens a dialog. Item 0 marks the folder, and item 1 opens it, as the
        // next test does.
        tap(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Color.GREEN, colour(list, 0));

        activity.findViewById(R.id.confirmButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Marked files and marked folders come back as two separate lists of full paths.
        assertEquals(Arrays.asList(new File(root, "b.txt").getPath()), result.getStringArrayListExtra("intent_bundle_choose_file"));
        assertEquals(Arrays.asList(new File(root, "alpha").getPath()), result.getStringArrayListExtra("intent_bundle_choose_directory"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensFolderBackClimbsAndCancelReturnsNothing() {
        FileActivity activity = open("1");
        ListView list = activity.getListView();
        // Position 1 is Zeta.
        tap(list, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("inner.txt", row(list, 0, "file_name"));

        // The back key ends in finish(); Robolectric's onBackPressed would skip the override.
        activity.finish();
        // Inside a subfolder, finish climbs to the parent instead of ending, so the activity is
        // not finishing and the four root rows return.
        assertFalse(activity.isFinishing());
        assertEquals(4, list.getAdapter().getCount());

        // Cancel sets RESULT_CANCELED with no lists and ends the activity.
        activity.findViewById(R.id.cancelButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void folderModeReturnsTheFolderReached() {
        FileActivity activity = open("0");
        ListView list = activity.getListView();
        // In folder mode a tap on a folder opens it at once, with no dialog.
        tap(list, 1);
        assertEquals("inner.txt", row(list, 0, "file_name"));

        activity.findViewById(R.id.confirmButton).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        // Confirm returns an empty file list and the current folder as the only directory.
        assertEquals(new ArrayList<String>(), result.getStringArrayListExtra("intent_bundle_choose_file"));
        assertEquals(Arrays.asList(new File(root, "Zeta").getPath()), result.getStringArrayListExtra("intent_bundle_choose_directory"));
    }
}
