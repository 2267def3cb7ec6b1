package com.peltenia.event;

/**
 * 消息发送状态变化 (发送中, 成功, 失败), 聊天界面收到后刷新
 */
public class MessageSendEvent {
}
