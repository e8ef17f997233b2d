/*
 * Stand-in for the host utility library's XML unmarshaller (uber.*): fills annotated fields from an element.
 */
package uber.prime.utils.xml;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbAttributeFactory;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;

/**
 * Reads the attributes and child elements that a class's fields are annotated with.
 */
public final class XmlUnmarshaller {

    /**
     * @param target the object whose fields are set
     * @param root the element it maps
     */
    @SuppressWarnings("unchecked")
    public void unmarshall(final Object target, final Element root) {
        for (final Field field : target.getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                final JaxbElementAttributeAnnotation attribute = field.getAnnotation(JaxbElementAttributeAnnotation.class);
                final JaxbElementObjectAnnotation object = field.getAnnotation(JaxbElementObjectAnnotation.class);
                final JaxbListAnnotation list = field.getAnnotation(JaxbListAnnotation.class);
                if (attribute != null) {
                    String text = W3CUtils.getAttribute(root, attribute.name());
                    if (text == null) {
                        if (attribute.required()) {
                            throw new UberRuntimeException(
                                    "Required attribute '" + attribute.name() + "' is missing from element '" + root.getLocalName() + "'.");
                        }
                        text = attribute.defaultValue();
                    }
                    field.set(target, convert(text, field.getType(), attribute.factory()));
                } else if (object != null) {
                    final Element child = firstChild(root, object.name());
                    final Class<?> type = object.type() == Object.class ? field.getType() : object.type();
                    if (child != null) {
                        field.set(target, ClassUtil.newInstance(type, child));
                    } else if (object.required()) {
                        throw new UberRuntimeException("Required element '" + object.name() + "' is missing.");
                    }
                } else if (list != null) {
                    Collection<Object> values = (Collection<Object>) field.get(target);
                    if (values == null) {
                        values = new ArrayList<>();
                        field.set(target, values);
                    }
                    for (final Element child : W3CUtils.toElementIterator(root)) {
                        for (final JaxbElementObjectAnnotation type : list.compositeTypes()) {
                            if (type.name().equals(child.getLocalName())) {
                                values.add(ClassUtil.newInstance(type.type(), child));
                            }
                        }
                    }
                }
            } catch (final IllegalAccessException e) {
                throw new UberRuntimeException("Unable to set " + field, e);
            }
        }
    }

    private static Element firstChild(final Element root, final String name) {
        for (final Element child : W3CUtils.toElementIterator(root)) {
            if (name.equals(child.getLocalName())) {
                return child;
            }
        }
        return null;
    }

    private static Object convert(final String text, final Class<?> type, final Class<? extends JaxbAttributeFactory> factory) {
        if (factory != JaxbAttributeFactory.class) {
            try {
                return factory.getDeclaredConstructor().newInstance().newInstance(text);
            } catch (final ReflectiveOperationException e) {
                throw new UberRuntimeException("Unable to use " + factory.getName(), e);
            }
        }
        if (type == boolean.class) {
            return Boolean.parseBoolean(text.trim());
        }
        if (type == long.class) {
            return Long.parseLong(text.trim());
        }
        if (type == int.class) {
            return Integer.parseInt(text.trim());
        }
        return text;
    }
}
