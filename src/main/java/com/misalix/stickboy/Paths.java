/*
 * Paths supplies movement paths that turn a time into a position and heading, written into a
 * Vector3 as x, y and z (an angle in radians from Math.atan2). Each path keeps its start point and
 * shape parameters; at(time, ret) fills the caller's vector and returns it, and resetOrigin moves
 * the start point for later calls. The two Bezier paths scale time by a duration and hold at the
 * end point once it passes. The other paths have no such limit and keep moving with time.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.math.Vector3;

public class Paths {
    /**
     * One instance is handed out by v3 to every caller, so a value kept from it must be copied
     * before another caller writes to it.
     */
    private static final Vector3 sharedVector = new Vector3();

    public static Vector3 v3(){
        return sharedVector;
    }

    /**
     * Projectile path: position grows linearly with the initial velocity plus half the
     * acceleration times time squared on each axis.
     */
    public static class ParaCurve extends PathHelper {
        /*
        水平方向: x = x0 + vx0 * t + 0.5*Gx*t^2
        垂直方向: y = y0 + vy0 * t + 0.5*Gy*t^2
         */
        protected float
                x0, y0,
        vx0, vy0,
        Gx, Gy;
        public ParaCurve(float x0, float y0,
                         float speed, float dir, float gy){
            this.x0 = x0;
            this.y0 = y0;
            // The direction is given in degrees and converted to radians. For example, speed 10 at
            // 90 degrees gives vx0 about 0 and vy0 10, and Gx is zero so gravity acts only
            // vertically.
            double rad = dir * Math.PI / 180;
            double cosRad = Math.cos(rad), sinRad = Math.sin(rad);
            vx0 = (float) (speed * cosRad);
            vy0 = (float) (speed * sinRad);
            Gx = 0;
            Gy = gy;
        }

        /**
         * Set a (x0, y0), a speed and affect of Gravity
         */
        public ParaCurve(float x0, float y0,
                         float vx0, float vy0,
                         float Gx, float Gy){
            this.x0 = x0;
            this.y0 = y0;
            this.vx0 = vx0;
            this.vy0 = vy0;
            this.Gx = Gx;
            this.Gy = Gy;
        }

        /**
         * A null ret is returned as null with nothing computed, so callers must pass a vector to
         * get a result.
         */
        final public Vector3 at(float timeMs, Vector3 ret) {
            if(ret == null){
                ret = null;
            } else {
                float tt = timeMs * timeMs;
                ret.x = Gx * tt * 0.5f + vx0 * timeMs + x0;
                ret.y = Gy * tt * 0.5f + vy0 * timeMs + y0;
                // The heading follows the current velocity (vx0 + Gx*t, vy0 + Gy*t), not the
                // initial one, so it turns as gravity bends the path.
                ret.z = (float) Math.atan2(
                        vy0 + Gy * timeMs   // vy
                        , vx0 + Gx * timeMs   // vx
                );
            }
            return ret;
        }

        @Override
        public void resetOrigin(float x0, float y0) {
            this.x0 = x0;
            this.y0 = y0;
        }

        final public Vector3 xyr0(Vector3 ret) {
            ret.x = x0;
            ret.y = y0;
            // The starting heading is the angle of the initial velocity, which matches at(0, ret).
            ret.z = (float) Math.atan2(vy0, vx0);
            return ret;
        }
    }

    public static class BezierQuad extends PathHelper {
        float x0, x1, x2,
        y0, y1, y2, duration;
        public BezierQuad(float x0, float y0,
                          float x1, float y1,
                          float x2, float y2,
                          float duration) {
            this.x0 = x0;
            this.x1 = x1;
            this.x2 = x2;

            this.y0 = y0;
            this.y1 = y1;
            this.y2 = y2;

            this.duration = duration;
        }

        public Vector3 at(float timeMs, Vector3 ret) {
            // Time is clamped only from above, so any time after duration gives the end point (x2,
            // y2), while a negative time is not clamped.
            float t = timeMs / duration;
            if (t > 1) {
                t = 1;
            }

            // a, b and c are the Bernstein weights t², 2t(1−t) and (1−t)². At t = 0.5 they are
            // 0.25, 0.5 and 0.25, so the point lies halfway between P1 and the midpoint of P0 and
            // P2.
            float a = t * t;
            float b = 2 * (t - a);
            float c = 1 + a - (t + t);

            ret.x = x0 * c + x1 * b + x2 * a;
            ret.y = y0 * c + y1 * b + y2 * a;

            // angle
            b = (1 - t) * (x1 - x0) + (x2 - x1) * t;
            c = (1 - t) * (y1 - y0) + (y2 - y1) * t;
            // b and c are the curve's derivative divided by 2, and that common factor does not
            // change the atan2 angle.
            ret.z = (float) Math.atan2(c, b);

            return ret;
        }

        /**
         * Only P0 moves; P1 and P2 stay where they are, so the curve's shape changes rather than
         * being shifted.
         */
        @Override
        public void resetOrigin(float x0, float y0) {
            this.x0 = x0;
            this.y0 = y0;
        }

        public Vector3 xyr0(Vector3 ret) {
            ret.x = x0;
            ret.y = y0;
            ret.z = (float) Math.atan2(y1 - y0, x1 - x0);
            return ret;
        }
    }

    /**
     *
     Bezier Curve

     B(t) = P0 (1-t)^3 + P1 3(1-t)^2 * t + P2 3(1-t) t^2 + P3 t^3

     */
    public static class BezierCubic extends PathHelper {
        /**
         * Defined Bezier (x0, y0), (x1, y1), (x2, y2), (x3, y3)
         */
        float x0, x1, x2, x3,
                y0, y1, y2, y3,
                duration;

        @Override
        public Vector3 at(float timeMs, Vector3 ret) {
            float t = timeMs / duration;
            if (t > 1) {
                t = 1;
            }

            float c0, c1, c2, c3;
            float u = 1 - t;
            float tt = t * t;
            float uu = u * u;
            // u = 1 − t, so each weight needs only a few multiplications. The four weights always
            // sum to 1.
            c0 = u * uu;        // (1-t)^3
            c1 = 3 * uu * t;    // 3(1-t)^2 t
            c2 = 3 * u * tt;    // 3(1-t) t^2
            c3 = t * tt;        // t^3

            ret.x = c0 * x0 + c1 * x1 + c2 * x2 + c3 * x3;
            ret.y = c0 * y0 + c1 * y1 + c2 * y2 + c3 * y3;

            // angle
            c1 = uu * (x1 - x0)
                    + 2 * (t - tt) * (x2 - x1)
                    + (x3 - x2) * tt;
            c2 = uu * (y1 - y0)
                    + 2 * (t - tt) * (y2 - y1)
                    + (y3 - y2) * tt;
            // c1 and c2 are the derivative divided by 3, so the heading is the tangent direction.
            ret.z = (float) Math.atan2(c2, c1);

            return ret;
        }

        /**
         * As with BezierQuad, only the first control point moves and the rest of the curve stays
         * in place.
         */
        @Override
        public void resetOrigin(float x0, float y0) {
            this.x0 = x0;
            this.y0 = y0;
        }

        public Vector3 xyr0(Vector3 ret) {
            ret.x = x0;
            ret.y = y0;
            ret.z = (float) Math.atan2(y1 - y0, x1 - x0);
            return ret;
        }
    }

    public static class Line extends PathHelper {
        float x0, y0, speedx, speedy, rad;

        public Line(float x0, float y0, float speedx, float speedy) {
            this.x0 = x0;
            this.y0 = y0;
            this.speedx = speedx;
            this.speedy = speedy;
            // A line never turns, so its heading is computed once here. It is reused by at and
            // xyr0.
            this.rad = (float) Math.atan2(speedy, speedx);
        }

        /**
         * Line from (x0, y0) to (x1, y1) covered in the given duration.
         */
        public Line(float x0, float y0,
                    float x1, float y1, float duration) {
            // The endpoints become a speed per unit time. For example, (0,0) to (100,50) over 10
            // gives speeds 10 and 5, and the line keeps going past (100,50) after that time.
            this(x0, y0,
                    (x1 - x0) / duration,
                    (y1 - y0) / duration);
        }

        @Override
        public Vector3 at(float timeMs, Vector3 ret) {
            if (ret == null){
                ret = null;
            } else {
                // Because the speeds are stored rather than an end point, resetOrigin shifts the
                // whole line.
                ret.x = x0 + speedx * timeMs;
                ret.y = y0 + speedy * timeMs;
                ret.z = rad;
            }

            return ret;
        }

        @Override
        public void resetOrigin(float x0, float y0) {
            this.x0 = x0;
            this.y0 = y0;
        }

        public Vector3 xyr0(Vector3 ret) {
            ret.x = x0;
            ret.y = y0;
            ret.z = rad;
            return ret;
        }
    }

    /**
     * Stationary path: every time maps to the same point with a heading of zero.
     */
    public static class I extends PathHelper{
        float x0, y0;

        public I(float x0, float y0) {
            this.x0 = x0;
            this.y0 = y0;
        }

        @Override
        public Vector3 at(float timeMs, Vector3 ret) {
            ret.x = x0;
            ret.y = y0;
            ret.z = 0;
            return ret;
        }

        @Override
        public void resetOrigin(float x0, float y0) {
            this.x0 = x0;
            this.y0 = y0;
        }
    }
}
