package com.videogo.errorlayer;

/**
 * Stand-in for the EZviz SDK's ErrorInfo (the EZviz camera cloud can't be had here).
 */
public class ErrorInfo {
    public int errorCode;
    public String moduleCode;
    public String description;
    public String sulution;

    public ErrorInfo(int errorCode, String moduleCode, String description, String sulution) {
        this.errorCode = errorCode;
        this.moduleCode = moduleCode;
        this.description = description;
        this.sulution = sulution;
    }
}
