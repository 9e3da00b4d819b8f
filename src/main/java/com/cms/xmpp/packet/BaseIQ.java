/*
 * Base for query IQs that serialize a list of model items. The element name and namespace come
 * from the subclass constructor, getAttributesXML supplies optional attributes, and
 * getChildElementXML writes each item's toXML in insertion order. Every method here that reads or
 * changes items locks on the list itself.
 */
package com.cms.xmpp.packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public abstract class BaseIQ<T extends BaseModel> extends IQ {
    protected final List<T> items = new ArrayList<T>();
    public String elementName;
    public final String nameSpace;

    protected BaseIQ(String elementName, String namespace) {
        this.elementName = elementName;
        this.nameSpace = namespace;
    }

    /**
     * Hook for subclasses. The returned text is placed directly after the namespace value, so it
     * must begin with a space, for example a space followed by a="1".
     */
    public String getAttributesXML() {
        return "";
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s xmlns=\"%s\"%s>", elementName, nameSpace, getAttributesXML()));
        synchronized (items) {
            for (T entry : items) {
                buf.append(entry.toXML());
            }
        }
        buf.append(String.format("</%s>", elementName));
        return buf.toString();
    }

    public void addItem(T item) {
        synchronized (items) {
            items.add(item);
        }
    }

    /**
     * Return the number of added items.
     */
    public int getItemCount() {
        synchronized (items) {
            return items.size();
        }
    }

    /**
     * Return all added model<T extends {@link BaseModel}> list.
     */
    public List<T> getItems() {
        synchronized (items) {
            // Returns a read-only view, not a copy, so later addItem calls show through it, and
            // reads through the view happen outside the lock.
            return Collections.unmodifiableList(items);
        }
    }


}
