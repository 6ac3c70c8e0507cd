/*
 * Streams the input through an MD5 digest in 8 KB chunks, optionally copies every chunk to out,
 * and returns the digest as hex. The File overload opens the file, runs the stream overload and
 * closes the file. The stream overload itself closes neither in nor out.
 */
package br.com.lanbevio.mypush.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file or stream as 32 lowercase hex digits; the bytes read are also copied to out.
 */
public class MD5 {

    public static String calculateMD5(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return calculateMD5(in, out);
        } finally {
            in.close();
        }
    }

    public static String calculateMD5(InputStream in, OutputStream out) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
        byte[] buffer = new byte[8192];
        int read;
        // The loop ends at end of stream, when read returns -1.
        while ((read = in.read(buffer)) > 0) {
            digest.update(buffer, 0, read);
            if (out != null) {
                out.write(buffer, 0, read);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte becomes two lowercase digits, zero padded, so byte 0x0a becomes "0a" and
            // the 16 digest bytes give 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
