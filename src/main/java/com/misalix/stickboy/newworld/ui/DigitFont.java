/*
 * Shows a number that eases toward each new value set on it: DigitNumber holds the animated value,
 * and act re-renders the text only on frames where update reports a change. setStr parses its text
 * as a long, so non-numeric text throws NumberFormatException.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.misalix.common.actor.FontActor;

public class DigitFont extends FontActor {
    StringBuilder sb = new StringBuilder();
    DigitNumber dn;

    public DigitFont(BitmapFont font, long value, int fraction) {
        super(font);
        dn = new DigitNumber(value, fraction);
        super.setStr(getText());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (dn.update(delta)) {
            super.setStr(getText());
        }
    }

    /**
     * Reuses one StringBuilder, so the returned text is overwritten on the next call.
     */
    public StringBuilder getText() {
        return dn.current_str(sb);
    }

    @Override
    public void setStr(CharSequence str) {
        setValue(Long.valueOf(str.toString()));
    }

    DigitFont setValue(long v) {
        dn.set_dest_value(v);
        return this;
    }
}
