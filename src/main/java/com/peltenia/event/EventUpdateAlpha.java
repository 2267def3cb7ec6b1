package com.peltenia.event;

/**
 * 列表下拉的距离, 用来设置标题栏的透明度; 负数表示完全透明
 */
public class EventUpdateAlpha {
    public float alpha;
}
