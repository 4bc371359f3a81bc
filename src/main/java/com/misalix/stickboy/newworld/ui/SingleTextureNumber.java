package com.misalix.stickboy.newworld.ui;

import com.misalix.common.TextureString;
import com.misalix.common.actor.TexStringActor;

/**
 * Shows a number drawn from textures that DigitNumber moves toward a target value. act advances it
 * each frame and refreshes the text only when update reports a change. setValue sets the target,
 * and one StringBuilder is reused for the text.
 */
public class SingleTextureNumber extends TexStringActor {
    final StringBuilder sb = new StringBuilder();
    DigitNumber dn;

    public SingleTextureNumber(TextureString ts, long current, int digits) {
        super(ts);
        dn = new DigitNumber(current, digits);

        super.setString(getText());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(dn.update(delta))
            super.setString(getText());
    }

    public DigitNumber getDigitNumber() {
        return dn;
    }
    
    public StringBuilder getText() {
        return dn.current_str(sb);
    }

    public void setStr(CharSequence csq) {
        // Text that is not a number throws NumberFormatException.
        setValue(Long.valueOf(csq.toString()));
    }

    SingleTextureNumber setValue(long value) {
        dn.set_dest_value(value);

        return this;
    }
}
