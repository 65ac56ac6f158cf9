/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): common base of the managers.
 * OnBaseListener marks every listener the SDK keeps for a pending operation.
 */
package com.yuntongxun.ecsdk;

public interface ECManager {

	interface OnBaseListener {
	}
}
