package com.siemens.mp.io;

import com.siemens.mp.misc.NativeMem;
import com.siemens.mp.misc.Security;

import java.io.IOException;

/**
 * This class allows access to files in the file system. The local storage
 * is the a: drive. All operations are based around file descriptors returned
 * by the native layer.
 */
public class File {
    /**
     * Contains the current debug output position in the debug file.
     */
    private static int debugPosition = 0;

    /**
     * Marker value for no associated file descriptor.
     */
    private static final int INVALID_FD = -1;
    
    /**
     * This return value of the function checkFileName is for absolute path names.
     */
    public final static int OUTSIDE_STORAGE_PATH = 0;
    
    /**
     * This return value of the function checkFileName is for inside storage names.
     */
    public final static int INSIDE_STORAGE_PATH = 1;
    
    /**
     * This constant defines the drive name of the local storage.
     */
    public final static String STORAGE_DRIVE = "a:";
    
    /**
     * Helps to get access to native memory for retrieving directory structure.
     */
    private static NativeMem memHelper = new NativeMem();

    /**
     * Construct a new File object, which is not open.
     */
    public File() {
        theFileDescriptor = INVALID_FD;
    }

    /**
     * File descriptor to access the file, or -1 if no open file is
     * associated with this object.
     */
    private int theFileDescriptor;

    /**
     * Checks if the given filename is valid and requests access to its
     * directory if needed.
     * @return OUTSIDE_STORAGE_PATH if the name contains a drive,
     * INSIDE_STORAGE_PATH otherwise.
     */
    public static int checkFileName(String fileName) {
        String dirName;

        String INSIDE_ROOT_PATH = "<Root>"; // Dummy root path access.

        if (fileName == null) {
            throw new IllegalArgumentException("file name must not be null");
        }

        if (fileName.length() == 0) {
            throw new IllegalArgumentException("file name must not be empty");
        }

        // A leading separator means a path on the storage drive
        if ((fileName.charAt(0) == '\\') || (fileName.charAt(0) == '/')) {
             // append storage drive to be able to parse filename
            fileName = new StringBuffer().append(File.STORAGE_DRIVE).
                append(fileName).toString();
        }
        
        // Access to a parent directory isn't allowed
        if (fileName.indexOf("..") != -1) {
            throw new IllegalArgumentException("access to parent directory is not allowed");
        }
        
        // Path with a drive: check directory access
        if (fileName.indexOf(":") != -1) {
            int delimiterIndex;
                // extract directory from complete path
                delimiterIndex = fileName.lastIndexOf(0x5c); // '\'
                if(fileName.lastIndexOf(0x2f) > delimiterIndex) {
                    delimiterIndex = fileName.lastIndexOf(0x2f); // '/'
                }
                if(delimiterIndex == -1) {
                    // No separator present
                    dirName = fileName;
                }
                else if(delimiterIndex == 2) {
                    // Special root path access
                    dirName = INSIDE_ROOT_PATH;
                }
                else {
                    // Directory part after drive and first separator
                    dirName = fileName.substring(3, delimiterIndex);
                }
                if (!isAccessible(dirName)) {
                    // Request access
                    if(!Security.ConfirmationRequest(dirName, 1, new NativeMem())) {
                        throw new IllegalArgumentException(
                                new StringBuffer().
                                append("insufficient access to file ").
                                append(fileName).
                                toString());
                    }
                    storeDirEntry(dirName, memHelper);
                }
                return OUTSIDE_STORAGE_PATH;
            }
        return INSIDE_STORAGE_PATH;
    }
    
