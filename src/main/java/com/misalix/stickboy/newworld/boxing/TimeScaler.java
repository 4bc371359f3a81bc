/*
 * Holds a slowed time scale of 0.6 for 0.8 seconds after doScale, then 1; update advances that
 * window and returns the scale.
 */
package com.misalix.stickboy.newworld.boxing;

public class TimeScaler
{
    private float scale = 1f;

    private float elapsed, interval;

    public TimeScaler(){
        elapsed = interval = 0.8f;
    }

    public void doScale(){
        elapsed = 0f;
        scale = 0.6f;
    }

    public float getTimeScale(){
        return scale;
    }

    public float update(float delta){
        if(elapsed >= interval){ return 1.0f;}
        elapsed += delta;
        if(elapsed >= interval){
            scale = 1f;
        }

        return scale;
    }


}
