package com.dorrotro.android.data.extension.file;

/**
 * Factory results carry only a code; remoteUrl, fileName and hashCode stay null until the caller
 * sets them.
 */
public class UploadResult {
	
    /** Result code. */
    public UploadResultCode result;

    /** Remote url of the uploaded file */
    public String remoteUrl;

    /** Filename on server side */
    public String fileName;

    /** Hash code of the file on server side */
    public String hashCode;

	public static UploadResult error() {
        return new UploadResult(UploadResultCode.UNKNOW_ERROR);
    }

    public static UploadResult success() {
        return new UploadResult(UploadResultCode.SUCCESS);
    }

    public static UploadResult cancelled() {
        return new UploadResult(UploadResultCode.CANCELLED);
    }

    public UploadResult(UploadResultCode result) {
        this.result = result;
    }

    public static enum UploadResultCode {
        /**
         * error() gives UNKNOW_ERROR; no factory here produces RETRY or SERVER_ERROR.
         */
        SUCCESS, RETRY, CANCELLED, SERVER_ERROR, UNKNOW_ERROR,
    }
}
