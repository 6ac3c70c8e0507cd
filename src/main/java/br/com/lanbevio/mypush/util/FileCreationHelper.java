/*
 * Turns a picked Uri into one the app can read as a file, copying the content into local storage
 * when needed. Uris from the legacy docs storage provider are copied into folders under
 * MyPush/Chat/Media on external storage, chosen by MIME type. Other content Uris whose name ends
 * in an image extension are copied into the cache directory. Bare paths under /storage/emulated/
 * only gain a file scheme. When a copy fails, the partly written file is deleted, so the original
 * Uri is returned.
 */
package br.com.lanbevio.mypush.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCreationHelper {

    public static Uri createFileFromUri(Uri uri, String type, Context context) {
        InputStream is = null;
        if(uri.toString().contains("com.google.android.apps.docs.storage.legacy")){
            File f = null;
            String extension = "";
            // For a concrete type, the extension is the subtype; for example, application/pdf
            // gives .pdf, and wildcard types get no extension.
            if(!type.contains("*")) {
                extension = "."+type.substring(type.lastIndexOf('/') + 1);
            }
            //create a file from Uri
            if (type.contains("image/")) {
                // These checks are not exclusive and run in order, so the last match wins; for
                // example, the xlsx type first matches application/ and then gets .xlsx.
                f = new File(Environment.getExternalStorageDirectory().toString()+"/MyPush/Chat/Media/MyPushImages",uri.getLastPathSegment() + ".jpg");
            }
            if (type.contains("video/")) {
                f = new File(Environment.getExternalStorageDirectory().toString()+"/MyPush/Chat/Media/MyPushVideos",uri.getLastPathSegment() + ".mp4");
            }
            if (type.contains("application/")) {
                f = new File(Environment.getExternalStorageDirectory().toString()+"/MyPush/Chat/Media/MyPushDocs",uri.getLastPathSegment()+extension);
            }
            if (type.contains("plain")) {
                f = new File(Environment.getExternalStorageDirectory().toString()+"/MyPush/Chat/Media/MyPushDocs",uri.getLastPathSegment() + ".txt");
            }
            if (type.contains("vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                f = new File(Environment.getExternalStorageDirectory().toString()+"/MyPush/Chat/Media/MyPushDocs",uri.getLastPathSegment() + ".xlsx");
            }
            if (type.contains("presentation")) {
                f = new File(Environment.getExternalStorageDirectory().toString()+"/MyPush/Chat/Media/MyPushDocs",uri.getLastPathSegment() + ".pptx");
            }
            if (type.contains("vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                f = new File(Environment.getExternalStorageDirectory().toString()+"/MyPush/Chat/Media/MyPushDocs",uri.getLastPathSegment() + ".docx");
            }
            // Audio keeps the last path segment with no extension added.
            if (type.contains("audio/")) {
                f = new File(Environment.getExternalStorageDirectory().toString()+"/MyPush/Chat/Media/MyPushAudios",uri.getLastPathSegment());
            }

            // Canonical paths resolve any .. in the Uri's last segment, so a target outside the
            // Media folder is never written.
            if (f != null && isInsideFolder(f, Environment.getExternalStorageDirectory().toString()+"/MyPush/Chat/Media")) {
                //Get content of the Uri
                copyContentToFile(is,f,uri,context);
                if (f.exists()) {
                    uri = Uri.fromFile(f);
                }
            }
        }else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Only the last path component of the Uri text is used, as a file name, and its
            // lowercased form names the cached copy.
            File fl = new File(context.getCacheDir(), uri.toString());
            String fileName = fl.getName().toLowerCase();
            if (fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png") || fileName.endsWith(".tif") || fileName.endsWith(".raw") || fileName.endsWith(".gif") || fileName.endsWith(".bmp")){
                File file = new File(context.getCacheDir(), fileName);
                //Get content of the Uri
                copyContentToFile(is,file,uri,context);
                if (file.exists()) {
                    uri =  Uri.fromFile(file);
                }
            }

        } else if (uri.toString().contains("/storage/emulated/")){
            String path = "file://"+uri.toString();
            uri = Uri.parse(path);
        }

        return uri;
    }

    private static boolean isInsideFolder(File file, String folder) {
        try {
            // The trailing separator stops a sibling folder such as Media2 from matching as a
            // prefix of Media; any I/O error counts as outside the folder.
            String base = new File(folder).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the Uri's content into file in 4 KB chunks; I/O failures are logged and the file is
     * removed, so the caller can see that the copy did not happen.
     */
    private static void copyContentToFile(InputStream is, File file, Uri uri, Context context){
                // The stream passed in is ignored and replaced here; if opening fails, it stays
                // null, the read below throws, and the outer catch deletes the file.
                try {
                    is = context.getContentResolver().openInputStream(uri);
                }catch (FileNotFoundException e){
                    e.printStackTrace();
                }catch (SecurityException se) {
                    se.printStackTrace();
                }
                try {
                    OutputStream output = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[4 * 1024]; // or other buffer size
                        int read;

                        // Writes only the bytes actually read on each pass, so the last partial
                        // chunk is not padded.
                        while ((read = is.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }

                        output.flush();
                    } finally {
                        output.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                }finally {
                    try {
                        // When opening failed, the stream is null here and the resulting
                        // NullPointerException is caught below.
                        is.close();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
    }
}
