/*
 * Holds the fields of a user feedback submission and serializes them into a sendFeedback element.
 * Setters fill the fields. Then finalize writes one child element per text field in a fixed order,
 * followed by whatever the images object writes, before closing the outer element.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class FeedbackReq extends RequestMessageBase {
    private String deviceId;
    private String deviceModel;
    private String androidVersion;
    private String programVersion;
    private String time;
    private String email;
    private String message;
    /**
     * Written last inside the sendFeedback element, by its own finalize.
     */
    private FeedbackImages images;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getProgramVersion() {
        return programVersion;
    }

    public void setProgramVersion(String programVersion) {
        this.programVersion = programVersion;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public FeedbackImages getImages() {
        return images;
    }

    public void setImages(FeedbackImages images) {
        this.images = images;
    }


    /**
     * Opens and closes the outer element with the name from getTag, so both calls agree. images is
     * dereferenced without a null check, so it must be set before this is called.
     */
    @Override
    public void finalize(XmlSerializer ser, String localNS) throws IllegalArgumentException, IllegalStateException, IOException {
        ser.startTag(localNS, this.getTag());
        // Only deviceId is replaced by an empty string when null; the other fields are passed to
        // text unchanged.
        ser.startTag(localNS, "deviceId")
                .text(deviceId != null ? deviceId : "")
                .endTag(localNS, "deviceId");
        ser.startTag(localNS, "deviceModel")
                .text(deviceModel).endTag(localNS, "deviceModel");
        ser.startTag(localNS, "androidVersion")
                .text(androidVersion).endTag(localNS, "androidVersion");
        ser.startTag(localNS, "programVersion")
                .text(programVersion).endTag(localNS, "programVersion");
        ser.startTag(localNS, "time")
                .text(time).endTag(localNS, "time");
        ser.startTag(localNS, "email")
                .text(email).endTag(localNS, "email");
        ser.startTag(localNS, "message")
                .text(message).endTag(localNS, "message");
        // Image content goes after message and before the closing tag, in the same namespace.
        images.finalize(ser, localNS);
        ser.endTag(localNS, getTag());
    }


    @Override
    protected String getTag() {
        return "sendFeedback";
    }
}
