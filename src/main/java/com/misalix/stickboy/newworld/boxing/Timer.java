/*
 * Counts time up to a limit. update stops adding once the limit is reached, until reset.
 */
package com.misalix.stickboy.newworld.boxing;

/**
 * 定时器
 */
public class Timer {

    float elapsed;
    float time;

    Timer(float time, float elapsed){
        this.elapsed = elapsed;
        this.time = time;
    }
    boolean isTimeUp(){
        return elapsed >= time;
    }
    void reset(){ elapsed = 0f; }
    void update(float d){
        if(elapsed < time){ elapsed += d; }
    }
}
