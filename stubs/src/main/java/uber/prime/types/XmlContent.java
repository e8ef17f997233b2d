/*
 * Stand-in for the host utility library's XML text holder (uber.*).
 */
package uber.prime.types;

/**
 * A piece of XML text.
 */
public final class XmlContent {

    private final String content;

    public XmlContent(final String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return content;
    }
}
