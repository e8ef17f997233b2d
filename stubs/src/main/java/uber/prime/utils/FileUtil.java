/*
 * Stand-in for the host utility library's file helper (uber.*).
 */
package uber.prime.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import uber.prime.exceptions.UberException;
import uber.prime.types.XmlContent;

/**
 * Writes files.
 */
public final class FileUtil {

    private FileUtil() {
    }

    public static void writeToDisk(final File file, final XmlContent content) throws FileUtilException {
        try {
            Files.writeString(file.toPath(), content.getContent(), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            throw new FileUtilException(e);
        }
    }

    /**
     * A file could not be written.
     */
    public static final class FileUtilException extends UberException {

        private static final long serialVersionUID = 1L;

        FileUtilException(final Exception e) {
            super(e);
        }
    }
}
