/*
 * Callback pair for a text load: the body on success, or a message on failure.
 */
package com.elrevia.view;

/**
 * Ajax 的回调：读到的内容，或者错误信息
 */
public interface OnLoadDataListener {
	void onDataReceiver(String dataContent);

	void onError(String errorMessage);
}
