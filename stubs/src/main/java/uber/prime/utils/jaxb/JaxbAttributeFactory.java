/*
 * Stand-in for the host utility library's attribute factory type (uber.*).
 */
package uber.prime.utils.jaxb;

/**
 * Turns attribute text into a value; the value's toString() is the text written back.
 */
public interface JaxbAttributeFactory {

    Object newInstance(String text);
}
