/*
 * Gives scene2d a base action whose act() runs a fixed template: on the first call while not
 * complete it fires begin(), then calls update(delta) every frame, and fires end() in the same
 * frame that isComplete() turns true. Subclasses only have to say when they are done; the began
 * flag is the only base state, and restart() clears it. Three nested variants build on this: one
 * passes elapsed progress to run(), one calls a Runnable each frame for a duration, and one calls
 * a Runnable a fixed number of times.
 */
package com.misalix.common.action;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * 执行到isComplete()为真时结束，开始和结束时各回调一次
 */
public abstract class OnceAction extends Action {
    // 是否已经开始执行
    private boolean began = false;

    @Override
    public boolean act(float delta) {
        // result starts true, so an action that is already complete on entry finishes at once and
        // never calls begin, update or end.
        boolean result = true;
        if ( ! isComplete() ) {
            if ( ! isBegan() ) {
                setBegan(true);
                begin();
            }
            update(delta);
            // Completion is checked again after update so that end() runs in the finishing frame
            // and act reports true there; otherwise false keeps the action alive.
            if ( isComplete() ) {
                end();
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void restart() {
        // Only began is cleared here, so each subclass must also reset its own progress in
        // restart, as the nested classes do. Otherwise isComplete stays true and the action ends
        // at once.
        setBegan(false);
    }
    /** 几个回调方法 **/
    /** 开始后调用 **/
    protected void begin() {

    }
    protected void end() {

    }

    protected boolean isBegan() {
        return began;
    }

    /** 完成后的判断，子类***必须***实现该方法 **/
    protected abstract boolean isComplete();

    protected void setBegan(boolean b) {
        began = b;
    }

    protected void update(float delta) {

    }

    /**
     * 与interpolar相对应
     */
    public static class PercentAction extends OnceAction {
        /**
         * time accumulates elapsed seconds and dt is the total duration; a null inter means
         * progress is passed through linearly.
         */
        float time, dt;
        Interpolation inter;
        public PercentAction(float duration) {
            this.dt = duration;
        }
        public PercentAction(float duration, Interpolation inter) {
            this.dt = duration;
            this.inter = inter;
        }

        @Override
        public void restart() {
            super.restart();
            time = 0;
        }

        @Override
        protected boolean isComplete() {
            return time >= dt;
        }

        protected void run(float percent) {

        }

        @Override
        protected void update(float delta) {
            time = time + delta;
            // percent is not clamped. With dt 1 and frames of 0.4, the third update gives time 1.2
            // and run receives 1.2. A dt of 0 is already complete, so this division never runs
            // with it.
            float percent = time / dt;
            run(inter != null? inter.apply(percent) : percent);
        }
    }

    /**
     * 在duration时间内每帧执行一次fn
     */
    public static class TAction extends OnceAction {
        private float time = 0, duration = 0;
        private Runnable fn;

        public TAction(float duration, Runnable fn) {
            this.duration = duration;
            this.fn = fn;
        }

        public float getTime() {
            return time;
        }

        @Override
        public void restart() {
            super.restart();
            time = 0;
        }


        /**
         * Returns true when the action has finished.
         */
        @Override
        protected boolean isComplete() {
            return time >= duration;
        }

        @Override
        protected void update(float delta) {
            // fn runs before time advances. With duration 0.05 and delta 0.016 it runs four times,
            // at time 0, 0.016, 0.032 and 0.048.
            if (fn != null) fn.run();
            time += delta;
        }

    }

    /**
     * 执行n次，相当于repeat(action, n)
     */
    public static class NAction extends OnceAction {
        /**
         * n counts down the calls still to make, while count keeps the starting value so restart
         * can refill n.
         */
        private int n = 0;
        private int count = 0;
        private Runnable fn;

        public NAction(final int n, Runnable fn) {
            this.n = n;
            this.count = n;
            this.fn = fn;
        }

        @Override
        public void restart() {
            super.restart();
            n = count;
        }

        @Override
        protected boolean isComplete() {
            // An n of zero or less is complete before any update, so fn never runs.
            return n <= 0;
        }

        @Override
        protected void update(float delta) {
            if (fn != null) fn.run();
            n--;
        }
    }
}
