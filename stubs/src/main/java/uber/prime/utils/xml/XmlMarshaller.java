/*
 * Stand-in for the host utility library's XML marshaller (uber.*): writes annotated fields as an element.
 */
package uber.prime.utils.xml;

import java.lang.reflect.Field;
import java.util.Collection;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.types.XmlContent;
import uber.prime.types.XmlContentBuilder;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;

/**
 * Writes an object whose class is annotated with {@link JaxbElement} in the shape the unmarshaller reads.
 */
public final class XmlMarshaller {

    public XmlContent marshall(final Object source) {
        final JaxbElement element = source.getClass().getAnnotation(JaxbElement.class);
        final XmlContentBuilder builder = new XmlContentBuilder(element.namespaceURI(), element.name());
        write(source, builder.getRoot());
        return builder.toXmlContent();
    }

    private void write(final Object source, final XmlContentBuilder.XElement target) {
        for (final Field field : source.getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                final Object value = field.get(source);
                final JaxbElementAttributeAnnotation attribute = field.getAnnotation(JaxbElementAttributeAnnotation.class);
                final JaxbElementObjectAnnotation object = field.getAnnotation(JaxbElementObjectAnnotation.class);
                final JaxbListAnnotation list = field.getAnnotation(JaxbListAnnotation.class);
                if (attribute != null) {
                    target.addAttribute(attribute.name(), value);
                } else if (object != null && value != null) {
                    write(value, target.addElement(object.name()));
                } else if (list != null && value != null) {
                    for (final Object item : (Collection<?>) value) {
                        for (final JaxbElementObjectAnnotation type : list.compositeTypes()) {
                            if (type.type().isInstance(item)) {
                                write(item, target.addElement(type.name()));
                            }
                        }
                    }
                }
            } catch (final IllegalAccessException e) {
                throw new UberRuntimeException("Unable to read " + field, e);
            }
        }
    }
}
