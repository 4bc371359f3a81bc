/*
 * Holds shape geometry as plain data in three nested subclasses: chains and polygons keep vertices
 * as parallel x and y coordinate arrays, and circles keep a center and radius. Fields and setters
 * are package-private, so only same-package code fills them in, while other code reads through the
 * public getters.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

public class ShapeData {

    public static class Chain extends ShapeData {
        Vector2 nextVertex;
        Vector2 prevVertex;
        float[] vertices_x;
        float[] vertices_y;

        public Vector2 getNextVertex() {
            return this.nextVertex;
        }

        public Vector2 getPrevVertex() {
            return this.prevVertex;
        }

        public float[] getVerticesX() {
            return this.vertices_x;
        }

        public float[] getVerticesY() {
            return this.vertices_y;
        }

        public boolean hasNextVertex() {
            return this.nextVertex != null;
        }

        public boolean hasPrevVertex() {
            return this.prevVertex != null;
        }

        /**
         * Allocates the vector on first use, then copies the argument's components into it, so the
         * caller's vector is never kept and hasNextVertex turns true after the first call.
         */
        void setNextVertex(Vector2 vector2) {
            if (this.nextVertex == null) {
                this.nextVertex = new Vector2();
            }
            this.nextVertex.set(vector2);
        }

        void setPrevVertex(Vector2 vector2) {
            if (this.prevVertex == null) {
                this.prevVertex = new Vector2();
            }
            this.prevVertex.set(vector2);
        }
    }

    public static class Circle extends ShapeData {
        public final Vector2 center = new Vector2();
        public float radius;
    }

    public static class Polygon extends ShapeData {
        float[] vertices_x;
        float[] vertices_y;

        public float[] getVerticesX() {
            return this.vertices_x;
        }

        public float[] getVerticesY() {
            return this.vertices_y;
        }
    }
}
