package com.ixvirio.hotspot.responses;

/**
 * What a terms screen lets HotspotEulaActions do to it.
 */
public interface HotspotEulaResponses {
	void closeAllDialogs();

	void finishActivity();
}
