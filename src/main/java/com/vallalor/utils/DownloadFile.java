/*
 * Plain mutable holder for one download's state, total and downloaded sizes, and id.
 */
package com.vallalor.utils;

public class DownloadFile {
    public int downloadState;
    public int totalSize;
    public int downloadSize;
    //ID标识
    public int downloadID;
}
