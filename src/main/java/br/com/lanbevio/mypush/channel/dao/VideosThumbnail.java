/*
 * Holds one mutable, static map from Long keys to thumbnail bitmaps, shared across the whole
 * process.
 */
package br.com.lanbevio.mypush.channel.dao;

import android.graphics.Bitmap;

import java.util.HashMap;

public class VideosThumbnail {
    public static HashMap<Long,Bitmap> VIDEOS_THUMBNAIL = new HashMap<>();
}
