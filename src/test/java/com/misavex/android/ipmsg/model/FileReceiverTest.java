/*
 * Tests FileReceiver, which keeps four parallel lists of entry index, name, size and kind. Kind
 * "2" counts as a folder and is named with a leading "/". subFiles narrows the selection returned
 * by getFiles, and sub removes an entry from all four lists. With null lists, FileReceiver gives
 * zero counts and no names.
 */
package com.misavex.android.ipmsg.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class FileReceiverTest {

    private static ArrayList<String> list(String... values) {
        return new ArrayList<String>(Arrays.asList(values));
    }

    @Test
    public void countsSelectsAndTakesOffReceivedEntries() {
        // docs is kind 2, the one folder; a.txt and b.txt are kind 1, the two files.
        FileReceiver receiver = new FileReceiver(list("0", "1", "2"), list("docs", "a.txt", "b.txt"),
                list("1000", "5", "6"), list("2", "1", "1"));
        assertEquals(1, receiver.directorySize());
        assertEquals(2, receiver.fileSize());
        assertArrayEquals(new String[] { "/docs", "a.txt", "b.txt" }, receiver.names());
        assertEquals(list("0", "1", "2"), receiver.getFiles());

        // no(1) is "1", so a.txt leaves only the selection and is still listed in names.
        receiver.subFiles(receiver.no(1));
        assertEquals(list("0", "2"), receiver.getFiles());
        // Taking off each selected entry (docs, then b.txt) leaves a.txt alone, with index "1" at
        // position 0.
        for (String no : receiver.getFiles()) {
            receiver.sub(no);
        }
        assertEquals(0, receiver.directorySize());
        assertEquals(1, receiver.fileSize());
        assertArrayEquals(new String[] { "a.txt" }, receiver.names());
        assertEquals("1", receiver.no(0));
    }

    @Test
    public void takingOffAnEntryKeepsTheOtherRowsInStep() {
        FileReceiver receiver = new FileReceiver(list("0", "1", "2"), list("a.txt", "docs", "b.txt"),
                list("3", "0", "7"), list("1", "2", "1"));
        // Removing index "2" drops b.txt from every list, so a.txt and /docs keep their names and
        // their sizes and kinds.
        receiver.sub("2");
        assertArrayEquals(new String[] { "a.txt", "/docs" }, receiver.names());
    }

    @Test
    public void noFilesGivesEmptyCounts() {
        // All four lists are null, and FileReceiver counts no folders or files and lists no names.
        FileReceiver receiver = new FileReceiver(null, null, null, null);
        assertEquals(0, receiver.directorySize() + receiver.fileSize());
        assertEquals(0, receiver.names().length);
    }
}
