/*
 * Shows a horizontal strip, left-aligned and vertically centred, whose indicator view can flash
 * between the accent and primary colours. startBlinking sets the shared blinking flag and queues
 * message 1. handleMessage then alternates messages 1 and 2: each paints one colour and, only
 * while the flag is still set, queues the other after 33 ms. stopBlinking only clears the flag, so
 * the chain ends after the next message and the indicator keeps whatever colour that message
 * painted.
 */
package com.brinetix.sender.cutout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.example.MR.R;

@SuppressLint("ViewConstructor")
public class CutoutView extends LinearLayout implements Handler.Callback {
    private static final String LOG_TAG = "CutoutView";
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the view and routes each message to handleMessage.
     */
    Handler handler = null;
    private Context context;
    private View indicatorView;
    public boolean blinking;

    public CutoutView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_cutout,this);
        setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        indicatorView = findViewById(R.id.update);
        handler = new Handler(this);
    }



    public void startBlinking() {
        blinking = true;
        // The first flash comes 200 ms after the call; later steps follow every 33 ms.
        handler.sendEmptyMessageDelayed(1, 200);
    }

    public void stopBlinking() {
        blinking = false;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Alternates the indicator between the accent and primary colour while blinking
        switch (message.what) {
            case 1: {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        indicatorView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    }
                });
                if (blinking) {
                    handler.sendEmptyMessageDelayed(2, 33);
                }
            }
            break;
            case 2: {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        indicatorView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    }
                });
                if (blinking) {
                    handler.sendEmptyMessageDelayed(1, 33);
                }
            }
            break;
        }
        // Returning false lets Handler go on to run its own handleMessage as well.
        return false;
    }
}
