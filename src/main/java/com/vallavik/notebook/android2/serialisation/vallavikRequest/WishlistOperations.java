/*
 * Builds the wishlist part of a request as XML. A WishlistOperations wrapper holds one operation,
 * and its finalize opens a wishlist element, lets the operation write its own element inside, then
 * closes it. Get and Clear write an empty tag. Add, Remove, Check and Buy write one product
 * element per id, and Buy also carries a password attribute. The operation must be set before
 * finalize runs.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class WishlistOperations extends OtherFunctionsVar
{
    /**
     * Must be set before finalize; a null operation makes the call fail after the opening wishlist
     * tag has already been written.
     */
    private WishlistOperation operation;

    public WishlistOperation getOperation()
    {
        return operation;
    }

    public void setOperation(WishlistOperation operation)
    {
        this.operation = operation;
    }

    public void finalize(XmlSerializer ser, String localNS)
            throws IllegalArgumentException, IllegalStateException, IOException 
    {
        ser.startTag(localNS, getTag());
        operation.finalize(ser, localNS);
        ser.endTag(localNS, getTag());
    }

    public String getTag()
    {
        return "wishlist";
    }

    static public abstract class WishlistOperation extends OtherFunctionsVar
    {
        
    }

    static public class Buy extends WishlistOperation
    {
        public String getPassword()
        {
            return password;
        }

        public void setPassword(String password)
        {
            this.password = password;
        }

        public List<String> getProducts()
        {
            return products;
        }

        public void setProducts(List<String> products)
        {
            this.products = products;
        }

        private String password;
        private List<String> products = new ArrayList<String>();

        public void finalize(XmlSerializer ser, String localNS)
                throws IllegalArgumentException, IllegalStateException, IOException
        {
            
            // The password is written right after the start tag, since serializer attributes must
            // come before any child elements.
            ser.startTag(localNS, getTag()).attribute(localNS, "password", password);
            // An empty or null list yields a buy element holding only the password attribute.
            if (products != null && products.size() > 0)
                for (String s : products)
                {
                    new ProductTypeShort(s, "product").finalize(ser, localNS);
                }
            ser.endTag(localNS, getTag());
        }

        public String getTag()
        {
            return "buy";
        }
    }

    static public class Add extends WishlistOperation
    {

        private List<String> product;

        public Add(List<String> productId)
        {
            this.product = productId;

        }

        public List<String> getProductId()
        {
            return product;
        }

        public void setProductId(List<String> productId)
        {
            product = productId;
        }

        public void finalize(XmlSerializer ser, String localNS)
                throws IllegalArgumentException, IllegalStateException, IOException
        {

            ser.startTag(localNS, getTag());
            // Unlike Buy, there is no null check here: product must be non-null, and an empty list
            // gives an empty element.
            for (String s : product)
            {
                new ProductTypeShort(s, "product").finalize(ser, localNS);
            }
            ser.endTag(localNS, getTag());
        }

        public String getTag()
        {
            return "add";
        }

    }

    /**
     * Reuses Add's finalize, which reads the tag through getTag, so a Remove with ids a and b
     * writes a remove element holding two product children.
     */
    static public class Remove extends Add
    {
        
        public Remove(List<String> productId)
        {
            super(productId);
        }

        public String getTag()
        {
            return "remove";
        }

    }

    static public class Check extends Add
    {

        public Check(List<String> product)
        {
            super(product);
        }

        public String getTag()
        {
            return "check";
        }

    }
    /**
     * Writes a single empty element named by getTag, so subclasses only change the tag.
     */
    static public class Get extends WishlistOperation
    {
        public void finalize(XmlSerializer ser, String localNS)
                throws IllegalArgumentException, IllegalStateException, IOException
        {
            ser.startTag(localNS, getTag()).endTag(localNS, getTag());
        }
        public String getTag()
        {
            return "get";
        }
    }
    
    /**
     * Not static, so a Clear can only be created through an existing WishlistOperations instance,
     * unlike the sibling operations.
     */
    public class Clear extends Get
    {
        public String getTag()
        {
            return "clear";
        }
    }
}
