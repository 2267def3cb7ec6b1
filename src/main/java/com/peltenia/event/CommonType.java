package com.peltenia.event;

/**
 * CommonService 实现的事件类型接口
 */
public interface CommonType {
}
