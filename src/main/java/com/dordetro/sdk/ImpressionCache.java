/*
 * Holds at most ten impressions by key; adding an eleventh evicts the earliest-inserted entry.
 */
package com.dordetro.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("serial")
final class ImpressionCache extends LinkedHashMap<String, ImpressionDetail> {

	private final int maxSize = 10;

	@Override
	protected final boolean removeEldestEntry(Map.Entry<String, ImpressionDetail> eldest) {
		return this.size() > maxSize;
	}
}
