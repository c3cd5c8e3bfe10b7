/*
 * Static helpers that show Android toasts, each doing nothing when the context is null. They
 * differ in duration, centred placement through Gravity.CENTER, string resource versus text, and
 * custom content view. makeToastThread sets up a temporary Looper so a toast can be shown from a
 * worker thread. The constructor only forwards to Toast.
 */
package com.zennevan.courier.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class ToastUtil extends Toast {

    public ToastUtil(Context context) {
        super(context);
    }

    /**
     * The resource id is turned into text first; an id that does not exist throws
     * Resources.NotFoundException.
     */
    public static void makeTosastString(Context context, int res){
        if(context!=null) {
            Toast.makeText(context, context.getString(res), Toast.LENGTH_SHORT).show();
        }
    }

    public static void makeTosastString(Context context, String res){
        if(context!=null) {
            Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same as the String overload but with LENGTH_LONG.
     */
    public static void makeTosastString2(Context context, String res){
        if(context!=null) {
            Toast.makeText(context, res, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * time goes straight to makeText, so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void makeToastGravity(Context context,String res,int  time){
        if(context!=null) {
            Toast toast = Toast.makeText(context, res, time);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void makeToastGravity(Context context, int res){
        if(context!=null) {
            Toast toast = Toast.makeText(context, context.getString(res), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void makeToastGravity(Context context,String res){
        if(context!=null) {
            Toast toast = Toast.makeText(context, res, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * setView replaces the view makeText built around res, so only the image appears; img must be
     * a drawable resource id.
     */
    public static void  makeToastImg(Context context,String res,int img){
        if(context!=null) {
            Toast  toast = Toast.makeText(context, res, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            ImageView imgView = new ImageView(context);
            imgView.setImageDrawable(context.getResources().getDrawable(img));
            toast.setView(imgView);
            toast.show();
        }
    }


    /**
     * The caller supplies the whole view; no text is set on this toast.
     */
    public static void makeToastView(Context context,View v){
        if (context != null) {
            Toast  toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(v);
            toast.show();
        }
    }

    /**
     * For callers off the main thread. The worker thread needs its own Looper for the Toast,
     * which shows and hides the toast there; the loop quits well after the short toast (2 s) is
     * gone.
     */
    public static void makeToastThread(final Context context,final String res){
        if(context!=null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Must come before new Handler(), which binds to the current thread's Looper
                    // and throws if there is none.
                    Looper.prepare();
                    Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Quitting ends Looper.loop so the thread finishes; each call starts
                            // its own thread, which lives for about 5 seconds.
                            Looper.myLooper().quit();
                        }
                    }, 5000);
                    Looper.loop();
                }
            }).start();
        }
    }




}
