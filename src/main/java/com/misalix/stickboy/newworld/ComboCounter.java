/*
 * Counts consecutive hits in a combo. add raises the count, records it as value 7 on the evaluator
 * and restarts the timer, while update flushes the combo once Max_time passes without a hit. With
 * Max_time 2, hits at 0 and 1.5 stay in one combo, which ends at 3.5.
 */
package com.misalix.stickboy.newworld;

public class ComboCounter {

    final float Max_time;
    TextEffect textEffect;

    float elapsed;
    int count;

    public ComboCounter(float max_time){
        Max_time = max_time;
    }

    public int add(StarEvaluateData couter){
        count++;
        if(count > 0){
            couter.updateValue(7, count);
        }
        elapsed = 0;
        return count;
    }

    public int flush(StarEvaluateData couter){
        int t = count;
        if(textEffect != null){
            textEffect.onComboTimeout();
        }
        elapsed = 0;
        count = 0;
        return t;
    }

    public int getCount() {
        return count;
    }

    public void setComboEffect(TextEffect comboEffect) {
        this.textEffect = comboEffect;
    }

    public void update(float delta, StarEvaluateData couter){
        elapsed += delta;
        if(elapsed >= Max_time){
            flush(couter);
        }
    }
}
