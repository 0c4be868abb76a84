/*
 * Builds a one-line preview of a chat message from its type, sender name and text.
 */
package com.zenlafen.guards.db;

public class MessageFormatter {
  //获取消息格式
    public static String formatMessage(int msgType, String msg2, String fromName, int msgFrom) {
        String msg;
        switch(msgType) {
            case 1:// 音频
                msg = fromName + "[语音]";
                break;
            case 2:// 图片
                msg = fromName + "[图片]";
                break;
            case 5:// 位置
                msg = fromName + "[位置信息]";
                break;
            case 0:
            case 15:// 文本
                // No separator is added, so fromName must carry its own, e.g. "A:" plus "hi" gives
                // "A:hi"; msgFrom never affects the result.
                msg = fromName + msg2;
                break;
            default:
                msg = msg2;
                break;
        }
        return msg;
    }
}
