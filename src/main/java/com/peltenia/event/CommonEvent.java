package com.peltenia.event;

/**
 * 通用事件: type 是事件类型 (多为请求的类型码), data 附带结果对象
 */
public class CommonEvent {
    public int type;
    public boolean isSuc;
    public String msg;
    public Object data;

    public CommonEvent(int type) {
        this.type = type;
    }
}
