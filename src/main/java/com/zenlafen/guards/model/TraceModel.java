package com.zenlafen.guards.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Trace reply. entities and points are separate lists and either may be null.
 */
public class TraceModel {
    private int status;
    private List<EntitiesModel> entities;
    private ArrayList<EntitiesModel.Point> points;

    public int getStatus() { return status; }
    public List<EntitiesModel> getEntities() { return entities; }
    public ArrayList<EntitiesModel.Point> getPoints() { return points; }
}
