// Stands in for AcdlReportMessage of the ACDL descriptor model library, which is not served
// anywhere: one message of a deployment report.
package com.webmethods.deployer.common.acdl;

public class AcdlReportMessage {

    public enum MessageType {
        INFO, WARNING, ERROR
    }

    private final MessageType messageType;
    private final String text;

    public AcdlReportMessage(MessageType messageType, String text) {
        this.messageType = messageType;
        this.text = text;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getText() {
        return text;
    }
}
