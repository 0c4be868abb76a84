package com.zenlafen.guards.model;

import com.google.gson.annotations.SerializedName;

public class EntitiesModel {
    private Point realtime_point;

    public Point getRealtime_point() { return realtime_point; }

    public static class Point {
        /**
         * The JSON key is "location" but the field is named loaction, so this annotation is what
         * maps it.
         */
        @SerializedName("location")
        private double[] loaction;

        public double[] getLoaction() { return loaction; }
    }
}
