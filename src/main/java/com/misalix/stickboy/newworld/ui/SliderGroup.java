/*
 * Horizontal carousel: slides are laid out slide_dx apart starting at half the screen width, and
 * the whole group's x is moved so that slide i lands at screenWidth/2 when x equals -i * slide_dx.
 * A capture listener installed by setup turns touch-down, drag and release into down, move and up.
 * Drags follow the finger with elastic limits. Release estimates a fling from a window of timed
 * samples, animates there, then snaps to the nearest index. Drawing visits only slides near the
 * screen and scales each by its distance from the centre, and addSlide reads slide_dx and
 * screenWidth, so set them first.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;

import java.util.LinkedList;

public class SliderGroup extends Group {

    /**
     * Scale at the screen centre and the scale reached at slide_dx or more away;
     * calculateScaleFactor blends between them.
     */
    float scale_unfocused = 0.618034f, scale_focused = 1f;
    public SliderGroup setSlideScale(float scale_focused, float scale_unfocused) {
        this.scale_focused = scale_focused;
        this.scale_unfocused = scale_unfocused;
        return this;
    }
    /**
     * Horizontal spacing between slide positions and their shared y; slide_dx is also the divisor
     * in toSlide_ and calculateFactor, so it must be non-zero.
     */
    float slide_dx, slide_y;
    public SliderGroup setSlide(float dx, float y) {
        slide_dx = dx;
        slide_y = y;
        updateSlidePosition();
        return this;
    }
    /**
     * How far, in pixels, a drag may overshoot either end; see adjustMove.
     */
    float ELASTIC = 100;
    public SliderGroup setElastic(float elastic) {
        ELASTIC = elastic;
        return this;
    }

    float screenWidth = 800;
    public SliderGroup setScreenWidth(float screenWidth) {
        this.screenWidth = screenWidth;
        updateSlidePosition();
        return this;
    }

    /**
     * Slides in index order; only these are drawn, because drawChildren is replaced by drawSlides.
     */
    Array<Group> slides = new Array<Group>();

    /**
     * Snaps to the index nearest the current x, clamped to the valid range.
     */
    void adjustFinal() {
        moveToIndex(toSlide(getX()));
    }

    /**
     * Valid x runs from 0 down to -(size-1)*slide_dx; overshoot counts at 70% and is capped at
     * ELASTIC. With 5 slides 300 apart and ELASTIC 100, mx is -1200 and x = -1300 becomes
     * max(-1300, -1270) = -1270, while x = 200 becomes min(100, 140) = 100.
     */
    float adjustMove(float x) {
        float mx = -((slides.size-1) * slide_dx);
        if (x > 0) {
            x = Math.min(ELASTIC, x * 0.7f);
        }
        else if (x < mx) {
            x = Math.max(mx - ELASTIC, mx + (x-mx)*0.7f);
        }
        return x;
    }

    /**
     * Turns a slide's local x into 0 at the screen centre, rising to 1 at slide_dx away or more,
     * eased by interpolate; the group's own x is added first to place the slide on screen.
     */
    float calculateFactor(float x) {
        x += getX();
        final float dx = slide_dx;
        float f = Math.min(dx, Math.abs(x - screenWidth/2)) / dx;
        return interpolate(f);
    }

    /**
     * Linear blend: factor 0 gives scale_focused and 1 gives scale_unfocused; with the defaults,
     * 0.5 gives 1 + (0.618 - 1) * 0.5 ≈ 0.809.
     */
    float calculateScaleFactor(float factor) {
        return scale_focused + (scale_unfocused - scale_focused) * factor;
    }

    public int currentIndex() {
        return toSlide(getX());
    }

    /**
     * Accepts the touch only when it lands on this group. It records the start positions, cancels
     * any running fling or snap, and seeds the queue with 30 identical (time, stage x) pairs, so
     * it starts full at 60 entries. Returning true makes the listener receive the drag and release
     * for this pointer.
     */
    boolean down(final InputEvent event, float x, float y) {
        if (hit(x, y, getTouchable() == Touchable.enabled) != null) {
            initX = getX();
            oldX = event.getStageX();
            clearActions();
            queue.clear();
            // filling queue
            try {
                long time = System.currentTimeMillis();
                for (int i=0;i<30;++i) {
                    queue.add(time);
                    queue.add((long)oldX);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    /**
     * Children that are not in slides are never drawn.
     */
    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        drawSlides(batch, parentAlpha);
    }

    /**
     * Finds the run of slides that reach the screen, starting from the current index, then draws
     * them outermost first, so the slide nearest the centre is drawn last and lands on top.
     */
    void drawSlides(Batch batch, float parentAlpha) {
        float dx = getX();
        if (slides.size == 0) {
            return;
        }

        int i0 = toSlide(dx);
        int i1 = i0;

        // search for left start
        for (;i1>0;--i1) {
            // Walks left until a slide's x + width/2 falls left of 0; that slide is kept, so one
            // slide past the edge is still drawn, and the walk otherwise stops at index 0.
            Group slide1 = slides.get(i1);
            float dx_slide = dx + slide1.getX() + slide1.getWidth()/2;
            if (dx_slide < 0) {
                break;
            }
        }

        // search for right end
        for (;i0<slides.size-1;++i0) {
            // Mirror of the left walk: stops at the first slide whose x - width/2 lies beyond
            // screenWidth, or at the last index.
            Group slide1 = slides.get(i0);
            float dx_slide = dx + slide1.getX() - slide1.getWidth()/2;
            if (dx_slide > screenWidth) {
                break;
            }
        }

        int iL = i1, iR = i0;

        // draw from the outermost slides towards the center one
        for (int i=iL;i<=iR;) {
            // Two cursors close in from both ends: whichever slide is farther from the screen
            // centre is drawn and its cursor steps inward, and on a tie the right one goes first.
            // The loop ends once iL passes iR, so each slide in the range is drawn once.
            Group groupL = slides.get(iL);
            Group groupR = slides.get(iR);

            float dxL = groupL.getX() + dx - screenWidth/2;
            dxL = Math.abs(dxL);
            float dxR = groupR.getX() + dx - screenWidth/2;
            dxR = Math.abs(dxR);

            Group group;
            if (dxL > dxR) {
                group = groupL;
                ++iL;
            }
            else {
                group = groupR;
                --iR;
            }

            // Scale is recomputed every frame from the current position, so slides grow and shrink
            // smoothly while the group moves.
            float f = calculateFactor(group.getX());
            float factor = calculateScaleFactor(f);
            group.setScale(factor);
            group.draw(batch, parentAlpha);

            i = iL;
        }
    }

    /**
     * Group x and stage x at touch-down; move offsets the drag from these.
     */
    float initX, oldX;

    /**
     * Alternating entries: time in milliseconds, then stage x truncated to long. down fills the
     * queue and move swaps one pair, so it holds 30 pairs.
     */
    LinkedList<Long> queue = new LinkedList<Long>();

    /**
     * Cosine ease that maps 0 to 0, 0.5 to 0.5 and 1 to 1 and is flat at both ends; for example,
     * value 0 gives (cos 180° + 1) / 2 = 0.
     */
    static float interpolate(float value) {
        return (MathUtils.cosDeg(180 * (1-value)) + 1) / 2;
    }

    /**
     * As a capture listener it sees touches before the slides' own listeners do.
     */
    void handleSlide() {
        this.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return SliderGroup.this.down(event, x, y);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                SliderGroup.this.move(event, x, y);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                SliderGroup.this.up(event, x, y);
            }
        });
    }

    void handleSlideMove() {
        try {
            // Entries are read by position: [0] and [1] are the oldest time and x, and [N-2] and
            // [N-1] are the newest.
            int N = queue.size();
            if (N <= 3) {
                adjustFinal();
                return;
            }
            Long[] mArr = new Long[N];
            queue.toArray(mArr);
            float dx = mArr[N - 1] - mArr[1];
            long dt = mArr[N - 2] - mArr[0];
            // No elapsed time, or 8 pixels or less of travel across the window, counts as a tap or
            // slow drag, so it snaps instead of flinging.
            if (dt == 0 || Math.abs(dx) <= 8f) {
                adjustFinal();
                return;
            }
            // Fling distance is 0.4 of the velocity in pixels per second. For example, 300 px over
            // 150 ms is 2000 px/s, so the target lies 800 px further and the move takes
            // clamp(0.0025 * 800, 0.2, 3) = 2 s, unless adjustMove shortens it.
            float speed = 0.4f * dx / (dt / 1000f);

            float toX = getX() + speed;
            toX = adjustMove(toX);

            float duration = MathUtils.clamp(0.0025f * Math.abs(toX - getX()), 0.2f, 3);

            // Once the eased move ends, a one-shot action snaps to the nearest index.
            SequenceAction sequence = Actions.sequence(
                    Actions.moveTo(toX, getY(), duration, Interpolation.exp5Out),
                    new Action() {
                        @Override
                        public boolean act(float delta) {
                            SliderGroup.this.adjustFinal();
                            return true;
                        }
                    }
            );
            SliderGroup.this.addAction(sequence);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group x that puts slide i at the screen centre.
     */
    float indexToX(int i) {
        return -i * slide_dx;
    }

    /**
     * Animates at 0.0025 s per pixel, so 400 px takes 1 s and a zero distance gives a zero
     * duration.
     */
    void moveToIndex(int i) {
        final float x = indexToX(i);
        final float duration = Math.abs(x - getX()) * 0.0025f;
        SliderGroup.this.addAction(Actions.moveTo(x,
                getY(), duration, Interpolation.sine));
    }

    /**
     * Follows the finger by the stage-x difference since touch-down, damped at the ends, then
     * records the sample.
     */
    void move(InputEvent event, float x, float y) {
        final float stage_x = event.getStageX();
        final float x2 = initX + (stage_x - oldX);
        setX(adjustMove(x2));

        try {
            // Dropping the oldest pair before adding one keeps the queue length and the time/x
            // alternation fixed.
            queue.poll();
            queue.poll();
            queue.add(System.currentTimeMillis());
            queue.add((long) stage_x);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends after the existing slides with the same spacing; with two slides already, slide_dx
     * 300 and an 800 screen, the next goes at 400 + 600 = 1000.
     */
    public void addSlide(Group... groups) {
        float x = screenWidth/2 + slides.size * slide_dx;
        for (Group g : groups) {
            slides.add(g);
            g.setPosition(x, slide_y);
            addActor(g);
            x += slide_dx;
        }
        updateSize();
    }

    private void updateSize() {
        // Width covers the centre offset plus the spread of slide positions.
        setSize(screenWidth + (slides.size-1)*slide_dx, screenWidth);
    }

    /**
     * Re-lays out every slide from the current spacing and screen width.
     */
    private void updateSlidePosition() {
        float x = screenWidth/2, y = slide_y;
        for (int i=0, n=slides.size;i<n;++i) {
            Group g = slides.get(i);
            g.setPosition(x, y);
            x += slide_dx;
        }
    }

    public static class ItemGroup extends Group {
        public void onClick(int index, float x, float y) {}
    }

    /**
     * Jumps to slide i without animation and installs the touch listener; each call adds another
     * listener.
     */
    public void setup(int i) {
        setX(indexToX(i));
        handleSlide();
    }

    /**
     * Rounds -x/slide_dx to the nearest index by adding 0.5 and truncating, so x = -450 with
     * spacing 300 gives (int) 2.0 = 2. Truncation goes toward zero, so small negative results also
     * become 0.
     */
    int toSlide_(float x) {
        return (int) (-x/slide_dx + 0.5f);
    }

    int toSlide(float x) {
        int i = toSlide_(x);
        return MathUtils.clamp(i, 0, slides.size-1);
    }

    /**
     * The release point is applied as a final drag sample before the fling is estimated.
     */
    void up(InputEvent event, float x, float y) {
        move(event, x, y);
        handleSlideMove();
    }
}
