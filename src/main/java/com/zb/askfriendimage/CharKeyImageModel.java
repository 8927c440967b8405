/*
 * Maps characters to key bitmaps, decoding drawable resources on first use and caching them in
 * static fields for the life of the process. '#' and '?' each have a dedicated image. Any other
 * character is looked up in charImage, which holds uppercase A to Z plus a set of accented
 * capitals and ligatures, and its decoded bitmap is stored in charBitmap. Characters absent from
 * charImage, including lowercase letters and the space, yield null.
 */
package com.zb.askfriendimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class CharKeyImageModel {
    /**
     * Character to drawable resource id. Only uppercase keys are present, so a lowercase character
     * finds nothing.
     */
    private final static HashMap<Character, Integer> charImage = new HashMap<>();
    private static Bitmap notFoundBitmap = null;
    /**
     * The special and not-found bitmaps are cached separately from charBitmap; all three caches
     * are static and shared by every caller.
     */
    private static Bitmap specialBitmap = null;
    private static HashMap<Character, Bitmap> charBitmap = new HashMap<>();

    static {
        charImage.put('A', R.drawable.a5);
        charImage.put('B', R.drawable.b);
        charImage.put('C', R.drawable.c2);
        charImage.put('D', R.drawable.d);
        charImage.put('E', R.drawable.e2);
        charImage.put('F', R.drawable.f);
        charImage.put('G', R.drawable.g);
        charImage.put('H', R.drawable.h);
        charImage.put('I', R.drawable.i3);
        charImage.put('J', R.drawable.j);
        charImage.put('K', R.drawable.k);
        charImage.put('L', R.drawable.l);
        charImage.put('M', R.drawable.m);
        charImage.put('N', R.drawable.n2);
        charImage.put('O', R.drawable.o4);
        charImage.put('P', R.drawable.p);
        charImage.put('Q', R.drawable.q);
        charImage.put('R', R.drawable.r);
        charImage.put('S', R.drawable.s);
        charImage.put('T', R.drawable.t);
        charImage.put('U', R.drawable.u2);
        charImage.put('V', R.drawable.v);
        charImage.put('W', R.drawable.w);
        charImage.put('X', R.drawable.x);
        charImage.put('Y', R.drawable.y);
        charImage.put('Z', R.drawable.z);
        charImage.put('ß', R.drawable.x_01);
        charImage.put('Œ', R.drawable.x_03);
        charImage.put('Â', R.drawable.a1);
        charImage.put('Ä', R.drawable.a2);
        charImage.put('Å', R.drawable.a3);
        charImage.put('Æ', R.drawable.a4);
        charImage.put('Á', R.drawable.a6);
        charImage.put('À', R.drawable.a7);
        charImage.put('Ç', R.drawable.c1);
        charImage.put('Ë', R.drawable.e1);
        charImage.put('É', R.drawable.e3);
        charImage.put('È', R.drawable.e4);
        charImage.put('Ê', R.drawable.e5);
        charImage.put('Î', R.drawable.i1);
        charImage.put('Ï', R.drawable.i2);
        charImage.put('Í', R.drawable.i4);
        charImage.put('Ì', R.drawable.i5);
        charImage.put('Ñ', R.drawable.n1);
        charImage.put('Ô', R.drawable.o1);
        charImage.put('Ö', R.drawable.o2);
        charImage.put('Ø', R.drawable.o3);
        charImage.put('Ó', R.drawable.o5);
        charImage.put('Ò', R.drawable.o6);
        charImage.put('Û', R.drawable.u1);
        charImage.put('Ú', R.drawable.u3);
        charImage.put('Ù', R.drawable.u4);
        charImage.put('Ü', R.drawable.u5);
    }


    /**
     * Lookup order is '#', then '?', then the bitmap cache, then the resource table with a decode.
     * The context is used only for resources when a decode happens.
     */
    public static Bitmap getCharKeyBitmap(Context context, char c) {
        if (c == '#') {
            //#是特殊字符
            if(specialBitmap == null) {
                specialBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ask_friend_wood_special_key);
            }
            return specialBitmap;
        } else if (c == '?') {
            //?是找不到的字符
            if(notFoundBitmap == null) {
                notFoundBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ask_friend_wood_not_found_key);
            }
            return notFoundBitmap;
        } else {
            Bitmap bitmap = charBitmap.get(c);
            // A cache hit returns the same Bitmap instance every time, with no re-decoding.
            if(bitmap != null) return bitmap;
            Integer resId = charImage.get(c);
            // An unmapped character returns null and is not cached, so each later call repeats
            // only the table lookup.
            if (resId == null) return null;
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            charBitmap.put(c, bitmap);
            return bitmap;
        }
    }
}
