// Stand-in for Baidu Map SDK's LogoPosition (Baidu's spelling).
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionleftTop
}
