/*
 * Binds a Pricing element whose model and currency attributes are required and whose text is the
 * price, kept as a string; this root is strict.
 */
package com.gardedor.android.sugr;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
class Pricing extends Model{
    private static final long serialVersionUID = 1L;
    @Attribute
    private String model;

    @Attribute
    private String currency;

    @Text
    private String value;

    public String getValue() {
        return value;
    }

    public String getModel() {
        return model;
    }

    public String getCurrency() {
        return currency;
    }
}
