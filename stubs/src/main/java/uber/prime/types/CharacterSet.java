/*
 * Stand-in for the host utility library's character set names (uber.*).
 */
package uber.prime.types;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The character sets the utility library decodes with.
 */
public enum CharacterSet {

    UTF8(StandardCharsets.UTF_8);

    private final Charset charset;

    CharacterSet(final Charset charset) {
        this.charset = charset;
    }

    public Charset getCharset() {
        return charset;
    }
}
