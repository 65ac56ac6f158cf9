/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): a group notice. The app has no
 * groups, so the stand-in never sends one; it exists for OnChatReceiveListener's signature.
 */
package com.yuntongxun.ecsdk.im.group;

public class ECGroupNoticeMessage {
}