    /**
     * This function writes debug information directly into a file.
     * Each call opens the debug file, writes the string at the current
     * debug position, advances that position and closes the file again.
     * @param fileName the filename of the debug file to write in.
     * @param infoString the string to be written.
     * @return the number of characters in <i>infoString</i>, -1 if a file
     * operation failed, or 0 if an exception occurred.
     */
    public static int debugWrite (String fileName, String infoString) {
        int debugFd = INVALID_FD;
        int writtenBytes = -1;
        String debugFilePath;

        try {
            debugFilePath = fileName;

            if (File.checkFileName(fileName) == File.INSIDE_STORAGE_PATH) {
                debugFilePath = File.buildPath(fileName);
            }

            debugFd = sysDebugOpen(debugFilePath);
            if (debugFd < 0) {
                return -1;
            }
            byte[] infoByteArray = infoString.getBytes();
            if (sysSeek(debugFd, debugPosition) < 0) {
                sysClose(debugFd);
                return -1;
            }
            writtenBytes = sysWrite(debugFd, infoByteArray, 0, infoByteArray.length);
            if (writtenBytes < 0) {
                sysClose(debugFd);
                return -1;
            }
            else {
                debugPosition += infoByteArray.length;
                // Close the file and write the data to flash.
                if (sysClose(debugFd) < 0) {
                    return -1;
                }
                return infoString.length();
            }
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Opens the given file name and associates the file descriptor with this
     * object.
     *
     * @param fileName name of the file to open.
     * @throws IllegalArgumentException if the file name is null or length
     * zero, or '..' is used.
     * @throws IOException if an error occurs.
     * @return int the file descriptor
     * @memo Opens the given file name.
     */
    public int open(String fileName) throws IOException {
        String filePath;

        filePath = fileName;

        if (File.checkFileName(fileName) == File.INSIDE_STORAGE_PATH) {
            filePath = File.buildPath(fileName);
        }

        theFileDescriptor = sysOpen(filePath);
        return theFileDescriptor;
    }

    /**
     * Tests if the given file exists.
     * @param fileName name of the file to test for existence.
     * @throws IllegalArgumentException if the file name is null or length
     * zero, or '..' is used.
     * @return the native result, or -1 if an IOException occurred.
     * @memo test if a file exists
     */
    public static int exists(String fileName) {
        String filePath;

        try {
            filePath = fileName;

            if (File.checkFileName(fileName) == File.INSIDE_STORAGE_PATH) {
                filePath = File.buildPath(fileName);
            }

            return sysExists(filePath);
        } catch (IOException ex) {
            return -1;
        }
    }

    /**
     * Seek to the given position.
     * @param fd the file descriptor.
     * @param pos the offset to seek to.
     * @throws IOException if an error occurs.
     * @memo Seek to the given position
     */
    public int seek(int fd, int pos) throws IOException {
        return sysSeek(fd, pos);
    }

    /**
     * Get the length of the file.
     * @param fd the file descriptor.
     * @throws IOException if an error occurs (eg file not open).
     * @memo get file length
     */
    public int length(int fd) throws IOException {
        return sysLength(fd);
    }

    /**
     * Close an open file.
     * @param fd the file descriptor.
     * @throws IOException if an error occurs.
     * @memo Close the open file.
     */
    public int close(int fd) throws IOException {
        int ret = sysClose(fd);

        if (ret >= 0) {
            theFileDescriptor = INVALID_FD;
        }

        return ret;
    }

    /**
     * Write to the given file.
     * @param fd the file descriptor.
     * @param b the buffer of bytes to write.
     * @param off the offset in the buffer (b[offset]).
     * @param len the number of bytes to write.
     * @throws IOException if an error occurs.
     * @return the number of bytes written.
     * @memo Write to the given offset.
     */
    public int write(int fd, byte[] b, int off, int len) throws IOException {
        return sysWrite(fd, b, off, len);
    }

    /**
     * Read from the given file.
     * @param fd the file descriptor.
     * @param b the buffer to read into.
     * @param off the offset in the buffer (b[offset]).
     * @param len the number of bytes to read.
     * @throws IOException if an error occurs.
     * @return the number of bytes read.
     * @memo Read from the given offset.
     */
    public int read(int fd, byte[] b, int off, int len) throws IOException {
        return sysRead(fd, b, off, len);
    }

    /**
     * Delete the given file.
     * @param fileName name of the file to delete.
     * @throws IllegalArgumentException if the file name is null or zero length,
     * or '..' is used.
     * @throws IOException if an error occurs.
     * @memo Delete the given file.
     */
    public static int delete(String fileName) throws IOException {
        String filePath;

        filePath = fileName;

        if (File.checkFileName(fileName) == File.INSIDE_STORAGE_PATH) {
            filePath = File.buildPath(fileName);
        }

        return sysDelete(filePath);
    }

    /**
     * Determine available space for file writing.
     * @throws IOException if an error occurs.
     * @return the available free bytes for file writing.
     * @memo Determine available space for file writing.
     */
    public static native int spaceAvailable() throws IOException;

    /**
     * Rename the given file.
     * @param srcname name of the source file to rename.
     * @param dstname name of the destination file.
     * @throws IllegalArgumentException if one of the file names is null or zero
     * length
     * @throws IOException if an error occurs.
     * @return the native result.
     * @memo Rename the given file.
     */
    public static int rename(String srcname, String dstname)
        throws IOException {
        String srcFilePath;
        String dstFilePath;
        
        srcFilePath = srcname;
        dstFilePath = dstname;

        if (File.checkFileName(srcname) == File.INSIDE_STORAGE_PATH) {
            srcFilePath = File.buildPath(srcname);
        }

        if (File.checkFileName(dstname) == File.INSIDE_STORAGE_PATH) {
            dstFilePath = File.buildPath(dstname);
        }
        
        return sysRename(srcFilePath, dstFilePath);
    }

    /**
     * Copy the given file to a new location.
     * @param source name of the source file to copy.
     * @param dest name of the destination file .
     * @throws IllegalArgumentException if one of the file names is null or zero
     * length
     * @throws IOException if an error occurs.
     * @return the native result.
     * @memo Copies the given file.
     */
    public static int copy(String source, String dest)
        throws IOException {
        String srcFilePath;
        String dstFilePath;
        
        srcFilePath = source;
        dstFilePath = dest;

        if (File.checkFileName(source) == File.INSIDE_STORAGE_PATH) {
            srcFilePath = File.buildPath(source);
        }

        if (File.checkFileName(dest) == File.INSIDE_STORAGE_PATH) {
            dstFilePath = File.buildPath(dest);
        }
        
        return sysCopy(srcFilePath, dstFilePath);
    }

    /**
     * Test if the given path is a directory.
     * @param pathName name of the path to test.
     * @throws IOException if an error occurs.
     * @return true if the given path is a directory.
     * @memo Test if the given path is a directory.
     */
    public static boolean isDirectory(String pathName) throws IOException {
        String filePath;

        filePath = pathName; 

        if (File.checkFileName(pathName) == File.INSIDE_STORAGE_PATH) {
            filePath = File.buildPath(pathName);
        }

        return sysIsDirectory(filePath);
    }

    /**
     * Get the directory listing for the given directory.
     * @param pathName name of the directory.
     * @throws IllegalArgumentException if the file name is illegal
     * @throws IOException if an error occurs.
     * @return the file list as string array.
     * @memo Get the directory listing for the given directory.
     */
    public static String[] list(String pathName) throws IOException {
        String filePath;

        filePath = pathName;
        
        if (File.checkFileName(pathName) == File.INSIDE_STORAGE_PATH) {
            filePath = File.buildPath(pathName);
        }

        return sysList(filePath);
    }

    /**
     * Gets the application storage path.
     * @throws IOException if an error occurs.
     * @return the storage path.
     * @memo Get the application storage path.
     */
    private static native String getStoragePath() throws IOException;

    /**
     * This helper method extends the given filename with the internal file 
     * storage path information. A leading "./" or ".\" is removed first.
     * @param fileName the filename of the file
     * @return the full path name
     * @throws IllegalArgumentException if the file name is illegal
     * @throws NullPointerException if getStoragePath failed.
     */
    public static String buildPath(String fileName) {
        String fullPathName;
        
        try {
            if(fileName.startsWith("./") || fileName.startsWith(".\\")) {
                fileName = fileName.substring(2, fileName.length());
            }
            // Build absolute file path
            fullPathName = new StringBuffer().append(File.getStoragePath()).append(fileName).toString();
            
            if (fullPathName == null) {
                throw new IllegalArgumentException("Filename null");
            } // end if
            
            return fullPathName;
            
        } catch (IOException ex) {
            throw new NullPointerException("getStoragePath failed");
        }// end try - catch
    }
    
    /**
     * Use this function to truncate a file to a certain length.
     * @param fileDescriptor the internal file descriptor number.
     * @param length the length to truncate the file to.
     * @throws IOException if the truncation operation fails.
     * @memo truncate a file.
     */
    public static native void truncate(int fileDescriptor, int length) throws IOException;

    /**
     * Open a file descriptor for the given file name.
     * @param fname filename to access.
     * @throws IOException if an error occurs.
     * @return file descriptor.
     * @memo Open a file descriptor for the given file name
     */
    private native int sysOpen(String fname) throws IOException;

    /**
     * Open a file descriptor for the debug file.
     * @param fname the filename to access.
     * @throws IOException if an error occurs.
     * @return <i>fd</i> the file descriptor number on success, negative on failure.
     * @memo Open a file descriptor for the given file name.
     */
    private static native int sysDebugOpen(String fname) throws IOException;

    /**
     * Tests if a file exists by name.
     * @param fname filename to access
     * @throws IOException if an error occurs.
     * @memo Tests if  a file exists under a given filename.
     */
    private static native int sysExists(String fname) throws IOException;

    /**
     * Close the given file descriptor.
     * @param fd file descriptor
     * @throws IOException if an error occurs.
     * @return negative if an error had occured.
     * @memo Close the given file descriptor.
     */
    private static native int sysClose(int fd) throws IOException;

    /**
     * Read from the given file/offset/length combination.
     * @param fd file descriptor
     * @param b buffer
     * @param off start offset in the buffer (b[offset])
     * @param len length of byte area to be read
     * @throws IOException if an error occurs.
     * @return number of bytes read.
     * @memo Read from the given file/offset/length combination.
     */
    private static native int sysRead(int fd, byte[] b, int off, int len)
        throws IOException;

    /**
     * Write to the given file/offset/length combination.
     * @param fd file descriptor
     * @param b buffer
     * @param off start offset in the buffer (b[offset])
     * @param len length of byte area 
     * @throws IOException if an error occurs.
     * @return number of bytes written, negative in case of an error.
     * @memo Write to the given file/offset/length combination.
     */
    private static native int sysWrite(int fd, byte[] b, int off, int len)
        throws IOException;

    /**
     * Seek the given file descriptor to the given absolute position.
     * @param fd file descriptor
     * @param pos position to where the file pointer should be seeked to
     * @throws IOException if an error occurs.
     * @return negative in case of an error.
     * @memo Seek the given file descriptor to the given absolute position.
     */
    private static native int sysSeek(int fd, int pos) throws IOException;

    /**
     * Get the length of the file.
     * @param fd file descriptor
     * @throws IOException if an error occurs.
     * @return length of the file.
     * @memo Get the length of the file.
     */
    private static native int sysLength(int fd) throws IOException;

    /**
     * Delete the given filename.
     * @param fname Filename to delete.
     * @throws IOException if an error occurs.
     * @memo Delete the given filename.
     */
    private static native int sysDelete(String fname) throws IOException;
    
    /**
     * Copy the given filename.
     * @param source file to copy.
     * @param dest filename to copy to.
     * @throws IOException if an error occurs.
     * @memo Copy the given filename.
     */
    private static native int sysCopy(String source, String dest) throws IOException;
    
    /**
     * Renames file.
     * @param srcName the source file.
     * @param dstName the destination filename.
     * @throws IOException if an error occurs.
     * @memo Renames file.
     */
    private static native int sysRename(String srcName, String dstName) throws IOException;

    /**
     * Store the directory entry as accessible in current process.
     * @param directoryName name of the directory to be added.
     * @param pointerHelper of type NativeMem.
     * @memo Store the directory entry in current process.
     */
    private static native void storeDirEntry(String directoryName, NativeMem pointerHelper);

    /**
     * Tests if the given directory is in the application's accessible directory list.
     * @param directoryName name of the directory.
     * @memo Tests if the given directory is in the application's accessible directory list.
     */
    private static native boolean isAccessible(String directoryName);

    /**
     * Tests if the given file exists and if it is a directory.
     * @param filePath filename to access
     * @return true if the path is a directory.
     * @memo Tests if the given file exists and if it is a directory.
     */
    private static native boolean sysIsDirectory(String filePath);

    /**
     * Get the list of files in a given directory.
     * @param filePath directory to access
     * @return the names of the files.
     * @memo Get the file list of a given path.
     */
    private static native String[] sysList(String filePath);

}
