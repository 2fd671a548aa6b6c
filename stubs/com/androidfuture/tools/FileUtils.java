/* Stand-in for the outside library com.androidfuture, which no registry serves: the member this app calls. */
package com.androidfuture.tools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    public static void copyFile(String src, String dst, boolean overwrite) throws IOException {
        if (overwrite) {
            Files.copy(Paths.get(src), Paths.get(dst), StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.copy(Paths.get(src), Paths.get(dst));
        }
    }
}
