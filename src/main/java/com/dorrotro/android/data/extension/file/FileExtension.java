/*
 * Holds one attached file's metadata as a mutable bean and writes it as a self-closing file
 * element whose attributes are the non-null fields; AttributeExtensionProvider reads the same
 * attribute names back. The sender fills in the type, name, size, download url and preview, and
 * the receiver copies the parsed fields into a message attachment.
 */
package com.dorrotro.android.data.extension.file;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A file sent with a message: its type, name, size and the address it can be downloaded from.
 */
public class FileExtension implements PacketExtension {

    public static final String ELEMENT_NAME = "file";
    public static final String NAMESPACE = "urn:dorrotro:file";

    private String mimeType;
    private String fileName;
    private String hash;
    /**
     * A primitive, so it is always written, 0 included; the provider turns a missing attribute
     * back into 0.
     */
    private long fileSize;
    private String description;
    private String url;
    private String localUri;
    /**
     * Not a constructor argument; setPreviewUri fills it, as both the provider and the sender do.
     */
    private String previewUri;

    /**
     * Any string argument may be null; null ones are left out of toXML.
     */
    public FileExtension(String mimeType, String fileName, String hash, long fileSize, String description, String url, String localUri) {
        this.mimeType = mimeType;
        this.fileName = fileName;
        this.hash = hash;
        this.fileSize = fileSize;
        this.description = description;
        this.url = url;
        this.localUri = localUri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public String getPreviewUri() {
        return previewUri;
    }

    public void setPreviewUri(String previewUri) {
        this.previewUri = previewUri;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        // These attribute names must match the ones AttributeExtensionProvider reads. Renaming one
        // on only one side loses that field on the receiving end.
        StringBuilder xml = new StringBuilder("<" + ELEMENT_NAME + " xmlns='" + NAMESPACE + "'");
        AttributeExtensionProvider.appendAttribute(xml, "mimeType", mimeType);
        AttributeExtensionProvider.appendAttribute(xml, "fileName", fileName);
        AttributeExtensionProvider.appendAttribute(xml, "hash", hash);
        // The long is boxed and written in decimal, so 2048 becomes fileSize='2048'.
        AttributeExtensionProvider.appendAttribute(xml, "fileSize", fileSize);
        AttributeExtensionProvider.appendAttribute(xml, "description", description);
        AttributeExtensionProvider.appendAttribute(xml, "url", url);
        AttributeExtensionProvider.appendAttribute(xml, "localUri", localUri);
        AttributeExtensionProvider.appendAttribute(xml, "previewUri", previewUri);
        return xml.append("/>").toString();
    }
}
