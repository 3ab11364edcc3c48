/*
 * Base for parsed response messages. Subclasses implement initialize to fill themselves from a
 * pull parser. The attribute helpers look only at the attributes of the parser's current element
 * and match names exactly. It also offers order-sensitive equality for collections and entry-wise
 * equality for maps.
 */
package com.vallavik.notebook.android2.serialisation.cybReqResp;

import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ResponseMessageBase implements Serializable {

    private static final long serialVersionUID = -4687194048055055714L;

    protected String getTag() {
        return null;
    }

    /**
     * Returns the value of the first attribute with exactly this name, or null when the current
     * element has no such attribute.
     */
    protected String getAttValue(String name, KXmlParser2 parser) {
        String value = null;
        for (int i = 0, max = parser.getAttributeCount(); i < max; i++) {
            if (parser.getAttributeName(i).equals(name)) {
                value = parser.getAttributeValue(i);
                break;
            }
        }
        return value;
    }

    /**
     * Returns the index of the first matching attribute, for use with the parser's indexed
     * getters. With attributes id and name, asking for name gives 1. Asking for an absent name
     * lets the loop run to i == max, and that throws a ParseException naming the element.
     */
    protected int getAttNum(String name, KXmlParser2 parser) throws ParseException {
        int i, max = parser.getAttributeCount();
        for (i = 0; i < max; i++) {
            if (parser.getAttributeName(i).equals(name)) {
                break;
            }
        }
        if (i == max) {
            throw new ParseException("Attribute " + name+" in the element " +
                    "\""+parser.getName()+"\" is not found");
        }
        return i;
    }

    protected boolean containsAtt(String name, KXmlParser2 parser) {
        boolean contains = false;
        for (int i = 0, max = parser.getAttributeCount(); i < max; i++) {
            if (parser.getAttributeName(i).equals(name)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public abstract ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
            throws XmlPullParserException, IOException, ParseException;

    /**
     * Compares elements pairwise in iteration order and treats two nulls as equal. For [a, b]
     * against [a, b, c], two pairs match, then e2 still has an element, so the result is false.
     * The same reference, including two nulls, is equal at once; otherwise a null argument throws.
     */
    public <E> boolean equals(Collection<E> c1, Collection<E> c2) {
        if (c1 == c2)
            return true;

        Iterator<E> e1 = c1.iterator();
        Iterator<E> e2 = c2.iterator();
        E o1, o2;
        while (e1.hasNext() && e2.hasNext()) {
            o1 = e1.next();
            o2 = e2.next();
            if (!(o1 == null ? o2 == null : o1.equals(o2)))
                return false;
        }
        return !(e1.hasNext() || e2.hasNext());
    }

    /**
     * The sizes must match, then every entry of c2 must appear in c1 with an equal value. A null
     * value counts only if c1 holds that key mapped to null, not if the key is absent.
     */
    public <K, V> boolean equals(AbstractMap<K, V> c1, AbstractMap<K, V> c2) {
        if (c1 == c2)
            return true;
        if (c1.size() != c2.size())
            return false;

        try {
            for (Map.Entry<K, V> e : c2.entrySet()) {
                K key = e.getKey();
                V value = e.getValue();
                if (value == null) {
                    if (!(c1.get(key) == null && c1.containsKey(key)))
                        return false;
                } else {
                    if (!value.equals(c1.get(key)))
                        return false;
                }
            }
        } catch (ClassCastException unused) {
            // If a get rejects the key's type or a null key, the maps are reported unequal instead
            // of the exception propagating.
            return false;
        } catch (NullPointerException unused) {
            return false;
        }
        return true;
    }
}
