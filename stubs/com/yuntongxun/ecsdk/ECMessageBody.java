/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): base of the message bodies in im.
 */
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody {
}
