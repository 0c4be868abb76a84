package com.zenlafen.guards.model;

/**
 * Update reply. Both fields come straight from the JSON.
 */
public class UpdateModel {
    private String path;
    private String log;

    public String getPath() { return path; }
    public String getLog() { return log; }
}
