/*
 * Writes an element whose name is chosen per instance and which carries a single productId
 * attribute. For example, new ProductTypeShort("42", "product") writes a product element with
 * productId 42 and no content.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ProductTypeShort extends RequestMessageBase
{
    private String productId;
    private String tag;


    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public ProductTypeShort(String productId, String tag)
    {
        super();
        this.productId = productId;
        this.tag = tag;
    }


    public void finalize(XmlSerializer ser, String localNS)
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        // getTag is called twice, so the start tag and end tag match as long as tag does not
        // change between the two calls.
        ser.startTag(localNS, getTag()).attribute(localNS, "productId", productId).endTag(localNS, getTag());
    }


    /**
     * Returns whatever the constructor or setTag last stored, which lets one class serve several
     * element names.
     */
    @Override
    protected String getTag()
    {
        return tag;
    }

}
