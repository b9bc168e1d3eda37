/*
 * Runs image animations for a GestureImageView on its own thread. play stores an animation and
 * wakes the thread. Each frame, the thread calls update with the milliseconds since the previous
 * frame, redraws, and waits for the draw before the next frame. When update returns false or
 * cancel is called, the thread sleeps on its monitor until the next activate, and finish ends the
 * thread.
 */
package com.welrivo.utils.animatoin;

import com.welrivo.UI.widget.imageview.zoom.GestureImageView;

public class Animator extends Thread {

    private GestureImageView view;
    private boolean            running = false;
    private boolean            active  = false;
    private long               lastTime = -1;
    private Animation          animation;

    public Animator(GestureImageView view, String name) {
        super(name);
        this.view = view;
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            while (active && animation != null) {
                long thisTime = System.currentTimeMillis();
                active = animation.update(view, thisTime - lastTime);

                view.redraw();
                
                lastTime = thisTime;
                
                // Retries waitForDraw in 32 ms slices until it returns true; an interrupt ends the
                // current animation.
                while (active) {
                    try {
                        if (view.waitForDraw(32)) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        active = false;
                    }
                }
            }
            synchronized (this) {
                if (running)
                    try {
                        // idle until the next animation is played or the thread is finished
                        wait();
                    } catch (InterruptedException e) {
                        // the loop re-checks running
                    }
            }
        }
    }

    public synchronized void finish() {
        running = false;
        active = false;
        notifyAll();
    }

    public void play(Animation animation) {
        if (active) cancel();
        this.animation = animation;
        activate();
    }

    public synchronized void activate() {
        // Resetting lastTime makes the first frame's delta measure from activation, not from the
        // previous animation.
        lastTime = System.currentTimeMillis();
        active = true;
        notifyAll();
    }

    public void cancel() {
        active = false;
    }

}
