/*
 * Writes text files and zips folder trees through java.nio. zipFolder collects every file path
 * before it opens the archive.
 */
package core.io.helper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileHelper {
    /**
     * Writes the content as UTF-8 to path/fileName, creating the folder when missing.
     */
    public static void writeToFile(String content, String path, String fileName) {
        try {
            // createDirectories does nothing when the folder already exists, so repeated writes
            // into one folder work.
            Files.createDirectories(Paths.get(path));
            Files.write(Paths.get(path, fileName), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Wrapping the exception as unchecked spares callers a throws clause and keeps the
            // cause attached.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Zips the files under folder, named relative to it, into zipFile.
     */
    public static void zipFolder(String folder, String zipFile) throws IOException {
        Path source = Paths.get(folder);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(source)) {
            // Only regular files are kept, so folders get no entries of their own and an empty
            // folder does not appear in the archive.
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        try (OutputStream output = Files.newOutputStream(Paths.get(zipFile));
             ZipOutputStream zip = new ZipOutputStream(output)) {
            for (Path file : files) {
                // Zip entry names need forward slashes, so a Windows separator is replaced; for
                // example, "a\b.txt" becomes "a/b.txt".
                zip.putNextEntry(new ZipEntry(source.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
    }
}
