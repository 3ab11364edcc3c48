/*
 * Groups feedback images into one wrapper element and asks each image, in list order, to write
 * itself inside it.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class FeedbackImages extends RequestMessageBase {
    /**
     * getImages returns this same list object, so callers can add images to it directly; setImages
     * swaps in the caller's list without copying it.
     */
    private List<FeedbackImage> images;

    public FeedbackImages(){
        images = new ArrayList<FeedbackImage>();
    }

    public List<FeedbackImage> getImages() {
        return images;
    }

    public void setImages(List<FeedbackImage> images) {
        this.images = images;
    }

    @Override
    public void finalize(XmlSerializer ser, String localNS) throws IllegalArgumentException
            , IllegalStateException, IOException {
        ser.startTag(localNS, getTag());
        // An empty list yields an empty wrapper element, and the list must not be null.
        for(int i=0; i<this.images.size(); i++){
            this.images.get(i).finalize(ser, localNS);
        }
        ser.endTag(localNS, getTag());
    }    

    @Override
    protected String getTag() {
        return "images";
    }
}
