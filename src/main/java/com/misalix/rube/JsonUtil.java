package com.misalix.rube;

import com.badlogic.gdx.utils.JsonValue;

public class JsonUtil {

    /**
     * 尽量减少内存分配
     * @param jsonArray Java object whose {@literal "[1, 0.5, 2]"} or {@literal "[]"}
     * @return float array holding the values of the array
     */
    public static float[] asFloatArray(JsonValue jsonArray) {
        if (jsonArray.type() != JsonValue.ValueType.array)
            throw new IllegalStateException("Value is not an array: " + jsonArray.type());
        int size = jsonArray.size;
        float[] values = new float[size];
        int index = 0;
        for (JsonValue value = jsonArray.child; value != null; value = value.next) {
            final float v = value.asFloat();
            values[index++] = v;
        }
        return values;
    }
}
