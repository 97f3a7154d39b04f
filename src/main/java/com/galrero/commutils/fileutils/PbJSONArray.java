package com.galrero.commutils.fileutils;

/**
 * Builds a JSON array text; each element is added as JSON text (e.g. a PbJSONObject's getString()).
 */
public class PbJSONArray {
    private final StringBuilder body = new StringBuilder();

    public void add(String jsonElement) {
        if (body.length() > 0) {
            body.append(',');
        }
        body.append(jsonElement);
    }

    public void add(PbJSONObject obj) {
        add(obj.getString());
    }

    public String getString() {
        return "[" + body + "]";
    }

    public String toJSONString() {
        return getString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
