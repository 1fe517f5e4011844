/*
 * Tests the file API of this package against the system that Main.boot starts once. The first test
 * writes, seeks, reads, truncates, copies, renames, lists and deletes files in a folder, then
 * removes the folder. The second appends debug text. The third checks which names checkFileName
 * accepts and when it asks the user about a folder, reading the prompts from the text gathered in
 * Said. The tests delete what they create, so the same names are free on the next run.
 */
package com.siemens.mp.io;

import static org.junit.Assert.*;

import example.Main;
import example.Said;
import org.junit.BeforeClass;
import org.junit.Test;

public class FileTest {
    @BeforeClass
    public static void boot() throws Exception {
        Said.clear();
        Main.boot();
    }

    /**
     * Opens the file, sizes the buffer from its length and reads it whole, so the result is all of
     * the file's bytes, e.g. "hello" after the truncation below.
     */
    private static String read(String name) throws Exception {
        File f = new File();
        int fd = f.open(name);
        byte[] b = new byte[f.length(fd)];
        f.read(fd, b, 0, b.length);
        f.close(fd);
        return new String(b);
    }

    @Test
    public void writesReadsCopiesRenamesListsAndDeletes() throws Exception {
        String dir = "filetest/", name = dir + "notes.txt";
        assertEquals(0, File.exists(name));
        File f = new File();
        int fd = f.open(name);
        assertEquals(11, f.write(fd, "hello world".getBytes(), 0, 11));
        assertEquals(11, f.length(fd));
        // After 11 bytes are written, seeking to 6 puts the position on "w". The read asks for 20
        // bytes but gets only the 5 that are left, "world".
        assertEquals(6, f.seek(fd, 6));
        byte[] b = new byte[20];
        assertEquals(5, f.read(fd, b, 0, 20));
        assertEquals("world", new String(b, 0, 5));
        // Truncating to 5 keeps "hello", which both the copy and the renamed file must show.
        File.truncate(fd, 5);
        assertEquals(5, f.length(fd));
        f.close(fd);
        assertEquals(1, File.exists(name));

        File.copy(name, dir + "copy.txt");
        File.rename(name, dir + "renamed.txt");
        assertEquals(0, File.exists(name));
        assertEquals("hello", read(dir + "copy.txt"));
        assertEquals("hello", read(dir + "renamed.txt"));
        // The listing gives bare names without the folder, and the test expects them in this
        // order.
        assertArrayEquals(new String[] { "copy.txt", "renamed.txt" }, File.list("filetest"));
        assertTrue(File.isDirectory("filetest"));
        assertFalse(File.isDirectory(dir + "copy.txt"));

        File.delete(dir + "copy.txt");
        File.delete(dir + "renamed.txt");
        assertEquals(0, File.exists(dir + "copy.txt"));
        assertEquals(0, File.list("filetest").length);
        // The folder is deleted only after the check above shows it is empty.
        File.delete("filetest");
        assertEquals(0, File.exists("filetest"));
    }

    @Test
    public void debugWriteWritesEachStringAfterTheLast() throws Exception {
        String name = "filetest-debug.log";
        // debugWrite returns the count written, 3 for each word. The file may already hold text
        // from earlier runs, so only its end is compared.
        assertEquals(3, File.debugWrite(name, "one"));
        assertEquals(3, File.debugWrite(name, "two"));
        String text = read(name);
        File.delete(name);
        assertTrue(text, text.endsWith("onetwo"));
    }

    @Test
    public void checkFileNameRefusesBadNamesAndAsksOncePerFolder() {
        // Null, empty and a name climbing up with ".." must all be refused.
        String[] bad = { null, "", "a:/up/../x" };
        for (String name : bad) {
            try {
                File.checkFileName(name);
                fail(name);
            } catch (IllegalArgumentException e) {
            }
        }
        assertEquals(File.INSIDE_STORAGE_PATH, File.checkFileName("x.txt"));
        // A name without a drive lies inside the storage path, while a leading slash puts it
        // outside.
        assertEquals(File.OUTSIDE_STORAGE_PATH, File.checkFileName("/x.txt"));

        Said.clear();
        assertEquals(File.OUTSIDE_STORAGE_PATH, File.checkFileName("a:/fileTestMusic/x.bin"));
        // The first name in a new drive folder asks the user, and the default answer is yes.
        assertTrue(Said.text(), Said.text().contains("asking the user: allow access to folder fileTestMusic? yes"));
        Said.clear();
        // Backslashes count as slashes, so this is the same folder and no question is asked. A new
        // subfolder below it is asked about on its own.
        File.checkFileName("a:\\fileTestMusic\\y.bin");
        assertFalse(Said.text(), Said.text().contains("asking"));
        File.checkFileName("a:\\fileTestMusic/mixed/x.bin");
        assertTrue(Said.text(), Said.text().contains("allow access to folder fileTestMusic/mixed? yes"));

        String answer = System.getProperty("phone.confirm");
        // A "no" answer refuses the folder with an exception. The old property value is put back
        // afterwards so later tests keep the default answer.
        System.setProperty("phone.confirm", "no");
        try {
            File.checkFileName("a:/fileTestRefused/x.bin");
            fail("refused folder allowed");
        } catch (IllegalArgumentException e) {
            assertTrue(Said.text(), Said.text().contains("allow access to folder fileTestRefused? no"));
        } finally {
            if (answer == null) {
                System.clearProperty("phone.confirm");
            } else {
                System.setProperty("phone.confirm", answer);
            }
        }
    }
}
